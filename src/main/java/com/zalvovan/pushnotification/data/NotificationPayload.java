/*
 * A plain mutable holder that a push source fills and NotificationController shows. Every field
 * keeps its default until it is set.
 */
package com.zalvovan.pushnotification.data;

import android.app.PendingIntent;
import android.graphics.Bitmap;

/**
 * What one notification shows. Texts are never null; the bitmaps are filled by ImageLoader from
 * the urls.
 */
public class NotificationPayload {
    public enum PushSendType {
        LOCAL,
        REMOTE
    }

    /**
     * Stays REMOTE unless changed; LocalNotificationReceiver sets LOCAL.
     */
    public PushSendType pushSendType = PushSendType.REMOTE;
    public int notificationId;
    public int notificationGroupId;
    /**
     * Local notifications use "Local" plus their category id, such as "Local3", and
     * cancelAllLocalNotifications matches that prefix.
     */
    public String notificationGroupKey = "";
    public String contentTitle = "";
    public String contentText = "";
    public String largeIconUrl = "";
    public String bigContentTitle = "";
    public String bigContentText = "";
    public String bigPictureUrl = "";
    public String characterTitle = "";
    public String characterMessage = "";
    public String characterBigTitle = "";
    public String characterBigMessage = "";
    /**
     * Empty means the default channel of the push type when NotificationCustomSettings looks it
     * up.
     */
    public String customChannelId = "";
    public int remoteType;
    public PendingIntent clickIntent;
    public PendingIntent dismissIntent;
    public Bitmap largeIconBitmap;
    public Bitmap bigPictureBitmap;
}
