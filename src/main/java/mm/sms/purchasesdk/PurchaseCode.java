/*
 * Holds the result codes that the purchase steps put in an answer's arg1. Also holds a shared
 * status code, starting at 0, that AuthManager and OrderRunner overwrite with their latest result.
 */
package mm.sms.purchasesdk;

/** The status code of the last step, and the codes that the steps answer with. */
public final class PurchaseCode {
    public static final int ORDER_OK = 1001;
    public static final int ORDER_UNPAID = 1002;
    public static final int ORDER_UNKNOWN_PAYCODE = 1003;
    public static final int AUTH_NOT_ORDERED = 1201;
    /** The pay code is already held. */
    public static final int AUTH_OK = 1202;

    private static int statusCode;

    public static int getStatusCode() {
        return PurchaseCode.statusCode;
    }

    public static void setStatusCode(final int statusCode) {
        PurchaseCode.statusCode = statusCode;
    }
}
