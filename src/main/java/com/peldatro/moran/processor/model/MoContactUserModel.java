package com.peldatro.moran.processor.model;

/**
 * One contact shared with another user (/api/user/contacts).
 */
public class MoContactUserModel {
	private String dn;// display name
	private String phone;

	public String getDn() {
		return dn;
	}

	public String getPhone() {
		return phone;
	}
}
