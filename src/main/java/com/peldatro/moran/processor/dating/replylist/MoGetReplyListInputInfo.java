package com.peldatro.moran.processor.dating.replylist;

/**
 * The invitation whose replies are asked for; the list comes back whole.
 */
public class MoGetReplyListInputInfo {
	private String did;

	public String getDid() {
		return did;
	}

	public void setDid(String did) {
		this.did = did;
	}
}
