package com.peldatro.moran.processor.model;

/**
 * Answer of /api/passport/verifycode: {"succ":"1"} or succ "0" with error.
 */
public class MoVerifyCode {
	private String succ;
	private MoErrorModel error;
}
