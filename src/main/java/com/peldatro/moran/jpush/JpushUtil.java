package com.peldatro.moran.jpush;

import android.app.Notification;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.peldatro.moran.R;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

/**
 * Push helpers.
 */
public class JpushUtil {

	/**
	 * Sets how push notifications look from the sound and vibration switches of
	 * MessageNotificationActivity (default preferences, off when unset). Called again after each
	 * switch so the change takes effect.
	 */
	public static void setPushNotificationBuilder(Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		boolean sound = preferences.getBoolean("PREFERENCE_KEY_BOOLEAN_RECEIVE_NOTIVICATION_SOUND", false);
		boolean vibrate = preferences.getBoolean("PREFERENCE_KEY_BOOLEAN_RECEIVE_NOTIVICATION_VIBERATE", false);

		BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(context);
		builder.statusBarDrawable = R.drawable.ic_launcher;
		builder.notificationFlags = Notification.FLAG_AUTO_CANCEL;
		int defaults = Notification.DEFAULT_LIGHTS;
		if (sound) {
			defaults |= Notification.DEFAULT_SOUND;
		}
		if (vibrate) {
			defaults |= Notification.DEFAULT_VIBRATE;
		}
		builder.notificationDefaults = defaults;
		JPushInterface.setDefaultPushNotificationBuilder(builder);
	}
}
