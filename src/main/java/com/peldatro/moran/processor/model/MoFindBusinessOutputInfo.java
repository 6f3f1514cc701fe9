/*
 * Holds the parsed restaurant search answer: succ, an error on failure, and the businesses found.
 */
package com.peldatro.moran.processor.model;

import java.util.List;

/**
 * Answer of the restaurant search /api/dianping/find_businesses:
 * {"succ":"1","businesses":[MoSingleBusinessModel...]}.
 */
public class MoFindBusinessOutputInfo {
	private String succ;
	/**
	 * Uses the login answer's ErrorInfo rather than MoErrorModel; both hold error_code and
	 * error_msg.
	 */
	private MoAccountResInfo.ErrorInfo error;
	private List<MoSingleBusinessModel> businesses;

	public String getSucc() {
		return succ;
	}

	public MoAccountResInfo.ErrorInfo getError() {
		return error;
	}

	public List<MoSingleBusinessModel> getBusinesses() {
		return businesses;
	}
}
