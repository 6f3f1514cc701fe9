/*
 * Stand-in for the Umeng analytics SDK (not the SDK itself). Nothing is sent anywhere: page and
 * session calls do nothing, and the events are kept in memory in the order they came, so tests
 * can read them with recordedEvents().
 */
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MobclickAgent {

	private static final List<String> sEvents = new ArrayList<String>();

	public static void onPageStart(String pageName) {
	}

	public static void onPageEnd(String pageName) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onEvent(Context context, String eventId) {
		synchronized (sEvents) {
			sEvents.add(eventId);
		}
	}

	/** Stand-in only: the event ids received so far, oldest first (a copy). */
	public static List<String> recordedEvents() {
		synchronized (sEvents) {
			return new ArrayList<String>(sEvents);
		}
	}

	/** Stand-in only: forgets the recorded events. */
	public static void clearRecordedEvents() {
		synchronized (sEvents) {
			sEvents.clear();
		}
	}
}
