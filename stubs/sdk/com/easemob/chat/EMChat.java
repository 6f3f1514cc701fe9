/*
 * Stand-in for the Easemob chat SDK (not the SDK itself): the SDK entry point. init keeps the
 * application context, which the chat manager uses to send its broadcasts.
 */
package com.easemob.chat;

import android.content.Context;

public class EMChat {

	private static EMChat sInstance;

	private Context mContext;

	public static synchronized EMChat getInstance() {
		if (sInstance == null) {
			sInstance = new EMChat();
		}
		return sInstance;
	}

	public void init(Context context) {
		mContext = context.getApplicationContext();
	}

	/** No log output to switch in this stand-in. */
	public void setDebugMode(boolean debugMode) {
	}

	/** Nothing is queued until the app is ready in this stand-in, so there is nothing to release. */
	public void setAppInited() {
	}

	Context getContext() {
		return mContext;
	}
}
