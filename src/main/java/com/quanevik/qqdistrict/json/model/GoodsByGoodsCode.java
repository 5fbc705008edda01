package com.quanevik.qqdistrict.json.model;

import java.util.List;

public class GoodsByGoodsCode extends JsonModel {

	private int tid;
	private String name;
	private int shopId;
	private String mainImgUrl;
	private String bigImgUrl;
	private float currentPrice;
	private float originalPrice;
	private List<ProductSpec> prList;

	public int getTid() {
		return tid;
	}

	public void setTid(int tid) {
		this.tid = tid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getShopId() {
		return shopId;
	}

	public void setShopId(int shopId) {
		this.shopId = shopId;
	}

	public String getMainImgUrl() {
		return mainImgUrl;
	}

	public void setMainImgUrl(String mainImgUrl) {
		this.mainImgUrl = mainImgUrl;
	}

	public String getBigImgUrl() {
		return bigImgUrl;
	}

	public void setBigImgUrl(String bigImgUrl) {
		this.bigImgUrl = bigImgUrl;
	}

	public float getCurrentPrice() {
		return currentPrice;
	}

	public void setCurrentPrice(float currentPrice) {
		this.currentPrice = currentPrice;
	}

	public float getOriginalPrice() {
		return originalPrice;
	}

	public void setOriginalPrice(float originalPrice) {
		this.originalPrice = originalPrice;
	}

	public List<ProductSpec> getPrList() {
		return prList;
	}

	public void setPrList(List<ProductSpec> prList) {
		this.prList = prList;
	}
}
