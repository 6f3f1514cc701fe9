/*
 * Holds one process-wide BDLocation behind a lazily created singleton, so any code can store the
 * latest fix and read it back later.
 */
package com.peldatro.moran.baidu;

import com.baidu.location.BDLocation;

/**
 * 用于保存百度定位信息，以便随时获取
 * 
 */
public class MoLocationManager {

	private BDLocation location;

	public static MoLocationManager sInstance;

	public synchronized static MoLocationManager get() {
		if (sInstance == null) {
			sInstance = new MoLocationManager();
		}
		return sInstance;
	}

	public BDLocation getLocation() {
		return location;
	}

	public void setLocation(BDLocation location) {
		this.location = location;
	}

}
