/*
 * Handles incoming Firebase Cloud Messaging data messages: it logs receipt, decides whether to
 * display a notification, and builds the notification's content with its click and dismiss
 * actions. onMessageReceived reads the game code from the stored common log data and stops when it
 * is empty. Otherwise it stores the push id, A/B test value and in-game flag in fields, sends the
 * receive log, and builds the payload. Those fields are per-message state that the intent builders
 * read, so they must be set before makePayloadFromRemoteData runs. In the foreground, display
 * depends on stored switches; in the background it is unconditional.
 */
package com.zalvovan.pushnotification.remote;

import android.app.PendingIntent;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.zalvovan.pushnotification.data.CommonLogData;
import com.zalvovan.pushnotification.data.NotificationPayload;
import com.zalvovan.pushnotification.log.PushLogSender;
import com.zalvovan.pushnotification.notification.NotificationController;
import com.zalvovan.pushnotification.notification.NotificationUtils;
import com.zalvovan.pushnotification.preference.CPPNativeShredPref;
import com.zalvovan.pushnotification.util.DLog;
import com.zalvovan.pushnotification.util.Utils;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FCMService extends FirebaseMessagingService {
    private final String TAG = "FCMService";

    /**
     * Overwritten for each message in onMessageReceived before any other method here reads them.
     */
    private String mGameCode = "";
    private String mPushId = "";
    private String mABTest = "";
    private boolean mIsInGamePush = false;

    @Override
    public void onNewToken(@NonNull String token) {
        DLog.d("onNewToken: " + token);
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage message) {
        Map<String, String> remoteData = message.getData();
        DLog.d("onMessageReceived: " + remoteData);

        CommonLogData commonLog = CPPNativeShredPref.getInstance().getCommonLogData();
        mGameCode = commonLog.gameCode;

        // Returning here skips every log and notification for the message.
        if (mGameCode.isEmpty()) {
            DLog.d("Did not show notification because the game code is empty");
            return;
        }

        // "0" is the fallback handed to Utils.optString for a missing pushId; isInGamePush reads
        // the raw map entry, not this fallback.
        mPushId = Utils.optString(remoteData.get("pushId"), "0");
        mABTest = Utils.optString(remoteData.get("abTest"));

        // 현재 알림 채널 ON/OFF 여부와 함께 수신 로그 전송
        final String customChannelId = getCustomChannelId(remoteData);
        sendReceivePushLog(customChannelId);

        // 인게임 캠페인(게임 푸시)인지 확인
        mIsInGamePush = isInGamePush(remoteData);

        // Must follow the assignments above, because the click and dismiss intents copy mGameCode,
        // mPushId, mABTest and mIsInGamePush.
        final NotificationPayload payload = makePayloadFromRemoteData(remoteData);

        // 포그라운드 상태
        if (NotificationUtils.isAppForeground(getApplicationContext())) {
            final ArrayList<String> listReceive = new ArrayList<>();
            listReceive.add("RECEIVED_RUN");
            // A foreground arrival adds a RECEIVED_RUN log on top of the RECEIVED log already
            // sent, even when the switch below suppresses display.
            new PushLogSender().sendLog(listReceive, mGameCode, mPushId, mABTest);

            if (mIsInGamePush) {
                // 게임 푸시
                if (CPPNativeShredPref.getInstance().isAllowForegroundGamePush()) {
                    new NotificationController().showNotification(getApplicationContext(), payload);
                } else {
                    DLog.d("Foreground game notification is NOT allowed");
                }
            } else {
                // 공지 푸시
                if (CPPNativeShredPref.getInstance().isAllowForegroundNoticePush()) {
                    new NotificationController().showNotification(getApplicationContext(), payload);
                } else {
                    DLog.d("Foreground notice notification is NOT allowed");
                }
            }
        } else { // 백그라운드 상태
            new NotificationController().showNotification(getApplicationContext(), payload);
        }
    }

    private void sendReceivePushLog(String customChannelId) {
        // 수신 로그 전송, 알림이 꺼져 있으면 PUSH_OFF 추가
        final ArrayList<String> listReceive = new ArrayList<>();
        listReceive.add("RECEIVED");

        // Checked against the message's channel id, which is "" when content-data has none.
        if (!NotificationUtils.isNotificationEnabled(getApplicationContext(), customChannelId)) {
            listReceive.add("PUSH_OFF");
        }
        new PushLogSender().sendLog(listReceive, mGameCode, mPushId, mABTest);
    }

    private NotificationPayload makePayloadFromRemoteData(Map<String, String> remoteData) {
        // 클라에서 생성하는 notification 고유 ID
        final int uniqueId = NotificationUtils.getNotificationId(getApplicationContext());

        String bigTitle = "";
        String bigContent = "";
        String bigPictureUrl = "";
        int pushType = 0;
        String executeUrl = "";

        String characterTitle = "";
        String characterMsg = "";
        String characterBigTitle = "";
        String characterBigMsg = "";

        String customChannelId = "";

        // Optional JSON string carrying the expanded-view text, picture, character texts, channel
        // id, type and execute URL; every field keeps its empty or zero default when the entry is
        // absent.
        final String remoteContentData = remoteData.get("content-data");
        if (remoteContentData != null) {
            try {
                final JSONObject json = new JSONObject(remoteContentData);
                bigTitle = json.optString("big-title", "");
                bigContent = json.optString("big-alert", "");
                bigPictureUrl = json.optString("url", "");
                characterTitle = json.optString("characterTitle" , "");
                characterMsg = json.optString("characterMSG" , "");
                characterBigTitle = json.optString("characterBigTitle" , "");
                characterBigMsg = json.optString("characterBigMSG" , "");
                customChannelId = json.optString("channelId" , "");
                pushType = json.optInt("type" , 0);

                final JSONObject executeData = json.optJSONObject("execute-data");
                if(executeData != null)
                    executeUrl = executeData.optString("url", "");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // 알림을 구분할 수 있는 고유의 rquestCode
        final int requestCode = (int) (System.currentTimeMillis() % (long) 1e8);
        // 알림 제목. 없을 경우 앱 이름을 사용
        final String notificationTitle = remoteData.get("title");
        // 알림 내용
        final String notificationText = remoteData.get("alert");
        // 알림 아이콘
        final String remoteLargeIconUrl = remoteData.get("large-icon");

        final NotificationPayload payload = new NotificationPayload();
        payload.notificationId = uniqueId;
        payload.notificationGroupId = 200000;
        payload.notificationGroupKey = "Default";
        // A missing title falls back to the application label; a present one is URL-decoded.
        payload.contentTitle = notificationTitle != null
                ? decodeString(notificationTitle)
                : Utils.getApplicationLabel(getApplicationContext());
        payload.contentText = decodeString(Utils.optString(notificationText));
        payload.largeIconUrl = Utils.optString(remoteLargeIconUrl);
        payload.bigContentTitle = bigTitle;
        payload.bigContentText = bigContent;
        payload.bigPictureUrl = bigPictureUrl;
        payload.notificationId = uniqueId;
        // The click intent uses requestCode and the dismiss intent requestCode - 1, so the two
        // PendingIntents get different request codes.
        payload.clickIntent = getNotificationClickIntent(executeUrl, requestCode);
        payload.dismissIntent = getNotificationDismissIntent(requestCode - 1);
        payload.remoteType = pushType;

        payload.characterTitle = characterTitle;
        payload.characterMessage = characterMsg;
        payload.characterBigTitle = characterBigTitle;
        payload.characterBigMessage = characterBigMsg;
        payload.customChannelId = customChannelId;

        return payload;
    }

    private String getCustomChannelId(Map<String, String> remoteData) {
        // Parsed on its own because the receive log needs the channel id before the payload is
        // built; absent or malformed content-data yields "".
        final String remoteContentData = remoteData.get("content-data");
        if (remoteContentData != null) {
            try {
                final JSONObject json = new JSONObject(remoteContentData);
                return json.optString("channelId" , "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return "";
    }

    private boolean isInGamePush(Map<String, String> remoteData) {
        // pushId가 없으면 게임 푸시로 판단한다.
        return TextUtils.isEmpty(Utils.optString(remoteData.get("pushId")));
    }

    private PendingIntent getNotificationClickIntent(String url, int requestCode) {
        // null when the package has no launcher activity, in which case the notification gets a
        // null click intent.
        final Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (intent != null) {
            final JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("gameCode", mGameCode).put("pushId", mPushId);
                // abTest is added only when non-empty, so the receiving side sees the key only
                // when it has a value.
                if (mABTest != null && !mABTest.isEmpty()) {
                    jsonObject.put("abTest", mABTest);
                }
            } catch (JSONException e) {}

            intent.putExtra("pushClickLog", jsonObject.toString());
            // 게임 푸시는 execute url을 전달하지 않음
            if (!mIsInGamePush && !url.isEmpty()) {
                intent.putExtra("pushExecuteUrl", url);
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(getPackageName() + ".push.action.CLICK");
            return PendingIntent.getActivity(getApplicationContext(), requestCode, intent, NotificationUtils.getUpdateCurrentFlag());
        }
        return null;
    }

    private PendingIntent getNotificationDismissIntent(int requestCode) {
        final Intent intent = new Intent(getApplicationContext(), NotificationDismissReceiver.class);
        // Carries the same identifiers as the click log so NotificationDismissReceiver can send
        // its DISMISS log.
        intent.putExtra("gameCode", mGameCode).putExtra("pushId", mPushId);
        if (mABTest != null && !mABTest.isEmpty()) {
            intent.putExtra("abTest", mABTest);
        }
        // NotificationDismissReceiver ignores broadcasts without this action.
        intent.setAction(NotificationDismissReceiver.ACTION_DISMISS);
        return PendingIntent.getBroadcast(getApplicationContext(), requestCode, intent, NotificationUtils.getUpdateCurrentFlag());
    }

    private String decodeString(String text) {
        String result = "";
        try {
            // Decodes percent escapes and turns '+' into a space, e.g. "Big%20Sale+Now" becomes
            // "Big Sale Now".
            result = URLDecoder.decode(text, "UTF-8");
        } catch (Exception e) {}

        // A malformed escape throws and leaves result empty, so the undecoded text is returned; an
        // empty input likewise comes back unchanged.
        return result.isEmpty() ? text : result;
    }
}
