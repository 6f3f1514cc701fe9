package com.peldatro.moran.base.debug;

import android.util.Log;

import com.peldatro.moran.BuildConfig;

/**
 * Log wrapper used across the app. Debug and info lines are written only in debug builds;
 * warnings and errors are always written.
 */
public class Logger {

	private Logger() {
	}

	public static void d(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void i(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.i(tag, String.valueOf(msg));
		}
	}

	public static void w(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
