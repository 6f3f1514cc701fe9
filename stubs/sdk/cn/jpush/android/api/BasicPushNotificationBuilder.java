/*
 * Stand-in for the JPush SDK (not the SDK itself): how the notification of a notification push
 * looks: android.app.Notification defaults (sound, vibration ...) and flags, and the status bar
 * icon (0: the app's icon).
 */
package cn.jpush.android.api;

import android.content.Context;

public class BasicPushNotificationBuilder {

	public int notificationDefaults;
	public int notificationFlags;
	public int statusBarDrawable;

	public BasicPushNotificationBuilder(Context context) {
	}
}
