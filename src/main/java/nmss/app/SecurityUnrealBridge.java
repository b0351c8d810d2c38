package nmss.app;

import android.app.Activity;

public class SecurityUnrealBridge {
    public void init(Activity activity) {
        NmssSa.getInstObj().init(activity, null);
    }

    public void init(Activity activity, String str) {
        NmssSa.getInstObj().init(activity, null, str);
    }

    public SecurityUnrealBridge() {
        // Detections are forwarded straight to the native method below.
        NmssSa.getInstObj().setDetectCallBack(new NmssSa.DetectCallBack() {
            @Override
            public void onDetectNotify(int i, String str) {
                // If the native method is not linked, the notification is dropped instead of
                // throwing into the detect path.
                try {
                    iiiliIIiiIli(i, str);
                } catch (UnsatisfiedLinkError ignored) {
                }
            }
        });
    }

    /**
     * Implemented in native code and must be registered, or every notification is lost.
     */
    private static native void iiiliIIiiIli(int code, String result);

    public void detectApkIntgError(boolean z, boolean z2) {
        NmssSa.getInstObj().detectApkIntgError(z, z2);
    }

    public String getCertValue(String str) {
        return NmssSa.getInstObj().getCertValue(str);
    }

    public String getVersion() {
        return NmssSa.getInstObj().getVersion();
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
