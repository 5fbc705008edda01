/*
 * Serializable model of one reply to the user's post. It records who replied, whether the reply
 * has been seen, the reply kind, the text and time, and the linked goods id and image.
 */
package com.quanevik.qqdistrict.json.model;

/**
 * 别人对我的动态的回复；replyType: 1 赞, 2 文字回复。
 */
public class MyReplyView extends JsonModel {

	private String username;
	private String headImg;
	/**
	 * Int flag rather than a boolean; 0 when absent.
	 */
	private int isSee;
	/**
	 * If the reply omits this field, it reads 0, which matches neither listed kind.
	 */
	private int replyType;
	private String content;
	private String addTime;
	/**
	 * Reads 0 when absent; goodsMainImgUrl stays null in that case.
	 */
	private int goodsId;
	private String goodsMainImgUrl;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getHeadImg() {
		return headImg;
	}

	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}

	public int getIsSee() {
		return isSee;
	}

	public void setIsSee(int isSee) {
		this.isSee = isSee;
	}

	public int getReplyType() {
		return replyType;
	}

	public void setReplyType(int replyType) {
		this.replyType = replyType;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	public int getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(int goodsId) {
		this.goodsId = goodsId;
	}

	public String getGoodsMainImgUrl() {
		return goodsMainImgUrl;
	}

	public void setGoodsMainImgUrl(String goodsMainImgUrl) {
		this.goodsMainImgUrl = goodsMainImgUrl;
	}
}
