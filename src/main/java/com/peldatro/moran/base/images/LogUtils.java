package com.peldatro.moran.base.images;

import com.peldatro.moran.base.debug.Logger;

/**
 * Log helper of the image package; it writes through the app's Logger.
 */
public class LogUtils {

	private LogUtils() {
	}

	public static void LOGD(String tag, String message) {
		Logger.d(tag, message);
	}
}
