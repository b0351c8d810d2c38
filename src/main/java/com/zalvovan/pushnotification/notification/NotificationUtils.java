package com.zalvovan.pushnotification.notification;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.core.app.NotificationManagerCompat;

import com.zalvovan.pushnotification.data.NotificationPayload;
import com.zalvovan.pushnotification.data.NotificationSettings;

import java.util.List;

public class NotificationUtils {
    private static final String SHARED_NAME_NOTIFICATION_ID = "push_notification_id";
    private static final String KEY_LAST_NOTIFICATION_ID = "LastNotificationId";

    /**
     * Whether the user allows this app's notifications at all.
     */
    public static boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * Also false when the channel a remote push with this custom channel id is posted on exists and
     * is turned off. As in NotificationChannelManager.createChannel, that is the custom channel the
     * remote settings give for the id (the REMOTE default for an empty one), else "default".
     */
    public static boolean isNotificationEnabled(Context context, String customChannelId) {
        if (!isNotificationEnabled(context)) {
            return false;
        }
        NotificationCustomSettings.getInstance().loadCustomSettings(context);
        NotificationSettings settings = NotificationCustomSettings.getInstance().getNotificationSettingsFromChannelId(NotificationPayload.PushSendType.REMOTE, customChannelId);
        String channelId = settings != null && !settings.channelId.isEmpty() ? settings.channelId : "default";
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel channel = notificationManager.getNotificationChannel(channelId);
        return channel == null || channel.getImportance() != NotificationManager.IMPORTANCE_NONE;
    }

    /**
     * True when this app's process is the one the user sees.
     */
    public static boolean isAppForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.processName.equals(context.getPackageName())) {
                    return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return false;
    }

    /**
     * Ids run from 1 to 100000 and then wrap, so they never reach the group summary ids.
     */
    public static synchronized int getNotificationId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_NAME_NOTIFICATION_ID, Context.MODE_PRIVATE);
        int id = prefs.getInt(KEY_LAST_NOTIFICATION_ID, 0) % 100000 + 1;
        prefs.edit().putInt(KEY_LAST_NOTIFICATION_ID, id).apply();
        return id;
    }

    public static int getUpdateCurrentFlag() {
        return PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
    }
}
