/*
 * Login screen that collects a phone-number account and a password, and enables the login button
 * only while both pass validation. onInit fills both fields from saved preferences, then attaches
 * text watchers that keep mAccount, mPassword and mInputValid in step with the fields through
 * checkInput. A click on the enabled button runs performLogin, which asks AuthManager to log in.
 * On success it starts the IM login service with the EMChat credentials from AuthManager and
 * finishes with result code 101; on error it shows the exception text.
 */
package com.peldatro.moran.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.peldatro.moran.R;
import com.peldatro.moran.activity.personal.ChangePasswordActivity;
import com.peldatro.moran.auth.AuthInfo;
import com.peldatro.moran.auth.AuthManager;
import com.peldatro.moran.auth.ILoginCallback;
import com.peldatro.moran.base.debug.Logger;
import com.peldatro.moran.base.ui.BaseActivity;
import com.peldatro.moran.base.util.CommonException;
import com.peldatro.moran.base.util.UIUtils;
import com.peldatro.moran.base.util.Utility;
import com.peldatro.moran.preference.PreferenceUtil;

public class LoginActivity extends BaseActivity {
	private static final String TAG = "LoginActivity";

	/**
	 * Length bounds passed to Utility.isValidWord for the password check.
	 */
	private static final int PASSWORD_LENGTH_MIN = 6;
	private static final int PASSWORD_LENGTH_MAX = 20;

	private EditText mAccountEdit;

	private EditText mPasswordEdit;

	private Button mLoginButton;

	private String mAccount;
	private String mPassword;
	/**
	 * Cached result of the last checkInput call; the click listener reads it instead of validating
	 * again.
	 */
	private boolean mInputValid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	protected int getLayoutViewResID() {
		return R.layout.activity_login;
	}
	@Override
	protected int getTitleResID() {
		return R.string.login;
	}
	@Override
	protected void onInit() {
		mAccountEdit = (EditText) findViewById(R.id.account_edit);
		mPasswordEdit = (EditText) findViewById(R.id.pwd_edit);
		mLoginButton = (Button) findViewById(R.id.btn_login);
		// The saved values are applied only when both are non-empty, so a stored account without a
		// stored password leaves both fields blank.
		String account = PreferenceUtil.getPreference("account", null);
		String password = PreferenceUtil.getPreference("password", null);
		if (!TextUtils.isEmpty(account) &&
				!TextUtils.isEmpty(password)) {
			mAccountEdit.setText(account);
			mPasswordEdit.setText(password);
		}

		// Watchers are attached after the fields are filled, so the setText calls above run
		// neither watcher, and in particular do not trigger the account watcher's password
		// clearing.
		mAccountEdit.addTextChangedListener(mAccountWatcher);
		mPasswordEdit.addTextChangedListener(mPasswordWatcher);
		mLoginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mInputValid) {
					performLogin();
				}
			}
		});

		View mForgetPass = findViewById(R.id.forget_pwd);
		mForgetPass.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(), ChangePasswordActivity.class);
				i.putExtra("save_password", false);
				startActivity(i);
			}
		});

		// Because the fill bypassed the watchers, the fields are read once here and validated, so
		// the button state matches the filled-in input; string concatenation turns each Editable
		// into a String.
		mAccount = "" + mAccountEdit.getText();
		mPassword = "" + mPasswordEdit.getText();
		checkInput();
	}

	private TextWatcher mAccountWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		@Override
		public void afterTextChanged(Editable e) {
			mAccount = e.toString();
			checkInput();

			// clear password when input account
			mPasswordEdit.setText("");
		}
	};

	private TextWatcher mPasswordWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		@Override
		public void afterTextChanged(Editable e) {
			mPassword = e.toString();
			checkInput();
		}
	};

	/**
	 * The account is checked first, so an invalid account disables the button whatever the
	 * password is. Enabled, selected and mInputValid always change together. Example: with a valid
	 * account and password "abc123", isValidWord gets bounds 6 and 20, and only if it accepts them
	 * do all three become true.
	 */
	private void checkInput() {
		if (!Utility.isValidPhoneNumber(mAccount)) {
			mInputValid = false;
			mLoginButton.setEnabled(false);
			mLoginButton.setSelected(false);
		} else if (!Utility.isValidWord(mPassword, PASSWORD_LENGTH_MIN, PASSWORD_LENGTH_MAX)) {
			mInputValid = false;
			mLoginButton.setEnabled(false);
			mLoginButton.setSelected(false);
		} else {
			mLoginButton.setEnabled(true);
			mLoginButton.setSelected(true);
			mInputValid = true;
		}
	}

	private void performLogin() {
		// The progress dialog stays up until one of the callbacks below dismisses it.
		final UIUtils.DialogProxy dialog =
				UIUtils.showProgressDialog(LoginActivity.this, "正在登录", "请稍后...", 60 * 1000);
		AuthInfo info = new AuthInfo();
		info.setUserName(mAccount);
		info.setPassword(mPassword);
		// Both callbacks post their work through runOnUiThread, so the dialog and toast calls run
		// on the main thread whichever thread calls back.
		AuthManager.get().login(info, new ILoginCallback() {
			@Override
			public void onProgress(int prgress, String status) {

			}
			@Override
			public void onError(final CommonException exception) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dialog.dismiss();
						Utility.makeText(getApplicationContext(), exception.toString());
					}
				});
			}
			@Override
			public void onSuccess() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Reads the EMChat credentials from AuthManager's current AuthInfo, which
						// is why it runs only after the login has succeeded.
						loginIM();
						dialog.dismiss();
						Utility.makeText(getApplicationContext(), "登录成功");
						notifyLoginSuccess();
					}
				});
			}
		});
	}

	private void loginIM() {
		// Setting the package keeps the service intent inside this app; the extras carry the
		// EMChat user name and password.
		Intent intent = new Intent("com.peldatro.moran.im.action.login");
		intent.setPackage(getPackageName());
		intent.putExtra("im_intent_extra_account", AuthManager.get()
				.getAuthInfo().getEMChatUserName());
		intent.putExtra("im_intent_extra_password", AuthManager.get()
				.getAuthInfo().getEMChatPassword());
		startService(intent);
	}

	private void notifyLoginSuccess() {
		// Returns result code 101 to the launching activity and closes this screen.
		setResult(101);
		finish();
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.d(TAG, "######onDestroy#####");
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		Logger.d(TAG, "####finalize######");
	}
}
