/*
 * Robolectric tests that launch MainActivity through Start.launch and judge it by what follows.
 * They check the lines the Unity, analytics and MobileAgent classes log under their TAGs, along
 * with toasts, dialogs, started activities and whether the activity is finishing. Tests that look
 * only at later calls clear ShadowLog after launch, so the launch's own records drop out.
 */
package com.qualatec.securitypay.test;

import static com.qualatec.securitypay.test.Start.records;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.os.Looper;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.chinaMobile.MobileAgent;
import com.qualatec.analytics.QualaTecAgent;
import com.unity3d.player.UnityPlayer;

import java.time.Duration;

import mm.sms.purchasesdk.TaskThread;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/** A certificate whose key is not the one MainActivity expects. */
	private static final String OTHER_CERT = "MIIBQDCB56ADAgECAghUer4PZF4k1zAKBggqhkjOPQQDAjAUMRIwEAYDVQQDEwlPdGhlciBLZXkwIBcNMjYxMjE2MDAwNTEzWhgPMjEyNjExMjIwMDA1MTNaMBQxEjAQBgNVBAMTCU90aGVyIEtleTBZMBMGByqGSM49AgEGCCqGSM49AwEHA0IABPRvBLG5bgAwSGFaqCnpxRWzSPNfm6gzjMMQxJfUh6Xh4mWr1ZrY4SijjZYndmqbOTlX7tBQBmzRvJs8eUSKvZijITAfMB0GA1UdDgQWBBQdzdm085MEFZiwPaOYGvG0A06IqTAKBggqhkjOPQQDAgNIADBFAiEAlMfDpy3zTFr3EVbEAnikDSsul9u6bnfpwd5fKO73+i4CIFNGJSu/MuvItRfFY8tDQzis4b2b+odlSEhIIPV8kMfb";

	@Test
	public void startShowsUnityFullscreenAndInitsThePaySdk() throws Exception {
		MainActivity activity = Start.launch().get();

		// FLAG_FULLSCREEN is a single bit, so a nonzero AND means the window carries it.
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		View content = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(content instanceof UnityPlayer);
		assertTrue(content.isFocused());
		// Analytics calls must come in this order: init with the package name, then the report
		// policy, then the login event.
		assertEquals(asList("init cn.com.qualatec.crazymagic.cm", "setDefaultReportPolicy 1", "onEventLogin 登陆"),
				records(QualaTecAgent.TAG));
		// These are the manifest's app_id and channel, which MobilePayer.init put into Global.
		assertEquals(asList("init app-0001 default"), records(MobileAgent.TAG));
		// CallbackHandler only logs the INIT answer, because it is not a PayRequest.
		assertTrue(records("MobilePayer").contains("init answered 1000"));
		assertTrue(TaskThread.isReady());
	}

	@Test
	public void lifecycleReachesAnalyticsAndUnity() throws Exception {
		ActivityController<MainActivity> controller = Start.launch();
		MainActivity activity = controller.get();
		ShadowLog.clear();

		// Each pause logs out of analytics and each resume logs back in, which is where the first
		// two records come from.
		controller.pause().resume();
		Configuration landscape = new Configuration(activity.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// ORIENTATION_LANDSCAPE is 2, the number that appears in the Unity record below.
		controller.configurationChange(landscape);
		controller.windowFocusChanged(false);
		// KEYCODE_A is 29 and the repeat count is 3, giving "onKeyMultiple 29 3". The event counts
		// as consumed because onKeyMultiple returns true.
		assertTrue(activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_MULTIPLE, KeyEvent.KEYCODE_A, 3)));
		// stop adds no record; destroy ends with Unity's quit after the last pause and logout.
		controller.pause().stop().destroy();

		assertEquals(asList("onEventLogout 登出", "onEventLogin 登陆", "onEventLogout 登出"), records(QualaTecAgent.TAG));
		assertEquals(asList("pause", "resume", "configurationChanged 2", "windowFocusChanged false",
				"onKeyMultiple 29 3", "pause", "quit"), records(UnityPlayer.TAG));
	}

	@Test
	public void quitCancelTellsTheGame() throws Exception {
		MainActivity activity = Start.launch().get();
		ShadowLog.clear();
		activity.QuitCancel();

		// The trailing space is the separator before an empty argument.
		assertEquals(asList("UnitySendMessage _GameData QuitCancel "), records(UnityPlayer.TAG));
	}

	@Test
	public void toastsAndDialogs() throws Exception {
		MainActivity activity = Start.launch().get();

		activity.ShowToast("hello");
		assertEquals("hello", ShadowToast.getTextOfLatestToast());

		activity.ShowDialog("Title", "Message");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Title", shadowOf(dialog).getTitle());
		assertEquals("Message", shadowOf(dialog).getMessage());
		assertEquals("确定", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());

		activity.exitDialog();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("取消", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// settle runs whatever the click posted to the main looper before isFinishing is read.
		Start.settle();
		// 取消 only closes the dialog; 确定 on a fresh exit dialog then finishes the activity.
		assertFalse(activity.isFinishing());
		activity.exitDialog();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Start.settle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void analyticsEventsAreRecordedWithTheirValues() throws Exception {
		MainActivity activity = Start.launch().get();
		ShadowLog.clear();

		activity.FirstInit("3");
		activity.CompleteGame("3", 2, 1);
		activity.onEventUnlock("3", 2, 7, 1);
		activity.OnEventGetProps("3", 2, 7, 5, 0);
		activity.OnEventUseProps("3", 2, 7, 4);

		// Arguments arrive in call order, and the analytics method names are kept as spelled, such
		// as onEventUnclock.
		assertEquals(asList("onEventActive 3", "onEventClearancetype 3 2 1", "onEventUnclock 3 2 7 1",
				"onEventGetprops 3 2 7 5 0", "onEventUsepropos 3 2 7 4"), records(QualaTecAgent.TAG));
	}

	@Test
	public void anotherSignatureFinishesTheActivityAfterFiveSeconds() throws Exception {
		byte[] cert = Base64.decode(OTHER_CERT, Base64.DEFAULT);
		// getPublicKey can read this certificate, so the finish below comes from the key
		// differing, not from a certificate that cannot be parsed.
		assertNotNull(MainActivity.getPublicKey(cert));
		Context context = RuntimeEnvironment.getApplication();
		// The package's signatures are replaced before launch, so MainActivity sees only this
		// certificate.
		shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).signatures =
				new Signature[] { new Signature(cert) };

		MainActivity activity = Start.launch().get();
		// idleFor advances the main looper's clock: at 4.9 s the activity still runs, and by 5 s
		// it is finishing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
		assertFalse(activity.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(activity.isFinishing());
	}
}
