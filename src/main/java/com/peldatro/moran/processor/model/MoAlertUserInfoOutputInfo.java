/*
 * Holds the parsed answer of a profile change: succ, an error on failure, and the new profile
 * state.
 */
package com.peldatro.moran.processor.model;

/**
 * Answer of /api/personal/alter: {"succ":"1","data":{"complete":{"profile":1,"image":2}}}.
 */
public class MoAlertUserInfoOutputInfo {
	private String succ;
	private MoErrorModel error;
	private AlertData data;

	public String getSucc() {
		return succ;
	}

	public MoErrorModel getError() {
		return error;
	}

	public AlertData getData() {
		return data;
	}

	/**
	 * The profile state after the change.
	 */
	public static class AlertData {
		/**
		 * Reuses the login answer's Complete type, so profile and image read the same way as at
		 * login.
		 */
		private MoAccountResInfo.Complete complete;

		public MoAccountResInfo.Complete getComplete() {
			return complete;
		}
	}
}
