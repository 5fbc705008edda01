/*
 * Holds a user profile from a server reply: the numeric tid, the username, the mobile number and
 * the head image address, each behind a plain getter and setter.
 */
package com.quanevik.qqdistrict.json.model;

public class UserInfoView extends JsonModel {

	private int tid;
	private String username;
	private String mobile;
	private String headImg;

	public int getTid() {
		return tid;
	}

	public void setTid(int tid) {
		this.tid = tid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getHeadImg() {
		return headImg;
	}

	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}
}
