/*
 * Stand-in for the Baidu location SDK (not the SDK itself): receives the located positions.
 */
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
