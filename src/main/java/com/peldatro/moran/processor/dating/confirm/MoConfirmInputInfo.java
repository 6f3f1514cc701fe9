package com.peldatro.moran.processor.dating.confirm;

/**
 * Acceptance of an applicant: the invitation id, the type ("apply") and the applicant's user id.
 */
public class MoConfirmInputInfo {
	private String did;
	private String type;
	private long uid;

	public String getDid() {
		return did;
	}

	public void setDid(String did) {
		this.did = did;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}
}
