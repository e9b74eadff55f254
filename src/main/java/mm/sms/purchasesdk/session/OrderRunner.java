/*
 * Places the order for a request's pay code and answers by sending the very Message it was given
 * to that message's own target. The result code goes in arg1 and becomes the status code.
 */
package mm.sms.purchasesdk.session;

import android.os.Message;

import com.chinaMobile.BillingService;

import mm.sms.purchasesdk.PurchaseCode;
import mm.sms.purchasesdk.TaskRequest;
import mm.sms.purchasesdk.utils.Global;

public class OrderRunner {
    /** Orders the pay code of the request that msg carries, and sends msg with the answer in arg1. */
    public static void order(final Session session, final Message msg) {
        final String payCode = ((TaskRequest) msg.obj).getPayCode();
        final int code;
        // The catalog check comes first, so a code missing from goods.properties answers 1003 even
        // when BillingService would report it paid.
        if (!Global.isKnownPayCode(payCode)) {
            code = PurchaseCode.ORDER_UNKNOWN_PAYCODE;
        } else if (BillingService.order(payCode)) {
            code = PurchaseCode.ORDER_OK;
        } else {
            code = PurchaseCode.ORDER_UNPAID;
        }
        PurchaseCode.setStatusCode(code);
        msg.arg1 = code;
        msg.sendToTarget();
    }
}
