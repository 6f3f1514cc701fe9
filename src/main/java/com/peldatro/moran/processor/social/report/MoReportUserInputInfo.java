package com.peldatro.moran.processor.social.report;

/**
 * A report on a user: the user id and the reason as shown to the reporter.
 */
public class MoReportUserInputInfo {
	private long uid;
	private String reason;

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}
}
