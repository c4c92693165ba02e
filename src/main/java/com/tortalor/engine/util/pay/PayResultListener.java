/*
 * Callbacks for a payment's outcome; AliPayManageer calls onSucessed, onConfirmed or onFailed on
 * the UI thread.
 */
package com.tortalor.engine.util.pay;

/**
 * The outcome of a payment.
 */
public interface PayResultListener {
	void onSucessed(String orderCode);

	void onFailed();

	/**
	 * The pay service has the payment but has not confirmed it yet.
	 */
	void onConfirmed();

	void onChecked(boolean isExist);
}
