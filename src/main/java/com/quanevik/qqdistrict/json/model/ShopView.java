/*
 * Describes one shop as parsed from a server reply and handed to list and detail screens. Scalar
 * fields hold its name, contact, images, category, score, distance and map position. Two nested
 * lists hold its images and its goods. Accessors only read or replace the references, so a caller
 * that changes a returned list changes the list this object holds. One boolean, showAll, holds
 * view state on the same object, so a list adapter can keep each row's expanded flag with its
 * data.
 */
package com.quanevik.qqdistrict.json.model;

import java.util.List;

/**
 * 商家；showAll 为列表展开状态（仅客户端）。
 */
public class ShopView extends JsonModel {

	/**
	 * Numeric id of the shop record; it is 0 until set, since int fields default to zero.
	 */
	private int tid;
	private String shopName;
	private String address;
	private String content;
	private String telephone;
	private String bigImgUrl;
	private String shopMainImgUrl;
	private String circleName;
	private String twoCategoryName;
	private int type;
	private int commentCount;
	/**
	 * Held as a float, so a fractional score such as 4.5 is kept as is.
	 */
	private float shopScore;
	private float distance;
	/**
	 * mapX and mapY are kept as doubles, so coordinate values keep their full decimal precision.
	 */
	private double mapX;
	private double mapY;
	/**
	 * A null reference stands for no list at all, which is different from an empty list; callers
	 * should check before they iterate.
	 */
	private List<ImageList> imgList;
	private List<GoodsView> goodsList;
	private boolean showAll;

	public int getTid() {
		return tid;
	}

	public void setTid(int tid) {
		this.tid = tid;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getBigImgUrl() {
		return bigImgUrl;
	}

	public void setBigImgUrl(String bigImgUrl) {
		this.bigImgUrl = bigImgUrl;
	}

	public String getShopMainImgUrl() {
		return shopMainImgUrl;
	}

	public void setShopMainImgUrl(String shopMainImgUrl) {
		this.shopMainImgUrl = shopMainImgUrl;
	}

	public String getCircleName() {
		return circleName;
	}

	public void setCircleName(String circleName) {
		this.circleName = circleName;
	}

	public String getTwoCategoryName() {
		return twoCategoryName;
	}

	public void setTwoCategoryName(String twoCategoryName) {
		this.twoCategoryName = twoCategoryName;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public float getShopScore() {
		return shopScore;
	}

	public void setShopScore(float shopScore) {
		this.shopScore = shopScore;
	}

	public float getDistance() {
		return distance;
	}

	public void setDistance(float distance) {
		this.distance = distance;
	}

	public double getMapX() {
		return mapX;
	}

	public void setMapX(double mapX) {
		this.mapX = mapX;
	}

	public double getMapY() {
		return mapY;
	}

	public void setMapY(double mapY) {
		this.mapY = mapY;
	}

	public List<ImageList> getImgList() {
		return imgList;
	}

	public void setImgList(List<ImageList> imgList) {
		this.imgList = imgList;
	}

	public List<GoodsView> getGoodsList() {
		return goodsList;
	}

	public void setGoodsList(List<GoodsView> goodsList) {
		this.goodsList = goodsList;
	}

	/**
	 * Plain getter for the flag; nothing here resets it when new data replaces this object.
	 */
	public boolean isShowAll() {
		return showAll;
	}

	public void setShowAll(boolean showAll) {
		this.showAll = showAll;
	}
}
