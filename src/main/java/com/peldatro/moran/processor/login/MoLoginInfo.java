package com.peldatro.moran.processor.login;

/**
 * Login request fields: account type ("0" = phone), phone number and password.
 */
public class MoLoginInfo {
	private String type;
	private String phone;
	private String pass;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPass() {
		return pass;
	}

	public void setPass(String pass) {
		this.pass = pass;
	}
}
