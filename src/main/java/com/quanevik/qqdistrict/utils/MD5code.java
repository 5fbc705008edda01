/*
 * Computes the MD5 digest of a string's UTF-8 bytes and returns it as lowercase hex.
 */
package com.quanevik.qqdistrict.utils;

import java.security.MessageDigest;

/**
 * MD5：UTF-8 文本的摘要，32 位小写十六进制。
 */
public class MD5code {

	public static String compute(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff gives 0 to 255 rather than a negative byte, so each byte
				// becomes exactly two hex digits.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// A missing algorithm or charset is wrapped unchecked, so callers need no throws
			// clause.
			throw new RuntimeException(e);
		}
	}
}
