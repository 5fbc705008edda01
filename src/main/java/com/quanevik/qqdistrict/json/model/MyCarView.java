/*
 * Holds one of the user's cars as read from JSON: an int tid, the plate number, colour and brand
 * names, and an int isDefault flag.
 */
package com.quanevik.qqdistrict.json.model;

public class MyCarView extends JsonModel {

	private int tid;
	private String plateNumber;
	/**
	 * An int rather than a boolean, so whatever number the JSON holds is kept unchanged.
	 */
	private int isDefault;
	private String colourName;
	private String carBrandName;

	public int getTid() {
		return tid;
	}

	public void setTid(int tid) {
		this.tid = tid;
	}

	public String getPlateNumber() {
		return plateNumber;
	}

	public void setPlateNumber(String plateNumber) {
		this.plateNumber = plateNumber;
	}

	public int getIsDefault() {
		return isDefault;
	}

	public void setIsDefault(int isDefault) {
		this.isDefault = isDefault;
	}

	public String getColourName() {
		return colourName;
	}

	public void setColourName(String colourName) {
		this.colourName = colourName;
	}

	public String getCarBrandName() {
		return carBrandName;
	}

	public void setCarBrandName(String carBrandName) {
		this.carBrandName = carBrandName;
	}
}
