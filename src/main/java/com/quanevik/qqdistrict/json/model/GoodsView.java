/*
 * Serializable goods model that holds ids and codes, several name fields, two image addresses,
 * prices, circle name, counters, score, a distance value and long text fields. GoodsByGoodsCode
 * extends it. Every field is set independently; no value is derived from another.
 */
package com.quanevik.qqdistrict.json.model;

public class GoodsView extends JsonModel {

	/**
	 * Int id that reads 0 when absent.
	 */
	private int tid;
	/**
	 * name, goodsName and title are three independent text fields; none is copied from another, so
	 * each one is null unless the reply sets it.
	 */
	private String name;
	private String goodsName;
	private String title;
	private String goodsCode;
	/**
	 * Int code whose meaning this class does not fix; 0 when absent.
	 */
	private int type;
	/**
	 * The two image addresses are kept apart, and neither falls back to the other when null.
	 */
	private String mainImgUrl;
	private String bigImgUrl;
	/**
	 * Prices are floats defaulting to 0.0; nothing here checks that currentPrice is at most
	 * originalPrice.
	 */
	private float currentPrice;
	private float originalPrice;
	private String circleName;
	/**
	 * Counters are ints that read 0 when absent.
	 */
	private int commentCount;
	private int salesCount;
	private float totalScore;
	/**
	 * The field keeps the spelling "distince", and its getter and setter names match it, so a
	 * parser that matches by name would stop filling it if only one of them were renamed.
	 */
	private int distince;
	/**
	 * content and buyMustKnow are free text stored exactly as received.
	 */
	private String content;
	private String buyMustKnow;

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

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getGoodsCode() {
		return goodsCode;
	}

	public void setGoodsCode(String goodsCode) {
		this.goodsCode = goodsCode;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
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

	public String getCircleName() {
		return circleName;
	}

	public void setCircleName(String circleName) {
		this.circleName = circleName;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public int getSalesCount() {
		return salesCount;
	}

	public void setSalesCount(int salesCount) {
		this.salesCount = salesCount;
	}

	public float getTotalScore() {
		return totalScore;
	}

	public void setTotalScore(float totalScore) {
		this.totalScore = totalScore;
	}

	public int getDistince() {
		return distince;
	}

	public void setDistince(int distince) {
		this.distince = distince;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getBuyMustKnow() {
		return buyMustKnow;
	}

	public void setBuyMustKnow(String buyMustKnow) {
		this.buyMustKnow = buyMustKnow;
	}
}
