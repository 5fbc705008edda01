/*
 * Turns a "yyyy-MM-dd HH:mm:ss" timestamp into a relative label measured against the current
 * clock, or into the bare date once it is a day or more old.
 */
package com.quanevik.qqdistrict.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 微博式时间：刚刚、n分钟前、n小时前，一天以上显示日期。
 */
public class WBDateUtile {

	/** time 为 "yyyy-MM-dd HH:mm:ss"；无法解析时原样返回 */
	public static String getTime(String time) {
		long millis;
		try {
			millis = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(time).getTime();
		} catch (Exception e) {
			return time;
		}
		// Whole seconds elapsed. A timestamp in the future gives a negative count, so it also
		// reads as 刚刚.
		long seconds = (System.currentTimeMillis() - millis) / 1000;
		if (seconds < 60) {
			return "刚刚";
		} else if (seconds < 3600) {
			// Integer division, so 150 seconds gives 2分钟前 and 7200 seconds, in the next branch,
			// gives 2小时前.
			return seconds / 60 + "分钟前";
		} else if (seconds < 24 * 3600) {
			return seconds / 3600 + "小时前";
		}
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(millis));
	}
}
