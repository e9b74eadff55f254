/*
 * Shared static state of the purchase SDK: the context, app id and channel that init sets, and the
 * pay code that AuthManager checks. It also holds the goods catalog, which getGoods loads once
 * from goods.properties at the classpath root and isKnownPayCode searches.
 */
package mm.sms.purchasesdk.utils;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/** The SDK's settings and state, and the goods catalog that ships with the app. */
public final class Global {
    private static Context context;
    private static String appId;
    private static String channel;
    private static String payCode;
    private static int payState;
    private static boolean paying;
    private static Properties goods;

    public static Context getContext() {
        return Global.context;
    }

    public static void setContext(final Context context) {
        Global.context = context;
    }

    public static String getAppId() {
        return Global.appId;
    }

    public static void setAppId(final String appId) {
        Global.appId = appId;
    }

    public static String getChannel() {
        return Global.channel;
    }

    public static void setChannel(final String channel) {
        Global.channel = channel;
    }

    /** The pay code that AuthManager checks. */
    public static String getPayCode() {
        return Global.payCode;
    }

    public static void setPayCode(final String payCode) {
        Global.payCode = payCode;
    }

    public static void setPayState(final int payState) {
        Global.payState = payState;
    }

    public static void setPaying(final boolean paying) {
        Global.paying = paying;
    }

    /** goods.properties: goods id = pay code and name. */
    public static synchronized Properties getGoods() {
        // Synchronized, so only the first caller loads the file and every later caller gets the
        // same Properties.
        if (Global.goods == null) {
            final Properties catalog = new Properties();
            try (InputStream in = Global.class.getResourceAsStream("/goods.properties")) {
                // Each value is a pay code, a space and a name, such as 20010005 Crystal2.
                catalog.load(in);
            } catch (IOException e) {
                throw new IllegalStateException("goods.properties", e);
            }
            Global.goods = catalog;
        }
        return Global.goods;
    }

    public static boolean isKnownPayCode(final String payCode) {
        for (final Object line : Global.getGoods().values()) {
            // The trailing space makes this a match on the whole first word: 20010005 matches
            // "20010005 Crystal2", but 2001000 does not.
            if (((String) line).startsWith(payCode + " ")) {
                return true;
            }
        }
        return false;
    }
}
