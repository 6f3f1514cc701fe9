/*
 * Single-method contract: implementers answer isEnable with a boolean.
 */
package com.peldatro.moran.base.net;

public interface INetTaskEnable {
	public boolean isEnable();
}
