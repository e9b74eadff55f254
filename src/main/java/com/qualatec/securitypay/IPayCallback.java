/*
 * Callback interface through which MobilePayer reports the outcome of each pay.
 */
package com.qualatec.securitypay;

/** Answers a pay: resultFlag 0 paid, 1000 not paid; orderNumber is the pay's own. */
public interface IPayCallback {
	void onPayCallback(int resultFlag, String msg, String orderNumber);
}
