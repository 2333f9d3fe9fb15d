/*
 * Binds to the store's billing service through an intent pinned to STORE_PACKAGE and makes
 * version-3 calls through its binder interface. startSetup must finish with mSetupDone true before
 * queryInventoryAsync, launchPurchaseFlow or consumeAsync can reach the service; before that, each
 * reports BILLING_UNAVAILABLE to its listener. Queries and consumption run on a new thread, and
 * their results are posted to the main thread through mHandler. A purchase stores one pending
 * listener and request code, which handleActivityResult matches, clears and answers after checking
 * the store's signature against the public key. Codes in results are the store's, or this class's
 * negative codes from -1001 to -1007.
 */
package com.telneza.PerfectKick.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Speaks the in-app billing protocol (version 3) to the Bazaar store's billing service.
 * Call {@link #startSetup} first; queries and consumption run in the background and report
 * on the main thread, purchases report from {@link #handleActivityResult}.
 */
public class IabHelper {
	static final String TAG = "IabHelper";
	static final int API_VERSION = 3;
	static final String ITEM_TYPE_INAPP = "inapp";

	// store response codes
	static final int BILLING_RESPONSE_RESULT_OK = 0;
	static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

	// helper error codes
	static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	/**
	 * These codes are negative and non-zero, so IabResult.isSuccess treats every one of them as a
	 * failure.
	 */
	static final int IABHELPER_BAD_RESPONSE = -1002;
	static final int IABHELPER_VERIFICATION_FAILED = -1003;
	static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	static final int IABHELPER_USER_CANCELLED = -1005;
	static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
	static final int IABHELPER_MISSING_TOKEN = -1007;

	// bundle keys
	static final String RESPONSE_CODE = "RESPONSE_CODE";
	static final String RESPONSE_GET_SKU_DETAILS_LIST = "DETAILS_LIST";
	static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
	static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
	static final String GET_SKU_DETAILS_ITEM_LIST = "ITEM_ID_LIST";

	/**
	 * setPackage limits both the service query and the bind to STORE_PACKAGE, so another package's
	 * service with the same action is not used.
	 */
	static final String BIND_ACTION = "ir.cafebazaar.pardakht.InAppBillingService.BIND";
	static final String STORE_PACKAGE = "com.farsitel.bazaar";

	Context mContext;
	String mSignatureBase64;
	boolean mDebugLog = false;
	/**
	 * volatile because the service connection callbacks write these fields and the query and
	 * consume threads read them.
	 */
	volatile boolean mSetupDone = false;
	volatile IInAppBillingService mService;
	/**
	 * Bound to the main looper, so posted results reach listeners on the main thread whichever
	 * thread produced them.
	 */
	Handler mHandler = new Handler(Looper.getMainLooper());

	// the purchase waiting for its activity result
	int mRequestCode;
	/**
	 * Only one purchase can be pending: a second launchPurchaseFlow overwrites these, and the
	 * first listener is then never called.
	 */
	OnIabPurchaseFinishedListener mPurchaseListener;

	public interface OnIabSetupFinishedListener { void onIabSetupFinished(IabResult result); }
	public interface QueryInventoryFinishedListener { void onQueryInventoryFinished(IabResult result, Inventory inv); }
	public interface OnIabPurchaseFinishedListener { void onIabPurchaseFinished(IabResult result, Purchase info); }
	public interface OnConsumeFinishedListener { void onConsumeFinished(Purchase purchase, IabResult result); }

	/** @param base64PublicKey the app's store public key (X.509, Base64) that purchases are verified with */
	public IabHelper(Context ctx, String base64PublicKey) {
		// Keeps the application context, so the helper does not hold on to the activity that
		// created it.
		mContext = ctx.getApplicationContext();
		mSignatureBase64 = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) { mDebugLog = enable; }

	/** Binds to the store's billing service; the listener learns whether billing is available. */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		logDebug("Starting in-app billing setup.");
		// The intent is resolved before binding, so a device without the store reports unavailable
		// at once, during this call.
		Intent intent = new Intent(BIND_ACTION).setPackage(STORE_PACKAGE);
		List<ResolveInfo> services = mContext.getPackageManager().queryIntentServices(intent, 0);
		if (services == null || services.isEmpty()) {
			report(listener, BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device.");
			return;
		}
		ServiceConnection conn = new ServiceConnection() {
			public void onServiceDisconnected(ComponentName name) {
				logDebug("Billing service disconnected.");
				// If the system binds again later, onServiceConnected runs again, checks support
				// again and reports to the same listener a second time.
				mService = null;
				mSetupDone = false;
			}

			public void onServiceConnected(ComponentName name, IBinder service) {
				logDebug("Billing service connected.");
				mService = IInAppBillingService.Stub.asInterface(service);
				try {
					// mSetupDone becomes true only when this check returns OK for in-app items, so
					// other response codes leave every call refused.
					int response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
					if (response != BILLING_RESPONSE_RESULT_OK) {
						report(listener, response, "Error checking for billing v3 support.");
						return;
					}
					mSetupDone = true;
					report(listener, BILLING_RESPONSE_RESULT_OK, "Setup successful.");
				} catch (RemoteException e) {
					report(listener, IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing.");
				}
			}
		};
		// When bindService returns true, the answer comes later in onServiceConnected. A false
		// return is reported at once.
		if (!mContext.bindService(intent, conn, Context.BIND_AUTO_CREATE))
			report(listener, BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device.");
	}

	/** Queries the listings of the given SKUs in the background. */
	public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
			final QueryInventoryFinishedListener listener) {
		// The check runs on the calling thread, but the result is still posted, so the listener
		// always runs later on the main thread.
		if (!mSetupDone) {
			postQueryResult(listener, new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing is not set up."), null);
			return;
		}
		new Thread(new Runnable() {
			public void run() {
				Inventory inv = new Inventory();
				IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
				try {
					// With querySkuDetails false or no SKUs, the service is not called and the
					// listener gets an empty Inventory with an OK result.
					if (querySkuDetails && moreSkus != null && !moreSkus.isEmpty()) querySkuDetails(inv, moreSkus);
				} catch (IabException e) {
					result = e.getResult();
					// On failure the listener gets a null inventory, so it must check the result
					// before reading the inventory.
					inv = null;
				}
				postQueryResult(listener, result, inv);
			}
		}, "IabHelper query").start();
	}

	/** Opens the store's purchase screen for the SKU; the outcome comes back in handleActivityResult. */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		if (!mSetupDone) {
			postPurchaseResult(listener, new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing is not set up."));
			return;
		}
		try {
			logDebug("Constructing buy intent for " + sku);
			Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
			int response = getResponseCode(buyIntentBundle);
			PendingIntent pendingIntent = buyIntentBundle == null ? null : (PendingIntent) buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
			if (response != BILLING_RESPONSE_RESULT_OK || pendingIntent == null) {
				logError("Unable to buy item, error response: " + response);
				// An OK code with no PendingIntent becomes IABHELPER_BAD_RESPONSE. For example,
				// response 0 with no BUY_INTENT is reported as -1002, so this path never reports
				// success.
				postPurchaseResult(listener, new IabResult(response != BILLING_RESPONSE_RESULT_OK ? response : IABHELPER_BAD_RESPONSE, "Unable to buy item"));
				return;
			}
			// These are stored only once the intent is valid and before the screen opens, so
			// handleActivityResult can match the answer.
			mRequestCode = requestCode;
			mPurchaseListener = listener;
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (IntentSender.SendIntentException e) {
			logError("SendIntentException while launching purchase flow for sku " + sku);
			// The screen never opened, so the pending listener is cleared and the error is posted
			// instead.
			mPurchaseListener = null;
			postPurchaseResult(listener, new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."));
		} catch (RemoteException e) {
			logError("RemoteException while launching purchase flow for sku " + sku);
			postPurchaseResult(listener, new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow"));
		}
	}

	/**
	 * Handles the purchase screen's answer; call from the activity's onActivityResult.
	 * @return whether the result was the pending purchase's
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// The listener is copied and then cleared, so it is answered at most once. A result with
		// another request code, or with no pending purchase, returns false for the caller to
		// handle. Listeners here are called directly on the calling thread, not posted.
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		if (listener == null || requestCode != mRequestCode) return false;
		mPurchaseListener = null;
		if (data == null) {
			logError("Null data in IAB activity result.");
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
			return true;
		}
		// Extras with no RESPONSE_CODE, or null extras, count as OK, so success then depends only
		// on RESULT_OK.
		int responseCode = getResponseCode(data.getExtras());
		if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK) {
			String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
			String dataSignature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
			if (purchaseData == null || dataSignature == null) {
				logError("IAB returned null purchaseData or dataSignature");
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "IAB returned null purchaseData or dataSignature"), null);
				return true;
			}
			Purchase purchase;
			try {
				purchase = new Purchase(ITEM_TYPE_INAPP, purchaseData, dataSignature);
			} catch (JSONException e) {
				logError("Failed to parse purchase data.");
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
				return true;
			}
			// Verification follows parsing, so a failed check still hands the listener the parsed
			// purchase with IABHELPER_VERIFICATION_FAILED.
			if (!verifyPurchase(mSignatureBase64, purchaseData, dataSignature)) {
				logError("Purchase signature verification FAILED for sku " + purchase.mSku);
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed for sku " + purchase.mSku), purchase);
				return true;
			}
			logDebug("Purchase signature successfully verified.");
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
		} else if (resultCode == Activity.RESULT_OK) {
			// With RESULT_OK but a non-zero store code, that code is passed on unchanged.
			listener.onIabPurchaseFinished(new IabResult(responseCode, "Problem purchasing item."), null);
		} else if (resultCode == Activity.RESULT_CANCELED) {
			// A cancelled screen becomes -1005. Any result code other than OK or CANCELED falls to
			// -1006 below.
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
		} else {
			// Logged because this result code is neither RESULT_OK nor RESULT_CANCELED.
			logError("Purchase failed. Result code: " + resultCode);
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."), null);
		}
		return true;
	}

	/** Consumes the purchase in the background so that it can be bought again. */
	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		if (!mSetupDone) {
			postConsumeResult(listener, purchase, new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing is not set up."));
			return;
		}
		new Thread(new Runnable() {
			public void run() {
				IabResult result;
				try {
					// This runs on the worker thread. Only IabException is turned into a result;
					// the listener gets the same purchase object back.
					consume(purchase);
					result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.mSku);
				} catch (IabException e) {
					result = e.getResult();
				}
				postConsumeResult(listener, purchase, result);
			}
		}, "IabHelper consume").start();
	}

	void querySkuDetails(Inventory inv, List<String> skus) throws IabException {
		Bundle querySkus = new Bundle();
		// The SKUs are copied into an ArrayList because putStringArrayList needs one.
		querySkus.putStringArrayList(GET_SKU_DETAILS_ITEM_LIST, new ArrayList<String>(skus));
		try {
			Bundle details = mService.getSkuDetails(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, querySkus);
			ArrayList<String> list = details == null ? null : details.getStringArrayList(RESPONSE_GET_SKU_DETAILS_LIST);
			// Without DETAILS_LIST the reported code is used. A null bundle or an OK code becomes
			// -1002: for example, null details gives getResponseCode 0, which becomes -1002.
			if (list == null) {
				int response = getResponseCode(details);
				if (response == BILLING_RESPONSE_RESULT_OK) response = IABHELPER_BAD_RESPONSE;
				logError("getSkuDetails() failed: " + response);
				throw new IabException(response, "Error refreshing inventory (querying prices of items).");
			}
			// One unparsable entry stops the whole query with IABHELPER_BAD_RESPONSE. Entries
			// already added are then dropped with the inventory, which the caller sets to null.
			for (String json : list) {
				SkuDetails d = new SkuDetails(ITEM_TYPE_INAPP, json);
				logDebug("Got sku details: " + d.getSku());
				inv.addSkuDetails(d);
			}
		} catch (RemoteException e) {
			throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.", e);
		} catch (JSONException e) {
			throw new IabException(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.", e);
		}
	}

	void consume(Purchase purchase) throws IabException {
		// A missing purchase or an empty token fails with -1007 before any service call.
		if (purchase == null || TextUtils.isEmpty(purchase.mToken)) {
			logError("Can't consume: no purchase token.");
			throw new IabException(IABHELPER_MISSING_TOKEN, "PurchaseInfo is missing token");
		}
		try {
			int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.mToken);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				logError("Error consuming sku " + purchase.mSku + ": " + response);
				throw new IabException(response, "Error consuming sku " + purchase.mSku);
			}
		} catch (RemoteException e) {
			throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming.", e);
		}
	}

	/** True if the signature is the public key's SHA1withRSA signature of the data; false for an empty or bad key. */
	static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
		// An empty key, data or signature returns false before any cryptography.
		if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) return false;
		try {
			// The key is Base64 of an X.509 RSA public key, the signature is Base64 as well, and
			// the data is checked as its UTF-8 bytes.
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			sig.update(signedData.getBytes(StandardCharsets.UTF_8));
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			// Every exception, including bad Base64 or a bad key, becomes false, so malformed
			// input counts as unverified instead of throwing.
			logError("Signature verification failed: " + e);
			return false;
		}
	}

	/** The RESPONSE_CODE in a bundle: absent means OK, an Integer or a Long, else a bad response. */
	static int getResponseCode(Bundle b) {
		// A null bundle is treated like a missing key, so it reads as OK.
		Object o = b == null ? null : b.get(RESPONSE_CODE);
		if (o == null) return BILLING_RESPONSE_RESULT_OK;
		if (o instanceof Integer) return (Integer) o;
		// A Long is narrowed to int with a plain cast.
		if (o instanceof Long) return (int) ((Long) o).longValue();
		logError("Unexpected type for response code: " + o.getClass().getName());
		return IABHELPER_BAD_RESPONSE;
	}

	/**
	 * The setup listener is called directly, not through mHandler: on the calling thread when the
	 * bind fails, otherwise from the service callbacks. With a null listener the outcome is only
	 * logged.
	 */
	void report(OnIabSetupFinishedListener listener, int response, String message) {
		if (response != BILLING_RESPONSE_RESULT_OK) logError(message + " (response " + response + ")");
		if (listener != null) listener.onIabSetupFinished(new IabResult(response, message));
	}

	/**
	 * With a null listener the result is dropped; with a listener it runs later on the main
	 * looper.
	 */
	void postQueryResult(final QueryInventoryFinishedListener listener, final IabResult result, final Inventory inv) {
		if (listener != null) mHandler.post(new Runnable() {
			public void run() { listener.onQueryInventoryFinished(result, inv); }
		});
	}

	void postPurchaseResult(final OnIabPurchaseFinishedListener listener, final IabResult result) {
		if (listener != null) mHandler.post(new Runnable() {
			// Purchase errors posted from here always carry a null Purchase.
			public void run() { listener.onIabPurchaseFinished(result, null); }
		});
	}

	void postConsumeResult(final OnConsumeFinishedListener listener, final Purchase purchase, final IabResult result) {
		if (listener != null) mHandler.post(new Runnable() {
			public void run() { listener.onConsumeFinished(purchase, result); }
		});
	}

	/**
	 * Debug messages need enableDebugLogging(true); logError always logs.
	 */
	void logDebug(String msg) {
		if (mDebugLog) Log.d(TAG, msg);
	}

	static void logError(String msg) {
		Log.e(TAG, "In-app billing error: " + msg);
	}
}
