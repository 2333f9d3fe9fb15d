/*
 * Exercises CafeBazaar purchases through startup's static API against StandInBillingService, which
 * lists every pack in SKU_PACK_IDS. BuyPack starts an intent sender for result with RC_REQUEST.
 * purchaseScreen() recovers that intent, store.answerPurchaseScreen builds the store's reply, and
 * answer() delivers it back, after which startup reports setIAPComplete and possibly setIAPPayData
 * to the engine. mIsPurchasing is static, so makeStore() resets it for every test.
 */
package com.telneza.PerfectKick.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;

import com.farsitel.bazaar.StandInBillingService;
import com.telneza.Engine;
import com.telneza.PerfectKick.util.IabResult;
import com.telneza.PerfectKick.util.Purchase;
import com.telneza.standin.ShadowGL2JNILib;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StorePurchaseTest {
	/**
	 * One setIAPComplete call carrying false, the shape every failed purchase produces.
	 */
	private static final List<List<Object>> FAILED = Arrays.asList(Arrays.<Object>asList(false));

	private StandInBillingService store;
	private ActivityController<startup> controller;

	@Before
	public void makeStore() {
		store = new StandInBillingService(RuntimeEnvironment.getApplication());
		// Pack i is priced "(i+1)000 IRR", so pack 0 costs "1000 IRR" and pack 1 "2000 IRR".
		for (int i = 0; i < startup.SKU_PACK_IDS.length; i++)
			store.addProduct(startup.SKU_PACK_IDS[i], (i + 1) + "000 IRR");
		startup.mIsPurchasing = false;
	}

	private startup launch(boolean storeInstalled) {
		// Installing before the build lets the activity's store setup succeed.
		if (storeInstalled)
			store.install();
		controller = Robolectric.buildActivity(startup.class).setup();
		idle();
		ShadowGL2JNILib.calls.clear();
		return controller.get();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The store's purchase screen that the game opened last. */
	private static Intent purchaseScreen(startup activity) {
		ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
		assertEquals(startup.RC_REQUEST, request.requestCode);
		// The intent saved in the RoboIntentSender's PendingIntent is the purchase screen, and its
		// extras name the sku.
		return shadowOf(((RoboIntentSender) request.intentSender).getPendingIntent()).getSavedIntent();
	}

	private void answer(startup activity, Intent screen, Instrumentation.ActivityResult answer) {
		shadowOf(activity).receiveResult(screen, answer.getResultCode(), answer.getResultData());
	}

	@Test
	public void requestProductInfoTellsTheEngineEachPack() {
		launch(true);
		startup.RequestProductInfo(startup.SKU_PACK_IDS);
		// Product info arrives asynchronously, so the looper runs until setIAPInfo has been told.
		Engine.idleUntil(() -> !Engine.told("setIAPInfo").isEmpty());
		StringBuilder info = new StringBuilder();
		// The expected string joins id, store price and English price for each of the first six
		// packs, each field followed by ";", e.g. pack 0 gives its id, then "1000 IRR", then its
		// English price.
		for (int i = 0; i < 6; i++)
			info.append(startup.SKU_PACK_IDS[i] + ";" + (i + 1) + "000 IRR;" + startup.SKU_PACK_PRICE_IN_ENGLISH[i] + ";");
		assertEquals(Arrays.asList(Arrays.<Object>asList(info.toString())), Engine.told("setIAPInfo"));
	}

	@Test
	public void unpaidUnknownOrUnverifiedPurchasesFail() {
		startup activity = launch(true);
		// An empty sku is refused at once, while a known one returns true and opens the screen.
		assertFalse(startup.BuyPack(""));
		assertTrue(startup.BuyPack("cafebazaar.pk.pack2"));
		Intent screen = purchaseScreen(activity);
		assertEquals("cafebazaar.pk.pack2", screen.getStringExtra("sku"));
		answer(activity, screen, store.answerPurchaseScreen(screen));
		// The store has not been set to paid, so its reply fails the purchase.
		assertEquals(FAILED, Engine.told("setIAPComplete"));

		// paid, but the game holds no key that the store's signature verifies with
		store.setPaid(true);
		ShadowGL2JNILib.calls.clear();
		startup.BuyPack("cafebazaar.pk.pack2");
		screen = purchaseScreen(activity);
		answer(activity, screen, store.answerPurchaseScreen(screen));
		assertEquals(FAILED, Engine.told("setIAPComplete"));
		// A failed purchase never sends pay data.
		assertEquals(Collections.emptyList(), Engine.told("setIAPPayData"));

		ShadowGL2JNILib.calls.clear();
		startup.BuyPack("not.sold.here");
		idle();
		// An unknown sku still starts, fails once the looper runs, and clears the purchasing flag.
		assertEquals(FAILED, Engine.told("setIAPComplete"));
		assertFalse(startup.mIsPurchasing);
	}

	@Test
	public void withoutStoreSetupAndPurchaseFail() {
		launch(false);
		// Without a store, setup logs a problem, product info tells nothing, and BuyPack returns
		// true but reports only a failure.
		assertTrue(ShadowLog.getLogsForTag("CafeBazaar").stream().anyMatch(l -> l.msg.startsWith("Problem setting up")));
		startup.RequestProductInfo(startup.SKU_PACK_IDS);
		assertTrue(startup.BuyPack("cafebazaar.pk.pack0"));
		idle();
		assertEquals(Arrays.asList(Arrays.asList("setIAPComplete", false)), ShadowGL2JNILib.calls);
	}

	@Test
	public void verifiedPurchaseIsConsumedThenPaidOnce() throws Exception {
		startup activity = launch(true);
		store.setPaid(true);
		startup.BuyPack("cafebazaar.pk.pack1");
		Intent data = store.answerPurchaseScreen(purchaseScreen(activity)).getResultData();
		// The purchase is built straight from the reply's extras and handed twice to the finish
		// listener, as if the store had verified it each time.
		Purchase purchase = new Purchase("inapp", data.getStringExtra("INAPP_PURCHASE_DATA"), data.getStringExtra("INAPP_DATA_SIGNATURE"));

		for (int sale = 0; sale < 2; sale++) {
			ShadowLog.clear();
			activity.mPurchaseFinishedListener.onIabPurchaseFinished(new IabResult(0, "Success"), purchase);
			// Each round waits until the consumption flow logs its end.
			Engine.idleUntil(() -> ShadowLog.getLogsForTag("CafeBazaar").stream().anyMatch(l -> l.msg.equals("End consumption flow.")));
		}
		// the second consumption is refused: the store sold that purchase once
		assertEquals(Arrays.asList(Arrays.asList("setIAPPayData", purchase.getOriginalJson(), purchase.getSignature()),
				Arrays.asList("setIAPComplete", true)), ShadowGL2JNILib.calls);
	}

	@Test
	public void purchasePendingWhenRecreatedIsReportedFailed() {
		launch(true);
		startup.BuyPack("cafebazaar.pk.pack0");
		assertTrue(startup.mIsPurchasing);
		// Recreating the activity mid-purchase reports the purchase failed and clears the flag.
		controller.recreate();
		assertEquals(FAILED, Engine.told("setIAPComplete"));
		assertFalse(startup.mIsPurchasing);
	}
}
