/*
 * Reads and writes values in one private SharedPreferences file. Strings and booleans are stored
 * directly, with defaults of "" and true. Objects are written with Java serialization, Base64
 * encoded and stored as a string, then read back the same way. Every write calls commit, so it is
 * on disk before the method returns.
 */
package com.quanevik.qqdistrict.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * SharedPreferences 存取。对象以 Java 序列化后的 Base64 文本保存。
 */
public class PreferencesUtils {

	/**
	 * The file name every method here shares; values written elsewhere under another name are not
	 * seen.
	 */
	private static final String NAME = "qqdistrict";

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	/** 没有保存过时返回 "" */
	public static String getStringValues(Context context, String key) {
		return getPreferences(context).getString(key, "");
	}

	public static void saveString(Context context, String key, String value) {
		// commit writes to disk synchronously, so this blocks the calling thread until the write
		// is done.
		getPreferences(context).edit().putString(key, value).commit();
	}

	/** 没有保存过时返回 true（如 "first"：第一次启动） */
	public static boolean getBooleanValues(Context context, String key) {
		return getPreferences(context).getBoolean(key, true);
	}

	public static void saveBooleanValues(Context context, String key, boolean value) {
		getPreferences(context).edit().putBoolean(key, value).commit();
	}

	/** 读出保存的对象；没有或无法读出时返回 defValue */
	public static Object readObject(Context context, String key, Object defValue) {
		// Reading with a null default tells an absent key apart from a stored value.
		String text = getPreferences(context).getString(key, null);
		if (text == null) {
			return defValue;
		}
		try {
			// Reverses saveObject: the Base64 text is decoded to bytes, and the bytes are
			// deserialized.
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.DEFAULT)));
			Object object = in.readObject();
			in.close();
			return object;
		} catch (Exception e) {
			e.printStackTrace();
			// Bad Base64, or a class that no longer matches the stored bytes, falls back to
			// defValue.
			return defValue;
		}
	}

	/** 保存对象（须可序列化）；value 为 null 时删除该项 */
	public static void saveObject(Context context, String key, Object value) {
		if (value == null) {
			// Removing the key makes later reads return their defValue.
			getPreferences(context).edit().remove(key).commit();
			return;
		}
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(value);
			// Closing flushes the stream, so toByteArray below holds the complete object.
			out.close();
			getPreferences(context).edit().putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT)).commit();
		} catch (Exception e) {
			// A value that cannot be serialized is not saved; the old stored value stays as it
			// was.
			e.printStackTrace();
		}
	}
}
