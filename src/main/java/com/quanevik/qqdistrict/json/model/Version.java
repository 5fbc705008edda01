/*
 * Holds the newest app version from a server reply: an int versionCode for comparing with the
 * installed build, a display name, an info text and a download url.
 */
package com.quanevik.qqdistrict.json.model;

public class Version extends JsonModel {

	/**
	 * An int, so two versions can be ordered by plain numeric comparison.
	 */
	private int versionCode;
	private String versionName;
	private String versionInfo;
	private String url;

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public void setVersionInfo(String versionInfo) {
		this.versionInfo = versionInfo;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
