/*
 * Extends the goods model with a shop id and a spec list, so any code that takes a GoodsView also
 * accepts this item.
 */
package com.quanevik.qqdistrict.json.model;

import java.util.List;

/**
 * 扫码得到的商品：商品的字段，加上所属商家和规格列表。
 */
public class GoodsByGoodsCode extends GoodsView {

	private int shopId;
	private List<ProductSpec> prList;

	public int getShopId() {
		return shopId;
	}

	public void setShopId(int shopId) {
		this.shopId = shopId;
	}

	public List<ProductSpec> getPrList() {
		return prList;
	}

	public void setPrList(List<ProductSpec> prList) {
		this.prList = prList;
	}
}
