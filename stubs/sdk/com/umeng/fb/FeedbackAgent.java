/*
 * Stand-in for the Umeng feedback SDK (not the SDK itself). startFeedbackActivity starts the
 * activity the app's manifest declares for feedback: the one in the app's package whose
 * intent-filter has the action FEEDBACK_ACTION (and category DEFAULT). The default conversation and
 * the user info are kept in memory for the life of the process (there is no feedback server).
 */
package com.umeng.fb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.UserInfo;

public class FeedbackAgent {

	public static final String FEEDBACK_ACTION = "com.umeng.fb.action.FEEDBACK";

	private static final Conversation sDefaultConversation = new Conversation();
	private static UserInfo sUserInfo;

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

	public Conversation getDefaultConversation() {
		return sDefaultConversation;
	}

	public UserInfo getUserInfo() {
		synchronized (FeedbackAgent.class) {
			return sUserInfo;
		}
	}

	public void setUserInfo(UserInfo userInfo) {
		synchronized (FeedbackAgent.class) {
			sUserInfo = userInfo;
		}
	}
}
