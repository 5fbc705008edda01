/*
 * Bundles an order reply: the Order, the ShopView it belongs to, the TakeAddress and a list of
 * QQTickets coupons, each with a plain getter and setter.
 */
package com.quanevik.qqdistrict.json.model;

import java.util.List;

public class OrderDetails extends JsonModel {

	private Order orderInfo;
	private ShopView shopInfo;
	private TakeAddress takeAddress;
	/**
	 * Null until set; the getter returns the stored list itself, so changes made through it show
	 * up here.
	 */
	private List<QQTickets> qqCouponList;

	public Order getOrderInfo() {
		return orderInfo;
	}

	public void setOrderInfo(Order orderInfo) {
		this.orderInfo = orderInfo;
	}

	public ShopView getShopInfo() {
		return shopInfo;
	}

	public void setShopInfo(ShopView shopInfo) {
		this.shopInfo = shopInfo;
	}

	public TakeAddress getTakeAddress() {
		return takeAddress;
	}

	public void setTakeAddress(TakeAddress takeAddress) {
		this.takeAddress = takeAddress;
	}

	public List<QQTickets> getQqCouponList() {
		return qqCouponList;
	}

	public void setQqCouponList(List<QQTickets> qqCouponList) {
		this.qqCouponList = qqCouponList;
	}
}
