package com.zalvovan.tasmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;

import com.zalvovan.tas.expansion.TasExpansion;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the TAS manager, another app. install puts it on the device: it answers the TAS
 * SDK's content request with the expansion's bytes. A JVM can't load dex, so TasSdk's class
 * loader finds the expansion's classes through its parent, where they stand in stubs/.
 */
public class TasManager extends BroadcastReceiver {
    private static final String ACTION_GET_CONTENT = "com.zalvovan.tas.action.GET_TAS_CONTENT";
    private static final String ACTION_RESOLVE_CONTENT = "com.zalvovan.tas.action.RESOLVE_TAS_CONTENT";
    private static final String SCHEME = "tascontent";

    public static void install(Context context) {
        HandlerThread thread = new HandlerThread("TasManager");
        thread.start();
        IntentFilter filter = new IntentFilter(ACTION_GET_CONTENT);
        filter.addDataScheme(SCHEME);
        context.getApplicationContext().registerReceiver(new TasManager(), filter, null,
                new Handler(thread.getLooper()), Context.RECEIVER_EXPORTED);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        byte[] expansion;
        try (InputStream is = TasExpansion.class.getResourceAsStream("TasExpansion.class")) {
            expansion = is.readAllBytes();
        } catch (IOException e) {
            expansion = null;
        }
        context.sendBroadcast(new Intent(ACTION_RESOLVE_CONTENT)
                .setData(Uri.fromParts(SCHEME, context.getPackageName(), null))
                .putExtra(Intent.EXTRA_STREAM, expansion));
    }
}
