/*
 * Carries two int counters read from JSON, myPublicCount and myReplyCount. Each stays zero until
 * its setter is called.
 */
package com.quanevik.qqdistrict.json.model;

public class MyPublicMsgCount extends JsonModel {
	
	private int myPublicCount;
	private int myReplyCount;
	
	public int getMyPublicCount() {
		return myPublicCount;
	}
	public void setMyPublicCount(int myPublicCount) {
		this.myPublicCount = myPublicCount;
	}
	public int getMyReplyCount() {
		return myReplyCount;
	}
	public void setMyReplyCount(int myReplyCount) {
		this.myReplyCount = myReplyCount;
	}
	

}
