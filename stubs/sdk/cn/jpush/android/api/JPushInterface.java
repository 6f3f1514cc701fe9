/*
 * Stand-in for the JPush SDK (not the SDK itself). There is no push service: the stand-in keeps
 * the alias set by this process and whether push is stopped, and hands a push to the app as the
 * SDK's broadcast through deliverMessage / deliverNotification, which stand for the push service
 * (tests and the stub server call them; the app does not). A push reaches the app only after
 * init, while push is not stopped, and when it is addressed to the alias set here.
 *
 * The broadcast: action ACTION_MESSAGE_RECEIVED (custom message) or ACTION_NOTIFICATION_RECEIVED
 * (notification, first posted with the notification builder's settings), category and package
 * the app's package name, extras EXTRA_MSG_ID, EXTRA_EXTRA (the JSON extras) and EXTRA_MESSAGE
 * (message text) or EXTRA_ALERT and EXTRA_NOTIFICATION_ID.
 */
package cn.jpush.android.api;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class JPushInterface {

	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";

	public static final String EXTRA_MSG_ID = "cn.jpush.android.MSG_ID";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
	public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";

	private static Context sContext;
	private static boolean sStopped;
	private static String sAlias;
	private static BasicPushNotificationBuilder sNotificationBuilder;
	private static int sNextId = 1;
	private static final List<Integer> sNotificationIds = new ArrayList<Integer>();

	public static synchronized void init(Context context) {
		sContext = context.getApplicationContext();
	}

	/** No log output to switch in this stand-in. */
	public static void setDebugMode(boolean debugMode) {
	}

	public static synchronized void stopPush(Context context) {
		sStopped = true;
	}

	public static synchronized void resumePush(Context context) {
		sStopped = false;
	}

	public static synchronized boolean isPushStopped(Context context) {
		return sStopped;
	}

	/** Keeps the alias and answers the callback with code 0 on the main thread. */
	public static void setAlias(Context context, final String alias, final TagAliasCallback callback) {
		synchronized (JPushInterface.class) {
			sAlias = alias;
		}
		if (callback != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					callback.gotResult(0, alias, null);
				}
			});
		}
	}

	public static synchronized void setDefaultPushNotificationBuilder(BasicPushNotificationBuilder builder) {
		sNotificationBuilder = builder;
	}

	/** Removes the notifications of the notification pushes. */
	public static void clearAllNotifications(Context context) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		synchronized (JPushInterface.class) {
			for (Integer id : sNotificationIds) {
				manager.cancel(id);
			}
			sNotificationIds.clear();
		}
	}

	/**
	 * Stands for the push service: hands a custom message to the app. Returns false when it is
	 * not delivered (see the top).
	 */
	public static boolean deliverMessage(String alias, String msgId, String message, String extras) {
		Context context = deliveryContext(alias);
		if (context == null) {
			return false;
		}
		Intent intent = pushIntent(context, ACTION_MESSAGE_RECEIVED, msgId, extras);
		intent.putExtra(EXTRA_MESSAGE, message);
		context.sendBroadcast(intent);
		return true;
	}

	/**
	 * Stands for the push service: posts a notification with the alert text and hands it to the
	 * app. Returns false when it is not delivered (see the top).
	 */
	public static boolean deliverNotification(String alias, String msgId, String alert, String extras) {
		Context context = deliveryContext(alias);
		if (context == null) {
			return false;
		}
		int notificationId;
		BasicPushNotificationBuilder builder;
		synchronized (JPushInterface.class) {
			notificationId = sNextId++;
			sNotificationIds.add(notificationId);
			builder = sNotificationBuilder;
		}
		int icon = builder != null && builder.statusBarDrawable != 0 ? builder.statusBarDrawable
				: context.getApplicationInfo().icon;
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(icon)
				.setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
				.setContentText(alert)
				.setWhen(System.currentTimeMillis())
				.build();
		if (builder != null) {
			notification.defaults = builder.notificationDefaults;
			notification.flags |= builder.notificationFlags;
		}
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(notificationId, notification);

		Intent intent = pushIntent(context, ACTION_NOTIFICATION_RECEIVED, msgId, extras);
		intent.putExtra(EXTRA_ALERT, alert);
		intent.putExtra(EXTRA_NOTIFICATION_ID, notificationId);
		context.sendBroadcast(intent);
		return true;
	}

	/** The context to deliver with, or null when a push to this alias does not reach the app. */
	private static synchronized Context deliveryContext(String alias) {
		if (sContext == null || sStopped || TextUtils.isEmpty(alias) || !alias.equals(sAlias)) {
			return null;
		}
		return sContext;
	}

	private static Intent pushIntent(Context context, String action, String msgId, String extras) {
		Intent intent = new Intent(action);
		intent.addCategory(context.getPackageName());
		intent.setPackage(context.getPackageName());
		intent.putExtra(EXTRA_MSG_ID, msgId);
		intent.putExtra(EXTRA_EXTRA, extras);
		return intent;
	}
}
