/*
 * Stand-in for the Baidu location SDK (not the SDK itself): one located position with its city
 * and district.
 */
package com.baidu.location;

public class BDLocation {

	private double mLatitude;
	private double mLongitude;
	private String mCity;
	private String mDistrict;

	public double getLatitude() {
		return mLatitude;
	}

	public void setLatitude(double latitude) {
		mLatitude = latitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	public void setLongitude(double longitude) {
		mLongitude = longitude;
	}

	public String getCity() {
		return mCity;
	}

	public void setCity(String city) {
		mCity = city;
	}

	public String getDistrict() {
		return mDistrict;
	}

	public void setDistrict(String district) {
		mDistrict = district;
	}
}
