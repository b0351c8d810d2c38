/*
 * Parses one channel entry from the remote settings JSON and keeps the defaults for any missing
 * key. It answers the channel's name and description in the device language, along with its
 * importance, priority and icon colors.
 */
package com.zalvovan.pushnotification.data;

import android.app.NotificationManager;
import android.graphics.Color;

import androidx.core.app.NotificationCompat;

import java.util.Locale;

import org.json.JSONObject;

/**
 * One channel of the remote settings (see NotificationCustomSettings). Names and descriptions are
 * keyed by language, colors are "#RRGGBB" strings; a missing color is 0, meaning none.
 */
public class NotificationSettings {
    /**
     * These defaults serve the no-argument instance: channel "default", badge shown, high
     * importance, max priority and no colors.
     */
    public String channelId = "default";
    public boolean showBadge = true;
    private JSONObject names = new JSONObject();
    private JSONObject descriptions = new JSONObject();
    private int importance = NotificationManager.IMPORTANCE_HIGH;
    private int priority = NotificationCompat.PRIORITY_MAX;
    private int notificationIconColor;
    private int groupNotificationIconColor;

    public NotificationSettings() {
    }

    public NotificationSettings(JSONObject json) {
        // A channel entry without channelId gets "" here, not "default".
        channelId = json.optString("channelId", "");
        showBadge = json.optBoolean("showBadge", true);
        names = json.optJSONObject("names") != null ? json.optJSONObject("names") : names;
        descriptions = json.optJSONObject("descriptions") != null ? json.optJSONObject("descriptions") : descriptions;
        // importance and priority keep the high and max defaults when their keys are missing, and
        // any given value is kept as it is, with no range check.
        importance = json.optInt("importance", importance);
        priority = json.optInt("priority", priority);
        notificationIconColor = parseColor(json.optString("iconColor"));
        groupNotificationIconColor = parseColor(json.optString("groupIconColor"));
    }

    /**
     * An empty string gives 0 without parsing. Text that Color.parseColor rejects, such as "#12",
     * also gives 0 instead of throwing.
     */
    private static int parseColor(String color) {
        try {
            return color.isEmpty() ? 0 : Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    /**
     * The text for the device language, else the English one, else the fallback.
     */
    private String byDeviceLanguage(JSONObject texts, String fallback) {
        // For example, device language "ko" with texts {"en":"News"} gives "News". With {} the
        // result is the fallback, which for names is the channel id.
        return texts.optString(Locale.getDefault().getLanguage(), texts.optString("en", fallback));
    }

    public String getChannelNameByDeviceLanguage() {
        return byDeviceLanguage(names, channelId);
    }

    public String getChannelDescriptionByDeviceLanguage() {
        return byDeviceLanguage(descriptions, "");
    }

    public int getImportance() {
        return importance;
    }

    public int getPriority() {
        return priority;
    }

    public int getNotificationIconColor() {
        return notificationIconColor;
    }

    public int getGroupNotificationIconColor() {
        return groupNotificationIconColor;
    }

    @Override
    public String toString() {
        return "NotificationSettings{channelId=" + channelId + ", importance=" + importance + ", priority=" + priority + "}";
    }
}
