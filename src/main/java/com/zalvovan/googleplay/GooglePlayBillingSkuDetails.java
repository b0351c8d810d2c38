/*
 * Wraps a store ProductDetails, created only through create, and encodes its fields into the JSON
 * object the game reads for a product.
 */
package com.zalvovan.googleplay;

import com.android.billingclient.api.ProductDetails;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product as the game reads it: sku, type, title, description, price, priceAmountMicros,
 * priceCurrencyCode, and the offerTokens a subscription purchase needs.
 */
public class GooglePlayBillingSkuDetails {
    private final ProductDetails productDetails;

    private GooglePlayBillingSkuDetails(ProductDetails productDetails) {
        this.productDetails = productDetails;
    }

    public static GooglePlayBillingSkuDetails create(ProductDetails productDetails) {
        return new GooglePlayBillingSkuDetails(productDetails);
    }

    public JSONObject encodeToJson() {
        JSONObject json = new JSONObject();
        try {
            // priceAmountMicros is the price in millionths of the currency unit, so 1.99 appears
            // as 1990000. offerTokens is written as a JSON array. If a put throws, the keys put
            // before it stay in the returned object.
            json.put("sku", productDetails.getProductId())
                    .put("type", productDetails.getProductType())
                    .put("title", productDetails.getTitle())
                    .put("description", productDetails.getDescription())
                    .put("price", productDetails.getPrice())
                    .put("priceAmountMicros", productDetails.getPriceAmountMicros())
                    .put("priceCurrencyCode", productDetails.getPriceCurrencyCode())
                    .put("offerTokens", new JSONArray(productDetails.getOfferTokens()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
