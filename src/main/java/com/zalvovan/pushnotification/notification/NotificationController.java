/*
 * Shows a push notification for a payload. Payloads with empty content text are skipped; otherwise
 * it reads the push nickname, ensures a channel through NotificationChannelManager, and picks the
 * custom settings for that channel, falling back to the default settings. It then waits for
 * ImageLoader to complete before building and posting the notification and a group summary. The
 * nickname and settings are kept in fields that the completion callback and helpers read, so a
 * later call on the same instance replaces them. Character texts have NMG_KEY_CHARACTER replaced
 * with the nickname; otherwise the plain payload texts are used, and all texts are rendered as
 * HTML.
 */
package com.zalvovan.pushnotification.notification;

import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.Spanned;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.zalvovan.pushnotification.data.NotificationPayload;
import com.zalvovan.pushnotification.data.NotificationSettings;
import com.zalvovan.pushnotification.preference.CPPNativeShredPref;
import com.zalvovan.pushnotification.util.DLog;
import com.zalvovan.pushnotification.util.Utils;

public class NotificationController {

    /**
     * Selects which character text and plain fallback text getCharacterText returns.
     */
    private enum TextType {
        TITLE,
        MESSAGE,
        BIG_TITLE,
        BIG_MESSAGE,
    }

    /**
     * Placeholder token that character texts must contain for the nickname to be substituted.
     */
    private static String CHARACTER_KEY = "NMG_KEY_CHARACTER";

    /**
     * Set by showNotification before image loading starts; read later in the image callback and in
     * makeGroupNotification.
     */
    private NotificationSettings notificationSettings = null;
    private String characterName = "";

    /**
     * True only when a nickname is known and the text is non-empty and contains the placeholder;
     * otherwise callers use the plain payload text.
     */
    private boolean canUseCharacterText(String characterText) {
        if (!characterName.isEmpty() &&
                !characterText.isEmpty() &&
                characterText.contains(CHARACTER_KEY)) {
            return true;
        } else {
            return false;
        }
    }

    private Spanned fromHtml(String html) {
        // Flag 0 is Html.FROM_HTML_MODE_LEGACY.
        return Html.fromHtml(html, 0);
    }

    /**
     * For example, with nickname "Hero" and characterTitle "Hi NMG_KEY_CHARACTER", TITLE yields
     * "Hi Hero"; with an empty nickname it yields contentTitle instead.
     */
    private String getCharacterText(NotificationPayload payload, TextType type) {
        switch (type) {
            case TITLE:
                return canUseCharacterText(payload.characterTitle) ? payload.characterTitle.replace(CHARACTER_KEY, characterName) : payload.contentTitle;
            case MESSAGE:
                return canUseCharacterText(payload.characterMessage) ? payload.characterMessage.replace(CHARACTER_KEY, characterName) : payload.contentText;
            case BIG_TITLE:
                return canUseCharacterText(payload.characterBigTitle) ? payload.characterBigTitle.replace(CHARACTER_KEY, characterName) : payload.bigContentTitle;
            case BIG_MESSAGE:
                return canUseCharacterText(payload.characterBigMessage) ? payload.characterBigMessage.replace(CHARACTER_KEY, characterName) : payload.bigContentText;
            default:
                return "";
        }
    }

    private int getSmallIconResourceId(Context context) {
        // getIdentifier returns 0 when the package has no drawable named push_icon, and in that
        // case the app's own icon is used.
        int smallIconId = context.getResources().getIdentifier("push_icon", "drawable", context.getPackageName());
        return smallIconId != 0 ? smallIconId : context.getApplicationInfo().icon;
    }

