/*
 * Resets the account password using a phone verification code. The phone watcher enables the code
 * button only for a valid number and records it. The code and password watchers store trimmed text
 * and re-run checkNextButton, which enables the next button only when the code passes
 * Utility.isValidWord with IDENTIFY_CODE_LENGTH and the password passes it with the 6 and 20
 * bounds. The code button sends MoVerifyCodeProcessor and starts a 60-second TimeCount that
 * relabels the button from a worker thread. The next button sends MoResetProcessor. Results reach
 * mHandler, which on success may store the new password in AuthManager and then finishes, and on
 * failure shows the server's message.
 */
package com.peldatro.moran.activity.personal;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.peldatro.moran.R;
import com.peldatro.moran.auth.AuthManager;
import com.peldatro.moran.base.debug.Logger;
import com.peldatro.moran.base.ui.BaseActivity;
import com.peldatro.moran.base.util.Utility;
import com.peldatro.moran.processor.IMoSimpleRequestListener;
import com.peldatro.moran.processor.reset.MoResetInfo;
import com.peldatro.moran.processor.reset.MoResetProcessor;
import com.peldatro.moran.processor.vcode.MoVerifyCodeProcessor;

public class ChangePasswordActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String TAG = ChangePasswordActivity.class.toString();
	/**
	 * Intent extra read in onInit. When it is absent it defaults to true, and then a successful
	 * reset also updates the password held by AuthManager.
	 */
	public static final String EXTRA_SAVE_PASSWORD = "save_password";
	/**
	 * Bundle key that carries the server's error text from the listeners to the handler.
	 */
	private static final String KEY_ERROR_MESSAGE = "error_message";
	private static final int MESSAGE_CHANGE_PASSWORD_SUCC = 100;
	private static final int MESSAGE_CHANGE_PASSWORD_FAILED = 101;
	private static final int MESSAGE_VCODE_SUCC = 102;
	private static final int MESSAGE_VCODE_FAILED = 103;

	private boolean mSavePasswordAfterSucc = true;

	private static final int IDENTIFY_CODE_LENGTH = 4;
	private static final int MIN_PASSWORD_LENGTH = 6;
	private static final int MAX_PASSWORD_LENGTH = 20;

	private Button mButtonIdentifyCode;
	private EditText mEditPhoneNumber;
	private EditText mEditInputIdentifyCode;
	protected EditText mEditInputPassword;
	protected EditText mEditInputPromotionCode;
	protected Button mButtonNextStep;
	/**
	 * These fields hold the last text seen by the watchers and are null until the matching field
	 * is first edited. mPhoneNumber is only updated when the text is a valid number, so it holds
	 * the last valid entry.
	 */
	private String mIdentifyCode;
	private String mPassword;
	private String mPhoneNumber;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected int getLayoutViewResID() {
		return R.layout.activity_change_password;
	}

	@Override
	protected int getTitleResID() {
		return R.string.personal_setting_change_password;
	}

	@Override
	protected void onInit() {
		super.onInit();
		mSavePasswordAfterSucc = getIntent().getBooleanExtra(
				EXTRA_SAVE_PASSWORD, true);

		mButtonIdentifyCode = (Button) findViewById(R.id.btn_identify_code);
		mEditPhoneNumber = (EditText) findViewById(R.id.edit_phone);
		mEditInputIdentifyCode = (EditText) findViewById(R.id.input_identify_code);
		mEditInputPassword = (EditText) findViewById(R.id.edit_password);
		mEditInputPromotionCode = (EditText) findViewById(R.id.edit_promotion);
		mButtonNextStep = (Button) findViewById(R.id.btn_send);

		mButtonIdentifyCode.setOnClickListener(this);
		mButtonNextStep.setOnClickListener(this);

		mEditPhoneNumber.addTextChangedListener(mPhoneNumberWatcher);
		mEditInputIdentifyCode.addTextChangedListener(mIdentifyCodeWatcher);
		mEditInputPassword.addTextChangedListener(mPasswordWatcher);
	}

	/**
	 * Each of the three failing checks disables the button, and setSelected is kept in step with
	 * setEnabled in every branch.
	 */
	private void checkNextButton() {
		if (mIdentifyCode == null || mPassword == null) {
			mButtonNextStep.setEnabled(false);
			mButtonNextStep.setSelected(false);
		} else if (!Utility.isValidWord(mIdentifyCode, IDENTIFY_CODE_LENGTH)) {
			mButtonNextStep.setEnabled(false);
			mButtonNextStep.setSelected(false);
		} else if (!Utility.isValidWord(mPassword, MIN_PASSWORD_LENGTH,
				MAX_PASSWORD_LENGTH)) {
			mButtonNextStep.setEnabled(false);
			mButtonNextStep.setSelected(false);
		} else {
			mButtonNextStep.setEnabled(true);
			mButtonNextStep.setSelected(true);
		}
	}

	/**
	 * With 60000 ms and a 1000 ms interval, the label counts 60秒, 59秒 and on down to 1秒. After the
	 * last sleep, mCurrentMillis reaches 0, the loop ends and onFinish restores the button text.
	 */
	private TimeCount mVerifyCounter = new TimeCount(60000, 1000);
	private TextWatcher mPhoneNumberWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

			// Enabling the button here is also what lets TimeCount.start proceed, because start
			// checks isEnabled.
			if (Utility.isValidPhoneNumber(s.toString())) {
				mButtonIdentifyCode.setEnabled(true);
				mPhoneNumber = s.toString();
			} else {
				mButtonIdentifyCode.setEnabled(false);
			}
		}
	};
	private TextWatcher mIdentifyCodeWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Trimming keeps leading and trailing spaces from counting toward the code's length,
			// and the same applies to the password below.
			mIdentifyCode = s.toString().trim();
			checkNextButton();
		}
	};
	private TextWatcher mPasswordWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			mPassword = s.toString().trim();
			checkNextButton();
		}
	};

	// Counts down the cooldown of the identify-code button on a worker thread
	class TimeCount implements Runnable {
		private long mMaxMillis;
		private long mInterval;
		private long mCurrentMillis;

		public TimeCount(long millisInFuture, long countDownInterval) {
			mMaxMillis = millisInFuture;
			mInterval = countDownInterval;
		}

		/**
		 * If the button is already disabled, by an invalid phone or a running countdown, start
		 * does nothing, so a second counting thread is not launched.
		 */
		public void start() {
			if (mButtonIdentifyCode.isEnabled()) {
				mCurrentMillis = mMaxMillis;
				mButtonIdentifyCode.setEnabled(false);
				Thread thread = new Thread(this);
				thread.start();
			}
		}

		public void run() {
			while (mCurrentMillis > 0) {
				try {
					onTick();
					Thread.sleep(mInterval);
					mCurrentMillis -= mInterval;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			onFinish();
		}

		private void onFinish() {
			// The worker thread cannot touch views, so both the final relabel and each tick go
			// through runOnUiThread.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					mButtonIdentifyCode.setText(R.string.identify_code);
					mButtonIdentifyCode.setEnabled(true);
				}
			});
		}

		private void onTick() {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					mButtonIdentifyCode.setText(mCurrentMillis / mInterval
							+ "秒");
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		// The button is only enabled for a valid phone, so the text is normally non-empty. The
		// countdown starts right after the request is sent.
		if (mButtonIdentifyCode == v) {
			Editable text = mEditPhoneNumber.getText();
			if (!TextUtils.isEmpty(text))
				onRequestIdentifyCode(text.toString());
			mVerifyCounter.start();
		} else if (mButtonNextStep == v) {
			onNextButtonClicked();
		}
	}

	IMoSimpleRequestListener mListener = new IMoSimpleRequestListener() {

		@Override
		public void onSuccess() {
			Logger.d(TAG, "resetpassword-success");
			// The callback only posts a message, and mHandler does the toast and finish.
			mHandler.sendEmptyMessage(MESSAGE_CHANGE_PASSWORD_SUCC);
		}

		@Override
		public void onFailed(int errorCode, String errorMessage) {
			Logger.w(TAG, "resetpassword-failed");
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString(KEY_ERROR_MESSAGE, errorMessage);
			msg.setData(data);
			msg.what = MESSAGE_CHANGE_PASSWORD_FAILED;
			mHandler.sendMessage(msg);
		}
	};
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_CHANGE_PASSWORD_SUCC:
				// mPassword is the same trimmed value that was sent in the reset request.
				if (mSavePasswordAfterSucc)
					AuthManager.get().changePassword(mPassword);
				Toast.makeText(getApplicationContext(),
						R.string.change_password_succ_toast, Toast.LENGTH_SHORT)
						.show();
				finish();
				break;
			case MESSAGE_CHANGE_PASSWORD_FAILED:
				String errorMessage = msg.getData().getString(
						KEY_ERROR_MESSAGE);
				Toast.makeText(getApplicationContext(), errorMessage,
						Toast.LENGTH_SHORT).show();
				break;
			// A successful code request is only logged in onRequestIdentifyCode, so only failures
			// reach this handler.
			case MESSAGE_VCODE_FAILED:
				String vCodeErrorMeaasge = msg.getData().getString(
						KEY_ERROR_MESSAGE);
				Toast.makeText(getApplicationContext(), vCodeErrorMeaasge,
						Toast.LENGTH_SHORT).show();
				break;
			}
		}

	};

	protected void onRequestIdentifyCode(String phoneNumber) {
		MoVerifyCodeProcessor processor = new MoVerifyCodeProcessor(this,
				new IMoSimpleRequestListener() {

					@Override
					public void onSuccess() {
						Logger.d(TAG, "onSuccess...");
					}

					@Override
					public void onFailed(int errorCode, String errorMessage) {
						Logger.d(TAG, "onFailed...");
						Message msg = new Message();
						Bundle data = new Bundle();
						data.putString(KEY_ERROR_MESSAGE, errorMessage);
						msg.setData(data);
						msg.what = MESSAGE_VCODE_FAILED;
						mHandler.sendMessage(msg);
					}
				}, phoneNumber);
		processor.process();
	}

	protected void onNextButtonClicked() {
		MoResetInfo info = new MoResetInfo();
		// The type is sent as the literal "0". The phone comes from mPhoneNumber, the last valid
		// number seen, rather than from the field's text.
		info.setType("0");
		info.setPhone(this.getPhoneNumber());
		info.setPass(this.getPassword());
		info.setVerifycode(this.getIdentifyCode());

		MoResetProcessor processor = new MoResetProcessor(this,
				mListener, info);
		processor.process();
	}

	public String getIdentifyCode() {
		return mIdentifyCode;
	}

	public String getPassword() {
		return mPassword;
	}

	public String getPromotionCode() {
		Editable text = mEditInputPromotionCode.getText();
		return text != null ? text.toString() : null;
	}

	public String getPhoneNumber() {
		return mPhoneNumber;
	}
}
