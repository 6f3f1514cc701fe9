package com.peldatro.moran.base.util;

import android.content.Context;

/**
 * Converts between dp and pixels for the device's screen density.
 */
public class DensityUtil {

	private DensityUtil() {
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
