package com.peldatro.moran.preference;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.peldatro.moran.cfg.ConfigManager;

/**
 * Reads and writes the app's default SharedPreferences, the same store that
 * BaseActivity.getPreference reads.
 */
public class PreferenceUtil {

	private PreferenceUtil() {
	}

	private static SharedPreferences getDefault() {
		return PreferenceManager.getDefaultSharedPreferences(ConfigManager.get().getContext());
	}

	public static String getPreference(String key, String defValue) {
		return getDefault().getString(key, defValue);
	}

	/**
	 * A null value removes the key, so a later read gets the caller's default.
	 */
	public static void setPreference(String key, String value) {
		SharedPreferences.Editor editor = getDefault().edit();
		if (value == null) {
			editor.remove(key);
		} else {
			editor.putString(key, value);
		}
		editor.apply();
	}

	public static void setPreference(String key, boolean value) {
		setPreference(getDefault(), key, value);
	}

	public static void setPreference(SharedPreferences sp, String key, boolean value) {
		sp.edit().putBoolean(key, value).apply();
	}
}
