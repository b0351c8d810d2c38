/*
 * Receives the alarm broadcast that LocalNotificationManager schedules; LocalNotificationManager
 * also calls it directly for a notification with no delay. It turns the intent extras into a LOCAL
 * NotificationPayload and hands that to NotificationController.
 */
package com.zalvovan.pushnotification.local;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalvovan.pushnotification.data.NotificationPayload;
import com.zalvovan.pushnotification.notification.NotificationController;
import com.zalvovan.pushnotification.notification.NotificationUtils;
import com.zalvovan.pushnotification.preference.CPPNativeShredPref;
import com.zalvovan.pushnotification.preference.NotificationSharedPref;
import com.zalvovan.pushnotification.util.DLog;

/**
 * Shows a local notification when its time comes. In the foreground it is shown only when
 * "AllowForegroundLocalPush" is set. A click opens the launch activity with "localUserData".
 */
public class LocalNotificationReceiver extends BroadcastReceiver {
    /**
     * These action and extra keys must match what LocalNotificationManager puts into the intent,
     * or the receiver ignores the intent or reads default values.
     */
    static final String ACTION_LOCAL_NOTIFICATION = "zalvovan.push.action.LOCAL";
    static final String EXTRA_ID = "id";
    static final String EXTRA_TITLE = "title";
    static final String EXTRA_CONTENT = "content";
    static final String EXTRA_CATEGORY_ID = "categoryId";
    static final String EXTRA_LARGE_IMAGE = "largeLaunchImage";
    static final String EXTRA_USER_DATA = "userData";
    static final String GROUP_KEY_PREFIX = "Local";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ACTION_LOCAL_NOTIFICATION.equals(intent.getAction())) {
            return;
        }
        int id = intent.getIntExtra(EXTRA_ID, 0);
        // The id leaves the scheduled list before the foreground check, so a notification
        // suppressed in the foreground is not left behind for cancelAll.
        NotificationSharedPref.getInstance().removeLocalNotificationId(id);

        if (NotificationUtils.isAppForeground(context) && !CPPNativeShredPref.getInstance().isAllowForegroundLocalPush()) {
            DLog.d("Foreground local notification is NOT allowed");
            return;
        }

        int categoryId = intent.getIntExtra(EXTRA_CATEGORY_ID, 0);
        NotificationPayload payload = new NotificationPayload();
        payload.pushSendType = NotificationPayload.PushSendType.LOCAL;
        payload.notificationId = id;
        // The group id and key come from the category: categoryId 3 gives group id 100003 and key
        // "Local3".
        payload.notificationGroupId = 100000 + categoryId;
        payload.notificationGroupKey = GROUP_KEY_PREFIX + categoryId;
        payload.contentTitle = intent.getStringExtra(EXTRA_TITLE);
        payload.contentText = intent.getStringExtra(EXTRA_CONTENT);
        payload.largeIconUrl = intent.getStringExtra(EXTRA_LARGE_IMAGE);

        // Null when the package has no launcher activity; the notification is then shown without a
        // click intent.
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launchIntent != null) {
            launchIntent.putExtra("localUserData", intent.getStringExtra(EXTRA_USER_DATA))
                    .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            // Using the notification id as the request code keeps click intents apart. With the
            // update-current flag, a later notification with the same id replaces the extras.
            payload.clickIntent = PendingIntent.getActivity(context, id, launchIntent, NotificationUtils.getUpdateCurrentFlag());
        }

        new NotificationController().showNotification(context, payload);
    }
}
