/*
 * Logs in from the welcome screen. MainActivity's login button starts LoginActivity for a result,
 * and the test builds that activity from the captured intent. It checks the saved account that is
 * prefilled, the input rules that enable the login button, a password the server rejects, and then
 * a successful login. After success it checks the saved preferences and the IM login service
 * intent, then hands the result code back to MainActivity, which must open the tab screen and
 * finish.
 */
package com.peldatro.moran.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.peldatro.moran.AppHarness;
import com.peldatro.moran.MainActivity;
import com.peldatro.moran.R;
import com.peldatro.moran.auth.AuthManager;
import com.peldatro.moran.auth.MoIMProxyService;
import com.peldatro.moran.preference.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Log in from the welcome screen: the saved account, input checks, a wrong password, then the tabs. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	@Before
	public void setUp() {
		AppHarness.setUp();
	}

	@Test
	public void loginChecksInputShowsServerErrorThenOpensTabs() {
		String phone = AppHarness.registerAccount("登录", "0");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btn_main_login).performClick();
		ShadowActivity.IntentForResult forLogin = shadowOf(main).getNextStartedActivityForResult();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, forLogin.intent).setup().get();
		// registerAccount leaves the account and password saved, so the form opens filled in and
		// with login enabled.
		assertEquals(phone, text(login, R.id.account_edit));
		assertEquals(AppHarness.PASSWORD, text(login, R.id.pwd_edit));
		assertTrue(login.findViewById(R.id.btn_login).isEnabled());
		((EditText) login.findViewById(R.id.account_edit)).setText(phone);
		// Setting the account text, even to the same phone, empties the password and disables
		// login.
		assertEquals("", text(login, R.id.pwd_edit));
		assertFalse(login.findViewById(R.id.btn_login).isEnabled());

		// A ten-digit phone keeps login off, and so does a five-character password; a
		// six-character wrong password enables it, so the button only checks format.
		assertFalse(type(login, "1380013800", AppHarness.PASSWORD));
		assertFalse(type(login, phone, "12345"));
		assertTrue(type(login, phone, "123456"));

		login.findViewById(R.id.btn_login).performClick();
		// A wrong password only shows a toast and the activity stays open.
		AppHarness.waitFor("login error", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());

		assertTrue(type(login, phone, AppHarness.PASSWORD));
		login.findViewById(R.id.btn_login).performClick();
		AppHarness.waitFor("login", login::isFinishing);
		// On success the activity finishes with result code 101, the same code that is handed to
		// MainActivity below.
		assertEquals(101, shadowOf(login).getResultCode());
		assertEquals(phone, PreferenceUtil.getPreference("account", null));
		assertEquals(AppHarness.PASSWORD, PreferenceUtil.getPreference("password", null));
		// The IM login service gets the IM user name from the auth info, not the phone.
		Intent im = shadowOf(login).getNextStartedService();
		assertEquals(MoIMProxyService.IM_INTENT_ACTION_LOGIN, im.getAction());
		assertEquals(AuthManager.get().getAuthInfo().getEMChatUserName(),
				im.getStringExtra(MoIMProxyService.IM_INTENT_EXTRA_ACCOUNT));

		shadowOf(main).receiveResult(forLogin.intent, 101, null);
		assertEquals(MainTabActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// On receiving 101, MainActivity starts the tab screen and closes itself.
		assertTrue(main.isFinishing());
	}

	/** Types the account, then the password (an account edit clears it); true when login is enabled. */
	private static boolean type(LoginActivity login, String account, String password) {
		((EditText) login.findViewById(R.id.account_edit)).setText(account);
		((EditText) login.findViewById(R.id.pwd_edit)).setText(password);
		return login.findViewById(R.id.btn_login).isEnabled();
	}

	private static String text(LoginActivity login, int id) {
		return ((EditText) login.findViewById(id)).getText().toString();
	}
}
