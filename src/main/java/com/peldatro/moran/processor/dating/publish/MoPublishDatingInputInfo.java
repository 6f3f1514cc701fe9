package com.peldatro.moran.processor.dating.publish;

/**
 * Fields of a new invitation: the place (restaurant or spot, with its city, district, region and
 * coordinates), who pays, the type, the words of the inviter, how long it stays open and whether a
 * girlfriend comes along.
 */
public class MoPublishDatingInputInfo {
	private float latitude;
	private float longitude;
	private String city;
	private String district;
	private String region;
	private String business;
	private String address;
	/**
	 * JSON text with the place's thumbnail and url.
	 */
	private String detail;
	/**
	 * 0 the inviter pays, 1 otherwise.
	 */
	private int cost;
	private String type;
	private String desc;
	/**
	 * Seconds the invitation stays open.
	 */
	private long expire;
	/**
	 * 1 with a girlfriend, 0 without.
	 */
	private int ladybro;

	public float getLatitude() {
		return latitude;
	}

	public void setLatitude(float latitude) {
		this.latitude = latitude;
	}

	public float getLongitude() {
		return longitude;
	}

	public void setLongitude(float longitude) {
		this.longitude = longitude;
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

	public String getBusiness() {
		return business;
	}

	public void setBusiness(String business) {
		this.business = business;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public int getCost() {
		return cost;
	}

	public void setCost(int cost) {
		this.cost = cost;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public long getExpire() {
		return expire;
	}

	public void setExpire(long expire) {
		this.expire = expire;
	}

	public int getLadybro() {
		return ladybro;
	}

	public void setLadybro(int ladybro) {
		this.ladybro = ladybro;
	}
}
