/*
 * Exposes the NmssSa singleton to a Unity game; each public method forwards to
 * NmssSa.getInstObj(). Constructing a bridge registers a detection callback. The callback packs
 * each notification into a JSON string and passes it to Unity through a reflective call to
 * UnityPlayer.UnitySendMessage, aimed at the SecurityAndroidCallback object. The init overloads
 * cast the Context to Activity, so callers must pass an Activity.
 */
package nmss.app;

import android.app.Activity;
import android.content.Context;

import java.lang.reflect.Method;

import org.json.JSONObject;

public class SecurityUnityBridge {
    public void init(Context activity) {
        // A Context that is not an Activity throws ClassCastException here.
        NmssSa.getInstObj().init((Activity) activity, null);
    }

    public void init(Context activity, String clientVersion) {
        NmssSa.getInstObj().init((Activity) activity, null, clientVersion);
    }

    public SecurityUnityBridge() {
        NmssSa.getInstObj().setDetectCallBack(new NmssSa.DetectCallBack() {
            @Override
            public void onDetectNotify(int code, String result) {
                try {
                    // Looked up by name, so this class needs no compile-time Unity dependency.
                    // Without Unity the lookup throws and the notification is silently dropped.
                    Class<?> unityPlayer = Class.forName("com.unity3d.player.UnityPlayer");
                    Method method = unityPlayer.getMethod("UnitySendMessage", String.class, String.class, String.class);
                    // The third slot starts empty and is replaced below by the JSON payload.
                    Object[] messageArgs = {
                            "SecurityAndroidCallback",
                            "iiiliIIiiIli",
                            ""
                    };
                    // Code and result go under two fixed keys of one JSON object, sent as its
                    // string form.
                    JSONObject detection = new JSONObject();
                    detection.put("iilliiIiiIli", code);
                    detection.put("iiiliiIiiIli", result);
                    messageArgs[2] = detection.toString();
                    // Static method, so the target is null. Any failure while building or sending
                    // the message is ignored by the catch below.
                    method.invoke(null, messageArgs);
                } catch (Exception ignored) {
                }
            }
        });
    }

    public void detectApkIntgError(boolean showMessage, boolean exit) {
        NmssSa.getInstObj().detectApkIntgError(showMessage, exit);
    }

    public String getCertValue(String certToken) {
        return NmssSa.getInstObj().getCertValue(certToken);
    }

    public String getVersion() {
        return NmssSa.getInstObj().getVersion();
    }

    public void registerDetectCallback(NmssSa.DetectCallBack detectCallback) {
        NmssSa.getInstObj().setDetectCallBack(detectCallback);
    }

    public void run(String key) {
        NmssSa.getInstObj().run(key);
    }

    public void setCustomMsg(String key, String message) {
        NmssSa.getInstObj().SetCustomMsg(key, message);
    }

    public void setMessageBoxOff() {
        NmssSa.getInstObj().SetMessageBoxOff();
    }
}
