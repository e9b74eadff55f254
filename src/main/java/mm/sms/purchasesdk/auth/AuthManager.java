/*
 * Asks BillingService whether Global's pay code is already held. On false it records
 * AUTH_NOT_ORDERED as the status code; on true it leaves the status code as it was.
 */
package mm.sms.purchasesdk.auth;

import com.chinaMobile.BillingService;

import mm.sms.purchasesdk.PurchaseCode;
import mm.sms.purchasesdk.session.Session;
import mm.sms.purchasesdk.utils.Global;

public class AuthManager {
    /** Whether the user already holds the pay code in Global; when not, the status code says so. */
    public static boolean checkAuth(final Session session) {
        if (BillingService.isOrdered(Global.getPayCode())) {
            return true;
        }
        PurchaseCode.setStatusCode(PurchaseCode.AUTH_NOT_ORDERED);
        return false;
    }
}
