package com.quanevik.qqdistrict.utils;

import android.util.Base64;

/**
 * Base64 编码（上传图片用）。
 */
public class Base64Coder {

	/** 分行的 Base64（每行 76 个字符，以 \n 换行） */
	public static char[] encodeLines(byte[] data) {
		return Base64.encodeToString(data, Base64.DEFAULT).toCharArray();
	}
}
