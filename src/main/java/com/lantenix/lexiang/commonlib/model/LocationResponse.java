package com.lantenix.lexiang.commonlib.model;

/**
 * Where a document is posted from: coordinates, address, city, district and the place's title.
 * Every field starts as "" so that a request can be built before the first location fix.
 */
public class LocationResponse {
	private String lat = "";
	private String lng = "";
	private String address = "";
	private String cityName = "";
	private String region = "";
	private String title = "";

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
