/*
 * Holds the fields of a register request for MoRegisterNetTask, which sends each string field that
 * is not null as a UTF-8 text part under the same name. A field left null is simply missing from
 * the request, so screens can fill it step by step without sending placeholders.
 */
package com.peldatro.moran.processor.login;

import java.util.List;

/**
 * Register request fields, filled step by step by the register screens. image is the local path
 * of the cropped head image, sent as a file.
 */
public class MoRegisterInfo {
	private String type;
	private String phone;
	private String pass;
	private String verifycode;
	private String extracode;
	private String nickname;
	private String sex;
	private String career;
	private String education;
	/**
	 * Sent as one JSON array text part named tags; a null list goes out as [] and each entry as a
	 * JSON string, e.g. ["music","travel"].
	 */
	private List<String> tags;
	/**
	 * Sent as a file part read from this path; null or "" sends no image part at all.
	 */
	private String image;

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

	public String getVerifycode() {
		return verifycode;
	}

	public void setVerifycode(String verifycode) {
		this.verifycode = verifycode;
	}

	public String getExtracode() {
		return extracode;
	}

	public void setExtracode(String extracode) {
		this.extracode = extracode;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	/**
	 * "0" female, "1" male.
	 */
	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getCareer() {
		return career;
	}

	public void setCareer(String career) {
		this.career = career;
	}

	public String getEducation() {
		return education;
	}

	public void setEducation(String education) {
		this.education = education;
	}

	public List<String> getTags() {
		return tags;
	}

	public void setTags(List<String> tags) {
		this.tags = tags;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}
}
