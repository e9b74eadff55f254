package mm.sms.purchasesdk.session;

/** The billing session that TaskThread keeps and hands to AuthManager and OrderRunner. */
public class Session {
}
