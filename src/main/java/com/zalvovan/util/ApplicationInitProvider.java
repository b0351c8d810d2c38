/*
 * Runs at process start through the ContentProvider onCreate hook. It switches DLog on when the
 * stored "UseLog" value reads "true" in any letter case, then starts the App Set ID fetch. It
 * serves no data: every query and change method returns null or 0.
 */
package com.zalvovan.util;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Enables logging from the stored setting and initializes AppSetManager at application start.
 * It has to be declared in AndroidManifest.xml.
 */
public class ApplicationInitProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
        DLog.d("ApplicationInitProvider in Util created");

        Context context = getContext();
        if (context != null) {
            // AppSetManager keeps this context inside its completion listener, so the application
            // context is passed rather than the provider's.
            context = context.getApplicationContext();
            SharedPreferences preferences = context.getSharedPreferences("cpp_native_shared", Context.MODE_PRIVATE);
            // A missing key yields "", which does not match, so logging stays off unless the flag
            // was saved.
            if(preferences.getString("UseLog", "").equalsIgnoreCase("true")) {
                DLog.useLog = true;
            }
            AppSetManager.init(context);
        }

        return false;
    }

    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        return null;
    }

    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
