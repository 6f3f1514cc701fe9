/*
 * Stand-in for the Easemob chat SDK (not the SDK itself): small helpers. Tells whether this app's
 * process runs in the foreground, as the activity manager reports it.
 */
package com.easemob.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class EasyUtils {

	public static boolean isAppRunningForeground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes == null) {
			return false;
		}
		String name = context.getApplicationInfo().processName;
		for (ActivityManager.RunningAppProcessInfo info : processes) {
			if (info.processName.equals(name)) {
				return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
			}
		}
		return false;
	}
}
