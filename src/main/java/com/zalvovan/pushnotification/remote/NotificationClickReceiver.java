/*
 * Once setOnIntentEventReceiver registers this object with the Application, every activity created
 * or resumed afterwards is checked by onIntentEvent; the other lifecycle callbacks do nothing. A
 * matching intent is logged through PushLogSender with the single event "OPEN", plus the game
 * code, push id and abTest values read from the click JSON.
 */
package com.zalvovan.pushnotification.remote;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zalvovan.pushnotification.log.PushLogSender;
import com.zalvovan.pushnotification.util.DLog;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends an "OPEN" log when an activity is started by a notification click: FCMService's click
 * intent carries the action "<package>.push.action.CLICK" and the "pushClickLog" JSON. The action
 * is cleared once logged, so a resumed activity does not log the same click again.
 */
public class NotificationClickReceiver implements Application.ActivityLifecycleCallbacks {

    /**
     * Registers on the application, so callbacks arrive for every activity and not just the one
     * whose context is passed in.
     */
    public void setOnIntentEventReceiver(Context context) {
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(this);
    }

    private void onIntentEvent(Activity activity) {
        Intent intent = activity.getIntent();
        if (intent == null || !(activity.getPackageName() + ".push.action.CLICK").equals(intent.getAction())) {
            return;
        }
        // The action is cleared before the extra is read, so even a click with no log data or with
        // bad JSON is handled only once.
        intent.setAction(null);
        DLog.d("Received event : push notification click");

        String clickLog = intent.getStringExtra("pushClickLog");
        if (clickLog == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject(clickLog);
            String gameCode = json.optString("gameCode", "");
            // A missing or empty gameCode skips the log; pushId and abTest fall back to empty
            // strings.
            if (!gameCode.isEmpty()) {
                final ArrayList<String> listOpen = new ArrayList<>();
                listOpen.add("OPEN");
                new PushLogSender().sendLog(listOpen, gameCode, json.optString("pushId", ""), json.optString("abTest", ""));
            }
        } catch (JSONException e) {
            // Malformed click JSON is only printed, and the activity carries on.
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        onIntentEvent(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // On a fresh launch, onActivityCreated has already cleared the action, so this call
        // returns at once. It only logs when the activity's intent still carries the click action
        // at resume.
        onIntentEvent(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
