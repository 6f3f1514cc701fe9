/*
 * Single-method contract; DefaultNetTaskEnableJudge answers doJudge with true.
 */
package com.peldatro.moran.base.net;

public interface INetTaskEnableJudge {
	public boolean doJudge();
}
