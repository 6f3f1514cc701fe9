package com.peldatro.moran.processor.dating.datinglist;

/**
 * Where to look for invitations: the location (-1 when unknown), city, district and region, the
 * filter (type, age, height, education; "全部" for any), and the cursor of the next page ("" for
 * the first page).
 */
public class MoDiscoveryDatingInputInfo {
	private double longitude = -1;
	private double latitude = -1;
	private String city;
	private String district;
	private String region;
	private String type = "全部";
	private String age = "全部";
	private String height = "全部";
	private String education = "全部";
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

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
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

	public String getEducation() {
		return education;
	}

	public void setEducation(String education) {
		this.education = education;
	}

	public String getCursor() {
		return cursor;
	}

	public void setCursor(String cursor) {
		this.cursor = cursor;
	}
}
