/*
 * An immutable pair of pay code and order number that travels as a message's obj to TaskThread and
 * back in its answer; init sends both as null.
 */
package mm.sms.purchasesdk;

/** What TaskThread is asked to work on: the pay code and order number of a pay, none for init. */
public class TaskRequest {
    private final String payCode;
    private final String orderNumber;

    public TaskRequest(final String payCode, final String orderNumber) {
        this.payCode = payCode;
        this.orderNumber = orderNumber;
    }

    public String getPayCode() {
        return this.payCode;
    }

    public String getOrderNumber() {
        return this.orderNumber;
    }
}
