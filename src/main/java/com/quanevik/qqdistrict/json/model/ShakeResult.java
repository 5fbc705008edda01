/*
 * Carries one shake outcome from a server reply to the code that shows it. type selects how the
 * result is handled. url, the three title strings and iconUrl supply what is shown, and couponId
 * and shopId are int ids carried with it. Every field is a plain value behind a getter and setter,
 * and int fields read 0 until set.
 */
package com.quanevik.qqdistrict.json.model;

/**
 * 摇一摇结果；type 4 打开 url；curDate 为客户端记录的时间。
 */
public class ShakeResult extends JsonModel {

	private int type;
	private String url;
	private String maintitle;
	private String subtitle;
	private String subhead;
	private String iconUrl;
	private int couponId;
	private int shopId;
	/**
	 * Declared long, so values beyond the int range fit.
	 */
	private long curDate;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getMaintitle() {
		return maintitle;
	}

	public void setMaintitle(String maintitle) {
		this.maintitle = maintitle;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getSubhead() {
		return subhead;
	}

	public void setSubhead(String subhead) {
		this.subhead = subhead;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public int getCouponId() {
		return couponId;
	}

	public void setCouponId(int couponId) {
		this.couponId = couponId;
	}

	public int getShopId() {
		return shopId;
	}

	public void setShopId(int shopId) {
		this.shopId = shopId;
	}

	public long getCurDate() {
		return curDate;
	}

	public void setCurDate(long curDate) {
		this.curDate = curDate;
	}
}
