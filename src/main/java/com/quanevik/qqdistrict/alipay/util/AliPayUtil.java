/*
 * Builds a quoted key=value order string and calls PayStandIn.pay on a new thread. It then maps
 * the returned status onto one AliPayCallback method on the UI thread.
 */
package com.quanevik.qqdistrict.alipay.util;

import android.app.Activity;

import com.quanevik.stub.pay.PayStandIn;

/**
 * 支付宝支付：在工作线程上调用支付，把结果状态回调到 UI 线程
 */
public class AliPayUtil {

	public void pay(String outTradeNo, String subject, String body, String totalFee,
			final Activity activity, final AliPayCallback callback) {
		final String orderInfo = "out_trade_no=\"" + outTradeNo + "\"&subject=\"" + subject
				+ "\"&body=\"" + body + "\"&total_fee=\"" + totalFee + "\"";
		new Thread() {
			public void run() {
				final String resultStatus = PayStandIn.pay(orderInfo);
				activity.runOnUiThread(new Runnable() {
					public void run() {
						// "9000", "8000" and "6001" go to success, authenticating and cancel; any
						// other status, null included, goes to onPayFaild.
						if ("9000".equals(resultStatus)) {
							callback.onPaySuccess();
						} else if ("8000".equals(resultStatus)) {
							callback.onPayAuthenticating();
						} else if ("6001".equals(resultStatus)) {
							callback.onPayCancel();
						} else {
							callback.onPayFaild();
						}
					}
				});
			}
		}.start();
	}
}
