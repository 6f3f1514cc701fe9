/*
 * Stand-in for the Easemob chat SDK (not the SDK itself): the texts of the SDK's new-message
 * notification, supplied by the app.
 */
package com.easemob.chat;

public interface OnMessageNotifyListener {

	String onNewMessageNotify(EMMessage message);

	String onLatestMessageNotify(EMMessage message, int fromUsersNum, int messageNum);

	String onSetNotificationTitle(EMMessage message);

	int onSetSmallIcon(EMMessage message);
}
