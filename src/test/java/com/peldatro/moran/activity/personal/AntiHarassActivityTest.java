/*
 * Toggles the two anti-harassment switches of a signed-in member, checks that they are stored in
 * the default SharedPreferences, and closes the screen so the setting is sent. It then clears the
 * preferences and logs in again, expecting both switches to come back from the server. Finally a
 * newly registered member tries to chat with the first one and is refused. The login helper waits
 * on the login callback and fails with the error it received.
 */
package com.peldatro.moran.activity.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import com.peldatro.moran.AppHarness;
import com.peldatro.moran.R;
import com.peldatro.moran.activity.MainTabActivity;
import com.peldatro.moran.activity.PersonalCenterActivity;
import com.peldatro.moran.auth.AuthInfo;
import com.peldatro.moran.auth.AuthManager;
import com.peldatro.moran.auth.ILoginCallback;
import com.peldatro.moran.base.util.CommonException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

/** The anti-harassment switches: stored, sent when the screen closes, read back at login and by the chat check. */
@RunWith(RobolectricTestRunner.class)
public class AntiHarassActivityTest {
	/**
	 * Preference keys of the two switches in the default SharedPreferences.
	 */
	private static final String STRANGER = "PREFERENCE_KEY_BOOLEAN_PRIVATE_MESSAGE_PERMIT";
	private static final String INVITE = "PREFERENCE_KEY_BOOLEAN_RECEIVE_INVITE_PERMIT";

	@Before
	public void setUp() {
		AppHarness.setUp();
	}

	@Test
	public void switchesReachTheServerAndComeBackAtLogin() {
		MainTabActivity tabs = AppHarness.openTabs("防骚扰", "0");
		// The phone and uid are kept for the later login and for the second member opening this
		// member's profile.
		String phone = AuthManager.get().getAuthInfo().getUserName();
		long uid = AuthManager.get().getAuthInfo().getUid();
		PersonalCenterActivity center = AppHarness.showTab(tabs, 4);
		center.findViewById(R.id.rl_anti_annoy).performClick();
		ActivityController<AntiHarassActivity> screen = Robolectric.buildActivity(AntiHarassActivity.class,
				shadowOf(center).getNextStartedActivity()).setup();
		AntiHarassActivity anti = screen.get();
		ImageView stranger = (ImageView) anti.findViewById(R.id.iv_private_message_available);
		ImageView invite = (ImageView) anti.findViewById(R.id.iv_receive_invite);
		// The stranger switch starts off.
		assertEquals(R.drawable.off, shadowOf(stranger.getDrawable()).getCreatedFromResId());

		stranger.performClick();
		invite.performClick();
		// The invite switch gets an odd number of toggles, and the asserts below expect it to end
		// on like the stranger switch.
		invite.performClick();
		invite.performClick();
		assertTrue(prefs().getBoolean(STRANGER, false));
		assertTrue(prefs().getBoolean(INVITE, false));
		assertEquals(R.drawable.on, shadowOf(stranger.getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.on, shadowOf(invite.getDrawable()).getCreatedFromResId());
		// Clears the log so the wait below matches only the onSuccess logged after closing.
		ShadowLog.clear();
		// Driving the screen through pause, stop and destroy closes it, and closing is when the
		// switches are sent.
		screen.pause().stop().destroy();
		AppHarness.waitFor("setting sent", () -> ShadowLog.getLogsForTag("AntiHarassActivity").stream()
				.anyMatch(log -> log.msg.startsWith("onSuccess")));

		// With the preferences emptied, the true values read after login can only have come from
		// the server.
		prefs().edit().clear().commit();
		login(phone);
		assertTrue(prefs().getBoolean(STRANGER, false));
		assertTrue(prefs().getBoolean(INVITE, false));

		// The second member does not follow the first, so the stranger switch turned on above is
		// expected to make the chat button refuse.
		AppHarness.registerAccount("陌生人", "1");
		PersonalDetailActivity detail = Robolectric.buildActivity(PersonalDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PersonalDetailActivity.class).putExtra("uid", uid))
				.setup().get();
		detail.findViewById(R.id.bt_chat).performClick();
		AppHarness.waitFor("chat refused", () -> "对方只允许TA关注的人和TA私聊".equals(ShadowToast.getTextOfLatestToast()));
	}

	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** Logs in as the login screen does. */
	private static void login(String phone) {
		AuthInfo info = new AuthInfo();
		info.setUserName(phone);
		info.setPassword(AppHarness.PASSWORD);
		// Set by the callback, and null until the login ends either way.
		AtomicReference<String> result = new AtomicReference<String>();
		AuthManager.get().login(info, new ILoginCallback() {
			@Override
			public void onProgress(int progress, String status) {
			}

			@Override
			public void onSuccess() {
				result.set("ok");
			}

			@Override
			public void onError(CommonException exception) {
				// The failure text carries the exception, so the assertion below shows the cause.
				result.set("failed " + exception);
			}
		});
		// Waits until either callback has run.
		AppHarness.waitFor("login", () -> result.get() != null);
		assertEquals("ok", result.get());
	}
}
