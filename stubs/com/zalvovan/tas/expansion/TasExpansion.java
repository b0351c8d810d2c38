package com.zalvovan.tas.expansion;

import android.content.Context;
import android.util.Log;

import com.zalvovan.tas.OnMessageListener;

/**
 * Stand-in for the expansion the TAS manager app sends to TasSdk. Its messages go to the manager,
 * which acknowledges each one by sending it back to the game's listener: sendMessage on the
 * caller's thread, sendAsyncMessage from a worker thread with id 0.
 */
public class TasExpansion {
    private static OnMessageListener listener;

    public static void setSdkVersion(String version) {
        Log.i("TasExpansion", "TAS SDK " + version);
    }

    public static Boolean initialize(Context context, Object messageListener) {
        if (!(messageListener instanceof OnMessageListener)) {
            return false;
        }
        listener = (OnMessageListener) messageListener;
        return true;
    }

    public static void sendMessage(int msgId, String payload) {
        listener.onMessage(msgId, payload);
    }

    public static void sendAsyncMessage(String message) {
        final OnMessageListener target = listener;
        new Thread(() -> target.onMessage(0, message)).start();
    }
}
