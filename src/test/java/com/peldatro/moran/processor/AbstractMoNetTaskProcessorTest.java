/*
 * Checks that a login processor reports the local network error when its HTTP request cannot
 * connect, and that the same processor instance logs in when run again. The failure is produced by
 * having Robolectric report an active mobile network and pointing the JVM's http.proxy properties
 * at a loopback port that was bound and then released. Those properties are cleared in a finally
 * block, so the retry goes direct. Outcome records the callback from the worker thread, and its
 * await() polls that record through AppHarness.
 */
package com.peldatro.moran.processor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.peldatro.moran.AppHarness;
import com.peldatro.moran.constant.GlobalConfig;
import com.peldatro.moran.processor.login.MoLoginInfo;
import com.peldatro.moran.processor.login.MoLoginProcessor;
import com.peldatro.moran.processor.model.MoAccountResInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.net.ServerSocket;

/** The network-failure branch of the processor pattern. */
@RunWith(RobolectricTestRunner.class)
public class AbstractMoNetTaskProcessorTest {
	private Application mApp;

	@Before
	public void setUp() {
		mApp = AppHarness.setUp();
	}

	/**
	 * With the phone's proxy on a loopback port that nothing listens on, a login reports the local
	 * network error; the same processor, run again once the proxy is gone, logs in.
	 */
	@Test
	public void networkFailureThenRetry() throws Exception {
		MoLoginInfo info = new MoLoginInfo();
		info.setType("0");
		info.setPhone("13900000001");
		info.setPass("123456");
		Outcome<MoAccountResInfo.Account> out = new Outcome<MoAccountResInfo.Account>();
		MoLoginProcessor login = new MoLoginProcessor(mApp, out, info);
		// The host comes from the "moranstub.bind" property and falls back to 127.0.0.1.
		String host = System.getProperty("moranstub.bind", "127.0.0.1");
		int closedPort;
		// Port 0 lets the system choose a free port. Closing the socket at the end of the try
		// leaves that port with no listener.
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName(host))) {
			closedPort = socket.getLocalPort();
		}
		// A phone on a mobile network whose default proxy is set to that port.
		NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
		// The type name is set to MOBILE by reflection, alongside the type constant.
		ReflectionHelpers.setField(mobile, "mTypeName", "MOBILE");
		shadowOf((ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(mobile);
		System.setProperty("http.proxyHost", host);
		System.setProperty("http.proxyPort", String.valueOf(closedPort));
		try {
			login.process();
			out.await();
		} finally {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
		assertEquals(Integer.valueOf(GlobalConfig.LOCAL_ERROR_CODE_NETWORK_ERROR), out.code);
		assertEquals(GlobalConfig.LOCAL_ERROR_MSG_NETWORK_ERROR, out.message);

		// done and code are reset so that await waits for the second result and a stale failure
		// code cannot pass. message is kept and shows in the assertion if code is set again.
		out.done = false;
		out.code = null;
		login.process();
		out.await();
		assertNull(out.message, out.code);
		assertEquals("小雨", out.data.getNickname());
		assertFalse(out.data.getSid().isEmpty());
	}

	/** What a processor reported on its worker thread. */
	private static final class Outcome<T> implements IMoSyncRequestListener<T> {
		/**
		 * The fields are volatile because the processor writes them on its worker thread while the
		 * test thread polls them.
		 */
		volatile boolean done;
		volatile T data;
		volatile Integer code;
		volatile String message;

		@Override
		public void onSuccess(T object) {
			data = object;
			done = true;
		}

		@Override
		public void onFailed(int errorCode, String msg) {
			code = errorCode;
			message = msg;
			done = true;
		}

		void await() {
			AppHarness.waitFor("processor result", () -> done);
		}
	}
}
