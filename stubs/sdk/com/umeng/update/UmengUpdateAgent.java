/*
 * Stand-in for the Umeng update SDK (not the SDK itself). There is no update server: the newest
 * version is the one given by the Java system property "moran.update.version" (e.g. "1.1"), read
 * at each check. forceUpdate reports it to the listener on the main thread when it is newer than
 * the installed versionName, and otherwise (also with no setting) reports no update. Nothing is
 * shown or downloaded.
 */
package com.umeng.update;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {

	/** The system property that gives the newest version. */
	private static final String VERSION_PROPERTY = "moran.update.version";

	private static UmengUpdateListener sListener;

	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		sListener = listener;
	}

	public static void forceUpdate(Context context) {
		final UmengUpdateListener listener = sListener;
		final UpdateResponse response = newerVersion(context);
		if (listener == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onUpdateReturned(response == null ? UpdateStatus.No : UpdateStatus.Yes, response);
			}
		});
	}

	/** The setting's version when it is newer than the installed one, else null. */
	private static UpdateResponse newerVersion(Context context) {
		String newest = System.getProperty(VERSION_PROPERTY);
		String installed;
		try {
			installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			installed = "";
		}
		if (newest == null || compare(newest.trim(), installed) <= 0) {
			return null;
		}
		UpdateResponse response = new UpdateResponse();
		response.version = newest.trim();
		return response;
	}

	/** Compares dotted versions part by part, as numbers ("1.10" is newer than "1.9"). */
	private static int compare(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int diff = Integer.compare(part(x, i), part(y, i));
			if (diff != 0) {
				return diff;
			}
		}
		return 0;
	}

	/** The i-th part's number; a missing part or one without digits counts as 0. */
	private static int part(String[] parts, int i) {
		String digits = i < parts.length ? parts[i].replaceAll("\\D", "") : "";
		return digits.isEmpty() ? 0 : Integer.parseInt(digits);
	}
}
