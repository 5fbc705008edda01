/*
 * Serializable parking-coupon model: an int id, a code string, a float value, a type flag, a car
 * park name and a validity window.
 */
package com.quanevik.qqdistrict.json.model;

/**
 * 停车券；type: 0 通用, 1 指定停车场。
 */
public class MyParkView extends JsonModel {

	private int tid;
	private String code;
	/**
	 * Float value that reads 0.0 when missing.
	 */
	private float price;
	/**
	 * If the reply omits type, it reads 0, which is the general kind.
	 */
	private int type;
	private String carParkName;
	private String startTime;
	private String endTime;

	public int getTid() {
		return tid;
	}

	public void setTid(int tid) {
		this.tid = tid;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getCarParkName() {
		return carParkName;
	}

	public void setCarParkName(String carParkName) {
		this.carParkName = carParkName;
	}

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
}
