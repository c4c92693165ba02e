/*
 * Stand-in for the Alipay pay service, a billing service: it answers unpaid ("6001") unless a
 * test's own call has set paying to true, in which case it answers paid ("9000").
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	public static volatile boolean paying;

	public PayTask(Activity activity) {
	}

	/**
	 * Pays the order and returns its result status.
	 */
	public String pay(String orderInfo) {
		// orderInfo is ignored and no payment screen is shown, unlike Alipay.
		return paying ? "9000" : "6001";
	}
}
