// Stand-in for the carrier's billing service that AuthManager and OrderRunner consult.
// Every pay code is not ordered and unpaid; only a test's own call to markPaid changes that.
package com.chinaMobile;

import java.util.HashSet;
import java.util.Set;

public class BillingService {
	private static final Set<String> paid = new HashSet<String>();

	/** Whether the user already holds the pay code. */
	public static synchronized boolean isOrdered(String payCode) {
		return paid.contains(payCode);
	}

	/** Places an order for the pay code; answers whether it was paid. */
	public static synchronized boolean order(String payCode) {
		return paid.contains(payCode);
	}

	/** For tests only. */
	public static synchronized void markPaid(String payCode) {
		paid.add(payCode);
	}

	/** For tests only: every pay code unpaid again. */
	public static synchronized void reset() {
		paid.clear();
	}
}
