/*
 * Hosts a Unity player inside a native activity and exposes public methods that the game calls to
 * start purchases, show toasts and dialogs, exit, and report gameplay events to QualaTecAgent.
 * onCreate sets up the window, creates and initializes the UnityPlayer, makes its view the
 * content, initializes MobilePayer and then checks the package signing key. Lifecycle, focus,
 * configuration and multi-key events are forwarded to the player so it pauses and resumes with the
 * activity. Purchase results come back through IPayCallback, and NormalPay's results are relayed
 * to the Unity object "_GameData" with UnitySendMessage.
 */
package com.qualatec.securitypay.test;

import android.app.AlertDialog;
import android.app.NativeActivity;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.qualatec.analytics.QualaTecAgent;
import com.qualatec.securitypay.IExitCallback;
import com.qualatec.securitypay.IPayCallback;
import com.qualatec.securitypay.MobilePayer;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.UUID;

import org.json.JSONObject;

public class MainActivity extends NativeActivity {
	private UnityPlayer mUnityPlayer;

	/**
	 * Billing point code of the latest NormalPay call; it keeps its previous value when NormalPay
	 * gets an id outside 1 to 7.
	 */
	String orderid = ""; // 订单ID

	private static IExitCallback exitCallback = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is added, so this comes ahead of
		// super.onCreate and setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		QualaTecAgent.init(this);
		QualaTecAgent.setDefaultReportPolicy(this, 1);

		// Passing null takes the window surface back from NativeActivity so the Unity view set
		// below can draw into the window.
		getWindow().takeSurface(null);
		setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
		getWindow().setFormat(PixelFormat.RGB_565);

		mUnityPlayer = new UnityPlayer(this);

		// The default of true means the status bar is hidden unless the player settings turn it
		// off.
		if (mUnityPlayer.getSettings().getBoolean("hide_status_bar", true)) {
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		// gles_mode falls back to 1 when the setting is absent; 32-bit colour stays off, matching
		// the RGB_565 format chosen above.
		int glesMode = mUnityPlayer.getSettings().getInt("gles_mode", 1);
		boolean trueColor8888 = false;

		mUnityPlayer.init(glesMode, trueColor8888);

		View playerView = mUnityPlayer.getView();

		setContentView(playerView);
		// Focus goes to the player view so key input reaches the game.
		playerView.requestFocus();

		MobilePayer.init(this);// 初始化
		MainActivity.exitCallback = exitCallback;
		// The returned flag is ignored here; a key mismatch only schedules finish() five seconds
		// later.
		verifyPackageSignature();
	}

	/**
	 * Maps id 1 to 7 onto billing codes 20010001 to 20010007, sends a JSON request to
	 * MobilePayer.pay and reports success to the game; for example, id 3 gives "20010003", and a
	 * result of 0 sends PurchaseCoin3Success.
	 */
	public void NormalPay(int id) {
		if (id == 1) {
			orderid = "20010001";
		} else if (id == 2) {
			orderid = "20010002";
		} else if (id == 3) {
			orderid = "20010003";
		} else if (id == 4) {
			orderid = "20010004";
		} else if (id == 5) {
			orderid = "20010005";
		} else if (id == 6) {
			orderid = "20010006";
		} else if (id == 7) {
			orderid = "20010007";
		}
		// Takes 17 characters of the random UUID text, i.e. the first 8-hex group, a hyphen, the
		// second 4-hex group, a hyphen and 3 more hex digits.
		String orderNumber = UUID.randomUUID().toString().substring(0, 17);
		JSONObject msg = new JSONObject();

		Log.e("unity", orderid); // 传过来的计费点信息
		// A failing put is swallowed, so the request is still sent, just without that key.
		try {
			msg.put("payCode", orderid); // 此处订单号是计费点
			msg.put("orderNumber", orderNumber); // 此处订单号是我们生成的随机数 用于标识该笔订单
		} catch (Exception e) {
		}
		// The local copy freezes the code for this purchase, so a later NormalPay call changing
		// the field does not affect this callback.
		final String orderid = this.orderid;
		IPayCallback callback = new IPayCallback() {
			@Override
			public void onPayCallback(int resultFlag, String msg,
					String orderNumber) {
				// 0 means success and 1000 failure; any other result gives no toast and no message
				// to the game.
				switch (resultFlag) {
				case 0:
					Toast.makeText(MainActivity.this, "支付成功 !",
							Toast.LENGTH_LONG).show();

					// 20010001 to 20010003 report coin packs 1 to 3, 20010004 to 20010006 crystal
					// packs 1 to 3, and 20010007 the chapter purchase.
					if (orderid == "20010001") {
						UnityPlayer.UnitySendMessage("_GameData",
								"PurchaseCoin1Success", "");
						// 金币1的逻辑

					}

					else if (orderid == "20010002") {
						UnityPlayer.UnitySendMessage("_GameData",
								"PurchaseCoin2Success", "");
						// 金币2逻辑

					} else if (orderid == "20010003") {
						UnityPlayer.UnitySendMessage("_GameData",
								"PurchaseCoin3Success", "");
						// 金币3逻辑
					} else if (orderid == "20010004") {
						UnityPlayer.UnitySendMessage("_GameData",
								"PurchaseCrystal1Success", "");
						// 水晶1逻辑

					}

					else if (orderid == "20010005") {
						UnityPlayer.UnitySendMessage("_GameData",
								"PurchaseCrystal2Success", "");
					}

					else if (orderid == "20010006") {
						UnityPlayer.UnitySendMessage("_GameData",
								"PurchaseCrystal3Success", "");
					}

					else if (orderid == "20010007") {
						UnityPlayer.UnitySendMessage("_GameData",
								"PurchaseChapterSuccess", "");
					}

					break;

				case 1000:
					Toast.makeText(MainActivity.this, "支付失败 ",
							Toast.LENGTH_LONG).show();
					break;

				default:
					break;
				}

			}
		};

		MobilePayer.pay(msg.toString(), this, callback,
				2000);
	}

