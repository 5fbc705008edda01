/*
 * JSON model carrying a single access-token string, plus JsonModel's raw-text field.
 */
package com.quanevik.qqdistrict.json.model;

public class AccessTokens extends JsonModel {

	private String accessToken;

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}
}
