/*
 * Holds one delivery address: the province, city and district, each as an id paired with its
 * display name, plus the street address, contact name and phone. It also holds the record's own
 * tid and an int isDefault flag. Every field is a plain value behind a getter and setter, so
 * nothing keeps the ids and names in step; whoever fills this object must set each pair together.
 */
package com.quanevik.qqdistrict.json.model;

public class TakeAddress extends JsonModel {

	private int tid;
	private int provinceId;
	private String provinceName;
	private int cityId;
	private String cityName;
	private int districtId;
	private String districtName;
	private String address;
	private String linkMan;
	private String linkTel;
	/**
	 * Kept as an int rather than a boolean, so it reads 0 until set.
	 */
	private int isDefault;

	public int getTid() {
		return tid;
	}

	public void setTid(int tid) {
		this.tid = tid;
	}

	public int getProvinceId() {
		return provinceId;
	}

	public void setProvinceId(int provinceId) {
		this.provinceId = provinceId;
	}

	public String getProvinceName() {
		return provinceName;
	}

	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}

	public int getCityId() {
		return cityId;
	}

	public void setCityId(int cityId) {
		this.cityId = cityId;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public int getDistrictId() {
		return districtId;
	}

	public void setDistrictId(int districtId) {
		this.districtId = districtId;
	}

	public String getDistrictName() {
		return districtName;
	}

	public void setDistrictName(String districtName) {
		this.districtName = districtName;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getLinkMan() {
		return linkMan;
	}

	public void setLinkMan(String linkMan) {
		this.linkMan = linkMan;
	}

	public String getLinkTel() {
		return linkTel;
	}

	public void setLinkTel(String linkTel) {
		this.linkTel = linkTel;
	}

	public int getIsDefault() {
		return isDefault;
	}

	public void setIsDefault(int isDefault) {
		this.isDefault = isDefault;
	}
}