	/**
	 * Always buys billing code 20010002 and only shows a toast for the result, never notifying the
	 * game; codes other than 0, 1000 and 2000 show the SDK's message text.
	 */
	public void PhonePay() {
		String orderNumber = UUID.randomUUID().toString().substring(0, 17);
		JSONObject msg = new JSONObject();
		try {
			msg.put("payCode", "20010002"); // 此处订单号是计费点
			msg.put("orderNumber", orderNumber); // 此处订单号是我们生成的随机数 用于标识该笔订单
		} catch (Exception e) {
		}
		IPayCallback callback = new IPayCallback() {
			@Override
			public void onPayCallback(int resultFlag, String msg,
					String orderNumber) {
				switch (resultFlag) {
				case 0:
					Toast.makeText(MainActivity.this, "支付成功 " + orderNumber,
							Toast.LENGTH_LONG).show();
					break;

				case 1000:
					Toast.makeText(MainActivity.this, "支付失败 " + orderNumber,
							Toast.LENGTH_LONG).show();
					break;

				case 2000:
					Toast.makeText(MainActivity.this,
							"取消支付 " + orderNumber, Toast.LENGTH_LONG).show();
					break;

				default:
					Toast.makeText(MainActivity.this, msg + " " + orderNumber,
							Toast.LENGTH_LONG).show();
					break;
				}

			}
		};
		MobilePayer.pay(msg.toString(), this, callback,
				2000);
	}

	// 查询用户是否已经获得音乐包
	// true：已经订购过音乐包
	// false：还没有订购过音乐包
	public String CheckMusic() {
		if (MobilePayer.isCmccMusicEnabled()) {

		}
		// Returned as the text "true" or "false" so the game receives a string.
		return MobilePayer.isCmccMusicEnabled() ? "true" : "false";
	}

	// 退出
	public void Quit() {
		// Exit handling is left to MobilePayer.cmccExit; QuitCancel is how the game is told to
		// undo its quit logic.
		MobilePayer.cmccExit(this);
	}

	// 用户取消退出后 通知游戏取消退出逻辑
	public void QuitCancel() {
		UnityPlayer.UnitySendMessage("_GameData", "QuitCancel", "");
	}

	// 更多游戏
	public void MoreGames() {
		MobilePayer.cmccViewMoreGames(this);
	}

	/**
	 * Same behaviour as MoreGames, so the game can call either name.
	 */
	public void MoreGame() {
		MobilePayer.cmccViewMoreGames(this);
	}

