/*
 * Writes info log lines under one tag, and only in debug builds.
 */
package com.quanevik.qqdistrict.utils;

import android.util.Log;

import com.quanevik.qqdistrict.BuildConfig;

/**
 * 调试日志，只在调试版输出。
 */
public class LogUtils {

	private static final String TAG = "qqdistrict";

	public static void i(String msg) {
		if (BuildConfig.DEBUG) {
			// String.valueOf turns a null message into the text "null" rather than passing null to
			// Log.
			Log.i(TAG, String.valueOf(msg));
		}
	}
}
