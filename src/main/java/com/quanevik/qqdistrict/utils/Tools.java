/*
 * Builds the app's modal dialogs and holds two small platform helpers. createDialog makes a
 * titleless dialog from a layout and applies one cancelable flag to both the back key and outside
 * touches. The confirm, tip and action-list dialogs fill in their texts, close themselves on any
 * button press and then call the matching callback method. hideSoftKeybord and hasSdcard are
 * independent helpers.
 */
package com.quanevik.qqdistrict.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.quanevik.qqdistrict.R;

/**
 * 界面工具：确认框、提示框、操作列表、收起软键盘、存储卡检查。
 */
public class Tools {

	/** 没有标题栏的对话框；cancelable 为 false 时返回键和点外部都不能关闭 */
	private static Dialog createDialog(Context context, int layout, boolean cancelable) {
		Dialog dialog = new Dialog(context);
		// Must come before setContentView; Android rejects window feature requests once content is
		// set.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layout);
		dialog.setCancelable(cancelable);
		// The same flag governs outside touches, so a non-cancelable dialog closes only through
		// its buttons.
		dialog.setCanceledOnTouchOutside(cancelable);
		return dialog;
	}

	/** 两个按钮的确认框：左按钮回调 onLeftCallback，右按钮回调 onRightCallback，都会关闭对话框 */
	public static void showConfirmDialog(Context context, String message, String leftText, String rightText,
			boolean cancelable, final ConfirmDialogCallback callback) {
		final Dialog dialog = createDialog(context, R.layout.confirm_dialog, cancelable);
		((TextView) dialog.findViewById(R.id.confirmDialogText)).setText(message);
		TextView left = (TextView) dialog.findViewById(R.id.confirmDialogLeftButton);
		TextView right = (TextView) dialog.findViewById(R.id.confirmDialogRightButton);
		left.setText(leftText);
		right.setText(rightText);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissed before the callback, so a callback that opens another dialog does not
				// stack it on this one.
				dialog.dismiss();
				callback.onLeftCallback();
			}
		});
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				callback.onRightCallback();
			}
		});
		dialog.show();
	}

	public static void showTipDialog(Context context, String message, boolean cancelable) {
		showTipDialog(context, message, cancelable, null);
	}

	/** 一个按钮的提示框，按下后关闭并回调（callback 可为 null） */
	public static void showTipDialog(Context context, String message, boolean cancelable, final TipDialogCallback callback) {
		final Dialog dialog = createDialog(context, R.layout.tip_dialog, cancelable);
		((TextView) dialog.findViewById(R.id.tipDialogText)).setText(message);
		dialog.findViewById(R.id.tipDialogButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Null is allowed here, unlike the confirm and action-list callbacks, which are
				// called without a check.
				if (callback != null) {
					callback.onCallback();
				}
			}
		});
		dialog.show();
	}

	/** 底部弹出的操作列表：标题和三个按钮，按钮 n 回调 onButtonNCallback */
	public static void showActionListDialog(Context context, String title, final ActionListDialogCallback callback,
			String button1, String button2, String button3) {
		final Dialog dialog = createDialog(context, R.layout.dialog_action_list, true);
		// Moves the window to the bottom edge of the screen.
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		((TextView) dialog.findViewById(R.id.dialog_action_list_title)).setText(title);
		int[] ids = { R.id.actionButton1, R.id.actionButton2, R.id.actionButton3 };
		String[] texts = { button1, button2, button3 };
		for (int i = 0; i < ids.length; i++) {
			// A final copy of i, because each listener must remember its own button index.
			final int index = i;
			TextView button = (TextView) dialog.findViewById(ids[i]);
			button.setText(texts[i]);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					if (index == 0) {
						callback.onButton1Callback();
					} else if (index == 1) {
						callback.onButton2Callback();
					} else {
						// Any index other than 0 and 1 falls here, which for three buttons means
						// the third.
						callback.onButton3Callback();
					}
				}
			});
		}
		dialog.show();
	}

	/** 收起当前焦点的软键盘 */
	public static void hideSoftKeybord(Activity activity) {
		View view = activity.getCurrentFocus();
		// With nothing focused there is no window token to use, so nothing is done.
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/** 存储卡是否可用 */
	public static boolean hasSdcard() {
		// True only in the MEDIA_MOUNTED state; a read-only mount counts as unavailable.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
