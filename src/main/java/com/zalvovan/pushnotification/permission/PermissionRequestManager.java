/*
 * Checks runtime permissions and, when any is missing, routes the request through
 * PermissionRequestActivity, then reports per-permission results and an all-granted flag to a
 * PermissionsResultListener. One shared instance is reached through getInstance. requestPermission
 * checks first; only when something is denied does it start the activity with a ResultReceiver,
 * and that receiver reads the current grant state again once the activity signals. It also offers
 * a notifications-enabled check and a shortcut to the app's notification settings.
 */
package com.zalvovan.pushnotification.permission;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

public class PermissionRequestManager {
    private static PermissionRequestManager INSTANCE = null;
    private static final String PERMISSION_POST_NOTIFICATIONS = "android.permission.POST_NOTIFICATIONS";

    public static synchronized PermissionRequestManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new PermissionRequestManager();
        }
        return INSTANCE;
    }

    public interface PermissionsResultListener {
        void onRequestPermissionsResult(String[] permissions, int[] grantResults, boolean isAllGranted);
    }

    private PermissionRequestManager() {
    }

    private int[] getGrantResult(Context context, String[] permissions) {
        int[] grantResult = new int[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            // Below API 33 notification posting is not a runtime permission, so it is reported as
            // granted instead of being checked.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && permissions[i].equals(PERMISSION_POST_NOTIFICATIONS)) {
                grantResult[i] = PackageManager.PERMISSION_GRANTED;
            } else {
                grantResult[i] = ContextCompat.checkSelfPermission(context, permissions[i]);
            }
        }
        return grantResult;
    }

    private boolean isAllGranted(int[] grantResults) {
        // An empty array counts as all granted, since the loop never finds a denial.
        boolean result = true;
        for (int grant : grantResults) {
            if (grant == PackageManager.PERMISSION_DENIED) {
                result = false;
                break;
            }
        }
        return result;
    }

    public boolean areNotificationsEnabled(Context context) {
        boolean result = NotificationManagerCompat.from(context).areNotificationsEnabled();
        return result;
    }

    public void openAppNotificationSettings(Context context) {
        final Intent intent = new Intent();
        intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
        // NEW_TASK lets this start from a non-Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("android.provider.extra.APP_PACKAGE", context.getPackageName());
        context.startActivity(intent);
    }

    public void requestPermission(Context context, String[] permissions, PermissionsResultListener permissionsResultListener) {
        int[] grantResult = getGrantResult(context, permissions);
        if (isAllGranted(grantResult)) {
            // A fresh int array holds zeros, and PERMISSION_GRANTED is 0, so every entry reads as
            // granted without a second check.
            permissionsResultListener.onRequestPermissionsResult(permissions, new int[permissions.length], true);
        } else {
            // The Handler on the main looper makes onReceiveResult, and so the listener, run on
            // the main thread.
            PermissionRequestActivity.requestPermission(context, permissions, new ResultReceiver(new Handler(Looper.getMainLooper())) {
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData) {
                    super.onReceiveResult(resultCode, resultData);
                    // The activity's signal carries no results, so the grant state is read again
                    // here.
                    int[] grantResult = getGrantResult(context, permissions);
                    permissionsResultListener.onRequestPermissionsResult(permissions, grantResult, isAllGranted(grantResult));
                }
            });
        }
    }
}
