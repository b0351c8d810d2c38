/*
 * Caches the App Set ID and its scope from Google Play services in private shared preferences.
 * init and getAppSetId both go through updateAppSetId, which asks the AppSet client only when the
 * stored ID is empty or the scope is not positive. The completion listener then writes the answer
 * back through setAppSetInfo. Until one request has completed, readers see an empty ID and scope
 * 0.
 */
package com.zalvovan.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.android.gms.appset.AppSet;
import com.google.android.gms.appset.AppSetIdClient;
import com.google.android.gms.appset.AppSetIdInfo;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class AppSetManager {
    private static final String TAG = "AppSetManager";

    private static final String SHARED_NAME_INNER_ONLY = "app_set_shared";
    private static final String KEY_APP_SET_ID = "app_set_id";
    private static final String KEY_APP_SET_ID_SCOPE = "app_set_id_scope";

    /**
     * Set before the asynchronous request starts and cleared by its completion listener, so a
     * second caller during the request returns at once instead of starting another one.
     */
    private static boolean isProcessing = false;

    public static void init(Context context) {
        updateAppSetId(context);
    }

    @NonNull
    public static String getAppSetId(@NonNull Context context) {
        final String appSetId = context.getSharedPreferences(SHARED_NAME_INNER_ONLY, Context.MODE_PRIVATE)
                .getString(KEY_APP_SET_ID, "");
        // On the first call no ID is stored yet, so a fetch is started and the caller gets an
        // empty string; a later call returns the stored value.
        if (TextUtils.isEmpty(appSetId)) {
            updateAppSetId(context);
            return "";
        } else {
            return appSetId;
        }
    }

    public static int getAppSetIdScope(@NonNull Context context) {
        return context.getSharedPreferences(SHARED_NAME_INNER_ONLY, Context.MODE_PRIVATE)
                .getInt(KEY_APP_SET_ID_SCOPE, 0);
    }

    private static void setAppSetInfo(@NonNull Context context, String appSetId, int appSetIdScope) {
        // The listener passes an empty ID on failure, which writes nothing, so a failed request
        // keeps whatever ID and scope were stored before.
        if (!TextUtils.isEmpty(appSetId)) {
            context.getSharedPreferences(SHARED_NAME_INNER_ONLY, Context.MODE_PRIVATE)
                    .edit()
                    .putString(KEY_APP_SET_ID, appSetId)
                    .apply();
            context.getSharedPreferences(SHARED_NAME_INNER_ONLY, Context.MODE_PRIVATE)
                    .edit()
                    .putInt(KEY_APP_SET_ID_SCOPE, appSetIdScope)
                    .apply();
        }
    }

    private static boolean isAppSetExist() {
        return true;
    }

    private static void updateAppSetId(@NonNull final Context context) {
        if (!isAppSetExist()) {
            return;
        }
        if (isProcessing) {
            DLog.d("Already getting appSetIdInfo is processing");
            return;
        }
        isProcessing = true;

        String appSetId;
        int appSetIdScope;

        SharedPreferences prefs = context.getSharedPreferences(SHARED_NAME_INNER_ONLY, Context.MODE_PRIVATE);
        appSetId = prefs.getString(KEY_APP_SET_ID, "");
        appSetIdScope = prefs.getInt(KEY_APP_SET_ID_SCOPE, 0);

        // A missing scope key reads as 0, so a non-positive scope is treated as not yet fetched,
        // the same as an empty ID.
        if (TextUtils.isEmpty (appSetId) || appSetIdScope <= 0) {
            AppSetIdClient client = AppSet.getClient(context);
            Task<AppSetIdInfo> task = client.getAppSetIdInfo();

            task.addOnCompleteListener(new OnCompleteListener<AppSetIdInfo>() {
                @Override
                public void onComplete(@NonNull Task<AppSetIdInfo> task) {
                    String id;
                    int scope;

                    if (!task.isSuccessful()) {
                        DLog.w("Getting appSetIdInfo is failed");
                    }

                    // getResult is read only after isSuccessful, because the Tasks API throws when
                    // getResult is called on a failed task.
                    if (task.isSuccessful() && task.getResult() != null) {
                        id = task.getResult().getId();
                        scope = task.getResult().getScope();
                    } else {
                        id = "";
                        scope = 0;
                    }

                    DLog.d("updateAppSetId: appSetId = " + id + ", appSetIdScope = " + scope);
                    setAppSetInfo(context, id, scope);
                    isProcessing = false;
                }
            });
        }
    }
}
