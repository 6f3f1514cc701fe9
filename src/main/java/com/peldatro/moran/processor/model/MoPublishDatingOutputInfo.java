package com.peldatro.moran.processor.model;

/**
 * Answer of /api/dating/publish: {"succ":"1"} or succ "0" with error (error_code 512: publish
 * limit reached, 401: invitation incomplete).
 */
public class MoPublishDatingOutputInfo {
	private String succ;
	private MoErrorModel error;

	public String getSucc() {
		return succ;
	}

	public MoErrorModel getError() {
		return error;
	}
}
