/*
 * Handles clicks on the settings rows by view id. Most rows open another screen, one checks for
 * updates, and one opens a share chooser. Logout sends a server request whose result is only
 * logged, clears the local account state, and returns to MainActivity.
 */
package com.peldatro.moran.activity.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.jpush.android.api.JPushInterface;

import com.peldatro.moran.MainActivity;
import com.peldatro.moran.R;
import com.peldatro.moran.activity.PersonalCenterActivity;
import com.peldatro.moran.auth.AuthManager;
import com.peldatro.moran.base.debug.Logger;
import com.peldatro.moran.base.ui.BaseActivity;
import com.peldatro.moran.base.util.Utility;
import com.peldatro.moran.preference.PreferenceUtil;
import com.peldatro.moran.processor.IMoSimpleRequestListener;
import com.peldatro.moran.processor.logout.MoLogoutInfo;
import com.peldatro.moran.processor.logout.MoLogoutProcessor;
import com.easemob.chat.EMChatManager;

/**
 * 设置页面
 * 
 * @Description: 设置页面显示设置的界面。
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

	private final String TAG = "SettingActivity";
	
	private Intent mIntent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected int getLayoutViewResID() {
		return R.layout.activity_setting;
	}

	@Override
	protected int getTitleResID() {
		return R.string.setting_title;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_change_password:
			mIntent = new Intent(this, ChangePasswordActivity.class);
			startActivity(mIntent);
			break;
		case R.id.rl_message_alert:
			mIntent = new Intent(this, MessageNotificationActivity.class);
			startActivity(mIntent);
			break;
		case R.id.rl_black_list:
			mIntent = new Intent(this, BlackListActivity.class);
			startActivity(mIntent);
			break;
		case R.id.rl_check_update:
			Utility.checkUpdate(this);
			break;
		case R.id.rl_about:
			mIntent = new Intent(this, AboutActivity.class);
			startActivity(mIntent);
			break;
			
			
		case R.id.rl_agreement:
			mIntent = new Intent(this, ProtocolActivity.class);
			startActivity(mIntent);
			break;
		case R.id.rl_share:
			// Sends a plain-text share with a subject, a link and a title through the system
			// chooser; the new-task flag is set on the share intent.
			Intent intent=new Intent(Intent.ACTION_SEND);  
	        intent.setType("text/plain"); // 纯文本  
	                         
	        intent.putExtra(Intent.EXTRA_SUBJECT, "分享");  
	        intent.putExtra(Intent.EXTRA_TEXT, "http://app.mi.com/detail/91674");  
	        intent.putExtra(Intent.EXTRA_TITLE, "我是标题");  
	  
	        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
	        startActivity(Intent.createChooser(intent, "请选择"));  
			break;
		case R.id.bt_logout:

				// Builds the logout request with type "0" and the current session id before any
				// local state is cleared. After process() is called, the stored account and
				// password are cleared at once, notifications are cleared, push is stopped and the
				// IM logout service is started, all without waiting for the server's answer.
				// MainActivity is then opened with CLEAR_TOP, and the result code tells
				// PersonalCenterActivity to finish as well.
				MoLogoutInfo info = new MoLogoutInfo();
				info.setType("0");
				info.setSid(AuthManager.get().getAuthInfo().getSessionId());
				MoLogoutProcessor processor = new MoLogoutProcessor(this , mListener , info);
				processor.process();
				PreferenceUtil.setPreference("account",null);
				PreferenceUtil.setPreference("password",null);
				JPushInterface.clearAllNotifications(this);
				JPushInterface.stopPush(getApplicationContext());
				startService(new Intent("com.peldatro.moran.im.action.logout").setPackage(getPackageName()));
				Intent intents = new Intent(this, MainActivity.class);
				intents.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intents);
				setResult(PersonalCenterActivity.REQUEST_CODE_FINISHSELF);
				finish();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Logout callbacks only write to the log, so a failed server logout does not undo the local
	 * sign-out.
	 */
	private IMoSimpleRequestListener mListener = new IMoSimpleRequestListener() {
		@Override
		public void onSuccess() {
			Logger.d(TAG , "logout onSuccess...");
		}

		@Override
		public void onFailed(int errorCode, String errorMessage) {
			Logger.w(TAG , "logout onFailed... errorCode = " + errorCode + ";errorMessage = " + errorMessage);
		}
	};
}
