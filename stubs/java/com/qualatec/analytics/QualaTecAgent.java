// Stand-in for the analytics SDK that MainActivity reports to: each call is recorded
// with its values in the Android log under TAG, and nothing is sent anywhere.
package com.qualatec.analytics;

import android.content.Context;
import android.util.Log;

public class QualaTecAgent {
	public static final String TAG = "QualaTecAgent";

	private static void record(String event, Object... values) {
		StringBuilder line = new StringBuilder(event);
		for (Object value : values) {
			line.append(' ').append(value);
		}
		Log.i(TAG, line.toString());
	}

	public static void init(Context context) {
		record("init", context.getPackageName());
	}

	public static void setDefaultReportPolicy(Context context, int policy) {
		record("setDefaultReportPolicy", policy);
	}

	public static void onEventLogin(Context context, String name) {
		record("onEventLogin", name);
	}

	public static void onEventLogout(Context context, String name) {
		record("onEventLogout", name);
	}

	public static void onEventActive(Context context, String chapterId) {
		record("onEventActive", chapterId);
	}

	public static void onEventClearancetype(Context context, String chapterId, int levelId, int passOrFail) {
		record("onEventClearancetype", chapterId, levelId, passOrFail);
	}

	public static void onEventUnclock(Context context, String chapterId, int levelId, int itemId, int num) {
		record("onEventUnclock", chapterId, levelId, itemId, num);
	}

	public static void onEventGetprops(Context context, String chapterId, int levelId, int itemId, int itemNum, int type) {
		record("onEventGetprops", chapterId, levelId, itemId, itemNum, type);
	}

	public static void onEventUsepropos(Context context, String chapterId, int levelId, int itemId, int itemNum) {
		record("onEventUsepropos", chapterId, levelId, itemId, itemNum);
	}
}
