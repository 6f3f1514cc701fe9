/*
 * Covers the SMS-code password screen, opened from login and from the settings. requestCode types
 * the phone, asks for a code, waits for the send to be logged and reads the code from
 * MoranStubServer. The forgotten-password test checks when the send button is enabled and how a
 * wrong code is handled; it also checks that the reset leaves the saved password alone while the
 * new one still logs in. The settings test checks that the saved password and the AuthInfo both
 * change, and the last test checks that a password with form characters reaches the server
 * unchanged.
 */
package com.peldatro.moran.activity.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.peldatro.moran.AppHarness;
import com.peldatro.moran.MainActivity;
import com.peldatro.moran.R;
import com.peldatro.moran.activity.LoginActivity;
import com.peldatro.moran.activity.MainTabActivity;
import com.peldatro.moran.activity.PersonalCenterActivity;
import com.peldatro.moran.auth.AuthManager;
import com.peldatro.moran.preference.PreferenceUtil;
import com.peldatro.moran.processor.login.MoLoginInfo;
import com.peldatro.moran.processor.login.MoLoginProcessor;
import com.peldatro.moran.processor.model.MoAccountResInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import moranstub.MoranStubServer;

/** A new password by SMS code: forgotten (from login) and changed (from the settings). */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordActivityTest {
	/**
	 * The new password used by the first two tests.
	 */
	private static final String NEW_PASSWORD = "newpass77";

	@Before
	public void setUp() {
		AppHarness.setUp();
	}

	@Test
	public void forgottenPasswordIsResetWithoutTouchingTheSavedOne() {
		String phone = AppHarness.registerAccount("忘记密码", "1");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btn_main_login).performClick();
		LoginActivity login = AppHarness.startNext(main);
		login.findViewById(R.id.forget_pwd).performClick();
		ChangePasswordActivity reset = AppHarness.startNext(login);

		// The code button stays disabled until a phone number is typed.
		assertFalse(reset.findViewById(R.id.btn_identify_code).isEnabled());
		String code = requestCode(reset, phone);
		set(reset, R.id.input_identify_code, "123");
		set(reset, R.id.edit_password, NEW_PASSWORD);
		// A three-digit code keeps the send button disabled even with a valid password.
		assertFalse(reset.findViewById(R.id.btn_send).isEnabled());
		set(reset, R.id.input_identify_code, code);
		set(reset, R.id.edit_password, "12345");
		// The real code with a five-character password also keeps it disabled.
		assertFalse(reset.findViewById(R.id.btn_send).isEnabled());
		set(reset, R.id.input_identify_code, code.equals("0000") ? "1111" : "0000");
		set(reset, R.id.edit_password, NEW_PASSWORD);
		// The code typed is whichever of 0000 and 1111 differs from the real one, so the server
		// has to reject it.
		reset.findViewById(R.id.btn_send).performClick();
		AppHarness.waitFor("wrong code", () -> "验证码错误或已失效".equals(ShadowToast.getTextOfLatestToast()));
		// A rejected code leaves the screen open for another try.
		assertFalse(reset.isFinishing());

		set(reset, R.id.input_identify_code, code);
		reset.findViewById(R.id.btn_send).performClick();
		AppHarness.waitFor("reset", reset::isFinishing);
		assertEquals(reset.getString(R.string.change_password_succ_toast), ShadowToast.getTextOfLatestToast());
		// The forgotten-password reset does not overwrite the password saved in the preferences.
		assertEquals(AppHarness.PASSWORD, PreferenceUtil.getPreference("password", null));

		((EditText) login.findViewById(R.id.account_edit)).setText(phone);
		((EditText) login.findViewById(R.id.pwd_edit)).setText(NEW_PASSWORD);
		// Logging in with the new password shows the reset reached the server.
		login.findViewById(R.id.btn_login).performClick();
		AppHarness.waitFor("login with the new password", login::isFinishing);
		assertEquals(101, shadowOf(login).getResultCode());
	}

	@Test
	public void changedPasswordIsSaved() {
		MainTabActivity tabs = AppHarness.openTabs("改密码", "0");
		PersonalCenterActivity center = AppHarness.showTab(tabs, 4);
		center.findViewById(R.id.rl_setting).performClick();
		SettingActivity settings = AppHarness.startNext(center);
		settings.findViewById(R.id.rl_change_password).performClick();
		ChangePasswordActivity change = AppHarness.startNext(settings);

		set(change, R.id.input_identify_code, requestCode(change, AuthManager.get().getAuthInfo().getUserName()));
		set(change, R.id.edit_password, NEW_PASSWORD);
		change.findViewById(R.id.btn_send).performClick();
		AppHarness.waitFor("change", change::isFinishing);
		// Changing the password while signed in updates both the saved preference and the current
		// AuthInfo.
		assertEquals(NEW_PASSWORD, PreferenceUtil.getPreference("password", null));
		assertEquals(NEW_PASSWORD, AuthManager.get().getAuthInfo().getPassword());
	}

	/** A password with the form's own characters reaches the server as typed: it logs in. */
	@Test
	public void passwordWithFormCharactersLogsIn() {
		String phone = AppHarness.registerAccount("符号密码", "1");
		// The screen is built directly, without going through login or the settings.
		ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
		set(change, R.id.input_identify_code, requestCode(change, phone));
		set(change, R.id.edit_password, "a&b=c+d%1");
		change.findViewById(R.id.btn_send).performClick();
		AppHarness.waitFor("change", change::isFinishing);
		// Logs in through the processor with type "0" and the exact password typed, and the
		// nickname returned shows the right account matched.
		MoLoginInfo login = new MoLoginInfo();
		login.setType("0");
		login.setPhone(phone);
		// &, =, + and % separate or escape values in form-encoded bodies, so a successful login
		// shows the password was carried through unchanged.
		login.setPass("a&b=c+d%1");
		MoAccountResInfo.Account account = AppHarness.answer("login",
				l -> new MoLoginProcessor(change, l, login).process());
		assertEquals("符号密码", account.getNickname());
	}

	/** Types the phone and asks for the SMS code, which counts down; returns the code sent. */
	private static String requestCode(ChangePasswordActivity screen, String phone) {
		set(screen, R.id.edit_phone, phone);
		screen.findViewById(R.id.btn_identify_code).performClick();
		// The screen only logs that the code went out; the code itself comes by SMS.
		AppHarness.waitFor("SMS code", () -> ShadowLog.getLogsForTag(ChangePasswordActivity.class.toString())
				.stream().anyMatch(log -> "onSuccess...".equals(log.msg)));
		assertFalse(screen.findViewById(R.id.btn_identify_code).isEnabled());
		return MoranStubServer.lastCode(phone);
	}

	private static void set(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}
}
