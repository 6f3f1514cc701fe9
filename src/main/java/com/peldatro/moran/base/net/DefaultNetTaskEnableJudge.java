/*
 * An INetTaskEnableJudge implementation whose doJudge returns true on every call.
 */
package com.peldatro.moran.base.net;

public class DefaultNetTaskEnableJudge implements INetTaskEnableJudge {
	@Override
	public boolean doJudge() {
		return true;
	}
}
