/*
 * A button that runs a 60-second countdown after a verification code is sent. startTime sets
 * isCode and starts a background thread that posts an empty message to handler once a second. The
 * handler runs on the main thread, decrements countDown, updates the text, and calls stopTime at
 * zero to restore the normal look. isCode is shared state: the thread loops while it is true, and
 * stopTime clears it.
 */
package com.quanevik.qqdistrict.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.TextView;

import com.quanevik.qqdistrict.R;
import com.quanevik.qqdistrict.utils.ConfirmDialogCallback;
import com.quanevik.qqdistrict.utils.Tools;

/**
 * 发送验证码按钮
 * 
 */
public class SendCodeButton extends Button {

	/** 定数 */
	public static final int TIME = 60;
	/** 验证码 */
	private String code;
	/** 是否是验证码状态 */
	private boolean isCode;
	private Context context;
	/** 当前秒数 */
	private int countDown = TIME;
	/** 当前的倒计时线程 */
	private Thread countDownThread;

	public SendCodeButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public SendCodeButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public SendCodeButton(Context context) {
		super(context);
		this.context = context;
	}

	/** 开始验证码倒计时 */
	public void startTime() {
		isCode = true;
		setBackgroundResource(R.drawable.fillet_gray_btn);
		// The text starts at TIME because countDown starts at TIME and stopTime resets it there.
		setText("倒计时  " + TIME + "  秒");
		countDownThread = new CountDownThread();
		countDownThread.start();
	}

	/** 停止验证码倒计时 */
	public void stopTime() {
		// Resets to 60 for the next start. Interrupting the thread ends it at once, so a quick
		// restart does not leave two threads ticking.
		countDown = TIME;
		isCode = false;
		if (countDownThread != null) {
			countDownThread.interrupt();
		}
		setBackgroundResource(R.drawable.fillet_btn_selector);
		setText(getResources().getString(R.string.send_verification_code));
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (isCode) {
				// Example: the first tick sets countDown to 59 and shows 59. The sixtieth tick
				// brings it to 0, and stopTime runs about 60 s after start.
				countDown--;
				setText("倒计时  " + countDown + "  秒");
			}
			if (countDown <= 0) {
				stopTime();
			}
		}
	};

	/**
	 * 验证码是否已经发送提示
	 * 
	 * @param et_tel
	 *            手机号码
	 * @param et_focusable
	 *            焦点
	 */
	public void showDialog(final TextView et_tel, final TextView et_focusable) {
		Tools.showConfirmDialog(context, "验证码已发送，确定要更换手机号码？", "取消", "更换", false, new ConfirmDialogCallback() {

			@Override
			public void onRightCallback() {
				// The right button cancels the countdown and clears the phone number; the left
				// keeps the number and moves focus to et_focusable.
				stopTime();
				et_tel.setText("");
			}

			@Override
			public void onLeftCallback() {
				et_focusable.setFocusable(true);
				et_focusable.requestFocus();
			}
		});
	}

	public boolean isCode() {
		return isCode;
	}

	public void setCode(boolean isCode) {
		this.isCode = isCode;
	}

	private class CountDownThread extends Thread {
		@Override
		public void run() {
			// isCode is re-read after each sleep, so clearing it also ends the loop once the
			// current second passes.
			while (isCode) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					return;
				}
				handler.sendEmptyMessage(0);
			}
		}
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
