/*
 * Forwards each call to the NmssSa singleton for an Unreal game. The constructor registers a
 * detection callback that passes the code and result straight to a static native method. An
 * UnsatisfiedLinkError from that call, as when no library implementing it is loaded, is ignored,
 * so the notification is dropped.
 */
package nmss.app;

import android.app.Activity;

public class SecurityUnrealBridge {
    public void init(Activity activity) {
        NmssSa.getInstObj().init(activity, null);
    }

    /**
     * clientVersion is passed through unchanged, with null in the middle argument, as in the
     * one-argument overload.
     */
    public void init(Activity activity, String clientVersion) {
        NmssSa.getInstObj().init(activity, null, clientVersion);
    }

    public SecurityUnrealBridge() {
        NmssSa.getInstObj().setDetectCallBack(new NmssSa.DetectCallBack() {
            @Override
            public void onDetectNotify(int code, String result) {
                try {
                    iiiliIIiiIli(code, result);
                } catch (UnsatisfiedLinkError ignored) {
                }
            }
        });
    }

    private static native void iiiliIIiiIli(int code, String result);

    public void detectApkIntgError(boolean showMessage, boolean exit) {
        NmssSa.getInstObj().detectApkIntgError(showMessage, exit);
    }

    public String getCertValue(String certToken) {
        return NmssSa.getInstObj().getCertValue(certToken);
    }

    public String getVersion() {
        return NmssSa.getInstObj().getVersion();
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
