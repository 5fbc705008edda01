/*
 * Sends one HTTP request per call over HttpURLConnection and returns the decoded body together
 * with any cookies the server set. Each public sender only picks a method and hands its arguments
 * to send. send encodes the parameters through encode and places them in the URL or in the body.
 * It then applies the headers, writes the body, reads the whole reply and collects Set-Cookie
 * values through cookie. The one piece of state, the charset name, is shared by parameter
 * encoding, the Content-Type header and reply decoding, so changing it between calls affects all
 * three.
 */
package com.quanevik.qqdistrict.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

/**
 * HTTP 请求：GET/DELETE 的参数放在地址后，POST/PUT 的参数以表单放在正文，JSON 方式 POST 一段 JSON 文本。
 * propertys 是请求头（如 Cookie）。失败时抛出 IOException。
 */
public class HttpRequester {

	/**
	 * Charset name used for URL-encoding parameters, for the body bytes, for the Content-Type
	 * charset and for decoding the reply; an unsupported name makes every send fail with an
	 * UnsupportedEncodingException, which is an IOException.
	 */
	private String defaultContentEncoding = "utf-8";

	public void setDefaultContentEncoding(String defaultContentEncoding) {
		this.defaultContentEncoding = defaultContentEncoding;
	}

	public HttpRespons sendGet(String urlString, Map<String, String> params, Map<String, String> propertys) throws IOException {
		return send(urlString, "GET", params, null, propertys);
	}

	public HttpRespons sendPost(String urlString, Map<String, String> params, Map<String, String> propertys) throws IOException {
		return send(urlString, "POST", params, null, propertys);
	}

	/**
	 * Passes null params, so the encoded query is empty and nothing is appended to the URL; the
	 * JSON text alone becomes the body.
	 */
	public HttpRespons sendJson(String urlString, String json, Map<String, String> propertys) throws IOException {
		return send(urlString, "POST", null, json, propertys);
	}

	public HttpRespons sendDelete(String urlString, Map<String, String> params, Map<String, String> propertys) throws IOException {
		return send(urlString, "DELETE", params, null, propertys);
	}

	public HttpRespons sendPut(String urlString, Map<String, String> params, Map<String, String> propertys) throws IOException {
		return send(urlString, "PUT", params, null, propertys);
	}

	private HttpRespons send(String urlString, String method, Map<String, String> params, String json,
			Map<String, String> propertys) throws IOException {
		// Encoded once up front: for GET and DELETE it goes into the URL, and for POST and PUT it
		// becomes the form body.
		String query = encode(params);
		boolean formBody = "POST".equals(method) || "PUT".equals(method);
		// Appended only when non-empty, so a call without usable params leaves the URL untouched;
		// a URL that already holds "?x=1" gets "&y=2", and one without a '?' gets "?y=2".
		if (!formBody && query.length() > 0) {
			urlString += (urlString.indexOf('?') < 0 ? "?" : "&") + query;
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(urlString).openConnection();
		try {
			conn.setRequestMethod(method);
			// Connect timeout of 15 s and read timeout of 30 s; exceeding either surfaces from the
			// call as a SocketTimeoutException.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			// Caller headers are applied first, so for JSON and form bodies the Content-Type set
			// below replaces any Content-Type the caller passed.
			if (propertys != null) {
				for (Map.Entry<String, String> e : propertys.entrySet()) {
					conn.setRequestProperty(e.getKey(), e.getValue());
				}
			}
			byte[] body = null;
			// JSON is checked before form, so it wins. A POST or PUT with no params still sends a
			// zero-length body with the form Content-Type, because "".getBytes gives an empty
			// array, not null.
			if (json != null) {
				conn.setRequestProperty("Content-Type", "application/json; charset=" + defaultContentEncoding);
				body = json.getBytes(defaultContentEncoding);
			} else if (formBody) {
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + defaultContentEncoding);
				body = query.getBytes(defaultContentEncoding);
			}
			// setDoOutput must be called before getOutputStream. GET and DELETE never set a body,
			// so they send none.
			if (body != null) {
				conn.setDoOutput(true);
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}
			// HttpURLConnection throws an IOException here for 4xx and 5xx status codes, so such
			// replies never reach the caller as content.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// Reads in 4 KB chunks until end of stream and buffers everything before decoding, so
			// a multi-byte character split across two chunks still decodes correctly.
			for (int n; (n = in.read(buf)) != -1;) {
				bytes.write(buf, 0, n);
			}
			in.close();
			// Cookies are taken from the headers of this same connection after the body has been
			// read.
			return new HttpRespons(new String(bytes.toByteArray(), defaultContentEncoding), cookie(conn));
		} finally {
			// disconnect runs whether the request succeeded or threw.
			conn.disconnect();
		}
	}

	/** 表单编码，值为 null 的参数不发送 */
	private String encode(Map<String, String> params) throws IOException {
		// Returns "" for null or empty params, which send treats as no query. For example, {a:"1
		// 2", b:null, c:"x&y"} in UTF-8 gives "a=1+2&c=x%26y"; pair order follows the map's
		// iteration order.
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (e.getValue() == null) {
					continue;
				}
				// The separator goes only between kept pairs, so a skipped null value never leaves
				// a stray '&'.
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(e.getKey(), defaultContentEncoding)).append('=')
						.append(URLEncoder.encode(e.getValue(), defaultContentEncoding));
			}
		}
		return sb.toString();
	}

	/** 各个 Set-Cookie 的 名=值 部分，以 "; " 连接，可直接作为 Cookie 请求头；没有时为 null */
	private String cookie(HttpURLConnection conn) {
		StringBuilder sb = new StringBuilder();
		// The status line appears with a null key, and "Set-Cookie".equalsIgnoreCase(null) is
		// false, so it is skipped; the match ignores case because header name case can vary.
		for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet()) {
			if (!"Set-Cookie".equalsIgnoreCase(header.getKey())) {
				continue;
			}
			for (String v : header.getValue()) {
				if (sb.length() > 0) {
					sb.append("; ");
				}
				// Keeps only the name=value part before the first ';'. For example, "sid=ab;
				// Path=/; HttpOnly" and "lang=zh" join to "sid=ab; lang=zh".
				int i = v.indexOf(';');
				sb.append(i < 0 ? v : v.substring(0, i));
			}
		}
		return sb.length() > 0 ? sb.toString() : null;
	}
}
