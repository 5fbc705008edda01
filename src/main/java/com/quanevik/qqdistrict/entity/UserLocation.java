/*
 * Serializable holder for a resolved location: administrative names from country down to district,
 * an area code, a street address, and a longitude/latitude pair.
 */
package com.quanevik.qqdistrict.entity;

import java.io.Serializable;

public class UserLocation implements Serializable {

	private String adCode;
	private String address;
	private String city;
	private String country;
	private String district;
	private String province;
	/**
	 * Longitude and latitude are plain doubles with no range check, and both stay 0.0 until set,
	 * so an unset location reads as the point 0,0.
	 */
	private double longitude;
	private double latitude;

	public String getAdCode() {
		return adCode;
	}

	public void setAdCode(String adCode) {
		this.adCode = adCode;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public void setProvince(String province) {
		this.province = province;
	}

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
}
