package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for Firebase Analytics, which needs Google Play services and Google's servers. Under the
 * client's short names: a logs an event, b sets consent, c sets the user id. Each call is written
 * to logcat under the tag "FirebaseAnalytics".
 */
public class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;

    public enum a_2 { GRANTED, DENIED }

    public enum b_2 { AD_STORAGE, ANALYTICS_STORAGE, AD_USER_DATA, AD_PERSONALIZATION }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    public void a(String name, Bundle params) {
        StringBuilder sb = new StringBuilder("logEvent " + name);
        for (String key : params.keySet()) sb.append(' ').append(key).append('=').append(params.getString(key));
        Log.i(TAG, sb.toString());
    }

    public void b(Map<b_2, a_2> consent) {
        Log.i(TAG, "setConsent " + consent);
    }

    public void c(String userId) {
        Log.i(TAG, "setUserId " + userId);
    }
}
