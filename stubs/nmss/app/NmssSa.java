package nmss.app;

import android.app.Activity;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Stand-in for the security engine, whose core is a native library that can't be had here. It
 * keeps the engine's state, derives the cert value from the token, and reports an integrity error
 * to the detect callback.
 */
public class NmssSa {
    public static final int DETECT_APK_INTEGRITY = 0x100;
    private static final String TAG = "NmssSa";
    private static final NmssSa instance = new NmssSa();

    private DetectCallBack detectCallBack;
    private String runKey = "";

    public interface DetectCallBack {
        void onDetectNotify(int result, String message);
    }

    public static NmssSa getInstObj() {
        return instance;
    }

    public void init(Activity activity, DetectCallBack callBack) {
        init(activity, callBack, "");
    }

    public void init(Activity activity, DetectCallBack callBack, String clientVersion) {
        if (callBack != null) detectCallBack = callBack;
        Log.d(TAG, "init " + clientVersion);
    }

    public void setDetectCallBack(DetectCallBack callBack) {
        detectCallBack = callBack;
    }

    public void run(String key) {
        runKey = key;
        Log.d(TAG, "run " + key);
    }

    /**
     * Lowercase hex SHA-256 of the run key and the token.
     */
    public String getCertValue(String certToken) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256")
                    .digest((runKey + ":" + certToken).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public void detectApkIntgError(boolean showMessage, boolean exit) {
        if (detectCallBack != null) detectCallBack.onDetectNotify(DETECT_APK_INTEGRITY, "apk integrity error");
    }

    public void GetPoint(float x, float y) {
        Log.d(TAG, "point " + x + "," + y);
    }

    public void onPause() {
        Log.d(TAG, "pause");
    }

    public void onResume() {
        Log.d(TAG, "resume");
    }

    public String getVersion() {
        return "stand-in";
    }

    public void SetCustomMsg(String key, String message) {
        Log.d(TAG, "custom message " + key + "=" + message);
    }

    public void SetMessageBoxOff() {
        Log.d(TAG, "message box off");
    }

    public void reportJavaException(String message) {
        Log.e(TAG, message);
    }
}
