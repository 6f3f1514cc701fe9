/*
 * Walks the first login end to end: an account is registered on the stub server, and the
 * launcher's login button opens LoginActivity for a result. The typed phone and password then log
 * in, and the result handed back to the launcher opens MainTabActivity. Each of its five tabs must
 * then show a live activity.
 */
package com.peldatro.moran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TabHost;
import android.widget.EditText;

import com.peldatro.moran.activity.LoginActivity;
import com.peldatro.moran.activity.MainTabActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The start: launcher, login with an account on the stub server, the five tabs. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
	@Before
	public void setUp() {
		AppHarness.setUp();
	}

	@Test
	public void launcherLoginOpensEveryTab() {
		String phone = AppHarness.registerAccount("启动", "0");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btn_main_login).performClick();
		// The login screen must be started for a result, because its result code is what the
		// launcher reacts to later.
		ShadowActivity.IntentForResult forLogin = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), forLogin.intent.getComponent().getClassName());

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, forLogin.intent).setup().get();
		((EditText) login.findViewById(R.id.account_edit)).setText(phone);
		((EditText) login.findViewById(R.id.pwd_edit)).setText(AppHarness.PASSWORD);
		login.findViewById(R.id.btn_login).performClick();
		AppHarness.waitFor("login result", login::isFinishing);
		// A successful login must finish the screen with result code 101.
		assertEquals(101, shadowOf(login).getResultCode());

		// The result is handed to the launcher explicitly with code 101, and that is what makes it
		// start the tab screen.
		shadowOf(main).receiveResult(forLogin.intent, 101, null);
		Intent tabs = shadowOf(main).getNextStartedActivity();
		assertEquals(MainTabActivity.class.getName(), tabs.getComponent().getClassName());
		MainTabActivity tab = Robolectric.buildActivity(MainTabActivity.class, tabs).setup().get();
		TabHost host = tab.getTabHost();
		assertEquals(5, host.getTabWidget().getTabCount());
		for (int i = 0; i < 5; i++) {
			host.setCurrentTab(i);
			// The condition is already true, so this only runs the main looper once to let the tab
			// switch settle.
			AppHarness.waitFor("tab " + i, () -> true);
			Activity current = tab.getCurrentActivity();
			assertFalse("tab " + i, current == null || current.isFinishing());
		}
	}
}
