/*
 * Handles Google Play Billing for in-app products. init builds the client and starts its
 * connection. requestProductInfo queries product details in batches, caches them in
 * productDetailsMap and sends id and price pairs to GL2JNILib. It then calls requestOwnedProduct,
 * which replays owned one-time purchases, reports acknowledged subscriptions and sets
 * b_IAPinitialed. buyPack waits for that flag and launches the purchase flow for a cached product.
 * Results arrive in PurchasesUpdatedHandler, which reports, consumes or acknowledges each purchase
 * and queries owned items again.
 */
package com.telneza.PerfectKick.google;

import android.app.Activity;
import android.os.SystemClock;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.telneza.Jnilib.GL2JNILib;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class IAPBroker {
    private static final String TAG = "PK.IAPBroker";

    /**
     * Null until init runs. requestOwnedProduct and buyPack check for that before using it.
     */
    private static BillingClient billingClient;
    /**
     * Keyed by product ID and filled by each product-details callback, with entries replaced on a
     * new query. buyPack reads it to launch flows and consumeProduct reads it for price data.
     */
    public static Map<String, ProductDetails> productDetailsMap = new HashMap<>();

    /**
     * Set when the owned one-time purchases query reports back and never reset in this class.
     * buyPack polls it.
     */
    public static boolean b_IAPinitialed = false;

    private static class PurchasesUpdatedHandler implements PurchasesUpdatedListener {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            // Any other response code, or OK with a null list, reports an incomplete purchase.
            // After handling, owned products are queried again.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                for (Purchase purchase : purchases) {
                    onPurchaseSuccess(purchase);
                }
                requestOwnedProduct();
            } else {
                GL2JNILib.setIAPComplete(false);
            }
        }
    }

    /**
     * Pending purchases are enabled. The connection result is only logged, and a disconnect is
     * only logged as well.
     */
    public static void init(Activity activity) {
        billingClient = BillingClient.newBuilder(activity)
            .enablePendingPurchases()
            .setListener(new PurchasesUpdatedHandler())
            .build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.i(TAG, "onBillingSetupFinished OK");
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.i(TAG, "onBillingServiceDisconnected");
            }
        });
    }

    /**
     * Unlike the GoogleSDK version, an activity that is destroyed but not finishing still passes
     * here.
     */
    private static Activity requireActivity() {
        Activity a = startup.getActivity();
        if (a == null || a.isFinishing()) return null;
        return a;
    }

    private static void initMIapProductsAndPrice(String[] productIDs) {
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        for (String productID: productIDs) {
            // Null or blank IDs are skipped, and every remaining ID is queried as INAPP.
            if(productID == null || productID.trim().isEmpty()) continue;
            products.add(
                QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(productID)
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build()
            );
        }

        QueryProductDetailsParams queryProductDetailsParams =
            QueryProductDetailsParams.newBuilder()
                .setProductList(products)
                .build();

        // Each batch from requestProductInfo runs its own query, so GL2JNILib receives one info
        // string per batch.
        billingClient.queryProductDetailsAsync(
            queryProductDetailsParams,
            (billingResult, productDetailsList) -> {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && productDetailsList != null) {
                    // Format: "id;price;id;price..."
                    StringBuilder payInfoStr = new StringBuilder();
                    for (ProductDetails productDetails: productDetailsList) {
                        String productId = productDetails.getProductId();
                        String price = productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();

                        payInfoStr.append(productId).append(";").append(price).append(";");

                        productDetailsMap.put(productId, productDetails);
                    }

                    // The trailing separator is dropped. For example, products a and b priced $1
                    // and $2 give "a;$1;b;$2". An empty or failed result sends null.
                    if (payInfoStr.length() > 0) {
                        GL2JNILib.setIAPInfo(payInfoStr.substring(0, payInfoStr.length() - 1));
                    } else {
                        GL2JNILib.setIAPInfo(null);
                    }
                } else {
                    GL2JNILib.setIAPInfo(null);
                }
        });
    }

    /**
     * Only PURCHASED purchases are handled. An ID containing "subscription" is only acknowledged.
     * Anything else is reported with its JSON and signature, then consumed so it can be bought
     * again.
     */
    private static void onPurchaseSuccess(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            String productID = "";
            if (purchase.getProducts() != null && !purchase.getProducts().isEmpty()) productID = purchase.getProducts().get(0);

            if (productID.contains("subscription")) {
                acknowledgeProduct(purchase);
            } else {
                GL2JNILib.setIAPPayData(purchase.getOriginalJson(), purchase.getSignature());
                GL2JNILib.setIAPComplete(true);
                consumeProduct(purchase);
            }
        }
    }

    /**
     * Reports a purchase without consuming or acknowledging it. This is how owned one-time
     * purchases are replayed.
     */
    private static void onPurchaseFinished(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            GL2JNILib.setIAPPayData(purchase.getOriginalJson(), purchase.getSignature());
            GL2JNILib.setIAPComplete(true);
        }
    }

    private static void acknowledgeProduct(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            // Purchases already acknowledged are skipped. A successful acknowledgement queries
            // owned products again, and that query then reports the subscription.
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult -> {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        requestOwnedProduct();
                    }
                });
            }
        }
    }

    private static void consumeProduct(Purchase purchase) {
        String token = purchase.getPurchaseToken();

        String productID = "";
        if (purchase.getProducts() != null && !purchase.getProducts().isEmpty()) productID = purchase.getProducts().get(0);

        String orderId = purchase.getOrderId();

        // Revenue is tracked only when details for the first product ID are cached; an unknown
        // product is still consumed.
        ProductDetails productDetails = productDetailsMap.get(productID);
        if (productDetails != null) {
            ProductDetails.OneTimePurchaseOfferDetails offerDetails = productDetails.getOneTimePurchaseOfferDetails();
            long priceMicros = offerDetails.getPriceAmountMicros();
            String currency = offerDetails.getPriceCurrencyCode();
            // Dividing by 10^6 always terminates, so divide without a scale cannot throw. For
            // example, 1990000 micros gives 1.99.
            BigDecimal price = new BigDecimal(priceMicros).divide(new BigDecimal(1000000));
            AdjustSDK.trackRevenue(
                    token,
                    price.doubleValue(),
                    currency,
                    orderId);
        }

        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(token).build();
        // The consume result is only logged. An unconsumed item stays owned and is reported again
        // by the next requestOwnedProduct.
        billingClient.consumeAsync(consumeParams, (billingResult, purchaseToken) -> {
            Log.i(TAG, "consume response: " + billingResult.getResponseCode());
        });
    }

    /**
     * Blocks the calling thread while it polls. A return of false does not always mean
     * setIAPComplete was called.
     */
    public static boolean buyPack(String productID) {
        if (productID == null || productID.length() == 0) return false;

        // Starts the owned query only while the flag is unset. The loop then polls every 20 ms and
        // gives up at 2500 ms, after 125 sleeps, without reporting to GL2JNILib.
        if (!b_IAPinitialed) requestOwnedProduct();

        // Wait up to 2.5 seconds for the owned purchases query to finish
        int waitTimes = 0;
        while (!b_IAPinitialed) {
            SystemClock.sleep(20);
            waitTimes += 20;

            if (waitTimes >= 2500) return false;
        }

        Activity activity = requireActivity();
        if (activity == null) {
            GL2JNILib.setIAPComplete(false);
            return false;
        }

        // Returns false here without calling setIAPComplete, unlike the missing-activity and
        // unknown-product cases.
        if (billingClient == null || !billingClient.isReady()) return false;

        ProductDetails productDetails = productDetailsMap.get(productID);
        if (productDetails == null) {
            GL2JNILib.setIAPComplete(false);
            return false;
        }

        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
        BillingFlowParams.ProductDetailsParams.Builder detailsParamsBuilder =
            BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails);

        // Only subscription details take an offer token, and the first offer is used.
        if (BillingClient.ProductType.SUBS.equals(productDetails.getProductType())) {
            List<ProductDetails.SubscriptionOfferDetails> offers = productDetails.getSubscriptionOfferDetails();
            if (offers != null && !offers.isEmpty()) {
                detailsParamsBuilder.setOfferToken(offers.get(0).getOfferToken());
            }
        }

        productDetailsParamsList.add(detailsParamsBuilder.build());

        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(productDetailsParamsList).build();
        // A true result only means the flow was launched. The purchase outcome arrives in
        // PurchasesUpdatedHandler.
        billingClient.launchBillingFlow(activity, billingFlowParams);
        return true;
    }

    public static void requestProductInfo(String[] productIDs) {
        if (productIDs == null || productIDs.length == 0) {
            return;
        }

        List<String> pidList = new ArrayList<>();
        for (String productID: productIDs) {
            if(productID == null || productID.trim().isEmpty()) continue;
            pidList.add(productID);
        }

        // IDs are split into batches of 20. For example, 45 IDs give queries for indexes 0-19,
        // 20-39 and 40-44.
        int batchSize = 20;
        int totalProducts = pidList.size();
        for (int i = 0; i < totalProducts; i += batchSize) {
            int end = Math.min(totalProducts, i + batchSize);
            List<String> batch = pidList.subList(i, end);
            String[] pInfos = batch.toArray(new String[0]);
            initMIapProductsAndPrice(pInfos);
        }

        // Owned products are queried right after the detail queries start, without waiting for
        // their results.
        requestOwnedProduct();
    }

    public static void requestOwnedProduct() {
        if (billingClient == null) return;

        QueryPurchasesParams queryInappPurchasesParams = QueryPurchasesParams.newBuilder()
            .setProductType(BillingClient.ProductType.INAPP).build();
        // If the activity is gone when results arrive, the purchases are dropped and
        // b_IAPinitialed stays unset, so a waiting buyPack times out.
        billingClient.queryPurchasesAsync(queryInappPurchasesParams, (billingResult, purchases) -> {
            Activity activity = requireActivity();
            if (activity == null) return;

            for (Purchase purchase : purchases) {
                onPurchaseFinished(purchase);
            }
            b_IAPinitialed = true;
        });

        QueryPurchasesParams querySubsPurchasesParams = QueryPurchasesParams.newBuilder()
            .setProductType(BillingClient.ProductType.SUBS).build();
        billingClient.queryPurchasesAsync(querySubsPurchasesParams, (billingResult, purchases) -> {
            Activity activity = requireActivity();
            if (activity == null) return;

            Set<String> acknowledgedProductIds = new HashSet<>();
            // Every unacknowledged subscription is acknowledged, and it is reported only by the
            // query that follows a successful acknowledgement.
            for (Purchase purchase : purchases) {
                if (!purchase.isAcknowledged()) {
                    acknowledgeProduct(purchase);
                }

                String productId = "";
                if (purchase.getProducts() != null && !purchase.getProducts().isEmpty()) productId = purchase.getProducts().get(0);
                // Only the first purchase for each product ID is considered for reporting. Its
                // token goes to setSubsPayData only if it is PURCHASED and already acknowledged.
                if (acknowledgedProductIds.contains(productId)) continue;

                acknowledgedProductIds.add(productId);

                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && purchase.isAcknowledged()) {
                    String purchaseData = purchase.getPurchaseToken();
                    GL2JNILib.setSubsPayData(productId, purchaseData);
                }
            }
        });
    }
}
