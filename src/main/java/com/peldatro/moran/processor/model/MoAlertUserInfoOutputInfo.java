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

	public void setSucc(String succ) {
		this.succ = succ;
	}

	public MoErrorModel getError() {
		return error;
	}

	public void setError(MoErrorModel error) {
		this.error = error;
	}

	public AlertData getData() {
		return data;
	}

	public void setData(AlertData data) {
		this.data = data;
	}

	/**
	 * The profile state after the change.
	 */
	public static class AlertData {
		private MoAccountResInfo.Complete complete;

		public MoAccountResInfo.Complete getComplete() {
			return complete;
		}

		public void setComplete(MoAccountResInfo.Complete complete) {
			this.complete = complete;
		}
	}
}
