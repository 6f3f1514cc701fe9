/*
 * Reuses the phone, verification code and password form of IdentifyCodeState to reset a password.
 * onProcess changes the hint and button label and hides the back-to-login view. The next button
 * sends a reset request, and its success finishes the state.
 */
package com.peldatro.moran.activity.reg;

import android.app.Activity;
import android.view.View;

import com.peldatro.moran.R;
import com.peldatro.moran.base.debug.Logger;
import com.peldatro.moran.base.util.Utility;
import com.peldatro.moran.cfg.ConfigManager;
import com.peldatro.moran.processor.IMoSimpleRequestListener;
import com.peldatro.moran.processor.reset.MoResetInfo;
import com.peldatro.moran.processor.reset.MoResetProcessor;

public class ForgetPassState extends IdentifyCodeState {
private final String TAG ="ForgetPassState";
	public ForgetPassState(Activity context) {
		super(context);
		mParameter.putInt("laytout_res_id", R.layout.activity_forget);
        mParameter.putInt("string_res_id", R.string.forgetpwd_title);
	}

	@Override
	protected void onProcess(Object... args) {
		super.onProcess(args);
		mEditInputPassword.setHint(R.string.edit_change_password_hint);
		mButtonNextStep.setText(R.string.finish);
		findViewById(R.id.tv_back_login).setVisibility(View.GONE);
	}
	
	/**
	 * Builds a MoResetInfo with type "0" from the inherited getters and runs MoResetProcessor with
	 * ConfigManager's context; the outcome arrives in mResetListener.
	 */
	@Override
	protected void onNextButtonClicked() {
		MoResetInfo info=new MoResetInfo();
		info.setType("0");
		info.setPhone(getPhoneNumber());
		info.setPass(getPassword());
		info.setVerifycode(getIdentifyCode());
		MoResetProcessor processor=new MoResetProcessor(ConfigManager.get().getContext(), mResetListener, info);
		processor.process();
	}
	IMoSimpleRequestListener mResetListener=new IMoSimpleRequestListener() {
		
		@Override
		public void onSuccess() {
			Logger.d(TAG, "resetpassword-success");
			// finishState runs through runOnUiThread, so it executes on the activity's UI thread
			// whatever thread calls onSuccess.
			mContext.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					finishState();
				}
			});
		}
		
		@Override
		public void onFailed(int errorCode, String errorMessage) {
			// On failure the state is not finished, and the server's message is shown.
			Logger.w(TAG, "resetpassword-failed");
			Utility.makeText(mContext, errorMessage);
		}
	};
	
}
