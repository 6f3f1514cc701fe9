package com.peldatro.moran.processor.dating.regret;

/**
 * Withdrawal of an application: the type ("apply"), the invitation id and the user id of the row.
 */
public class MoRegretInputInfo {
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
