package com.peldatro.moran.cfg;

import android.content.Context;

/**
 * Holds the application context for code that has no context of its own (the auth classes,
 * the IM service, PreferenceUtil). MoranApplication calls init in onCreate.
 */
public class ConfigManager {

	private static ConfigManager mInstance;

	private Context mContext;

	private ConfigManager() {
	}

	public static synchronized ConfigManager get() {
		if (mInstance == null) {
			mInstance = new ConfigManager();
		}
		return mInstance;
	}

	/**
	 * Keeps the application context of the given context, so no screen is held.
	 */
	public void init(Context context) {
		mContext = context.getApplicationContext();
	}

	public Context getContext() {
		return mContext;
	}
}
