package com.quanevik.qqdistrict.utils;

/**
 * 输入校验。
 */
public class CheckDataUtils {

	/** 手机号：1 开头、第二位 3-9 的 11 位数字 */
	public static boolean checkMyPhone(String phone) {
		return phone != null && phone.matches("1[3-9]\\d{9}");
	}
}
