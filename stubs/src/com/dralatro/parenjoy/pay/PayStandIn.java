/*
 * Billing stand-in (not the app's code): no payment service (Alipay / WeChat Pay) can be had here.
 * It stands for the payment step behind PayforActivity and always answers unpaid, so the device's
 * expiry stays as it is.
 */
package com.dralatro.parenjoy.pay;

public class PayStandIn {

	/** Pays the order; always answers false (unpaid). */
	public static boolean pay(String outTradeNo, String money) {
		return false;
	}
}
