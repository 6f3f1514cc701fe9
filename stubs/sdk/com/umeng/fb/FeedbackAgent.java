/*
 * Stand-in for the Umeng feedback SDK (not the SDK itself). startFeedbackActivity starts the
 * activity the app's manifest declares for feedback: the one in the app's package whose
 * intent-filter has the action FEEDBACK_ACTION (and category DEFAULT).
 */
package com.umeng.fb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

public class FeedbackAgent {

	public static final String FEEDBACK_ACTION = "com.umeng.fb.action.FEEDBACK";

	private final Context mContext;

	public FeedbackAgent(Context context) {
		mContext = context;
	}

	public void startFeedbackActivity() {
		Intent intent = new Intent(FEEDBACK_ACTION);
		intent.setPackage(mContext.getPackageName());
		ResolveInfo info = mContext.getPackageManager().resolveActivity(intent, 0);
		if (info == null || info.activityInfo == null) {
			return;
		}
		intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		if (!(mContext instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		mContext.startActivity(intent);
	}
}
