package com.peldatro.moran.processor.model;

import java.util.List;

/**
 * One restaurant or spot of the restaurant search.
 */
public class MoSingleBusinessModel {
	private String name;
	private String address;
	private String city;
	private List<String> regions;// district first, then region
	private float latitude;
	private float longitude;
	private String photo_url;// thumbnail
	private String business_url;// web page of the business
	private int review_count;

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public String getCity() {
		return city;
	}

	public List<String> getRegions() {
		return regions;
	}

	public float getLatitude() {
		return latitude;
	}

	public float getLongitude() {
		return longitude;
	}

	public String getPhoto_url() {
		return photo_url;
	}

	public String getBusiness_url() {
		return business_url;
	}

	public int getReview_count() {
		return review_count;
	}
}
