/*
 * Robolectric tests of the pay calls MainActivity offers the game, run end to end through
 * MobilePayer, TaskThread and BillingService. Each outcome is read from toasts, Unity messages or
 * started intents. A pay code counts as paid only after the test marks it so.
 */
package com.qualatec.securitypay.test;

import static com.qualatec.securitypay.test.Start.records;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.chinaMobile.BillingService;
import com.unity3d.player.UnityPlayer;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
	/**
	 * The order number that a PhonePay toast must end with: 17 characters of hex digits and
	 * hyphens.
	 */
	private static final String ORDER_NUMBER = "[0-9a-f-]{17}";

	@After
	public void unpayAll() {
		// BillingService keeps its paid codes in a static set, so they are cleared after each test
		// to keep later tests unpaid.
		BillingService.reset();
	}

	@Test
	public void normalPayAnswersEachGoodsAndTellsTheGame() throws Exception {
		MainActivity activity = Start.launch().get();
		String[] purchases = { "Coin1", "Coin2", "Coin3", "Crystal1", "Crystal2", "Crystal3", "Chapter" };
		for (int id = 1; id <= 7; id++) {
			activity.NormalPay(id);
			Start.settle();
			// Unpaid: AUTH answers 1201 and the resent ORDER answers 1002, so the callback gets
			// 1000 and the toast shows failure.
			assertEquals("支付失败 ", ShadowToast.getTextOfLatestToast());

			// Goods id 3, for example, has pay code 20010003; once it is paid, AUTH answers 1202
			// and the pay succeeds without ordering.
			BillingService.markPaid("2001000" + id);
			activity.NormalPay(id);
			Start.settle();
			assertEquals("支付成功 !", ShadowToast.getTextOfLatestToast());
			List<String> unity = records(UnityPlayer.TAG);
			assertEquals("UnitySendMessage _GameData Purchase" + purchases[id - 1] + "Success ", unity.get(unity.size() - 1));
		}

		activity.NormalPay(1);
		activity.NormalPay(2);
		// Two pays are queued before either settles; Coin1's success being second to last shows
		// that answers come back in request order.
		Start.settle();
		List<String> unity = records(UnityPlayer.TAG);
		assertEquals("UnitySendMessage _GameData PurchaseCoin1Success ", unity.get(unity.size() - 2));
	}

	@Test
	public void phonePayAnswersWithItsOrderNumber() throws Exception {
		MainActivity activity = Start.launch().get();
		activity.PhonePay();
		Start.settle();
		assertTrue(ShadowToast.getTextOfLatestToast().matches("支付失败 " + ORDER_NUMBER));

		// PhonePay uses pay code 20010002, so marking it paid turns the next phone pay into a
		// success.
		BillingService.markPaid("20010002");
		activity.PhonePay();
		Start.settle();
		assertTrue(ShadowToast.getTextOfLatestToast().matches("支付成功 " + ORDER_NUMBER));
	}

	@Test
	public void checkMusicAsksWhetherTheMusicPackageIsOrdered() throws Exception {
		MainActivity activity = Start.launch().get();
		// CheckMusic answers as a string, which is true only once the music pay code 20010008 is
		// held.
		assertEquals("false", activity.CheckMusic());

		BillingService.markPaid("20010008");
		assertEquals("true", activity.CheckMusic());
	}

	@Test
	public void quitAsksFirstAndFinishesOnConfirm() throws Exception {
		MainActivity activity = Start.launch().get();
		activity.Quit();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Start.settle();
		assertFalse(activity.isFinishing());

		activity.Quit();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Start.settle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void moreGamesOpensTheMoreGamesPage() throws Exception {
		MainActivity activity = Start.launch().get();
		activity.MoreGames();
		activity.MoreGame();

		for (int i = 0; i < 2; i++) {
			Intent started = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, started.getAction());
			assertEquals("http://localhost/moregames", started.getDataString());
		}
	}

	@Test
	public void checkGoodsShowsGoodsFive() throws Exception {
		Start.launch().get().CheckGoods();

		assertEquals("20010005 Crystal2", ShadowToast.getTextOfLatestToast());
	}
}
