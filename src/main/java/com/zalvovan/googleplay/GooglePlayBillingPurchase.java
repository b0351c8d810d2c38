/*
 * Turns a store Purchase into the JSON object the game reads. The wrapped Purchase is read again
 * on each encode, so the JSON holds its values at the moment of the call.
 */
package com.zalvovan.googleplay;

import com.android.billingclient.api.Purchase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the game reads it: orderId, packageName, skus, purchaseTime, purchaseState,
 * purchaseToken, isAcknowledged, and the store's originalJson and signature for verification.
 */
public class GooglePlayBillingPurchase {
    private final Purchase purchase;

    public GooglePlayBillingPurchase(Purchase purchase) {
        this.purchase = purchase;
    }

    public JSONObject encodeToJson() {
        JSONObject json = new JSONObject();
        try {
            // skus comes from the purchase's list of product ids. If a put throws, the keys put
            // before it stay in the returned object.
            json.put("orderId", purchase.getOrderId())
                    .put("packageName", purchase.getPackageName())
                    .put("skus", new JSONArray(purchase.getProducts()))
                    .put("purchaseTime", purchase.getPurchaseTime())
                    .put("purchaseState", purchase.getPurchaseState())
                    .put("purchaseToken", purchase.getPurchaseToken())
                    .put("isAcknowledged", purchase.isAcknowledged())
                    .put("originalJson", purchase.getOriginalJson())
                    .put("signature", purchase.getSignature());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
