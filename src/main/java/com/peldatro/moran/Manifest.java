/*
 * Holds the app-defined permission name used for JPush messages.
 */
package com.peldatro.moran;

public final class Manifest {
	public static final class permission {
		public static final String JPUSH_MESSAGE = "com.peldatro.moran.permission.JPUSH_MESSAGE";
	}
}
