/*
 * Serializable list-row model for a group-buy order; the server fields come from JSON, and the
 * client toggles the select flag.
 */
package com.quanevik.qqdistrict.json.model;

/**
 * 团购订单一行；status: 0 待付款, 1 待消费, 2 待评价, 3 退款中；select 为列表勾选状态（仅客户端）。
 */
public class BulkOrderView extends JsonModel {

	private String title;
	private String images;
	/**
	 * Stored as a float, so amounts such as 0.1 are held only approximately.
	 */
	private float totalPrice;
	private int number;
	private int status;
	/**
	 * Primitive boolean, so every row starts unselected (false) until setSelect is called.
	 */
	private boolean select;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImages() {
		return images;
	}

	public void setImages(String images) {
		this.images = images;
	}

	public float getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(float totalPrice) {
		this.totalPrice = totalPrice;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}
}
