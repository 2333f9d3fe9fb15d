// Stand-in for the Bazaar store's in-app billing service (v3) and its purchase screen, for Robolectric runs.
package com.farsitel.bazaar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowPackageManager;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Holds a catalogue of products, answers the billing calls, and answers its purchase screen
 * unpaid (user cancelled) unless {@link #setPaid} says otherwise. Sales are signed with a key
 * pair that only this store knows.
 */
public class StandInBillingService extends IInAppBillingService.Stub {
	public static final String PACKAGE = "com.farsitel.bazaar";
	public static final String BIND_ACTION = "ir.cafebazaar.pardakht.InAppBillingService.BIND";
	public static final String PURCHASE_ACTION = "com.farsitel.bazaar.PURCHASE";
	public static final ComponentName COMPONENT = new ComponentName(PACKAGE, PACKAGE + ".InAppBillingService");

	private final Application mApplication;
	private final KeyPair mKeys;
	private final Map<String, String> mPrices = new ConcurrentHashMap<String, String>();
	private final Map<String, String> mSales = new ConcurrentHashMap<String, String>();
	private final AtomicInteger mScreens = new AtomicInteger();
	private volatile boolean mPaid = false;

	public StandInBillingService(Application application) {
		mApplication = application;
		try {
			// Each instance makes a fresh RSA pair and never gives out its public half. An app
			// that checks a sale against the public key the real store issued it therefore finds
			// the signature invalid, unlike with the real store.
			KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
			gen.initialize(2048);
			mKeys = gen.generateKeyPair();
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Adds a product to the catalogue. */
	public void addProduct(String sku, String price) {
		mPrices.put(sku, price);
	}

	/** Whether the purchase screen answers paid (true) or user cancelled (false, the default). */
	public void setPaid(boolean paid) {
		mPaid = paid;
	}

	/** Makes this service what a bind to the BIND action in package com.farsitel.bazaar finds and gets. */
	public StandInBillingService install() {
		shadowOf(mApplication).setComponentNameAndServiceForBindService(COMPONENT, this);
		ShadowPackageManager pm = shadowOf(mApplication.getPackageManager());
		pm.addServiceIfNotPresent(COMPONENT);
		pm.addIntentFilterForService(COMPONENT, new IntentFilter(BIND_ACTION));
		return this;
	}

	@Override public int isBillingSupported(int apiVersion, String packageName, String type) {
		return apiVersion >= 3 && "inapp".equals(type) ? 0 : 3;
	}

	@Override public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		Bundle answer = new Bundle();
		ArrayList<String> skus = skusBundle == null ? null : skusBundle.getStringArrayList("ITEM_ID_LIST");
		if (skus == null) {
			answer.putInt("RESPONSE_CODE", 5);
			return answer;
		}
		ArrayList<String> details = new ArrayList<String>();
		for (String sku : skus) {
			String price = mPrices.get(sku);
			// Each entry holds only productId, type, price and title, with the SKU as the title. A
			// v3 store's entries also carry a description, which code reading that key will not
			// find here.
			if (price != null) details.add(json("productId", sku, "type", "inapp", "price", price, "title", sku).toString());
		}
		answer.putInt("RESPONSE_CODE", 0);
		answer.putStringArrayList("DETAILS_LIST", details);
		return answer;
	}

	@Override public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Bundle answer = new Bundle();
		if (!mPrices.containsKey(sku)) {
			answer.putInt("RESPONSE_CODE", 4);
			return answer;
		}
		Intent screen = new Intent(PURCHASE_ACTION).setPackage(PACKAGE)
				.putExtra("packageName", packageName).putExtra("sku", sku).putExtra("payload", developerPayload);
		answer.putInt("RESPONSE_CODE", 0);
		answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(mApplication, mScreens.incrementAndGet(), screen,
				PendingIntent.FLAG_IMMUTABLE));
		return answer;
	}

	/** The purchase screen's answer to the app: cancelled, or (when paid) a sale signed by the store. */
	public Instrumentation.ActivityResult answerPurchaseScreen(Intent screen) {
		Intent data = new Intent();
		if (!mPaid) return new Instrumentation.ActivityResult(Activity.RESULT_CANCELED, data.putExtra("RESPONSE_CODE", 1));
		String token = UUID.randomUUID().toString();
		String purchase = json("orderId", UUID.randomUUID().toString(), "packageName", screen.getStringExtra("packageName"),
				"productId", screen.getStringExtra("sku"), "purchaseTime", System.currentTimeMillis(), "purchaseState", 0,
				"developerPayload", screen.getStringExtra("payload"), "purchaseToken", token).toString();
		String signature;
		try {
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initSign(mKeys.getPrivate());
			sig.update(purchase.getBytes(StandardCharsets.UTF_8));
			signature = Base64.getEncoder().encodeToString(sig.sign());
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
		mSales.put(token, purchase);
		data.putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", purchase).putExtra("INAPP_DATA_SIGNATURE", signature);
		return new Instrumentation.ActivityResult(Activity.RESULT_OK, data);
	}

	@Override public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		return purchaseToken != null && mSales.remove(purchaseToken) != null ? 0 : 8;
	}

	private static JSONObject json(Object... keysAndValues) {
		try {
			JSONObject o = new JSONObject();
			for (int i = 0; i < keysAndValues.length; i += 2) o.put((String) keysAndValues[i], keysAndValues[i + 1]);
			return o;
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
