package com.peldatro.moran.processor.dianping.findbusinesses;

/**
 * A place search: the city, the category (several joined by ","), and optionally a region (a
 * district name) and a keyword.
 */
public class MoFindBusinessInputInfo {
	private String city;
	private String category;
	private String region;
	private String keyword;

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}
}
