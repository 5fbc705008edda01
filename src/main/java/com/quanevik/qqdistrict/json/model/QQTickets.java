/*
 * Holds one ticket item from a server reply: its code text and an int state, both read and set
 * through plain accessors.
 */
package com.quanevik.qqdistrict.json.model;

/**
 * 千千券；state: 0 未验码, 1 验码完成。
 */
public class QQTickets extends JsonModel {

	private String code;
	private int state;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
}
