/*
 * Shows a short toast whose view is the app's own common_toast layout, with the text placed in its
 * text view.
 */
package com.quanevik.qqdistrict.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.quanevik.qqdistrict.R;

/**
 * 自定义样式的短提示（布局 common_toast）。
 */
public class ToastUtil {

	public static void showToast(Context context, String text) {
		// makeText supplies the duration; its default view is then replaced by the custom one.
		Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		// Inflated with no parent, since a toast view is not added to any layout.
		View view = LayoutInflater.from(context).inflate(R.layout.common_toast, null);
		((TextView) view.findViewById(R.id.tv_toast)).setText(text);
		toast.setView(view);
		toast.show();
	}

	public static void showToast(Context context, int resId) {
		// Resolves the string resource first and then reuses the text overload.
		showToast(context, context.getString(resId));
	}
}
