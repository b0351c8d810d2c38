/*
 * Keeps two values in one private preferences file through the BaseSharedPreferences helpers,
 * which read and write via getPreferences. init must run before any getter or setter, because
 * until then getPreferences returns null. The local notification ids are stored as a set of
 * strings. Each add or remove reads a fresh copy of that set, changes it, and writes the whole set
 * back.
 */
package com.zalvovan.pushnotification.preference;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * Singleton view of the push module's own preferences: the remote settings response and the ids of
 * scheduled local notifications. init runs at process start from ApplicationInitProvider.
 */
public class NotificationSharedPref extends BaseSharedPreferences {
    private static final String SHARED_NAME_NOTIFICATION = "push_notification_shared";
    private static final String KEY_REMOTE_SETTING_RESPONSE = "RemoteSettingResponse";
    private static final String KEY_LOCAL_NOTIFICATION_IDS = "LocalNotificationIds";

    private static NotificationSharedPref notificationSharedPref = null;

    private SharedPreferences sharedPref;

    private NotificationSharedPref() {}

    /**
     * Creates the single instance lazily. The method is synchronized so that two threads racing on
     * first use cannot each build their own instance.
     */
    public static synchronized NotificationSharedPref getInstance() {
        if (notificationSharedPref == null) {
            notificationSharedPref = new NotificationSharedPref();
        }
        return notificationSharedPref;
    }

    public void init(Context context) {
        // Uses the application context so the stored preferences object does not hold on to an
        // activity that was passed in.
        this.sharedPref = context.getApplicationContext().getSharedPreferences(SHARED_NAME_NOTIFICATION, Context.MODE_PRIVATE);
    }

    @Override
    SharedPreferences getPreferences() {
        return sharedPref;
    }

    public void saveRemoteSettingResponse(String settings) {
        setString(KEY_REMOTE_SETTING_RESPONSE, settings);
    }

    public String getRemoteSettingResponse() {
        return getString(KEY_REMOTE_SETTING_RESPONSE);
    }

    public Set<String> getLocalNotificationIds() {
        // Copies the stored set, with an empty set as the default, so the set handed back can be
        // changed freely by callers and by the add and remove methods below.
        return new HashSet<>(getStringSet(KEY_LOCAL_NOTIFICATION_IDS, new HashSet<>()));
    }

    public void addLocalNotificationId(int id) {
        Set<String> ids = getLocalNotificationIds();
        ids.add(String.valueOf(id));
        setStringSet(KEY_LOCAL_NOTIFICATION_IDS, ids);
    }

    public void removeLocalNotificationId(int id) {
        Set<String> ids = getLocalNotificationIds();
        // Writes only when the id was present, so removing an unknown id leaves the file
        // untouched.
        if (ids.remove(String.valueOf(id))) {
            setStringSet(KEY_LOCAL_NOTIFICATION_IDS, ids);
        }
    }
}
