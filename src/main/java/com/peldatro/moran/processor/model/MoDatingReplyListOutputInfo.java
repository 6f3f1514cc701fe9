/*
 * Holds the parsed reply list of an invitation: succ, an error on failure, and the replies as
 * Reply items.
 */
package com.peldatro.moran.processor.model;

import java.util.List;

/**
 * Answer of /api/dating/reply_list: {"succ":"1","data":[Reply...]}.
 */
public class MoDatingReplyListOutputInfo {
	private String succ;
	private MoErrorModel error;
	private List<Reply> data;

	public String getSucc() {
		return succ;
	}

	public MoErrorModel getError() {
		return error;
	}

	public List<Reply> getData() {
		return data;
	}
}
