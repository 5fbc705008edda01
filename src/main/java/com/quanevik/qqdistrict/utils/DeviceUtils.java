/*
 * Reads the installed app's version name from the package manager.
 */
package com.quanevik.qqdistrict.utils;

import android.content.Context;

/**
 * 设备与安装包信息。
 */
public class DeviceUtils {

	/** 本应用的版本名（清单中的 versionName） */
	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			// Any lookup failure yields an empty string instead of an exception.
			return "";
		}
	}
}
