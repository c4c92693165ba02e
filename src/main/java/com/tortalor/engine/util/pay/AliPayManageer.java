/*
 * Builds an order string from subject, body, price and order code, runs Alipay's PayTask on a new
 * thread, then maps the returned status to a PayResultListener call on the UI thread.
 */
package com.tortalor.engine.util.pay;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;

/**
 * Hands an order to Alipay off the main thread and reports the result on it.
 */
public class AliPayManageer {

	private final Activity activity;
	private final PayResultListener listener;

	public AliPayManageer(Activity activity, PayResultListener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	public void pay(String subject, String body, String price, final String orderCode) {
		// Each value is wrapped in double quotes and the pairs are joined with &, for example
		// out_trade_no="A1"&subject="S"&body="B"&total_fee="0.01".
		final String order = "out_trade_no=\"" + orderCode + "\"&subject=\"" + subject + "\"&body=\"" + body
				+ "\"&total_fee=\"" + price + "\"";
		new Thread("alipay") {
			@Override
			public void run() {
				// pay blocks until the payment ends, so it runs here, off the main thread.
				final String status = new PayTask(activity).pay(order);
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// "9000" calls onSucessed with the order code and "8000" calls
						// onConfirmed; any other status, null included, calls onFailed.
						if ("9000".equals(status)) {
							listener.onSucessed(orderCode);
						} else if ("8000".equals(status)) {
							listener.onConfirmed();
						} else {
							listener.onFailed();
						}
					}
				});
			}
		}.start();
	}
}
