package com.peldatro.moran.processor.dating.reply;

/**
 * A reply to an invitation: the invitation id and the text.
 */
public class MoReplyInputInfo {
	private String did;
	private String content;

	public String getDid() {
		return did;
	}

	public void setDid(String did) {
		this.did = did;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
