/*
 * JSON model for one image entry, with its address held in imgUrl.
 */
package com.quanevik.qqdistrict.json.model;

public class ImageList extends JsonModel {

	private String imgUrl;

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
}
