/*
 * Holds one past parking record: the start time, end time and name as Strings, an int parkTime,
 * and the total and coupon prices as Strings.
 */
package com.quanevik.qqdistrict.json.model;

public class StopCarView extends JsonModel {
	
	private String startTime;
	private String endTime;
	private int parkTime;
	/**
	 * A String here, unlike the float totalPrice in CurrentParkInfo, so arithmetic on it needs
	 * parsing first.
	 */
	private String totalPrice;
	private String parkCouponPrice;
	private String name;

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public int getParkTime() {
		return parkTime;
	}

	public void setParkTime(int parkTime) {
		this.parkTime = parkTime;
	}

	public String getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(String totalPrice) {
		this.totalPrice = totalPrice;
	}

	public String getParkCouponPrice() {
		return parkCouponPrice;
	}

	public void setParkCouponPrice(String parkCouponPrice) {
		this.parkCouponPrice = parkCouponPrice;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
