package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import j0.i_2;
import j0.j_2;
import j0.k_2;
import j0.l_2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Play Billing client (no Play Store here). The store holds only the products a
 * test adds with addProduct and the purchases made through it. A purchase flow ends unpaid, as
 * USER_CANCELED, unless a test's own call to payNextPurchase made the next one pay. Every answer
 * reaches its listener on the main thread.
 */
public class b_2 {
    public static final int OK = 0;
    public static final int USER_CANCELED = 1;
    public static final int FEATURE_NOT_SUPPORTED = -2;
    public static final int ITEM_UNAVAILABLE = 4;
    public static final int ITEM_NOT_OWNED = 8;

    private static final Map<String, g_2> catalogue = new LinkedHashMap<>();
    private static final List<Purchase> owned = new ArrayList<>();
    private static boolean payNext = false;

    private final Context context;
    private final k_2 purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int connectionState = 0;

    private b_2(Context context, k_2 listener) {
        this.context = context;
        this.purchasesUpdatedListener = listener;
    }

    /** A test's call: puts a product, as the store's JSON, on sale. */
    public static synchronized void addProduct(String productJson) throws JSONException {
        g_2 details = new g_2(productJson);
        catalogue.put(details.getProductId(), details);
    }

    /** A test's call: the next purchase flow is paid instead of ending unpaid. */
    public static synchronized void payNextPurchase() {
        payNext = true;
    }

    public static a_2 g(Context context) {
        return new a_2(context);
    }

    public static class a_2 {
        private final Context context;
        private k_2 listener;

        a_2(Context context) {
            this.context = context;
        }

        public a_2 c(k_2 listener) {
            this.listener = listener;
            return this;
        }

        public a_2 b() {
            return this;
        }

        public b_2 a() {
            return new b_2(context, listener);
        }
    }

    private static e_2 result(int code, String message) {
        return new e_2(code, message);
    }

    public boolean e() {
        return connectionState == 2;
    }

    public int c() {
        return connectionState;
    }

    public void k(j0.d_2 listener) {
        connectionState = 2;
        mainHandler.post(() -> listener.onBillingSetupFinished(result(OK, "")));
    }

    public e_2 d(String feature) {
        boolean supported = feature.equals("fff") || feature.equals("subscriptions");
        return supported ? result(OK, "") : result(FEATURE_NOT_SUPPORTED, "Feature is not supported: " + feature);
    }

    public void h(h_2 params, i_2 listener) {
        List<g_2> found = new ArrayList<>();
        synchronized (b_2.class) {
            for (h_2.b_2 product : params.products) {
                g_2 details = catalogue.get(product.productId);
                if (details != null && details.getProductType().equals(product.productType)) {
                    found.add(details);
                }
            }
        }
        mainHandler.post(() -> listener.onProductDetailsResponse(result(OK, ""), found));
    }

    public void i(l_2 params, j_2 listener) {
        List<Purchase> list = new ArrayList<>();
        synchronized (b_2.class) {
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

    public void a(j0.a_2 params, j0.b_2 listener) {
        Purchase purchase = findOwned(params.getPurchaseToken());
        if (purchase != null) purchase.acknowledged = true;
        e_2 answer = purchase != null ? result(OK, "") : result(ITEM_NOT_OWNED, "Item is not owned by the user.");
        mainHandler.post(() -> listener.onAcknowledgePurchaseResponse(answer));
    }

    public void b(j0.e_2 params, j0.f_2 listener) {
        Purchase purchase = findOwned(params.getPurchaseToken());
        synchronized (b_2.class) {
            owned.remove(purchase);
        }
        e_2 answer = purchase != null ? result(OK, "") : result(ITEM_NOT_OWNED, "Item is not owned by the user.");
        mainHandler.post(() -> listener.onConsumeResponse(answer, params.getPurchaseToken()));
    }

    /** No message is waiting in the store, so the answer is NO_ACTION_NEEDED (0). */
    public void j(Activity activity, f_2 params, j0.g_2 listener) {
        mainHandler.post(() -> listener.onInAppMessageResponse(new j0.h_2(0, null)));
    }

    public e_2 f(Activity activity, d_2 flowParams) {
        g_2 details = flowParams.products.get(0).productDetails;
        synchronized (b_2.class) {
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
            Purchase purchase = new Purchase(json.toString(), "");
            synchronized (b_2.class) {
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
