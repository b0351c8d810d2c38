/*
 * Creates, updates and deletes Android notification channels from custom settings loaded through
 * NotificationCustomSettings, with a fixed "default" channel as the fallback. createChannel
 * reloads the settings and looks up the settings for the payload's send type and custom channel
 * id. It registers that channel, or the default one when no settings with a non-empty id match.
 * updateCustomChannels reloads the settings and, when any exist, re-registers custom channels (all
 * of them, or only those already present, depending on target SDK). It then deletes removed
 * channels and, if configured, the default channel.
 */
package com.zalvovan.pushnotification.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import com.zalvovan.pushnotification.data.NotificationPayload;
import com.zalvovan.pushnotification.data.NotificationSettings;
import com.zalvovan.pushnotification.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class NotificationChannelManager {

    /**
     * 커스텀 채널 생성
     * @return 채널 ID
     */
    private String createCustomChannel(Context context, NotificationSettings notificationSettings) {
        NotificationChannel channel = new NotificationChannel(notificationSettings.channelId,
                notificationSettings.getChannelNameByDeviceLanguage(), notificationSettings.getImportance());
        channel.setDescription(notificationSettings.getChannelDescriptionByDeviceLanguage());
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        channel.setLightColor(Color.GREEN);
        channel.enableLights(true);
        channel.setShowBadge(notificationSettings.showBadge);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(channel);

        return notificationSettings.channelId;
    }

    /**
     * 채널 삭제
     */
    private void deleteNotificationChannel(Context context, ArrayList<String> channelIdList) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        for (String channelId : channelIdList) {
            notificationManager.deleteNotificationChannel(channelId);
        }
    }

    /**
     * Checks the app's target SDK rather than the device's API level; 33 is the Tiramisu API
     * level.
     */
    private boolean isTargetingMoreThanTiramisu(Context context) {
        return context.getApplicationContext().getApplicationInfo().targetSdkVersion >= 33;
    }

    /**
     * 커스텀 채널 생성
     */
    public String createChannel(final Context context, NotificationPayload payload) {
        // cdr settings 읽어오기
        NotificationCustomSettings.getInstance().loadCustomSettings(context);

        // 커스텀 채널 생성
        NotificationSettings notificationSettings = NotificationCustomSettings.getInstance().getNotificationSettingsFromChannelId(payload.pushSendType, payload.customChannelId);
        // An empty id here means no custom channel was registered, which triggers the
        // default-channel fallback below.
        String channelId = "";
        // Settings with an empty channelId are skipped because a channel cannot be registered
        // without an id.
        if (notificationSettings != null && !notificationSettings.channelId.isEmpty()) {
            channelId = createCustomChannel(context, notificationSettings);
        }

        // 채널 생성 empty일 경우 default 채널 생성
        if (TextUtils.isEmpty(channelId)) {
            channelId = createDefaultChannel(context);
        }

        return channelId;
    }

    /**
     * Always returns the fixed id "default". The channel is named after the app label and uses
     * high importance with lights and vibration.
     */
    public String createDefaultChannel(Context context) {
        // default Channel 생성
        NotificationChannel channel = new NotificationChannel(
                "default",
                Utils.getApplicationLabel(context),
                NotificationManager.IMPORTANCE_HIGH);

        // Configure the notification channel.
        channel.setDescription("");
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        channel.setLightColor(Color.GREEN);
        channel.enableLights(true);
        channel.enableVibration(true);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(channel);
        return "default";
    }

    /**
     * 커스텀 채널 데이터 업데이트
     */
    public void updateCustomChannels(Context context) {
        // 커스텀 세팅 읽어오기
        NotificationCustomSettings.getInstance().loadCustomSettings(context);

        ArrayList<NotificationSettings> notificationSettingsList = NotificationCustomSettings.getInstance().getAllNotificationSettings();
        // With an empty settings list nothing is done at all: removed channels and the default
        // channel are not deleted either.
        if (notificationSettingsList.size() > 0) {
            // 앱 설정값 변경
            if (isTargetingMoreThanTiramisu(context)) {
                // target sdk version이 33 이상일 경우 커스텀 채널을 전부 새롭게 생성하도록 한다.
                for (NotificationSettings notificationSettings : notificationSettingsList) {
                    createCustomChannel(context, notificationSettings);
                }
            } else {
                // target sdk version이 33보다 작을 경우 이미 생성된 채널만 업데이트 한다.
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // Only custom channels the system already has are refreshed. For example, if the
                // settings hold A and B but only A is registered, only A is re-registered and B
                // stays absent until createChannel needs it.
                List<NotificationChannel> channelList = notificationManager.getNotificationChannels();
                for (NotificationChannel channel : channelList) {
                    for (NotificationSettings notificationSettings : notificationSettingsList) {
                        // The nested loop compares every registered channel with every settings
                        // entry; an id listed twice in the settings is re-registered twice.
                        if (channel.getId().equals(notificationSettings.channelId)) {
                            createCustomChannel(context, notificationSettings);
                        }
                    }
                }
            }

            // 삭제된 채널 리스트
            ArrayList<String> removedChannelIdList = NotificationCustomSettings.getInstance().getRemovedChannelIdList();
            if (!removedChannelIdList.isEmpty()) {
                deleteNotificationChannel(context, removedChannelIdList);
            }

            // default 채널 삭제
            if (NotificationCustomSettings.getInstance().useOnlyCustomChannels()) {
                // The fixed default id is wrapped in a list so that deleteNotificationChannel can
                // be reused.
                ArrayList<String> channelIdList = new ArrayList<>();
                channelIdList.add("default");
                deleteNotificationChannel(context, channelIdList);
            }
        }
    }
}
