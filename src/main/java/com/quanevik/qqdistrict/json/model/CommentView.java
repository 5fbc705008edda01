/*
 * JSON model for one review: reviewer name, hide flag, time, text, score and attached images, plus
 * a client-side list that can hold the whole review set.
 */
package com.quanevik.qqdistrict.json.model;

import java.util.List;

/**
 * 商品/商家评价；commentList 仅客户端用（DetailCommentAdapter 把整个评价列表传给 ShopCommentActivity）。
 */
public class CommentView extends JsonModel {

	private String memberUserName;
	/**
	 * isHide is an int flag, not a boolean, and reads 0 when unset.
	 */
	private int isHide;
	/**
	 * Kept as the server's text; no date parsing happens here.
	 */
	private String addTime;
	private String content;
	private float commentScore;
	/**
	 * Each element carries only a url; the list is null, not empty, until set.
	 */
	private List<GoodsCommentImgList> goodsCommentImgList;
	/**
	 * Self-typed list, so one review can carry the full review list. Because the class is
	 * Serializable, serializing this review also serializes every review in that list.
	 */
	private List<CommentView> commentList;

	public String getMemberUserName() {
		return memberUserName;
	}

	public void setMemberUserName(String memberUserName) {
		this.memberUserName = memberUserName;
	}

	public int getIsHide() {
		return isHide;
	}

	public void setIsHide(int isHide) {
		this.isHide = isHide;
	}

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

	public float getCommentScore() {
		return commentScore;
	}

	public void setCommentScore(float commentScore) {
		this.commentScore = commentScore;
	}

	public List<GoodsCommentImgList> getGoodsCommentImgList() {
		return goodsCommentImgList;
	}

	public void setGoodsCommentImgList(List<GoodsCommentImgList> goodsCommentImgList) {
		this.goodsCommentImgList = goodsCommentImgList;
	}

	public List<CommentView> getCommentList() {
		return commentList;
	}

	public void setCommentList(List<CommentView> commentList) {
		this.commentList = commentList;
	}
}
