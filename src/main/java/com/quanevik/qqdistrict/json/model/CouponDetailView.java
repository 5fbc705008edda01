/*
 * Serializable detail model for a coupon: amounts are floats defaulting to 0, and times are kept
 * as server text.
 */
package com.quanevik.qqdistrict.json.model;

/**
 * 优惠券详情；type: 0 红包, 1 满减券, 2 折扣券, 3 兑换券。
 */
public class CouponDetailView extends JsonModel {

	private String title;
	/**
	 * Plain int code with no check, so values outside the listed ones are stored as they are.
	 */
	private int type;
	/**
	 * These amounts default to 0.0 when absent, so a zero cannot be told apart from a missing
	 * value.
	 */
	private float subtractPrice;
	private float fullPrice;
	private float rebate;
	private String subhead;
	/**
	 * startTime and endTime stay as strings; no parsing or start-before-end check is done here.
	 */
	private String startTime;
	private String endTime;
	private String note;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public float getSubtractPrice() {
		return subtractPrice;
	}

	public void setSubtractPrice(float subtractPrice) {
		this.subtractPrice = subtractPrice;
	}

	public float getFullPrice() {
		return fullPrice;
	}

	public void setFullPrice(float fullPrice) {
		this.fullPrice = fullPrice;
	}

	public float getRebate() {
		return rebate;
	}

	public void setRebate(float rebate) {
		this.rebate = rebate;
	}

	public String getSubhead() {
		return subhead;
	}

	public void setSubhead(String subhead) {
		this.subhead = subhead;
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

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}
}
