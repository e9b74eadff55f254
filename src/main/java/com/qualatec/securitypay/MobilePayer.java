/*
 * Connects the game's pay calls to the purchase SDK's TaskThread. init fills the static settings
 * and taskThread that every other method uses, so it must run first, and then sends INIT. pay
 * sends its JSON's order as AUTH. CallbackHandler, on the main looper, resends an unheld request
 * once as ORDER and then calls back.
 */
package com.qualatec.securitypay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import mm.sms.purchasesdk.PurchaseCode;
import mm.sms.purchasesdk.TaskHandler;
import mm.sms.purchasesdk.TaskRequest;
import mm.sms.purchasesdk.TaskThread;
import mm.sms.purchasesdk.auth.AuthManager;
import mm.sms.purchasesdk.session.Session;
import mm.sms.purchasesdk.utils.Global;
import mm.sms.purchasesdk.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/** The pay SDK that the game calls: it drives the SMS purchase SDK's TaskThread. */
public class MobilePayer {
	private static final String TAG = "MobilePayer";

	private static Bundle settings;
	private static TaskThread taskThread;

	/** A pay on its way through TaskThread, and whom to answer. */
	private static class PayRequest extends TaskRequest {
		final IPayCallback callback;
		/**
		 * Set when the request is resent as ORDER, so the order's answer goes to the callback
		 * instead of being ordered again.
		 */
		boolean ordered;

		PayRequest(String payCode, String orderNumber, IPayCallback callback) {
			super(payCode, orderNumber);
			this.callback = callback;
		}
	}

	/** Takes TaskThread's answers on the main thread. */
	private static class CallbackHandler extends Handler {
		CallbackHandler() {
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			// Only the INIT request is a plain TaskRequest, so its answer is just logged, as "init
			// answered 1000".
			if (!(msg.obj instanceof PayRequest)) {
				LogUtil.debug(TAG, "init answered " + msg.arg1);
				return;
			}
			PayRequest request = (PayRequest) msg.obj;
			// Example: AUTH answers 1201, not ordered, so the same request is resent as ORDER.
			if (!request.ordered && msg.arg1 != PurchaseCode.AUTH_OK) {
				request.ordered = true;
				send(TaskHandler.ORDER, request);
				return;
			}
			// 1202 or 1001 give 0; any other code, such as 1002, gives 1000, and msg carries the
			// raw code.
			boolean paid = msg.arg1 == PurchaseCode.AUTH_OK
					|| msg.arg1 == PurchaseCode.ORDER_OK;
			request.callback.onPayCallback(paid ? 0 : 1000, "PurchaseCode "
					+ msg.arg1, request.getOrderNumber());
		}
	}

	private static void send(int what, TaskRequest request) {
		taskThread.getHandler().obtainMessage(what, request).sendToTarget();
	}

	private static String setting(String name) {
		// String.valueOf turns a missing key into the text "null" and a numeric meta-data value
		// into its digits.
		return String.valueOf(settings.get(name));
	}

	/** Reads the settings from the manifest's meta-data and starts TaskThread with its init request. */
	public static void init(Activity activity) {
		try {
			settings = activity.getPackageManager().getApplicationInfo(
					activity.getPackageName(), PackageManager.GET_META_DATA).metaData;
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
		Global.setContext(activity.getApplicationContext());
		Global.setAppId(setting("app_id"));
		Global.setChannel(setting("channel"));
		taskThread = new TaskThread("TaskThread");
		taskThread.start();
		taskThread.setCallbackHandler(new CallbackHandler());
		send(TaskHandler.INIT, new TaskRequest(null, null));
	}

	/**
	 * Pays for the payCode in json, answering callback on the main thread with 0 when paid, 1000 when
	 * not, or cancelFlag when the SDK has not finished init, and json's orderNumber.
	 */
	public static void pay(String json, Activity activity, IPayCallback callback, int cancelFlag) {
		PayRequest request;
		try {
			JSONObject order = new JSONObject(json);
			request = new PayRequest(order.getString("payCode"),
					order.getString("orderNumber"), callback);
		} catch (JSONException e) {
			// Malformed JSON, or a missing payCode or orderNumber, ends here with the JSON text as
			// the message.
			throw new IllegalArgumentException(json, e);
		}
		// TaskHandler sets ready only after INIT is handled. Until then the callback runs at once,
		// on the caller's own thread, with cancelFlag.
		if (!TaskThread.isReady()) {
			callback.onPayCallback(cancelFlag, "not ready", request.getOrderNumber());
			return;
		}
		send(TaskHandler.AUTH, request);
	}

	/** Whether the music package is ordered, checked by AuthManager on TaskThread. */
	public static boolean isCmccMusicEnabled() {
		FutureTask<Boolean> check = new FutureTask<Boolean>(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// AuthManager reads Global's pay code, so the music code is set here on
				// TaskThread, where AUTH requests set theirs; the two therefore cannot interleave.
				Global.setPayCode(setting("music_pay_code"));
				return AuthManager.checkAuth(new Session());
			}
		});
		taskThread.getHandler().post(check);
		try {
			// Blocks until TaskThread has run the check; a failure inside it, or an interrupt,
			// comes out as IllegalStateException.
			return check.get();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Asks whether to leave the game; 确定 finishes the activity, 取消 stays. */
	public static void cmccExit(final Activity activity) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(activity).setTitle("退出游戏")
						.setMessage("确定要退出游戏吗？")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								activity.finish();
							}
						}).setNegativeButton("取消", null).show();
			}
		});
	}

	/** Opens the more-games page that the settings name. */
	public static void cmccViewMoreGames(Activity activity) {
		// If no app can view the URL, startActivity throws ActivityNotFoundException.
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(setting("more_games_url"))));
	}

	/** The catalog's line for the goods id: its pay code and name. */
	public static String getGoodsFromGoodsId(String goodsId) {
		// Gives null for an id missing from goods.properties; otherwise the value is the pay code,
		// a space and the name.
		return Global.getGoods().getProperty(goodsId);
	}
}
