// Stand-in for the Unity engine's player: a plain view that takes the calls MainActivity
// makes and records each of them, and every UnitySendMessage, in the Android log under TAG.
package com.unity3d.player;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
	public static final String TAG = "UnityPlayer";

	private final Bundle settings = new Bundle();

	public UnityPlayer(Context context) {
		super(context);
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	/**
	 * This stub only logs the call, whereas Unity's own UnitySendMessage calls the named method on
	 * the named GameObject in the running scene.
	 */
	public static void UnitySendMessage(String object, String method, String arg) {
		Log.i(TAG, "UnitySendMessage " + object + " " + method + " " + arg);
	}

	/** No settings are shipped, so the caller's defaults apply. */
	public Bundle getSettings() {
		return settings;
	}

	public void init(int glesMode, boolean trueColor8888) {
		Log.i(TAG, "init " + glesMode + " " + trueColor8888);
	}

	public View getView() {
		return this;
	}

	public void quit() {
		Log.i(TAG, "quit");
	}

	public void pause() {
		Log.i(TAG, "pause");
	}

	public void resume() {
		Log.i(TAG, "resume");
	}

	public void configurationChanged(Configuration newConfig) {
		Log.i(TAG, "configurationChanged " + newConfig.orientation);
	}

	public void windowFocusChanged(boolean hasFocus) {
		Log.i(TAG, "windowFocusChanged " + hasFocus);
	}

	public boolean onKeyMultiple(int keyCode, int count, KeyEvent event) {
		Log.i(TAG, "onKeyMultiple " + keyCode + " " + count);
		return true;
	}
}
