/*
 * Singleton view over the app-private "cpp_native_shared" preferences store, reading push
 * settings: three foreground-display switches, a push nickname, and common log data built from a
 * stored JSON string and log URL. init must run before any getter, because until then
 * getPreferences returns null. Values are only read in this class; none of its methods write them.
 */
package com.zalvovan.pushnotification.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalvovan.pushnotification.data.CommonLogData;

public class CPPNativeShredPref extends BaseSharedPreferences {

    public static final String KEY_PUSH_NICKNAME = "PushNickname";

    private static final String SHARED_NAME_NATIVE_SHARE = "cpp_native_shared";
    private static final String KEY_ALLOW_FOREGROUND_LOCAL_PUSH = "AllowForegroundLocalPush";
    private static final String KEY_ALLOW_FOREGROUND_GAME_PUSH = "AllowForegroundGamePush";
    private static final String KEY_ALLOW_FOREGROUND_NOTICE_PUSH = "AllowForegroundNoticePush";
    private static final String KEY_COMMON_LOG_JSON = "CommonLogJson";
    private static final String KEY_LOG_URL = "LogURL";

    private static CPPNativeShredPref cppNativeShredPref = null;

    private SharedPreferences sharedPref;

    private CPPNativeShredPref() {}

    public static synchronized CPPNativeShredPref getInstance() {
        if (cppNativeShredPref == null) {
            cppNativeShredPref = new CPPNativeShredPref();
        }
        return cppNativeShredPref;
    }

    public void init(Context context) {
        // Using the application context keeps the store from holding on to whichever Activity or
        // Service called init.
        this.sharedPref = context.getApplicationContext().getSharedPreferences(SHARED_NAME_NATIVE_SHARE, Context.MODE_PRIVATE);
    }

    @Override
    public SharedPreferences getPreferences() {
        return sharedPref;
    }

    public boolean isAllowForegroundLocalPush() {
        // Switches are stored as strings: "true" in any letter case enables, while a missing key
        // reads as "" and so as false.
        return getString(KEY_ALLOW_FOREGROUND_LOCAL_PUSH).equalsIgnoreCase("true");
    }

    public boolean isAllowForegroundGamePush() {
        return getString(KEY_ALLOW_FOREGROUND_GAME_PUSH).equalsIgnoreCase("true");
    }

    public boolean isAllowForegroundNoticePush() {
        return getString(KEY_ALLOW_FOREGROUND_NOTICE_PUSH).equalsIgnoreCase("true");
    }

    public String getPushNickname() {
        return getString(KEY_PUSH_NICKNAME, "");
    }

    public CommonLogData getCommonLogData() {
        return new CommonLogData(getString(KEY_COMMON_LOG_JSON), getString(KEY_LOG_URL));
    }
}
