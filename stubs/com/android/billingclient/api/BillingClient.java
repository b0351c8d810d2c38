package com.android.billingclient.api;

import static com.android.billingclient.api.BillingClient.BillingResponseCode.*;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Play Billing client (no Play Store here). The store holds only the products a
 * test adds with addProduct and the purchases made through it. A purchase flow ends unpaid, as
 * USER_CANCELED, unless a test's own call to payNextPurchase made the next one pay. Every answer
 * reaches its listener on the main thread.
 */
public class BillingClient {
    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int FEATURE_NOT_SUPPORTED = -2;
        int ITEM_UNAVAILABLE = 4;
        int ITEM_NOT_OWNED = 8;
    }

    private static final Map<String, ProductDetails> catalogue = new LinkedHashMap<>();
    private static final List<Purchase> owned = new ArrayList<>();
    private static boolean payNext = false;

    private final Context context;
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int connectionState = 0;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.purchasesUpdatedListener = listener;
    }

    /** A test's call: puts a product, as the store's JSON, on sale. */
    public static synchronized void addProduct(String productJson) throws JSONException {
        ProductDetails details = new ProductDetails(productJson);
        catalogue.put(details.getProductId(), details);
    }

    /** A test's call: the next purchase flow is paid instead of ending unpaid. */
    public static synchronized void payNextPurchase() {
        payNext = true;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Ignored here; the real builder records that pending purchases are supported.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    private static BillingResult result(int code, String message) {
        return new BillingResult(code, message);
    }

    public boolean isReady() {
        return connectionState == 2;
    }

    public int getConnectionState() {
        return connectionState;
    }

    public void startConnection(BillingClientStateListener listener) {
        // Connects at once and always reports OK, where Play Billing binds to the Play Store
        // service and can fail or disconnect later.
        connectionState = 2;
        mainHandler.post(() -> listener.onBillingSetupFinished(result(OK, "")));
    }

    public BillingResult isFeatureSupported(String feature) {
        boolean supported = feature.equals("fff") || feature.equals("subscriptions");
        return supported ? result(OK, "") : result(FEATURE_NOT_SUPPORTED, "Feature is not supported: " + feature);
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> found = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (QueryProductDetailsParams.Product product : params.products) {
                ProductDetails details = catalogue.get(product.productId);
                if (details != null && details.getProductType().equals(product.productType)) {
                    found.add(details);
                }
            }
        }
        mainHandler.post(() -> listener.onProductDetailsResponse(result(OK, ""), found));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        List<Purchase> list = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (Purchase purchase : owned) {
                if (purchase.getProductType().equals(params.getProductType())) list.add(purchase);
            }
        }
        mainHandler.post(() -> listener.onQueryPurchasesResponse(result(OK, ""), list));
    }

    private static synchronized Purchase findOwned(String purchaseToken) {
        for (Purchase purchase : owned) {
            if (purchase.getPurchaseToken().equals(purchaseToken)) return purchase;
        }
        return null;
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        Purchase purchase = findOwned(params.getPurchaseToken());
        if (purchase != null) purchase.acknowledged = true;
        BillingResult answer = purchase != null ? result(OK, "") : result(ITEM_NOT_OWNED, "Item is not owned by the user.");
        mainHandler.post(() -> listener.onAcknowledgePurchaseResponse(answer));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        Purchase purchase = findOwned(params.getPurchaseToken());
        synchronized (BillingClient.class) {
            owned.remove(purchase);
        }
        BillingResult answer = purchase != null ? result(OK, "") : result(ITEM_NOT_OWNED, "Item is not owned by the user.");
        mainHandler.post(() -> listener.onConsumeResponse(answer, params.getPurchaseToken()));
    }

    /** No message is waiting in the store, so the answer is NO_ACTION_NEEDED (0). */
    public void showInAppMessages(Activity activity, InAppMessageParams params, InAppMessageResponseListener listener) {
        mainHandler.post(() -> listener.onInAppMessageResponse(new InAppMessageResult(0, null)));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams flowParams) {
        // No purchase screen appears, unlike Play Billing, and only the first product in the flow
        // is read.
        ProductDetails details = flowParams.products.get(0).productDetails;
        synchronized (BillingClient.class) {
            if (!catalogue.containsKey(details.getProductId())) {
                return result(ITEM_UNAVAILABLE, "Item is unavailable.");
            }
            if (!payNext) {
                mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(result(USER_CANCELED, "User canceled."), null));
                return result(OK, "");
            }
            payNext = false;
        }
        try {
            JSONObject json = new JSONObject()
                    .put("orderId", "GPA." + UUID.randomUUID())
                    .put("packageName", context.getPackageName())
                    .put("productIds", new JSONArray().put(details.getProductId()))
                    .put("productType", details.getProductType())
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", Purchase.PURCHASED)
                    .put("purchaseToken", UUID.randomUUID().toString())
                    .put("obfuscatedAccountId", flowParams.accountId)
                    .put("obfuscatedProfileId", flowParams.profileId)
                    .put("acknowledged", false);
            // The purchase carries an empty signature, where Play Billing signs each purchase it
            // returns.
            Purchase purchase = new Purchase(json.toString(), "");
            synchronized (BillingClient.class) {
                owned.add(purchase);
            }
            List<Purchase> purchases = new ArrayList<>();
            purchases.add(purchase);
            mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(result(OK, ""), purchases));
            return result(OK, "");
        } catch (JSONException e) {
            return result(6, e.getMessage());
        }
    }
}
