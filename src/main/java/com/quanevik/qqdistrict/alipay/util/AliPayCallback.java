/*
 * Each pay call of AliPayUtil reports one of these four outcomes.
 */
package com.quanevik.qqdistrict.alipay.util;

/**
 * 支付结果回调，在 UI 线程上调用
 */
public interface AliPayCallback {

	void onPaySuccess();

	void onPayFaild();

	void onPayCancel();

	/** 支付结果确认中 */
	void onPayAuthenticating();
}
