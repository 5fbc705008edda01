/*
 * Gathers what a goods detail reply carries: the GoodsView, its image list, the ShopView selling
 * it, the circle name, an int distance, a comment count and paging totals. Every member is a plain
 * getter or setter.
 */
package com.quanevik.qqdistrict.json.model;

import java.util.List;

public class GoodsDetailView extends JsonModel {

	private int goodsCommentTotal;
	private int total;
	private int totalPage;
	/**
	 * An int here, while DateilObjView keeps distince as a double, so no fraction of a distance is
	 * kept in this class.
	 */
	private int distince;
	private String circleName;
	private GoodsView goods;
	private List<GoodsImgList> goodsImgList;
	private ShopView shop;

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public int getTotalPage() {
		return totalPage;
	}

	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}

	public GoodsView getGoods() {
		return goods;
	}

	public void setGoods(GoodsView goods) {
		this.goods = goods;
	}

	public List<GoodsImgList> getGoodsImgList() {
		return goodsImgList;
	}

	public void setGoodsImgList(List<GoodsImgList> goodsImgList) {
		this.goodsImgList = goodsImgList;
	}

	public ShopView getShop() {
		return shop;
	}

	public void setShop(ShopView shop) {
		this.shop = shop;
	}

	public int getGoodsCommentTotal() {
		return goodsCommentTotal;
	}

	public void setGoodsCommentTotal(int goodsCommentTotal) {
		this.goodsCommentTotal = goodsCommentTotal;
	}

	public String getCircleName() {
		return circleName;
	}

	public void setCircleName(String circleName) {
		this.circleName = circleName;
	}

	public int getDistince() {
		return distince;
	}

	public void setDistince(int distince) {
		this.distince = distince;
	}
}
