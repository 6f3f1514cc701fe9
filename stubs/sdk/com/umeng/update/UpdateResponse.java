/*
 * Stand-in for the Umeng update SDK (not the SDK itself): the newer version an update check found.
 */
package com.umeng.update;

public class UpdateResponse {

	public String version;
}
