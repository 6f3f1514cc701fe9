/*
 * Stand-in for the Easemob chat SDK (not the SDK itself): the chat options. It keeps what the app
 * sets. The chat manager has it post the SDK's new-message notification, which appears only while
 * the app is not in the foreground: title, text and small icon from the app's notify listener
 * (null or 0: the app's label, a plain text and the app's icon), sound and vibration as set, and
 * as its content the intent of the app's click listener (null: the app's launch intent).
 */
package com.easemob.chat;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.easemob.util.EasyUtils;

public class EMChatOptions {

	/** The id of the SDK's new-message notification; a newer message replaces it. */
	private static final int NOTIFICATION_ID = 341;

	private boolean mAcceptInvitationAlways;
	private boolean mUseRoster;
	private boolean mNotifyBySoundAndVibrate;
	private OnMessageNotifyListener mNotifyListener;
	private OnNotificationClickListener mNotificationClickListener;

	public void setAcceptInvitationAlways(boolean value) {
		mAcceptInvitationAlways = value;
	}

	public void setUseRoster(boolean value) {
		mUseRoster = value;
	}

	public void setNotifyBySoundAndVibrate(boolean value) {
		mNotifyBySoundAndVibrate = value;
	}

	public void setNotifyText(OnMessageNotifyListener listener) {
		mNotifyListener = listener;
	}

	public void setOnNotificationClickListener(OnNotificationClickListener listener) {
		mNotificationClickListener = listener;
	}

	/** Posts the new-message notification described at the top, unless the app is in the foreground. */
	void notifyNewMessage(Context context, EMMessage message) {
		if (EasyUtils.isAppRunningForeground(context)) {
			return;
		}
		OnMessageNotifyListener texts = mNotifyListener;
		OnNotificationClickListener click = mNotificationClickListener;
		String title = texts == null ? null : texts.onSetNotificationTitle(message);
		String text = texts == null ? null : texts.onNewMessageNotify(message);
		int icon = texts == null ? 0 : texts.onSetSmallIcon(message);
		Intent intent = click == null ? null : click.onNotificationClick(message);
		if (intent == null) {
			intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(icon != 0 ? icon : context.getApplicationInfo().icon)
				.setContentTitle(title != null ? title : context.getApplicationInfo().loadLabel(context.getPackageManager()))
				.setContentText(text != null ? text : "new message")
				.setTicker(text)
				.setAutoCancel(true)
				.setWhen(message.getMsgTime())
				.setContentIntent(PendingIntent.getActivity(context, NOTIFICATION_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT))
				.build();
		if (mNotifyBySoundAndVibrate) {
			notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
		}
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(NOTIFICATION_ID, notification);
	}
}
