package com.peldatro.moran;

import android.content.Intent;
import android.view.View;

import com.peldatro.moran.activity.LoginActivity;
import com.peldatro.moran.activity.MainTabActivity;
import com.peldatro.moran.activity.RegisterActivity;
import com.peldatro.moran.activity.personal.FillHeadInfoActivity;
import com.peldatro.moran.base.ui.BaseActivity;

/**
 * Launcher: a welcome screen with Login and Register. Both screens are started for a result;
 * 101 (logged in or registered) opens the main tabs, with the detail form over them for a new
 * account, and closes this screen, 100 (the register screen's "back to login") opens Login. Any
 * other result leaves the user here.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

	private static final int REQUEST_CODE_LOGIN = 1;
	private static final int REQUEST_CODE_REGISTER = 2;

	/** Result of LoginActivity and RegisterActivity after a successful login or registration. */
	private static final int RESULT_CODE_LOGGED_IN = 101;
	/** Result of RegisterActivity when the user asks for the login screen. */
	private static final int RESULT_CODE_TO_LOGIN = 100;

	@Override
	protected int getLayoutViewResID() {
		return R.layout.activity_main;
	}

	@Override
	protected int getTitleResID() {
		return R.string.app_name;
	}

	@Override
	protected void onInit() {
		super.onInit();
		findViewById(R.id.btn_main_login).setOnClickListener(this);
		findViewById(R.id.btn_main_register).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_main_login:
			startLogin();
			break;
		case R.id.btn_main_register:
			startActivityForResult(new Intent(this, RegisterActivity.class), REQUEST_CODE_REGISTER);
			break;
		}
	}

	private void startLogin() {
		startActivityForResult(new Intent(this, LoginActivity.class), REQUEST_CODE_LOGIN);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case RESULT_CODE_LOGGED_IN:
			startActivity(new Intent(this, MainTabActivity.class));
			if (requestCode == REQUEST_CODE_REGISTER) {
				startActivity(new Intent(this, FillHeadInfoActivity.class));
			}
			finish();
			break;
		case RESULT_CODE_TO_LOGIN:
			startLogin();
			break;
		}
	}
}