    /**
     * Builds the summary for the payload's group, titled with the app label. GROUP_ALERT_CHILDREN
     * lets the child notification alert instead of the summary.
     */
    private Notification makeGroupNotification(Context context, NotificationPayload payload, String channelId) {
        String title = Utils.getApplicationLabel(context);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context.getApplicationContext(), channelId)
                .setContentTitle(title)
                .setContentText(title)
                .setSmallIcon(getSmallIconResourceId(context))
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setGroup(payload.notificationGroupKey)
                .setGroupSummary(true)
                .setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_CHILDREN)
                .setAutoCancel(true);

        // A color of 0 is treated as unset, so the summary keeps the system color.
        if (notificationSettings != null && notificationSettings.getGroupNotificationIconColor() != 0) {
            builder.setColor(notificationSettings.getGroupNotificationIconColor());
        }

        return builder.build();
    }

    /**
     * 노티피케이션 생성
     */
    public void showNotification(final Context context, final NotificationPayload payload) {
        // 메세지 없을 경우 처리 안함.
        if (payload.contentText.isEmpty()) {
            return;
        }

        // 메세지 생성을 위한 닉네임 얻기
        characterName = CPPNativeShredPref.getInstance().getPushNickname();

        // 커스텀 채널 설정
        NotificationChannelManager notificationChannelManager = new NotificationChannelManager();
        // createChannel may return "default" instead of the custom id, so the settings lookup
        // below uses the returned id.
        final String channelId = notificationChannelManager.createChannel(context, payload);

        // 푸시 채널로 커스텀 세팅 얻기
        NotificationSettings settings = NotificationCustomSettings.getInstance().getNotificationSettingsFromChannelId(payload.pushSendType, channelId);
        // Falls back to the default settings when none match the channel; the callback still
        // checks for null before using them.
        if (settings == null) {
            settings = NotificationCustomSettings.getInstance().getDefaultNotificationSettings();
        }
        this.notificationSettings = settings;

        DLog.d("[" + payload.pushSendType.name() + "] " + "NotificationSettings: " + notificationSettings);

        // 이미지 로드 및 노티피케이션 전송
        ImageLoader imageLoader = new ImageLoader();
        // Building is deferred until the loader completes, so the payload's bitmaps are read only
        // after loading has finished.
        imageLoader.setImageBitmap(payload, new ImageLoader.CompleteListener() {
            @Override
            public void onComplete() {
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
                builder
                        .setContentTitle(fromHtml(getCharacterText(payload, TextType.TITLE)))
                        .setContentText(fromHtml(getCharacterText(payload, TextType.MESSAGE)))
                        .setSmallIcon(getSmallIconResourceId(context))
                        .setPriority(notificationSettings != null ? notificationSettings.getPriority() : NotificationCompat.PRIORITY_MAX)
                        .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                        .setAutoCancel(true);

                // A color of 0 counts as unset, and the channel id is logged only when a color is
                // applied.
                if (notificationSettings != null && notificationSettings.getNotificationIconColor() != 0) {
                    builder.setColor(notificationSettings.getNotificationIconColor());
                    DLog.d("[" + payload.pushSendType.name() + "] " + notificationSettings.channelId);
                }
                // The child shares its group key with the summary posted below, so both appear as
                // one group.
                builder.setGroup(payload.notificationGroupKey);
                builder.setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_CHILDREN);
                if (payload.largeIconBitmap != null) {
                    builder.setLargeIcon(payload.largeIconBitmap);
                }

                // BigTextStyle, BigPictureStyle 적용
                String bigTitle = !getCharacterText(payload, TextType.BIG_TITLE).isEmpty() ? getCharacterText(payload, TextType.BIG_TITLE) : getCharacterText(payload, TextType.TITLE);
                String bigMessage = !getCharacterText(payload, TextType.BIG_MESSAGE).isEmpty() ? getCharacterText(payload, TextType.BIG_MESSAGE) : getCharacterText(payload, TextType.MESSAGE);
                // A loaded big picture takes precedence over the big text style. Passing null
                // hides the large icon in the expanded view, and the message becomes the summary
                // line.
                if (payload.bigPictureBitmap != null) {
                    NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle()
                            .bigPicture(payload.bigPictureBitmap)
                            .bigLargeIcon((Bitmap) null)
                            .setBigContentTitle(fromHtml(bigTitle))
                            .setSummaryText(fromHtml(bigMessage));
                    builder.setStyle(bigPictureStyle);
                } else {
                    NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle()
                            .setBigContentTitle(fromHtml(bigTitle))
                            .bigText(fromHtml(bigMessage));
                    builder.setStyle(bigTextStyle);
                }

                // PendingIntent 추가
                if (payload.clickIntent != null) {
                    builder.setContentIntent(payload.clickIntent);
                }

                // Delete(Dismiss)Intent 추가
                if (payload.dismissIntent != null) {
                    builder.setDeleteIntent(payload.dismissIntent);
                }

                // Notification 생성
                NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
                // notificationId identifies this notification; posting again with the same id
                // replaces it instead of adding a new one.
                notificationManager.notify(payload.notificationId, builder.build());

                // 그룹 summary 노티피케이션 생성
                Notification groupNotification = makeGroupNotification(context, payload, channelId);
                // The summary is posted after the child under notificationGroupId, so repeated
                // pushes in the same group update one summary.
                notificationManager.notify(payload.notificationGroupId, groupNotification);
            }
        });
    }

}
