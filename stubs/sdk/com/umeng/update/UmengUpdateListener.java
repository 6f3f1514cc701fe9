/*
 * Stand-in for the Umeng update SDK (not the SDK itself): receives the result of an update check.
 */
package com.umeng.update;

public interface UmengUpdateListener {

	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
