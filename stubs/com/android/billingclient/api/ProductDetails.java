package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for Play Billing's product details, read from the store's JSON: productId, type,
 * title, description, price, priceAmountMicros, priceCurrencyCode and, for subs, offerTokens.
 */
public class ProductDetails {
    private final JSONObject json;

    public ProductDetails(String json) throws JSONException {
        this.json = new JSONObject(json);
    }

    public String getProductId() {
        return json.optString("productId");
    }

    public String getProductType() {
        return json.optString("type");
    }

    public String getTitle() {
        return json.optString("title");
    }

    public String getDescription() {
        return json.optString("description");
    }

    /**
     * Play Billing's ProductDetails has no price getters or offer token list. It gives these
     * through its offer details.
     */
    public String getPrice() {
        return json.optString("price");
    }

    public long getPriceAmountMicros() {
        return json.optLong("priceAmountMicros");
    }

    public String getPriceCurrencyCode() {
        return json.optString("priceCurrencyCode");
    }

    public List<String> getOfferTokens() {
        List<String> tokens = new ArrayList<>();
        JSONArray array = json.optJSONArray("offerTokens");
        for (int i = 0; array != null && i < array.length(); i++) tokens.add(array.optString(i));
        return tokens;
    }
}
