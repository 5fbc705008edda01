/*
 * Holds four values read from a JSON reply: an int ss, a float totalPrice and two int ids, one for
 * a park record and one for a car park.
 */
package com.quanevik.qqdistrict.json.model;

public class CurrentParkInfo extends JsonModel {

	private int ss;
	/**
	 * Kept as a float, unlike the String totalPrice in StopCarView, so moving a price between the
	 * two needs a conversion.
	 */
	private float totalPrice;
	private int parkInfoId;
	private int carParkId;

	public int getSs() {
		return ss;
	}

	public void setSs(int ss) {
		this.ss = ss;
	}

	public float getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(float totalPrice) {
		this.totalPrice = totalPrice;
	}

	public int getParkInfoId() {
		return parkInfoId;
	}

	public void setParkInfoId(int parkInfoId) {
		this.parkInfoId = parkInfoId;
	}

	public int getCarParkId() {
		return carParkId;
	}

	public void setCarParkId(int carParkId) {
		this.carParkId = carParkId;
	}
}
