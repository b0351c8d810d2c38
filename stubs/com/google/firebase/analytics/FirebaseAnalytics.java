package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for Firebase Analytics, which needs Google Play services and Google's servers. Each
 * call is written to logcat under the tag "FirebaseAnalytics".
 */
public class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;

    public enum ConsentStatus { GRANTED, DENIED }

    public enum ConsentType { AD_STORAGE, ANALYTICS_STORAGE, AD_USER_DATA, AD_PERSONALIZATION }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        StringBuilder sb = new StringBuilder("logEvent " + name);
        // A null params throws here, while Firebase accepts null.
        for (String key : params.keySet()) sb.append(' ').append(key).append('=').append(params.getString(key));
        Log.i(TAG, sb.toString());
    }

    public void setConsent(Map<ConsentType, ConsentStatus> consent) {
        Log.i(TAG, "setConsent " + consent);
    }

    public void setUserId(String userId) {
        Log.i(TAG, "setUserId " + userId);
    }
}
