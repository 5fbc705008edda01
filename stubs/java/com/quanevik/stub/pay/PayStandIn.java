/*
 * Billing stand-in for the payment SDK (Alipay's PayTask) that alipay.util.AliPayUtil calls.
 * No payment is ever made: every order answers "unpaid". Only test code may switch it to paid.
 */
package com.quanevik.stub.pay;

public class PayStandIn {

	/** 支付成功的结果状态 */
	public static final String PAID = "9000";
	/** 未支付（订单支付失败）的结果状态 */
	public static final String UNPAID = "4000";

	private static volatile boolean paid;

	/** 仅供测试代码使用：此后的支付都答复已支付（true）或未支付（false） */
	public static void setPaidForTest(boolean paidForTest) {
		paid = paidForTest;
	}

	/** 支付 orderInfo 描述的订单，返回结果状态；会阻塞，须在工作线程上调用 */
	public static String pay(String orderInfo) {
		return paid ? PAID : UNPAID;
	}
}
