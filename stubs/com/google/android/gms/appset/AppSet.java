package com.google.android.gms.appset;

import android.content.Context;

/** Stand-in for the App Set ID API (no Play services here). */
public class AppSet {
    public static AppSetIdClient getClient(Context context) {
        return new AppSetIdClient();
    }
}
