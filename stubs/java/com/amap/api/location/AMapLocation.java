/*
 * Stand-in for the AMap (高德) Location SDK 1.x class com.amap.api.location.AMapLocation:
 * a location fix with its reverse-geocoded address. Only the members the app calls are here.
 */
package com.amap.api.location;

import android.location.Location;

import com.amap.api.location.core.AMapLocException;

public class AMapLocation extends Location {

	/**
	 * Fixed at error code 0 here, so every fix reads as successful; the AMap SDK sets a nonzero
	 * code when locating fails.
	 */
	private AMapLocException exception = new AMapLocException(0);
	private String adCode;
	private String address;
	private String city;
	private String country;
	private String district;
	private String province;

	public AMapLocation(String provider) {
		super(provider);
	}

	public AMapLocException getAMapException() {
		return exception;
	}

	public String getAdCode() {
		return adCode;
	}

	void setAdCode(String adCode) {
		this.adCode = adCode;
	}

	public String getAddress() {
		return address;
	}

	void setAddress(String address) {
		this.address = address;
	}

	public String getCity() {
		return city;
	}

	void setCity(String city) {
		this.city = city;
	}

	public String getCountry() {
		return country;
	}

	void setCountry(String country) {
		this.country = country;
	}

	public String getDistrict() {
		return district;
	}

	void setDistrict(String district) {
		this.district = district;
	}

	public String getProvince() {
		return province;
	}

	void setProvince(String province) {
		this.province = province;
	}
}
