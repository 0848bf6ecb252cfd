/*
 * Stand-in for the Alipay and WeChat Pay SDKs (billing is not rebuilt): every payment answers
 * unpaid. Nothing in the app sets paid; only test code may.
 */
package com.payment;

import android.app.Activity;

public class PaymentStandIn {
	private static boolean paid = false;

	/**
	 * Asks the payment service for the amount; true when it was paid.
	 */
	public static boolean pay(Activity activity, int payType, double amount, String orderId) {
		return paid;
	}
}
