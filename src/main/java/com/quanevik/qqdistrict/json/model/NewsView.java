/*
 * Serializable news list item: an int id, title, subhead, body, image address, a vote flag and a
 * recommendation count.
 */
package com.quanevik.qqdistrict.json.model;

public class NewsView extends JsonModel {

	private int tid;
	private String title;
	private String subhead;
	private String content;
	private String imgUrl;
	/**
	 * Int flag, not a boolean; 0 when absent.
	 */
	private int isVote;
	/**
	 * Reads 0 when absent; setRecommendCount stores the value as given, with no bounds check.
	 */
	private int recommendCount;

	public int getTid() {
		return tid;
	}

	public void setTid(int tid) {
		this.tid = tid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubhead() {
		return subhead;
	}

	public void setSubhead(String subhead) {
		this.subhead = subhead;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public int getIsVote() {
		return isVote;
	}

	public void setIsVote(int isVote) {
		this.isVote = isVote;
	}

	public int getRecommendCount() {
		return recommendCount;
	}

	public void setRecommendCount(int recommendCount) {
		this.recommendCount = recommendCount;
	}
}
