package com.peldatro.moran.processor.model;

/**
 * A reply with no data: {"succ":"1"} on success, {"succ":"0","error":{...}} on failure.
 */
public class MoSimpleResInfo {
	private String succ;
	private MoErrorModel error;

	public String getSucc() {
		return succ;
	}

	public MoErrorModel getError() {
		return error;
	}
}
