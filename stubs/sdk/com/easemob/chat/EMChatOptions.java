/*
 * Stand-in for the Easemob chat SDK (not the SDK itself): the chat options. It keeps what the app
 * sets; this stand-in posts no notifications of its own, so nothing reads them back.
 */
package com.easemob.chat;

public class EMChatOptions {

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
}
