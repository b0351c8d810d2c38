package com.google.android.play.core.review;

import android.content.Context;

/**
 * Stand-in for the in-app review factory (the Play Store that serves reviews is not here).
 */
public class ReviewManagerFactory {
    public static ReviewManager create(Context context) {
        return new ReviewManager();
    }
}
