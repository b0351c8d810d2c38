package nmss.app;

import android.app.Activity;
import android.content.Context;

import java.lang.reflect.Method;

import org.json.JSONObject;

public class SecurityUnityBridge {
    public void init(Context activity) {
        // The Context must be an Activity, or this cast throws ClassCastException.
        NmssSa.getInstObj().init((Activity) activity, null);
    }

    public void init(Context activity, String str) {
        NmssSa.getInstObj().init((Activity) activity, null, str);
    }

    public SecurityUnityBridge() {
        // Each new bridge registers its own forwarding callback with the shared NmssSa instance.
        NmssSa.getInstObj().setDetectCallBack(new NmssSa.DetectCallBack() {
            @Override
            public void onDetectNotify(int code, String result) {
                // Any failure here, such as the Unity player class being absent, drops the
                // notification silently.
                try {
                    // Unity is looked up reflectively, so this class loads even when the Unity
                    // player is not on the classpath.
                    Class<?> cls = Class.forName("com.unity3d.player.UnityPlayer");
                    Method method = cls.getMethod("UnitySendMessage", String.class, String.class, String.class);
                    Object[] objArr = {
                            "SecurityAndroidCallback",
                            "iiiliIIiiIli",
                            ""
                    };
                    JSONObject jSONObject = new JSONObject();
                    jSONObject.put("iilliiIiiIli", code);
                    jSONObject.put("iiiliiIiiIli", result);
                    // The third message argument carries the JSON holding the detection code and
                    // result.
                    objArr[2] = jSONObject.toString();
                    method.invoke(null, objArr);
                } catch (Exception ignored) {
                }
            }
        });
    }

    public void detectApkIntgError(boolean z, boolean z2) {
        NmssSa.getInstObj().detectApkIntgError(z, z2);
    }

    public String getCertValue(String str) {
        return NmssSa.getInstObj().getCertValue(str);
    }

    public String getVersion() {
        return NmssSa.getInstObj().getVersion();
    }

    public void registerDetectCallback(NmssSa.DetectCallBack detectCallback) {
        NmssSa.getInstObj().setDetectCallBack(detectCallback);
    }

    public void run(String str) {
        NmssSa.getInstObj().run(str);
    }

    public void setCustomMsg(String str, String str2) {
        NmssSa.getInstObj().SetCustomMsg(str, str2);
    }

    public void setMessageBoxOff() {
        NmssSa.getInstObj().SetMessageBoxOff();
    }
}
