/*
 * Serializable model of a coupon the user holds, keyed by a string couponCodeId, with a type,
 * texts, amounts and a validity window.
 */
package com.quanevik.qqdistrict.json.model;

/**
 * 我的优惠券；type: -1 不使用优惠券（客户端）, 0 红包, 1 满减, 2 折扣。
 */
public class MyCouponView extends JsonModel {

	/**
	 * String id, unlike the int ids used by most models in this package.
	 */
	private String couponCodeId;
	/**
	 * A primitive int defaults to 0, so an object built without setType reads as type 0, not -1;
	 * the client's -1 value must be set explicitly.
	 */
	private int type;
	private String title;
	private String note;
	/**
	 * Amounts are floats that read 0.0 when absent.
	 */
	private float subtractPrice;
	private float fullPrice;
	private float rebate;
	/**
	 * The validity window stays as server strings, with no ordering check between start and end.
	 */
	private String startTime;
	private String endTime;

	public String getCouponCodeId() {
		return couponCodeId;
	}

	public void setCouponCodeId(String couponCodeId) {
		this.couponCodeId = couponCodeId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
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
