package com.quanevik.qqdistrict.json.model;

public class PublicMsgfeedView extends JsonModel {

	private String username;
	private int isHideName;
	private String headImg;
	private String content;
	private String addTime;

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

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}
}
