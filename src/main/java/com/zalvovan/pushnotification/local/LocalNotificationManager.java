package com.zalvovan.pushnotification.local;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.service.notification.StatusBarNotification;

import androidx.core.app.NotificationManagerCompat;

import com.zalvovan.pushnotification.notification.NotificationUtils;
import com.zalvovan.pushnotification.preference.NotificationSharedPref;
import com.zalvovan.pushnotification.util.DLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows or schedules local notifications and cancels them by id. user_info may be JSON with
 * "delaySeconds": above 0 the notification is scheduled that far ahead with AlarmManager,
 * otherwise it is shown now. Scheduled ids are kept so that cancelAll can reach them.
 */
public class LocalNotificationManager {
    public static final int RESULT_ERROR = -1;

    private static LocalNotificationManager INSTANCE = null;

    public static synchronized LocalNotificationManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new LocalNotificationManager();
        }
        return INSTANCE;
    }

    private LocalNotificationManager() {
    }

    private Intent makeIntent(Context context, int id) {
        return new Intent(context, LocalNotificationReceiver.class)
                .setAction(LocalNotificationReceiver.ACTION_LOCAL_NOTIFICATION)
                .putExtra(LocalNotificationReceiver.EXTRA_ID, id);
    }

    /**
     * Returns the id, or RESULT_ERROR when there is no content or user_info is not JSON.
     */
    public int setLocalNotification(String title, String content, int id, int categoryId, String subText, String ticker, String largeLaunchImage,
                                    String smallLaunchImage, String sound, String user_data, String user_info, Context context) {
        DLog.d("setLocalNotification : " + id + " / " + title + " / " + content);
        if (content.isEmpty()) {
            return RESULT_ERROR;
        }

        long delaySeconds;
        try {
            delaySeconds = user_info.isEmpty() ? 0 : new JSONObject(user_info).optLong("delaySeconds", 0);
        } catch (JSONException e) {
            DLog.e("user_info is invalid : " + user_info);
            return RESULT_ERROR;
        }

        Intent intent = makeIntent(context, id)
                .putExtra(LocalNotificationReceiver.EXTRA_TITLE, title)
                .putExtra(LocalNotificationReceiver.EXTRA_CONTENT, content)
                .putExtra(LocalNotificationReceiver.EXTRA_CATEGORY_ID, categoryId)
                .putExtra(LocalNotificationReceiver.EXTRA_LARGE_IMAGE, largeLaunchImage)
                .putExtra(LocalNotificationReceiver.EXTRA_USER_DATA, user_data);

        if (delaySeconds <= 0) {
            new LocalNotificationReceiver().onReceive(context, intent);
            return id;
        }

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent, NotificationUtils.getUpdateCurrentFlag());
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delaySeconds * 1000, pendingIntent);

        NotificationSharedPref.getInstance().addLocalNotificationId(id);
        return id;
    }

    /**
     * Cancels the scheduled alarm and removes a shown notification. True when an alarm was
     * pending for the id.
     */
    public boolean cancelLocalNotification(Context context, int id) {
        NotificationManagerCompat.from(context).cancel(id);

        NotificationSharedPref.getInstance().removeLocalNotificationId(id);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, makeIntent(context, id),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        if (pendingIntent == null) {
            return false;
        }
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(pendingIntent);
        pendingIntent.cancel();
        return true;
    }

    public void cancelAllLocalNotifications(Context context) {
        for (String id : NotificationSharedPref.getInstance().getLocalNotificationIds()) {
            cancelLocalNotification(context, Integer.parseInt(id));
        }
        // Shown local notifications and their summaries are told apart by their group key; remote
        // pushes stay.
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        for (StatusBarNotification shown : notificationManager.getActiveNotifications()) {
            String group = shown.getNotification().getGroup();
            if (group != null && group.startsWith(LocalNotificationReceiver.GROUP_KEY_PREFIX)) {
                notificationManager.cancel(shown.getId());
            }
        }
    }
}
