package com.zalvovan.googleplay;

/**
 * Receives every reply of GooglePlayBillingProvider as a GooglePlayBillingResponse JSON string.
 */
public interface ResponseListener {
    void onResponse(String response);
}
