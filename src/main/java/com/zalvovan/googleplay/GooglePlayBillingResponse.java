/*
 * Builds the replies that GooglePlayBillingProvider hands to its ResponseListener. An outcome is
 * picked from Response and its Builder takes the optional detail fields. build() then yields an
 * object that encodes all of them as one JSON string.
 */
package com.zalvovan.googleplay;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One reply of GooglePlayBillingProvider, encoded as
 * {"code","message","detailCode","detailMessage","responseData"}. code and message name the
 * outcome; detailCode and detailMessage carry what the store answered, or what was wrong with the
 * request.
 */
public class GooglePlayBillingResponse {
    /**
     * Codes are grouped by kind: 0 and 1 for normal outcomes, 1001 to 1003 for the billing
     * client's state, 2001 and 2002 for bad requests, 3001 for a missing feature and 9999 for a
     * store error.
     */
    public enum Response {
        SUCCESS(0, "Success"),
        USER_CANCELED(1, "User canceled"),
        NOT_CREATED_ERROR(1001, "Billing client is not created"),
        NOT_INITIALIZED_ERROR(1002, "Billing client is not initialized"),
        ALREADY_INITIALIZED_ERROR(1003, "Billing client is already initialized"),
        REQUEST_PARSING_ERROR(2001, "Request parsing error"),
        REQUEST_PARAMETER_ERROR(2002, "Request parameter error"),
        FEATURE_NOT_SUPPORTED_ERROR(3001, "Feature is not supported"),
        MARKET_ERROR(9999, "Market error");

        private final int code;
        private final String message;

        Response(int code, String message) {
            this.code = code;
            this.message = message;
        }

        /**
         * Each call makes a new builder, so two replies never share detail fields.
         */
        public Builder getBuilder() {
            return new Builder(this);
        }
    }

    public static class Builder {
        private final Response response;
        /**
         * Details that are never set encode as detailCode 0, detailMessage "" and an empty
         * responseData object.
         */
        private int detailCode = 0;
        private String detailMessage = "";
        private Map<String, Object> responseData = new HashMap<>();

        Builder(Response response) {
            this.response = response;
        }

        public Builder setDetailCode(int detailCode) {
            this.detailCode = detailCode;
            return this;
        }

        public Builder setDetailMessage(String detailMessage) {
            this.detailMessage = detailMessage;
            return this;
        }

        public Builder setResponseData(Map<String, Object> responseData) {
            this.responseData = responseData;
            return this;
        }

        public GooglePlayBillingResponse build() {
            return new GooglePlayBillingResponse(this);
        }
    }

    private final Builder builder;

    /**
     * Keeps the builder itself rather than a copy, so setters called on it after build() still
     * change what this reply encodes.
     */
    private GooglePlayBillingResponse(Builder builder) {
        this.builder = builder;
    }

    public String encodeToJsonString() {
        JSONObject json = new JSONObject();
        try {
            // A null detailMessage is written as "", and responseData becomes a nested JSON
            // object. If a put throws, the keys put before it still appear in the returned string.
            json.put("code", builder.response.code)
                    .put("message", builder.response.message)
                    .put("detailCode", builder.detailCode)
                    .put("detailMessage", builder.detailMessage != null ? builder.detailMessage : "")
                    .put("responseData", new JSONObject(builder.responseData));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
