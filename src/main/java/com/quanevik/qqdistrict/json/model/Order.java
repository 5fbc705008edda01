/*
 * Serializable order model holding identifiers, the linked shop and goods, a quantity and four
 * price figures, payment type, time, several state codes and a list of ticket objects.
 */
package com.quanevik.qqdistrict.json.model;

import java.util.List;

/**
 * 订单；orderState: 0 取消, 1 完成, 2 待付款, 3 待消费, 4 待收货；payType: 1 支付宝。
 */
public class Order extends JsonModel {

	/**
	 * tid is the int record id, while orderNum is a separate string order number.
	 */
	private int tid;
	private String orderNum;
	private String orderName;
	private String title;
	/**
	 * shopId and goodsId read 0 when absent.
	 */
	private int shopId;
	private int goodsId;
	private int goodsCount;
	/**
	 * The four prices are stored independently; nothing here derives one from another. For
	 * example, currentPrice 9.9 with goodsCount 3 does not make totalPrice 29.7, and payPrice is
	 * not computed from totalPrice minus preferentialPrice, so the server's values are kept
	 * exactly as sent.
	 */
	private float currentPrice;
	private float totalPrice;
	private float payPrice;
	private float preferentialPrice;
	/**
	 * If omitted, this reads 0, which is not the listed value 1.
	 */
	private int payType;
	private String orderTime;
	/**
	 * When the reply omits orderState, it reads 0, the cancelled code, so code that checks the
	 * state cannot tell a missing value from a cancelled order.
	 */
	private int orderState;
	/**
	 * commentState and shareState are int codes whose values this class does not define; both read
	 * 0 when absent.
	 */
	private int commentState;
	private int shareState;
	private String goodsMainImgUrl;
	/**
	 * Because Order is Serializable, a non-empty qqList is serialized with it, so its QQTickets
	 * elements must also be serializable or writeObject fails with NotSerializableException.
	 */
	private List<QQTickets> qqList;

	public int getTid() {
		return tid;
	}

	public void setTid(int tid) {
		this.tid = tid;
	}

	public String getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(String orderNum) {
		this.orderNum = orderNum;
	}

	public String getOrderName() {
		return orderName;
	}

	public void setOrderName(String orderName) {
		this.orderName = orderName;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getShopId() {
		return shopId;
	}

	public void setShopId(int shopId) {
		this.shopId = shopId;
	}

	public int getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(int goodsId) {
		this.goodsId = goodsId;
	}

	public int getGoodsCount() {
		return goodsCount;
	}

	public void setGoodsCount(int goodsCount) {
		this.goodsCount = goodsCount;
	}

	public float getCurrentPrice() {
		return currentPrice;
	}

	public void setCurrentPrice(float currentPrice) {
		this.currentPrice = currentPrice;
	}

	public float getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(float totalPrice) {
		this.totalPrice = totalPrice;
	}

	public float getPayPrice() {
		return payPrice;
	}

	public void setPayPrice(float payPrice) {
		this.payPrice = payPrice;
	}

	public float getPreferentialPrice() {
		return preferentialPrice;
	}

	public void setPreferentialPrice(float preferentialPrice) {
		this.preferentialPrice = preferentialPrice;
	}

	public int getPayType() {
		return payType;
	}

	public void setPayType(int payType) {
		this.payType = payType;
	}

	public String getOrderTime() {
		return orderTime;
	}

	public void setOrderTime(String orderTime) {
		this.orderTime = orderTime;
	}

	public int getOrderState() {
		return orderState;
	}

	public void setOrderState(int orderState) {
		this.orderState = orderState;
	}

	public int getCommentState() {
		return commentState;
	}

	public void setCommentState(int commentState) {
		this.commentState = commentState;
	}

	public int getShareState() {
		return shareState;
	}

	public void setShareState(int shareState) {
		this.shareState = shareState;
	}

	public String getGoodsMainImgUrl() {
		return goodsMainImgUrl;
	}

	public void setGoodsMainImgUrl(String goodsMainImgUrl) {
		this.goodsMainImgUrl = goodsMainImgUrl;
	}

	public void setQqList(List<QQTickets> qqList) {
		this.qqList = qqList;
	}
}
