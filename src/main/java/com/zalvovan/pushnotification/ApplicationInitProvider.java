/*
 * Uses a content provider's onCreate as a start-up hook for the push notification module, since
 * Android creates declared providers when the app process starts. It sets up two preference
 * singletons with the application context and registers the notification click receiver. The data
 * methods do nothing and return null or zero.
 */
package com.zalvovan.pushnotification;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.zalvovan.pushnotification.preference.CPPNativeShredPref;
import com.zalvovan.pushnotification.preference.NotificationSharedPref;
import com.zalvovan.pushnotification.remote.NotificationClickReceiver;
import com.zalvovan.pushnotification.util.DLog;

@SuppressWarnings("unused")
public class ApplicationInitProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        DLog.d("ApplicationInitProvider in PushNotification created");

        // getContext can return null, and in that case all setup is skipped.
        Context context = super.getContext();
        if(context != null) {
            // The singletons get the application context, which lasts as long as the process
            // rather than the provider.
            Context appContext = context.getApplicationContext();

            NotificationSharedPref.getInstance().init(appContext);

            CPPNativeShredPref.getInstance().init(appContext);

            NotificationClickReceiver notificationClickReceiver = new NotificationClickReceiver();
            notificationClickReceiver.setOnIntentEventReceiver(appContext);
        }

        return false;
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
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
