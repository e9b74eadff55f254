// The start: launches MainActivity from the manifest's launcher intent under Robolectric, makes
// the calls that the game's scripts would make, given as -Dcalls="Method arg ... Method arg ...",
// and prints each toast, dialog, Unity message, analytics record and started intent that follows.
package com.qualatec.securitypay.test;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.chinaMobile.MobileAgent;
import com.qualatec.analytics.QualaTecAgent;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Start {
	private static final List<String> RECORDED = Arrays.asList(UnityPlayer.TAG, QualaTecAgent.TAG, MobileAgent.TAG);

	private int logs, toasts, dialogs;
	private boolean finishing;

	/** Starts the activity that the manifest's launcher intent names, with its init answered. */
	@SuppressWarnings("unchecked")
	public static ActivityController<MainActivity> launch() throws ClassNotFoundException {
		Context context = RuntimeEnvironment.getApplication();
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<MainActivity> activity = (Class<MainActivity>) Class.forName(launcher.getComponent().getClassName());
		ActivityController<MainActivity> controller = Robolectric.buildActivity(activity, launcher).setup();
		settle();
		return controller;
	}

	/** Runs every looper until TaskThread and the main thread have nothing left to do. */
	public static void settle() {
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		while (true) {
			for (Looper looper : ShadowLooper.getAllLoopers()) {
				if (looper != Looper.getMainLooper()) {
					shadowOf(looper).idle();
				}
			}
			if (main.isIdle()) {
				return;
			}
			main.idle();
		}
	}

	/** What the stand-in that logs under tag has recorded so far. */
	public static List<String> records(String tag) {
		List<String> records = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			records.add(item.msg);
		}
		return records;
	}

	@Test
	public void run() throws Exception {
		MainActivity activity = launch().get();
		report(activity);
		List<String> words = Arrays.asList(System.getProperty("calls", "").trim().split("\\s+"));
		for (int i = 0; i < words.size() && !words.get(i).isEmpty();) {
			Method method = find(words.get(i++));
			Class<?>[] types = method.getParameterTypes();
			List<Object> args = new ArrayList<Object>();
			for (Class<?> type : types) {
				String word = words.get(i++);
				args.add(type == int.class ? (Object) Integer.valueOf(word) : word);
			}
			System.out.println("> " + method.getName() + " " + args);
			Object result = method.invoke(activity, args.toArray());
			settle();
			if (result != null) {
				System.out.println("returned: " + result);
			}
			report(activity);
		}
	}

	private static Method find(String name) {
		for (Method method : MainActivity.class.getDeclaredMethods()) {
			if (method.getName().equals(name)) {
				return method;
			}
		}
		throw new IllegalArgumentException("MainActivity has no method " + name);
	}

	private void report(Activity activity) {
		List<ShadowLog.LogItem> items = ShadowLog.getLogs();
		for (; logs < items.size(); logs++) {
			if (RECORDED.contains(items.get(logs).tag)) {
				System.out.println(items.get(logs).tag + ": " + items.get(logs).msg);
			}
		}
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
		List<Dialog> opened = ShadowDialog.getShownDialogs();
		for (; dialogs < opened.size(); dialogs++) {
			AlertDialog dialog = (AlertDialog) opened.get(dialogs);
			System.out.println("dialog: " + shadowOf(dialog).getTitle() + " | " + shadowOf(dialog).getMessage()
					+ " | " + dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText()
					+ (dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility() == View.VISIBLE
							? " " + dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText() : ""));
		}
		for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null;) {
			System.out.println("started: " + started.getAction() + " " + started.getData());
		}
		if (activity.isFinishing() && !finishing) {
			finishing = true;
			System.out.println("activity finishing");
		}
	}
}
