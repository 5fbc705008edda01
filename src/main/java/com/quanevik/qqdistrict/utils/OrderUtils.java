/*
 * Rounds float amounts to two decimal places and formats them without trailing zeros.
 */
package com.quanevik.qqdistrict.utils;

import java.math.BigDecimal;

/**
 * 金额（元）：保留两位小数，显示时去掉多余的 0（如 25、25.5、25.05）。
 */
public class OrderUtils {

	public static float formatAmount(float amount) {
		// Float.toString gives the short decimal text of the float, so 25.555f rounds half up to
		// 25.56 rather than from its exact binary value.
		return new BigDecimal(Float.toString(amount)).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
	}

	public static String showAmount(float amount) {
		// stripTrailingZeros turns 25.50 into 25.5, and 20.00 into 2E+1; toPlainString then prints
		// "20", never the exponent form.
		return new BigDecimal(Float.toString(formatAmount(amount))).stripTrailingZeros().toPlainString();
	}
}
