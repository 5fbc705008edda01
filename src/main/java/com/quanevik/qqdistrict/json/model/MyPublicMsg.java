package com.quanevik.qqdistrict.json.model;

import java.util.List;

public class MyPublicMsg extends JsonModel {

	private String addTime;
	private String content;
	private int goodsId;
	private String goodsName;
	private String goodsMainImgUrl;
	private List<GoodsCommentImgList> goodsCommentImgList;

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(int goodsId) {
		this.goodsId = goodsId;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public String getGoodsMainImgUrl() {
		return goodsMainImgUrl;
	}

	public void setGoodsMainImgUrl(String goodsMainImgUrl) {
		this.goodsMainImgUrl = goodsMainImgUrl;
	}

	public List<GoodsCommentImgList> getGoodsCommentImgList() {
		return goodsCommentImgList;
	}

	public void setGoodsCommentImgList(List<GoodsCommentImgList> goodsCommentImgList) {
		this.goodsCommentImgList = goodsCommentImgList;
	}
}
