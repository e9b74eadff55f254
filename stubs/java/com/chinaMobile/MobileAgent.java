// Stand-in for the carrier's analytics SDK that TaskThread starts: the call is recorded
// with its values in the Android log under TAG, and nothing is sent anywhere.
package com.chinaMobile;

import android.content.Context;
import android.util.Log;

public class MobileAgent {
	public static final String TAG = "MobileAgent";

	public static void init(Context context, String appId, String channel) {
		Log.i(TAG, "init " + appId + " " + channel);
	}
}
