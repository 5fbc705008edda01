/*
 * Stand-in for the AMap (高德) Location SDK 1.x class com.amap.api.location.core.AMapLocException:
 * the error of a location fix. Only the member the app calls is here.
 */
package com.amap.api.location.core;

public class AMapLocException extends Exception {

	private final int errorCode;

	public AMapLocException(int errorCode) {
		this.errorCode = errorCode;
	}

	/** 0 = 定位成功 */
	public int getErrorCode() {
		return errorCode;
	}
}
