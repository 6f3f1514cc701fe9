/*
 * Stand-in for the Baidu location SDK (not the SDK itself): the location client. There is no
 * positioning: the location is the one given by the Java system property "moran.location" in the
 * form "lat,lng,city,district" (e.g. "39.915,116.404,北京市,朝阳区"), read at each request. While
 * the client is started, requestLocation hands that location to every registered listener on the
 * main thread; with no (or a malformed) setting nothing is reported.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	/** The system property that gives the location. */
	public static final String LOCATION_PROPERTY = "moran.location";

	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mStarted;

	public LocationClient(Context context) {
	}

	public synchronized void registerLocationListener(BDLocationListener listener) {
		if (!mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public synchronized void unRegisterLocationListener(BDLocationListener listener) {
		mListeners.remove(listener);
	}

	public synchronized void start() {
		mStarted = true;
	}

	public synchronized void stop() {
		mStarted = false;
	}

	public synchronized boolean isStarted() {
		return mStarted;
	}

	public void requestLocation() {
		final BDLocation location = readLocation();
		if (location == null || !isStarted()) {
			return;
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				List<BDLocationListener> listeners;
				synchronized (LocationClient.this) {
					listeners = new ArrayList<BDLocationListener>(mListeners);
				}
				for (BDLocationListener listener : listeners) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}

	/** The location of the setting, or null when there is none or it is malformed. */
	private static BDLocation readLocation() {
		String value = System.getProperty(LOCATION_PROPERTY);
		if (value == null) {
			return null;
		}
		String[] parts = value.split(",");
		if (parts.length != 4) {
			return null;
		}
		BDLocation location = new BDLocation();
		try {
			location.setLatitude(Double.parseDouble(parts[0].trim()));
			location.setLongitude(Double.parseDouble(parts[1].trim()));
		} catch (NumberFormatException e) {
			return null;
		}
		location.setCity(parts[2].trim());
		location.setDistrict(parts[3].trim());
		return location;
	}
}
