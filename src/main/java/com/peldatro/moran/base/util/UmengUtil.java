package com.peldatro.moran.base.util;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * Sends the app's numbered analytics events; the event number is the event id.
 */
public class UmengUtil {

	private UmengUtil() {
	}

	public static void addAnalyticsEvent(Context context, int eventNo) {
		MobclickAgent.onEvent(context, String.valueOf(eventNo));
	}
}
