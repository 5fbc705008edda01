/*
 * Bean for the outer envelope of a server reply, filled through its setters; code and msg stay 0
 * and null until they are set.
 */
package com.quanevik.qqdistrict.json;

/**
 * 服务器应答 {"code":…, "msg":…, "obj":…}；obj 为原始 JSON 文本，由 ParseJson 再解析。
 */
public class ExtJsonForm {

	private int code;
	private String msg;
	private String obj;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getObj() {
		return obj;
	}

	public void setObj(String obj) {
		this.obj = obj;
	}
}
