package com.peldatro.moran.processor.dating.datinglist;

/**
 * Where to look for invitations: the location (-1 when unknown), city, district and region, and
 * the cursor of the next page ("" for the first page).
 */
public class MoDiscoveryDatingInputInfo {
	private double longitude = -1;
	private double latitude = -1;
	private String city;
	private String district;
	private String region;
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

	public String getCursor() {
		return cursor;
	}

	public void setCursor(String cursor) {
		this.cursor = cursor;
	}
}
