/*
 * Describes one spec of a product as read from JSON: its tid, name and float price, the rest and
 * sold counts, a spec number, an add time and an orderProductCount. No setter checks a value or
 * derives one field from another, so this class does not keep restCount and sellCount consistent
 * with each other.
 */
package com.quanevik.qqdistrict.json.model;

public class ProductSpec extends JsonModel {

	private int productSpecTid;
	private String productSpecName;
	private float productSpecPrice;

	private int restCount;
	private int sellCount;
	private int productSpecNum;
	/**
	 * Stored as the raw String, so any parsing into a date is left to callers.
	 */
	private String productSpecAddTime;
	private int orderProductCount;

	public int getProductSpecTid() {
		return productSpecTid;
	}

	public void setProductSpecTid(int productSpecTid) {
		this.productSpecTid = productSpecTid;
	}

	public String getProductSpecName() {
		return productSpecName;
	}

	public void setProductSpecName(String productSpecName) {
		this.productSpecName = productSpecName;
	}

	public float getProductSpecPrice() {
		return productSpecPrice;
	}

	public void setProductSpecPrice(float productSpecPrice) {
		this.productSpecPrice = productSpecPrice;
	}

	public int getRestCount() {
		return restCount;
	}

	public void setRestCount(int restCount) {
		this.restCount = restCount;
	}

	public int getSellCount() {
		return sellCount;
	}

	public void setSellCount(int sellCount) {
		this.sellCount = sellCount;
	}

	public int getProductSpecNum() {
		return productSpecNum;
	}

	public void setProductSpecNum(int productSpecNum) {
		this.productSpecNum = productSpecNum;
	}

	public String getProductSpecAddTime() {
		return productSpecAddTime;
	}

	public void setProductSpecAddTime(String productSpecAddTime) {
		this.productSpecAddTime = productSpecAddTime;
	}

	public int getOrderProductCount() {
		return orderProductCount;
	}

	public void setOrderProductCount(int orderProductCount) {
		this.orderProductCount = orderProductCount;
	}
}
