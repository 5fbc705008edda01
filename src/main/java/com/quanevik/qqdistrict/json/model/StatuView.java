/*
 * Holds the result of a like toggle, an int status plus a nested public-message view, both set and
 * read through accessors.
 */
package com.quanevik.qqdistrict.json.model;

/**
 * 点赞结果；statu: 1 已赞, 0 已取消。
 */
public class StatuView extends JsonModel {

	private int statu;
	private PublicNewsView publicMsg;

	public int getStatu() {
		return statu;
	}

	public void setStatu(int statu) {
		this.statu = statu;
	}

	public PublicNewsView getPublicMsg() {
		return publicMsg;
	}

	public void setPublicMsg(PublicNewsView publicMsg) {
		this.publicMsg = publicMsg;
	}
}
