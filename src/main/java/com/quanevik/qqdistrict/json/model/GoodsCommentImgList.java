/*
 * JSON model holding one attached review image address as a string.
 */
package com.quanevik.qqdistrict.json.model;

public class GoodsCommentImgList extends JsonModel {

	private String url;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
