/*
 * Serializable holder for the lists shown on the home screens: two goods lists, three news lists,
 * a shop list and a public news list. Each list is stored and returned by reference through plain
 * getters and setters, and any of them is null until set. In the code shown, BusinessFragment
 * reads the instance through Dto. It writes the shop list after a successful first-page load and
 * sets it to null whenever a filter or the sort type changes.
 */
package com.quanevik.qqdistrict.entity;

import com.quanevik.qqdistrict.json.model.GoodsView;
import com.quanevik.qqdistrict.json.model.NewsView;
import com.quanevik.qqdistrict.json.model.PublicNewsView;
import com.quanevik.qqdistrict.json.model.ShopView;

import java.io.Serializable;
import java.util.List;

/**
 * 首页缓存数据
 *
 */
public class MainDataCache implements Serializable {

	/**
	 * Equals this class's fully qualified name, so it cannot collide with the KEY of another class
	 * built the same way, such as NearHistory.
	 */
	public final static String KEY = MainDataCache.class.getName();

	/* 首页猜你喜欢 */
	private List<GoodsView> datasLike;
	/* 首页最热 */
	private List<GoodsView> datasHote;
	private List<NewsView> datasQQTT;
	private List<NewsView> datasXB;
	private List<NewsView> datasXC;
	
	private List<ShopView> datasShop;
	
	private List<PublicNewsView> dataFriends;
	
	public List<GoodsView> getDatasLike() {
		return datasLike;
	}

	public void setDatasLike(List<GoodsView> datasLike) {
		this.datasLike = datasLike;
	}

	public List<GoodsView> getDatasHote() {
		return datasHote;
	}

	public void setDatasHote(List<GoodsView> datasHote) {
		this.datasHote = datasHote;
	}

	public List<NewsView> getDatasQQTT() {
		return datasQQTT;
	}

	public void setDatasQQTT(List<NewsView> datasQQTT) {
		this.datasQQTT = datasQQTT;
	}

	public List<NewsView> getDatasXB() {
		return datasXB;
	}

	public void setDatasXB(List<NewsView> datasXB) {
		this.datasXB = datasXB;
	}

	public List<NewsView> getDatasXC() {
		return datasXC;
	}

	public void setDatasXC(List<NewsView> datasXC) {
		this.datasXC = datasXC;
	}

	public List<ShopView> getDatasShop() {
		return datasShop;
	}

	public void setDatasShop(List<ShopView> datasShop) {
		this.datasShop = datasShop;
	}

	public List<PublicNewsView> getDataFriends() {
		return dataFriends;
	}

	public void setDataFriends(List<PublicNewsView> dataFriends) {
		this.dataFriends = dataFriends;
	}

}
