/*
 * Serializable order summary that nests a GoodsByGoodsCode, so the goods' own fields, its shop id
 * and its spec list travel with the order.
 */
package com.quanevik.qqdistrict.json.model;

public class OrderInfoForScan extends JsonModel {

	private int tid;
	private String orderName;
	/**
	 * This shopId is separate from goods.shopId, and this class does not keep the two in step.
	 */
	private int shopId;
	/**
	 * Float amount that reads 0.0 when absent.
	 */
	private float payPrice;
	private int goodsCount;
	private GoodsByGoodsCode goods;

	public int getTid() {
		return tid;
	}

	public void setTid(int tid) {
		this.tid = tid;
	}

	public String getOrderName() {
		return orderName;
	}

	public void setOrderName(String orderName) {
		this.orderName = orderName;
	}

	public int getShopId() {
		return shopId;
	}

	public void setShopId(int shopId) {
		this.shopId = shopId;
	}

	public float getPayPrice() {
		return payPrice;
	}

	public void setPayPrice(float payPrice) {
		this.payPrice = payPrice;
	}

	public int getGoodsCount() {
		return goodsCount;
	}

	public void setGoodsCount(int goodsCount) {
		this.goodsCount = goodsCount;
	}

	public GoodsByGoodsCode getGoods() {
		return goods;
	}

	public void setGoods(GoodsByGoodsCode goods) {
		this.goods = goods;
	}
}
