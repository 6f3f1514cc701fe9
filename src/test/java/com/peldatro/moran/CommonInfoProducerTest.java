/*
 * Checks the query parameters that appendCommonParameter adds: a stable 32-digit upper-case hex
 * device id, a millisecond send time, a token recomputed here from the private TOKEN_KEY, and the
 * channel id. A second test resets the singleton under denied permissions and still expects a
 * device id.
 */
package com.peldatro.moran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

/** The common parameters every request URL carries. */
@RunWith(RobolectricTestRunner.class)
public class CommonInfoProducerTest {

	/**
	 * device (the cuid, the same on every request), t (the time it was sent), token =
	 * MD5(cuid + TOKEN_KEY + t) in upper-case hex, and channel_id follow the net task's "?".
	 */
	@Test
	public void commonParametersCarryTheToken() throws Exception {
		Application app = AppHarness.setUp();
		String base = "http://app-server.example/api/passport/login?";
		// t must fall between the clock readings taken just before and just after the call, in
		// milliseconds.
		long before = System.currentTimeMillis();
		String url = CommonInfoProducer.getInstance(app).appendCommonParameter(base);
		long after = System.currentTimeMillis();
		assertTrue(url, url.startsWith(base + "&device="));
		Map<String, String> query = query(url);
		String device = query.get("device");
		long t = Long.parseLong(query.get("t"));
		assertTrue(device, device.matches("[0-9A-F]{32}"));
		assertTrue(t >= before && t <= after);
		// TOKEN_KEY is private, so reflection reads it to recompute the token.
		String key = ReflectionHelpers.getStaticField(CommonInfoProducer.class, "TOKEN_KEY");
		StringBuilder token = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest((device + key + t).getBytes("UTF-8"))) {
			token.append(String.format("%02X", b & 0xff));
		}
		assertEquals(token.toString(), query.get("token"));
		assertEquals(CommonInfoProducer.CHANNEL_ID, query.get("channel_id"));
		// A second call on the same instance must repeat the device value.
		assertEquals(device, query(CommonInfoProducer.getInstance(app).appendCommonParameter(base)).get("device"));
	}

	/** A first start before the phone-state and storage permissions are granted still gets a cuid. */
	@Test
	public void firstStartWithoutPermissionsMakesTheCuid() {
		Application app = AppHarness.setUp();
		// setUp granted these permissions, so they are denied again here to mimic a first start.
		shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// Clearing the cached instance makes getInstance build a new one, so the cuid is made
		// while the permissions are denied.
		ReflectionHelpers.setStaticField(CommonInfoProducer.class, "sInstance", null);
		String url = CommonInfoProducer.getInstance(app).appendCommonParameter("?");
		assertTrue(url, query(url).get("device").matches("[0-9A-F]{32}"));
	}

	private static Map<String, String> query(String url) {
		Map<String, String> map = new HashMap<String, String>();
		// Everything after the first "?" is split on "&"; "...login?&device=AB&t=5" gives "",
		// "device=AB" and "t=5", and the empty piece is skipped. Values stay as written, with no
		// URL decoding.
		for (String pair : url.substring(url.indexOf('?') + 1).split("&")) {
			if (!pair.isEmpty()) {
				map.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
			}
		}
		return map;
	}
}
