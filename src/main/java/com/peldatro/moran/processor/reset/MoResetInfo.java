package com.peldatro.moran.processor.reset;

/**
 * Password reset fields: account type ("0" = phone), phone number, SMS verification code and the
 * new password.
 */
public class MoResetInfo {
	private String type;
	private String phone;
	private String verifycode;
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

	public String getVerifycode() {
		return verifycode;
	}

	public void setVerifycode(String verifycode) {
		this.verifycode = verifycode;
	}

	public String getPass() {
		return pass;
	}

	public void setPass(String pass) {
		this.pass = pass;
	}
}
