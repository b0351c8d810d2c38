/*
 * Holds one process-wide copy of the custom channel settings. loadCustomSettings parses the saved
 * response, and the getters answer from that parse until the next load. Every method that touches
 * this state is synchronized on the instance, so a reload and a lookup never interleave. Before
 * the first load, nothing is found.
 */
package com.zalvovan.pushnotification.notification;

import android.content.Context;

import com.zalvovan.pushnotification.data.NotificationPayload;
import com.zalvovan.pushnotification.data.NotificationSettings;
import com.zalvovan.pushnotification.preference.NotificationSharedPref;
import com.zalvovan.pushnotification.util.DLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The custom channel settings that PushNotification.setRemoteSettingResponse saved, read anew by
 * loadCustomSettings. The response is JSON:
 * {"channels":[{"channelId","names":{lang:text},"descriptions":{lang:text},"importance","priority",
 * "showBadge","iconColor","groupIconColor"}], "defaultChannelIds":{"LOCAL":id,"REMOTE":id},
 * "removedChannelIds":[id], "useOnlyCustomChannels":bool}. A missing or malformed response loads
 * no custom settings.
 */
public class NotificationCustomSettings {
    private static NotificationCustomSettings INSTANCE = null;

    private final ArrayList<NotificationSettings> settingsList = new ArrayList<>();
    private final ArrayList<String> removedChannelIdList = new ArrayList<>();
    private JSONObject defaultChannelIds = new JSONObject();
    private boolean useOnlyCustomChannels = false;

    public static synchronized NotificationCustomSettings getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new NotificationCustomSettings();
        }
        return INSTANCE;
    }

    private NotificationCustomSettings() {
    }

    public synchronized void loadCustomSettings(Context context) {
        // Everything is reset first, so a reload after the response was cleared leaves no settings
        // from an earlier load.
        settingsList.clear();
        removedChannelIdList.clear();
        defaultChannelIds = new JSONObject();
        useOnlyCustomChannels = false;

        String response = NotificationSharedPref.getInstance().getRemoteSettingResponse();
        if (response.isEmpty()) {
            return;
        }
        try {
            JSONObject json = new JSONObject(response);
            JSONArray channels = json.optJSONArray("channels");
            for (int i = 0; channels != null && i < channels.length(); i++) {
                settingsList.add(new NotificationSettings(channels.getJSONObject(i)));
            }
            JSONArray removed = json.optJSONArray("removedChannelIds");
            for (int i = 0; removed != null && i < removed.length(); i++) {
                removedChannelIdList.add(removed.getString(i));
            }
            if (json.optJSONObject("defaultChannelIds") != null) {
                defaultChannelIds = json.getJSONObject("defaultChannelIds");
            }
            useOnlyCustomChannels = json.optBoolean("useOnlyCustomChannels", false);
        } catch (JSONException e) {
            DLog.e("Remote setting response is invalid : " + e.getMessage());
            settingsList.clear();
            removedChannelIdList.clear();
        }
    }

    /**
     * An empty channelId means the channel set for the push type in "defaultChannelIds". Null
     * when no loaded channel matches.
     */
    public synchronized NotificationSettings getNotificationSettingsFromChannelId(NotificationPayload.PushSendType pushSendType, String channelId) {
        // For example, LOCAL with channelId "" and defaultChannelIds {"LOCAL":"event"} looks up
        // "event". With no LOCAL entry the id stays "" and the method returns null, because the
        // empty-id guard never matches, not even a channel parsed without channelId.
        String id = channelId.isEmpty() ? defaultChannelIds.optString(pushSendType.name(), "") : channelId;
        // When channel ids repeat, the first one in response order wins.
        for (NotificationSettings settings : settingsList) {
            if (!id.isEmpty() && settings.channelId.equals(id)) {
                return settings;
            }
        }
        return null;
    }

    /**
     * Unsynchronized because it reads no shared state; each call returns a new object with the
     * built-in defaults.
     */
    public NotificationSettings getDefaultNotificationSettings() {
        return new NotificationSettings();
    }

    public synchronized ArrayList<NotificationSettings> getAllNotificationSettings() {
        // Returns copies, so callers can iterate while a reload clears the lists; the
        // NotificationSettings objects themselves are shared.
        return new ArrayList<>(settingsList);
    }

    public synchronized ArrayList<String> getRemovedChannelIdList() {
        return new ArrayList<>(removedChannelIdList);
    }

    public synchronized boolean useOnlyCustomChannels() {
        return useOnlyCustomChannels;
    }
}
