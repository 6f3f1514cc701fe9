/*
 * Walks a full logout and re-login. A registered account logs in through the welcome and login
 * screens, and the chat SDK must then accept a message. Logout in settings must clear the saved
 * account and password, stop push, make chat reject messages, and restart the welcome screen with
 * CLEAR_TOP. startChatService replays each service start a screen requests into the single
 * MoIMProxyService in mChatService, so the service sees login, logout and login again in order.
 */
package com.peldatro.moran.activity.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.peldatro.moran.AppHarness;
import com.peldatro.moran.MainActivity;
import com.peldatro.moran.R;
import com.peldatro.moran.activity.LoginActivity;
import com.peldatro.moran.activity.MainTabActivity;
import com.peldatro.moran.activity.PersonalCenterActivity;
import com.peldatro.moran.auth.MoIMProxyService;
import com.peldatro.moran.preference.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.atomic.AtomicInteger;

import cn.jpush.android.api.JPushInterface;

/** Log out from the settings, then log in again: the logout request, the saved account, push and chat. */
@RunWith(RobolectricTestRunner.class)
public class SettingLogoutTest {
	/**
	 * Created on the first service start and reused afterwards, like the single service instance
	 * the system keeps.
	 */
	private ServiceController<MoIMProxyService> mChatService;
	/**
	 * Incremented before each startCommand, so the start ids run 1, 2, 3 for login, logout and the
	 * second login.
	 */
	private int mStartId;

	@Before
	public void setUp() {
		AppHarness.setUp();
	}

	@Test
	public void logoutClearsAccountPushAndChatThenLoginWorksAgain() {
		String phone = AppHarness.registerAccount("退出", "0");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		MainTabActivity tabs = login(main, phone);
		assertTrue(chatLoggedIn());

		PersonalCenterActivity center = AppHarness.showTab(tabs, 4);
		center.findViewById(R.id.rl_setting).performClick();
		ShadowActivity.IntentForResult forSettings = shadowOf(center).getNextStartedActivityForResult();
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, forSettings.intent).setup().get();
		settings.findViewById(R.id.bt_logout).performClick();
		// The stored credentials are checked right after the click, before the server's answer has
		// arrived.
		assertNull(PreferenceUtil.getPreference("account", null));
		assertNull(PreferenceUtil.getPreference("password", null));
		assertTrue(JPushInterface.isPushStopped(settings));
		// The logout screen started the chat service, and delivering that intent is what logs chat
		// out.
		startChatService(settings);
		assertFalse(chatLoggedIn());
		Intent again = shadowOf(settings).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), again.getComponent().getClassName());
		// Masking with CLEAR_TOP checks only that flag, whatever other flags the intent carries.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, again.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
		assertTrue(settings.isFinishing());
		shadowOf(center).receiveResult(forSettings.intent, shadowOf(settings).getResultCode(), null);
		// The personal centre, a child of the tab screen, finishes it with itself on a device.
		assertTrue(center.isFinishing());
		// The screen only logs the server's answer.
		AppHarness.waitFor("logout request", () -> ShadowLog.getLogsForTag("SettingActivity").stream()
				.anyMatch(log -> "logout onSuccess...".equals(log.msg)));

		// The welcome screen is rebuilt from the restart intent itself.
		MainActivity welcome = Robolectric.buildActivity(MainActivity.class, again).setup().get();
		login(welcome, phone);
		assertTrue(chatLoggedIn());
	}

	/** Logs in through the welcome and login screens; returns the tab screen that opens. */
	private MainTabActivity login(MainActivity main, String phone) {
		main.findViewById(R.id.btn_main_login).performClick();
		ShadowActivity.IntentForResult forLogin = shadowOf(main).getNextStartedActivityForResult();
		// The login screen is built from the intent started for a result, and it finishes once the
		// login succeeds.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, forLogin.intent).setup().get();
		((EditText) login.findViewById(R.id.account_edit)).setText(phone);
		((EditText) login.findViewById(R.id.pwd_edit)).setText(AppHarness.PASSWORD);
		login.findViewById(R.id.btn_login).performClick();
		AppHarness.waitFor("login", login::isFinishing);
		// Logging in also starts the chat service, and replaying its intent logs chat in before
		// chatLoggedIn is asked.
		startChatService(login);
		// Handing the login result back makes the welcome screen start the tab screen.
		shadowOf(main).receiveResult(forLogin.intent, shadowOf(login).getResultCode(), null);
		return AppHarness.startNext(main);
	}

	/** Hands the service intent the screen started to the one chat service, as the system does. */
	private void startChatService(Activity from) {
		Intent intent = shadowOf(from).getNextStartedService();
		// Only the first call creates the service. Later calls reuse it, so state from earlier
		// starts carries over.
		if (mChatService == null) {
			mChatService = Robolectric.buildService(MoIMProxyService.class, intent).create();
		}
		mChatService.withIntent(intent).startCommand(0, ++mStartId);
	}

	/** Whether the chat SDK takes a message from the current user. */
	private static boolean chatLoggedIn() {
		// The flag is 1 on success, -1 on error, and stays 0 if no callback has run by the time
		// sendMessage returns. Only a success reported during the send counts as logged in.
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		message.setReceipt("moran10001");
		message.addBody(new TextMessageBody("hi"));
		AtomicInteger result = new AtomicInteger();
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
			@Override
			public void onSuccess() {
				result.set(1);
			}

			@Override
			public void onProgress(int progress, String status) {
			}

			@Override
			public void onError(int code, String error) {
				result.set(-1);
			}
		});
		return result.get() == 1;
	}
}
