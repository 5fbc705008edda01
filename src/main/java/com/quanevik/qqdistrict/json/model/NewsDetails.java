/*
 * Serializable model for one news detail item, with a title, note text and image address; all
 * three are strings that stay null when absent.
 */
package com.quanevik.qqdistrict.json.model;

public class NewsDetails extends JsonModel {

	private String title;
	private String note;
	private String imgUrl;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
}
