package com.quanevik.qqdistrict.http;

/**
 * HttpRequester 的请求结果：应答正文和服务器下发的 Cookie。
 */
public class HttpRespons {

	private String content;// 应答正文（按请求的编码解码）
	private String cookie;// Set-Cookie 中的 名=值，没有时为 null

	public HttpRespons(String content, String cookie) {
		this.content = content;
		this.cookie = cookie;
	}

	public String getContent() {
		return content;
	}

	public String getCookie() {
		return cookie;
	}
}
