package com.peldatro.moran.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.peldatro.moran.activity.MainTabActivity;
import com.peldatro.moran.activity.message.util.DatingMessageFilter;
import com.peldatro.moran.activity.message.util.NotificationFilter;
import com.peldatro.moran.base.debug.Logger;
import com.peldatro.moran.preference.PreferenceUtil;
import com.peldatro.moran.processor.model.MoNotificationModel;
import com.peldatro.moran.sqlite.DatingMessageInfoDao;
import com.peldatro.moran.sqlite.NotificationInfoDao;

import cn.jpush.android.api.JPushInterface;

/**
 * Receives the pushes (custom messages and notifications). The push's extras JSON is a
 * MoNotificationModel: types 101-110 go to the notification table, 201-208 to the dating message
 * table, both of the logged-in account, and the message tab and the message centre are told.
 */
public class JpushReceiver extends BroadcastReceiver {

	private static final String TAG = "JpushReceiver";

	/** Sent to MessageActivity, which refreshes its lists. */
	private static final String NEWMESSAGE_BROADCAST_ACTION = "NEWMESSAGE_BROADCAST_ACTION";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (!JPushInterface.ACTION_MESSAGE_RECEIVED.equals(action)
				&& !JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(action)) {
			return;
		}
		String extras = intent.getStringExtra(JPushInterface.EXTRA_EXTRA);
		Logger.d(TAG, action + " " + extras);
		MoNotificationModel model = new Gson().fromJson(extras, MoNotificationModel.class);
		// a push without extras is not a message of these lists
		if (model == null) {
			return;
		}
		// a new push is unread
		model.setReadStatus(0);
		if (model.getType() < 200) {
			NotificationFilter.doFilter(model, context);
			NotificationInfoDao.getInstance(context).addRecord(model);
		} else {
			DatingMessageFilter.doFilter(model, context);
			// the dating message lists show only the rows of the logged-in account
			model.setAccount(PreferenceUtil.getPreference("account", ""));
			DatingMessageInfoDao.getInstance(context).addRecord(model);
		}
		// the kind's switch in MessageNotificationActivity (unset: off) takes the notification back; the row stays
		String key = model.getType() < 200 ? "PREFERENCE_KEY_BOOLEAN_RECEIVE_MESSAGE_NOTIVICATION"
				: "PREFERENCE_KEY_BOOLEAN_RECEIVE_INVITE_NOTIVICATION";
		if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(action)
				&& !PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, false)) {
			JPushInterface.clearNotificationById(context, intent.getIntExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 0));
		}

		context.sendBroadcast(new Intent(NEWMESSAGE_BROADCAST_ACTION));
		// MessageActivity exists only once its tab was shown, so the tab dot is told directly
		Intent tips = new Intent(MainTabActivity.NEWMESSAGE_MAINTAB_BROADCAST_ACTION);
		tips.putExtra(MainTabActivity.NEWMESSAGE_MAINTAB_BROADCAST_TPYE, model.getType());
		context.sendBroadcast(tips);
	}
}
