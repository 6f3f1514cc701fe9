package com.peldatro.moran;

import android.app.Application;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.peldatro.moran.baidu.MoLocationManager;
import com.peldatro.moran.cfg.ConfigManager;

/**
 * Application set-up: the context for ConfigManager, the image loader, and the location client
 * that MainTabActivity starts. Every location the client reports goes to MoLocationManager, where
 * the screens read it.
 */
public class MoranApplication extends Application {

	public LocationClient mLocationClient;

	public MyLocationListener mMyLocationListener;

	@Override
	public void onCreate() {
		super.onCreate();
		ConfigManager.get().init(this);

		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

		mLocationClient = new LocationClient(getApplicationContext());
		mMyLocationListener = new MyLocationListener();
	}

	/**
	 * Keeps the latest location in MoLocationManager.
	 */
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null) {
				return;
			}
			MoLocationManager.get().setLocation(location);
		}
	}
}
