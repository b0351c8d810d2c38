/*
 * Fetches the Firebase Cloud Messaging registration token and hands the outcome to a listener as a
 * JSON string. requestRemotePushToken sets a busy flag and calls getFirebaseIdToken, which clears
 * the flag when the task completes or when starting it throws, then reports either the token or an
 * error message. A second request while the flag is set is answered at once with ERROR_ALREADY and
 * starts no new fetch.
 */
package com.zalvovan.pushnotification.remote;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteNotificationManager {
    private static RemoteNotificationManager INSTANCE = null;

    /**
     * Result codes placed in the "code" field of the JSON result.
     */
    private final int ERROR_SUCCESS = 0;
    private final int ERROR_ALREADY = -1;
    private final int ERROR_UNKNOWN = -9999;

    /**
     * True from the start of a fetch until its result is handled; shared by all callers through
     * the single instance.
     */
    private boolean mIsRequestingToken = false;

    public interface RemotePushTokenListener {
        void onComplete(String result);
    }

    public static synchronized RemoteNotificationManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new RemoteNotificationManager();
        }
        return INSTANCE;
    }

    private RemoteNotificationManager() {

    }

    private String makeJsonResult(int code, String message, Map<String, Object> extra) {
        // A zero code replaces the message with "success"; e.g. code 0 with extra {token: "abc"}
        // gives {"code":0,"message":"success","granted":2,"token":"abc"}.
        final String resultMessage = code == 0 ? "success" : message;

        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", code)
                    .put("message", resultMessage)
                    .put("granted", 2);

            if (extra != null) {
                // Extra entries are written after the fixed keys, so an extra named "code",
                // "message" or "granted" overwrites them.
                for (String key : extra.keySet()) {
                    jsonObject.put(key, extra.get(key));
                }
            }
        } catch (JSONException e) {}

        return jsonObject.toString();
    }

    private void getFirebaseIdToken(RemotePushTokenListener listener) {
        try {
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(@NonNull Task<String> task) {
                    mIsRequestingToken = false;
                    if (task.isSuccessful()) {
                        String token = task.getResult();
                        if (token == null) {
                            token = "";
                        }

                        // A successful task with a null or empty token falls through to the
                        // failure path, where the exception is null and the default message is
                        // used.
                        if (!token.isEmpty()) {
                            Map<String, Object> resultData = new HashMap<>();
                            resultData.put("token", token);
                            listener.onComplete(makeJsonResult(ERROR_SUCCESS, "" , resultData));
                            return;
                        }
                    }

                    String errorMessage = null;
                    Exception exception = task.getException();
                    if (exception != null) {
                        errorMessage = exception.getMessage();
                    }

                    if (errorMessage == null) {
                        errorMessage = "Getting token is failed.";
                    }
                    listener.onComplete(makeJsonResult(ERROR_UNKNOWN, errorMessage, null));
                }
            });
        } catch (Exception e) {
            // Catches failures raised while starting the fetch, so the flag is still cleared and
            // the listener still gets one answer.
            mIsRequestingToken = false;
            e.printStackTrace();

            String errorMessage = e.getMessage();
            if (errorMessage == null) {
                errorMessage = "Getting token is failed.";
            }

            listener.onComplete(makeJsonResult(ERROR_UNKNOWN, errorMessage, null));
        }
    }

    public void requestRemotePushToken(RemotePushTokenListener listener) {
        if (mIsRequestingToken) {
            listener.onComplete(makeJsonResult(ERROR_ALREADY, "Token request is already in progress.", null));
            return;
        }

        mIsRequestingToken = true;
        getFirebaseIdToken(listener);
    }
}
