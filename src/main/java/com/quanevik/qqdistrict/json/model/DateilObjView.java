/*
 * Pairs one ShopView with a double distince, each with a plain getter and setter.
 */
package com.quanevik.qqdistrict.json.model;

public class DateilObjView extends JsonModel {
	private ShopView shop;
	private double distince;
	public ShopView getShop() {
		return shop;
	}
	public void setShop(ShopView shop) {
		this.shop = shop;
	}
	public double getDistince() {
		return distince;
	}
	public void setDistince(double distince) {
		this.distince = distince;
	}

	
}
