/*
 * Stand-in for the Umeng update SDK (not the SDK itself): the results of an update check.
 */
package com.umeng.update;

public class UpdateStatus {

	public static final int Yes = 0;
	public static final int No = 1;
}
