/*
 * Stand-in for the JPush SDK (not the SDK itself). As the SDK keeps a connection to its push
 * service, after init (MainTabActivity) and while push is not stopped (stopPush: SettingActivity
 * at logout; resumePush: MainTabActivity) it pulls, at a short interval on a daemon thread, the
 * pushes that the push service (the stub server's /push/pull) keeps for the alias set last
 * (setAlias: MainTabActivity, the "push" value of the login answer). It hands each to the app
 * through the latest context given to init, as a notification push with the alert text the
 * service built; a push for an alias that is no longer set is dropped.
 *
 * The notification is posted with the notification builder's settings (setDefaultPushNotificationBuilder:
 * JpushUtil) and then handed over as the SDK's broadcast: action ACTION_NOTIFICATION_RECEIVED,
 * category and package the app's package name, extras EXTRA_MSG_ID, EXTRA_EXTRA (the JSON
 * extras), EXTRA_ALERT and EXTRA_NOTIFICATION_ID (jpush.JpushReceiver reads them;
 * clearNotificationById takes the id back).
 */
package cn.jpush.android.api;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class JPushInterface {

	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";

	public static final String EXTRA_MSG_ID = "cn.jpush.android.MSG_ID";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
	public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";

	private static Context sContext;
	private static boolean sStopped;
	private static String sAlias;
	private static BasicPushNotificationBuilder sNotificationBuilder;
	private static int sNextId = 1;
	private static final List<Integer> sNotificationIds = new ArrayList<Integer>();

	/** The push service's path that hands out the pushes kept for an alias. */
	private static final String PULL_URL = "http://push-service.example/push/pull";
	private static final long PULL_INTERVAL_MS = 200;
	private static Thread sConnection;

	public static synchronized void init(Context context) {
		sContext = context.getApplicationContext();
		if (sConnection == null && !sStopped) {
			sConnection = new Thread(new Runnable() {
				@Override
				public void run() {
					keepConnection();
				}
			}, "jpush-connection");
			sConnection.setDaemon(true);
			sConnection.start();
		}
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

	public static void clearNotificationById(Context context, int notificationId) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancel(notificationId);
		synchronized (JPushInterface.class) {
			sNotificationIds.remove(Integer.valueOf(notificationId));
		}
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

	/** Pulls until push is stopped; the thread ends then, and init starts a new one. */
	private static void keepConnection() {
		while (true) {
			final String alias;
			synchronized (JPushInterface.class) {
				if (sStopped) {
					sConnection = null;
					return;
				}
				alias = sAlias;
			}
			if (!TextUtils.isEmpty(alias)) {
				try {
					JSONArray pushes = pull(alias);
					for (int i = 0; i < pushes.length(); i++) {
						final JSONObject push = pushes.getJSONObject(i);
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								deliverNotification(alias, push.optString("msg_id"), push.optString("alert"),
										push.optString("extras"));
							}
						});
					}
				} catch (IOException | JSONException e) {
					// the push service is out of reach: the next pull tries again
				}
			}
			try {
				Thread.sleep(PULL_INTERVAL_MS);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	private static JSONArray pull(String alias) throws IOException, JSONException {
		HttpURLConnection connection = (HttpURLConnection) new URL(PULL_URL).openConnection();
		try {
			connection.setDoOutput(true);
			OutputStream out = connection.getOutputStream();
			out.write(("alias=" + URLEncoder.encode(alias, "UTF-8")).getBytes("UTF-8"));
			out.close();
			InputStream in = connection.getInputStream();
			JSONObject answer = new JSONObject(new String(in.readAllBytes(), "UTF-8"));
			in.close();
			return answer.getJSONArray("data");
		} finally {
			connection.disconnect();
		}
	}

	/** Posts a notification with the alert text and hands it to the app (see the top). */
	private static void deliverNotification(String alias, String msgId, String alert, String extras) {
		Context context = deliveryContext(alias);
		if (context == null) {
			return;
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
