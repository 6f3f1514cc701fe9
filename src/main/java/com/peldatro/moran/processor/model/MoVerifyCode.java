package com.peldatro.moran.processor.model;

/**
 * Answer of /api/passport/verifycode: {"succ":"1"} or succ "0" with error.
 */
public class MoVerifyCode {
	private String succ;
	private MoErrorModel error;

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
}
