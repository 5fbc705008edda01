/*
 * Serializable post model used directly and through its two empty subclasses. It holds author
 * fields, text, the linked goods, reply and like counters, the like state, time and attached
 * images. Every field is independent and set only through its setter.
 */
package com.quanevik.qqdistrict.json.model;

import java.util.List;

/**
 * 朋友圈动态；goodsType 0 普通商品，其他按 goodsCode 扫码下单。
 */
public class PublicNewsView extends JsonModel {

	/**
	 * tid is the post id and memberId the author's id; both read 0 when absent.
	 */
	private int tid;
	private int memberId;
	private String username;
	/**
	 * Int flag, not a boolean; 0 when absent.
	 */
	private int isHideName;
	private String headImg;
	private String content;
	private int goodsId;
	private String goodsCode;
	/**
	 * An omitted goodsType reads 0, the ordinary-goods value, so goodsCode matters only when the
	 * reply sets a nonzero type.
	 */
	private int goodsType;
	private String goodsName;
	private String goodsMainImgUrl;
	/**
	 * replyCount and agreeCount are plain ints that the setters overwrite as given; nothing here
	 * keeps agreeCount in step with isAgree, so toggling a like means updating both fields.
	 */
	private int replyCount;
	private int agreeCount;
	private int isAgree;
	/**
	 * Kept as the server's string, with no date parsing.
	 */
	private String addTime;
	/**
	 * Same image element type as CommentView uses; the list is null, not empty, when the reply
	 * carries no images.
	 */
	private List<GoodsCommentImgList> goodsCommentImgList;

	public int getTid() {
		return tid;
	}

	public void setTid(int tid) {
		this.tid = tid;
	}

	public int getMemberId() {
		return memberId;
	}

	public void setMemberId(int memberId) {
		this.memberId = memberId;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public int getIsHideName() {
		return isHideName;
	}

	public void setIsHideName(int isHideName) {
		this.isHideName = isHideName;
	}

	public String getHeadImg() {
		return headImg;
	}

	public void setHeadImg(String headImg) {
		this.headImg = headImg;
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

	public String getGoodsCode() {
		return goodsCode;
	}

	public void setGoodsCode(String goodsCode) {
		this.goodsCode = goodsCode;
	}

	public int getGoodsType() {
		return goodsType;
	}

	public void setGoodsType(int goodsType) {
		this.goodsType = goodsType;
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

	public int getReplyCount() {
		return replyCount;
	}

	public void setReplyCount(int replyCount) {
		this.replyCount = replyCount;
	}

	public int getAgreeCount() {
		return agreeCount;
	}

	public void setAgreeCount(int agreeCount) {
		this.agreeCount = agreeCount;
	}

	public int getIsAgree() {
		return isAgree;
	}

	public void setIsAgree(int isAgree) {
		this.isAgree = isAgree;
	}

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	public List<GoodsCommentImgList> getGoodsCommentImgList() {
		return goodsCommentImgList;
	}

	public void setGoodsCommentImgList(List<GoodsCommentImgList> goodsCommentImgList) {
		this.goodsCommentImgList = goodsCommentImgList;
	}
}
