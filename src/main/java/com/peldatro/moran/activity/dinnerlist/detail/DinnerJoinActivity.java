/*
 * Confirms joining one dinner. The dinner id comes from the launching intent. Cancel just closes
 * the screen. Confirm logs an analytics event and starts an apply request with the current session
 * id and that id. The result arrives through applyListener: on success the screen shows a toast,
 * returns RESULT_OK and closes; on failure it shows an error text and stays open.
 */
package com.peldatro.moran.activity.dinnerlist.detail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.peldatro.moran.R;
import com.peldatro.moran.auth.AuthManager;
import com.peldatro.moran.base.debug.Logger;
import com.peldatro.moran.base.util.UmengUtil;
import com.peldatro.moran.base.util.Utility;
import com.peldatro.moran.processor.IMoSimpleRequestListener;
import com.peldatro.moran.processor.dating.apply.MoApplyDatingProcessor;

public class DinnerJoinActivity extends Activity {
	private static final String TAG = "DinnerJoinActivity";

	public static final String DINNER_ID = "DINNER_ID";

	/**
	 * Stays null when the intent lacks DINNER_ID, and is then passed to the processor as null.
	 */
	private String mDinnerID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dinnerlist_join_dinner);

		Intent intent = getIntent();
		if (intent != null) {
			if (intent.hasExtra(DINNER_ID)) {
				mDinnerID = intent.getStringExtra(DINNER_ID);
			}
		}

		View backBtn = findViewById(R.id.join_dinner_cancel);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		View confirm = findViewById(R.id.join_dinner_confirm);
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UmengUtil.addAnalyticsEvent(DinnerJoinActivity.this, 7);

				String sid = AuthManager.get().getAuthInfo().getSessionId();
				MoApplyDatingProcessor processor = new MoApplyDatingProcessor(DinnerJoinActivity.this, applyListener, sid, mDinnerID);
				processor.process();
			}
		});
	}

	/**
	 * Field initializer, so it exists before any click can start a request.
	 */
	private IMoSimpleRequestListener applyListener = new IMoSimpleRequestListener() {

		@Override
		public void onSuccess() {
			Logger.d(TAG, "ApplyDating-onSuccess");
			// The success path does its toast, result and finish inside runOnUiThread, so they run
			// on the main thread whichever thread calls back.
			DinnerJoinActivity.this.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(getApplicationContext(), getString(R.string.dinner_join_success_toast),
							Toast.LENGTH_SHORT).show();
					// Set before finish so the caller receives RESULT_OK.
					DinnerJoinActivity.this.setResult(Activity.RESULT_OK);
					DinnerJoinActivity.this.finish();
				}
			});
		}

		@Override
		public void onFailed(int errorCode, String errorMessage) {
			Logger.w(TAG, "ApplyDating-onFailed-errorCode=" + errorCode + ";errorMessage=" + errorMessage);
			// Code 413 shows the apply-failed text. Every other code shows the generic network
			// error text.
			switch (errorCode) {
			case 413:
				Utility.makeText(DinnerJoinActivity.this.getApplicationContext(), R.string.datting_apply_fail);
				break;
			default:
				Utility.makeText(DinnerJoinActivity.this.getApplicationContext(), R.string.net_error);
				break;
			}
		}
	};
}
