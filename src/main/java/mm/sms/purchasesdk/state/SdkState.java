/*
 * Holds the SDK's stage as a shared static field and logs its value on demand.
 */
package mm.sms.purchasesdk.state;

import mm.sms.purchasesdk.utils.LogUtil;

public class SdkState {
    /** 1 once initialized, 2 while checking auth. */
    public static int stage;

    public static void onStageChanged() {
        LogUtil.debug("SdkState", "stage " + SdkState.stage);
    }
}
