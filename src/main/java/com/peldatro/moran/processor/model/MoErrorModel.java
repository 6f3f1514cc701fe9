package com.peldatro.moran.processor.model;

/**
 * The "error" object of a reply: {"error_code":int,"error_msg":"..."}.
 */
public class MoErrorModel {
	private int error_code;
	private String error_msg;

	public int getError_code() {
		return error_code;
	}

	public String getError_msg() {
		return error_msg;
	}
}
