/*
 * Receives the broadcast fired when a push notification is dismissed and, for a non-empty game
 * code, sends a DISMISS log with the push id and A/B test value carried in the intent.
 */
package com.zalvovan.pushnotification.remote;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;

import com.zalvovan.pushnotification.log.PushLogSender;
import com.zalvovan.pushnotification.util.DLog;

import java.util.ArrayList;

public class NotificationDismissReceiver extends BroadcastReceiver {
    public static String ACTION_DISMISS = "zalvovan.push.action.DISMISS";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }

        final String action = intent.getAction();
        // Other actions are ignored, so only intents built with ACTION_DISMISS produce a log.
        if (action != null && action.equals(ACTION_DISMISS)) {
            DLog.d("Received event : push notification dismiss");
            BaseBundle bundle = intent.getExtras();
            if (bundle != null) {
                String gameCode = bundle.getString("gameCode", "");
                String pushId = bundle.getString("pushId", "");
                // Stays "" when the sender added no abTest extra, which FCMService does whenever
                // the value was empty.
                String abTest = "";
                if (bundle.containsKey("abTest")) {
                    abTest = bundle.getString("abTest");
                }

                // Without a game code no log is sent.
                if (!gameCode.isEmpty()) {
                    final ArrayList<String> listOpen = new ArrayList<>();
                    listOpen.add("DISMISS");
                    new PushLogSender().sendLog(listOpen, gameCode, pushId, abTest);
                }
            }
        }
    }
}
