package com.peldatro.moran.processor.discovery.person;

/**
 * Where to look for people: the location, city and district, the invite code filter, the filter
 * of DiscoveryFilterActivity (education, age, height; "全部" for any), and the cursor of the next
 * page ("" for the first page).
 */
public class MoDiscoveryPersonInputInfo {
	private double longitude;
	private double latitude;
	private String city;
	private String district;
	private int invite_code;
	private String education = "全部";
	private String age = "全部";
	private String height = "全部";
	private String cursor = "";

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public int getInvite_code() {
		return invite_code;
	}

	public void setInvite_code(int invite_code) {
		this.invite_code = invite_code;
	}

	public String getCursor() {
		return cursor;
	}

	public void setCursor(String cursor) {
		this.cursor = cursor;
	}

	public String getEducation() {
		return education;
	}

	public void setEducation(String education) {
		this.education = education;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}
}
