/*
 * Thin static wrappers that log through android.util.Log at debug and warning level.
 */
package mm.sms.purchasesdk.utils;

import android.util.Log;

public final class LogUtil {
    public static void debug(final String tag, final String msg) {
        Log.d(tag, msg);
    }

    public static void warn(final String tag, final String msg) {
        Log.w(tag, msg);
    }
}
