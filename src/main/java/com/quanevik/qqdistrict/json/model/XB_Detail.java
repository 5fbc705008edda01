/*
 * Pairs one news record with the goods listed under it, as parsed from a single detail reply.
 */
package com.quanevik.qqdistrict.json.model;

import java.util.List;

public class XB_Detail extends JsonModel {

	private NewsView newsInfo;
	private List<GoodsView> goodsList;

	public NewsView getNewsInfo() {
		return newsInfo;
	}

	public void setNewsInfo(NewsView newsInfo) {
		this.newsInfo = newsInfo;
	}

	public List<GoodsView> getGoodsList() {
		return goodsList;
	}

	public void setGoodsList(List<GoodsView> goodsList) {
		this.goodsList = goodsList;
	}
}
