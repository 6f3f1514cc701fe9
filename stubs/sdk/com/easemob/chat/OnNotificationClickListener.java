/*
 * Stand-in for the Easemob chat SDK (not the SDK itself): the app's answer to a tap on the SDK's
 * new-message notification, the intent to start.
 */
package com.easemob.chat;

import android.content.Intent;

public interface OnNotificationClickListener {

	Intent onNotificationClick(EMMessage message);
}