	// 以提示框显示商品信息
	public void CheckGoods() {
		// Toasts must be shown on the UI thread, while calls from the game may arrive on another
		// thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(MainActivity.this,
						MobilePayer.getGoodsFromGoodsId("5"), Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * These statics record the last text and title passed to ShowToast or ShowDialog; the dialogs
	 * themselves use the final parameters.
	 */
	static String DialogContent;
	static String lastText;

	public void ShowToast(final String text) {
		lastText = text;
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(MainActivity.this, text, Toast.LENGTH_LONG)
						.show();
			}
		});
	}

	static String DialogTitle;

	/**
	 * Stores the title and text, then shows a dialog with one confirm button that just closes it.
	 */
	public void ShowDialog(final String dialogTitle, final String dialogContent) {
		DialogTitle = dialogTitle;
		DialogContent = dialogContent;
		lastText = dialogContent;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(MainActivity.this)
						.setTitle(dialogTitle).setMessage(dialogContent)
						.setPositiveButton("确定", null).show();
			}
		});
	}

	/**
	 * Confirming calls finish() on the activity; cancelling only closes the dialog.
	 */
	public void exitDialog() {

		this.runOnUiThread(new Runnable() {
			public void run() {
				new AlertDialog.Builder(MainActivity.this)
						.setTitle("程序退出？")
						.setMessage("您要退出吗")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int i) {

										MainActivity.this.finish();

									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int i) {

									}
								}).show();
			}
		});
	}

	@Override
	protected void onDestroy() {
		// The player is shut down before the activity's own teardown runs.
		mUnityPlayer.quit();

		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// A logout event on every pause and a login event on every resume mark each period the
		// game is in the foreground.
		QualaTecAgent.onEventLogout(this, "登出");
		mUnityPlayer.pause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		QualaTecAgent.onEventLogin(this, "登陆");
		mUnityPlayer.resume();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mUnityPlayer.configurationChanged(newConfig);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		mUnityPlayer.windowFocusChanged(hasFocus);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only ACTION_MULTIPLE key events go to the player here; all others take the normal
		// dispatch path.
		if (event.getAction() == KeyEvent.ACTION_MULTIPLE) {
			return mUnityPlayer.onKeyMultiple(event.getKeyCode(),
					event.getRepeatCount(), event);
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Expected signing-certificate public key in Base64 with no line breaks, compared character
	 * for character with getPublicKey's output.
	 */
	private String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCwRbAQ0CwGhPEEwdGapuXzYgHLYl6A4h+Eh3OUu5/jbo1B9zeNpfd1ZzIbg9tGkV/4yuDCg3M/8Fu+FG7N3WTVyX7x0GYjOh1YOcFeM6aLvBQHaYdDCllFdYGRCEb73tQvO4HbtOfBXs9hXJ8V/mk34/vkMLaO9l7SzzaJj8aBUwIDAQAB";

	// 校验安装包签名的公钥，不一致时5秒后退出
	public boolean verifyPackageSignature() {
		boolean success = false;
		try {
			String packName = this.getPackageName();

			PackageInfo packageInfo = getPackageManager().getPackageInfo(
					packName, PackageManager.GET_SIGNATURES);
			// Only the first signature of the package is checked.
			Signature sig = packageInfo.signatures[0];
			String publicKey = getPublicKey(sig.toByteArray());
			if (PUBLIC_KEY.equals(publicKey)) {
				// 公钥验证通过
				success = true;
			} else {

				// The Handler is created on the thread running onCreate, so the delayed finish()
				// runs on the main thread after 5000 ms.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {

					// 退出程序
					@Override
					public void run() {
						MainActivity.this.finish();
					}
				}, 5000);
			}

		} catch (Exception e) {
			// A failed lookup returns false without scheduling an exit.
			e.printStackTrace();
			success = false;
		}
		return success;
	}

	/**
	 * Parses the bytes as an X.509 certificate and returns its public key, Base64-encoded, with CR
	 * and LF removed, because Base64.DEFAULT breaks lines every 76 characters. Any parse failure
	 * returns null, which never equals PUBLIC_KEY.
	 */
	public static String getPublicKey(byte[] signature) {
		String result = null;
		try {
			CertificateFactory certificateFactory;
			certificateFactory = CertificateFactory.getInstance("X.509");

			X509Certificate cert = (X509Certificate) certificateFactory
					.generateCertificate(new ByteArrayInputStream(signature));
			String pubKey = Base64.encodeToString(cert.getPublicKey()
					.getEncoded(), Base64.DEFAULT);
			Log.d("", pubKey);
			result = pubKey.replace("\n", "").replace("\r", "");
		} catch (Exception e) {
		}
		return result;
	}

	// 玩家首次进入游戏
	public void FirstInit(String chapterid) {

		// Each analytics method passes its arguments through to QualaTecAgent together with this
		// activity.
		QualaTecAgent.onEventActive(this, chapterid);// 是那个关卡

	}

	// 玩家通过某个关卡
	public void CompleteGame(String chapterid, int LevelId,
			int passorfail) {

		QualaTecAgent.onEventClearancetype(this, chapterid, LevelId,
				passorfail);

	}

	// chapterid 是那关 LevelId是那个场景 itemid是那个道具 num是数量
	public void onEventUnlock(String chapterid, int LevelId, int itemid, int num) {
		QualaTecAgent.onEventUnclock(this, chapterid, LevelId, itemid, num);

	}

	// 玩家获取到道具 ItemId道具的id值 ItemNum道具的数量 Type获取方式
	public void OnEventGetProps(String chapterId, int LevelId, int ItemId,
			int ItemNum, int Type) {
		QualaTecAgent.onEventGetprops(this, chapterId, LevelId, ItemId, ItemNum,
				Type);
	}

	// 玩家使用到道具
	public void OnEventUseProps(String chapterId, int LevelId, int ItemId,
			int itemnum) {
		QualaTecAgent.onEventUsepropos(this, chapterId, LevelId, ItemId, itemnum);
	}
}
