/*
 * Process-wide singleton that, on init, checks the environment, broadcasts a content request to
 * the TAS manager package and waits up to 500 ms for a permission-protected reply carrying bytes
 * in EXTRA_STREAM. ActionReceiver hands the reply to an ExpansionHandler on its own HandlerThread,
 * which writes the bytes to files/tas/expansion.jar and counts down the latch init waits on. init
 * then loads that jar with a DexClassLoader, caches reflective handles to its static sendMessage
 * and sendAsyncMessage, and calls its initialize with the context and listener. The post methods
 * and getPhysicalScreenSize reach the expansion through these cached handles and loader, and only
 * log or return null when those are missing.
 */
package com.zalvovan.tas.client;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.InstrumentationInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.zalvovan.tas.OnMessageListener;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class TasSdk {

    private final String actionName = "com.zalvovan.tas.action.RESOLVE_TAS_CONTENT";
    private final String tasScheme = "tascontent";
    private final String tasManagerPackage = "com.zalvovan.tasmanager";
    private final String tasTag = "TAS-SDK";
    // Signature permission the manifest declares: only an app that holds it can send the expansion.
    private final String tasPermission = "com.zalvovan.tas.permission.RESOLVE_TAS_CONTENT";

    /**
     * Set by the first init call and cleared on every failure path, so after a success every later
     * init call returns false without redoing work.
     */
    private AtomicBoolean initStarted = new AtomicBoolean(false);
    /**
     * Kept after init so getPhysicalScreenSize can load helper classes from the same jar; null
     * means no jar was loaded.
     */
    private DexClassLoader expansionLoader = null;
    /**
     * Created by registerResolver for each init attempt and cleared by unregisterResolver, which
     * also stops its looper thread.
     */
    private ExpansionHandler messageHandler;
    /**
     * A single receiver instance is reused so unregisterResolver removes exactly the one that was
     * registered.
     */
    private BroadcastReceiver contentReceiver = new ActionReceiver();
    /**
     * Static methods of the loaded expansion class, set during init; while null, the post methods
     * fail inside their catch blocks.
     */
    private Method sendMessageMethod = null;
    private Method sendAsyncMethod = null;

    /**
     * Holder idiom: the instance is created on the first getInstance call, with class
     * initialization making that thread-safe.
     */
    private static class InstanceHolder {
        static TasSdk instance = new TasSdk();
    }

    public String getSdkVersion() { return "v1.4.3"; }

    private TasSdk() {
    }

    public static TasSdk getInstance() {
        return InstanceHolder.instance;
    }

    private class ActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.i(tasTag, "Received - action= " + action);
            // Only the resolve action is acted on; its bytes, possibly null, go to the handler
            // thread, where the file is written.
            if (action.equals(actionName) == true) {
                byte[] expansionBytes = intent.getByteArrayExtra(Intent.EXTRA_STREAM);
                Message msg = messageHandler.obtainMessage(0, expansionBytes);
                messageHandler.sendMessage(msg);
            }
        }
    }

    private boolean isSupportedEnvironment(Context ctx) {
        // Do not make any objects if ctx is null.
        if (ctx == null) return false;

        // From Android 14 the activity's (or its parent's) intent must carry tas_enabled;
        // before that an instrumentation targeting the TAS manager must be installed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            // Only an Activity can carry the flag, so an Application context is never supported on
            // API 34 and above.
            if (ctx instanceof Activity) {
                Activity activity = (Activity) ctx;
                boolean searched = activity.getIntent().getBooleanExtra( "tas_enabled", false);
                if(!searched) {
                    // Falls back to the parent activity's intent when the activity's own intent
                    // lacks the flag.
                    Intent intent = activity.getParentActivityIntent();
                    if(intent != null) {
                        return intent.getBooleanExtra("tas_enabled", false);
                    }
                }
                return searched;
            }
            return false;
        } else {
            PackageManager pm = ctx.getPackageManager();
            if (pm != null) {
                // A null package filter lists every installed instrumentation; the first one
                // targeting the TAS manager package is enough.
                List<InstrumentationInfo> tasInstrumentationInfo =
                        pm.queryInstrumentation( null, 0);
                for (InstrumentationInfo ii : tasInstrumentationInfo) {
                    if (ii.targetPackage.equals(tasManagerPackage) == true) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    private void registerResolver(Context ctx, final CountDownLatch latch,
                                  File expansionFile) {
        // If any argument is null nothing is registered, and init simply times out on the latch.
        if (ctx == null || latch == null || expansionFile == null)  return;

        IntentFilter ifltActionReceiver = new IntentFilter(actionName);
        // The reply must use the tascontent data scheme, which matches the Uri that requestContent
        // sends.
        ifltActionReceiver.addDataScheme(tasScheme);

        // A separate thread is needed because init blocks its caller on the latch; if onReceive
        // ran on that same thread the latch could not be counted down before the timeout.
        HandlerThread thread = new HandlerThread(ctx.getPackageName() + "_" +
                ExpansionHandler.class.getSimpleName() + "Thread");
        thread.start();
        messageHandler = new ExpansionHandler(thread.getLooper(), latch, expansionFile);
        // On API 33 and above the receiver is marked exported so the other package's broadcast can
        // reach it; the permission argument still limits who can send.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            ctx.registerReceiver(contentReceiver, ifltActionReceiver, tasPermission,
                    messageHandler, Context.RECEIVER_EXPORTED);
        else
            ctx.registerReceiver(contentReceiver, ifltActionReceiver, tasPermission,
                    messageHandler);
    }

    private void requestContent(Context ctx) {
        if (ctx == null)  return;

        Intent intent = new Intent("com.zalvovan.tas.action.GET_TAS_CONTENT");
        intent.setPackage(tasManagerPackage);
        // Uri.fromParts yields tascontent:com.zalvovan.tasmanager, matching the scheme
        // registerResolver filters on.
        intent.setData(Uri.fromParts(tasScheme, tasManagerPackage, null));
        Log.d(tasTag, "send request for content");
        ctx.sendBroadcast(intent);
    }

    private void unregisterResolver(Context ctx) {
        if (ctx == null)  return;
        if (messageHandler != null) {
            // quitSafely lets already queued messages, such as a pending file write, finish before
            // the thread ends.
            messageHandler.getLooper().quitSafely();
            messageHandler = null;
        }
        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver was never
            // registered, as when registerResolver returned early; that case is ignored.
            ctx.unregisterReceiver(contentReceiver);
        } catch (IllegalArgumentException e) {}
    }

    public boolean init(Context ctx, OnMessageListener messageListener) {
        boolean initialized = false;

        // Atomic test-and-set lets only one caller proceed; each failure path below resets the
        // flag so init can be retried.
        if (initStarted.compareAndSet(false, true) == false) {
            Log.i(tasTag, "SDK has already proceed init process");
            return false;
        }
        // Only Activity or Application contexts are accepted; a Service context, for instance, is
        // rejected.
        if (ctx == null || (ctx instanceof Activity == false && ctx instanceof Application == false)) {
            Log.i(tasTag, "SDK initialized fail - Context is not valid");
            initStarted.set(false);
            return false;
        }
        if (messageListener == null) {
            Log.i(tasTag, "SDK initialized fail - OnMessageListener is not valid");
            initStarted.set(false);
            return false;
        }

        boolean supported = isSupportedEnvironment(ctx);
        if (supported == false) {
            Log.i(tasTag, "SDK initialized fail - Not Supported Environment");
            initStarted.set(false);
            return false;
        }

        File internalDir = new File(ctx.getFilesDir(), "tas");
        if (internalDir.exists() == false) {
            boolean result = internalDir.mkdir();
            if (!result) {
                Log.i(tasTag, "SDK initialized fail - Failed to create dir on internal storage");
                initStarted.set(false);
                return false;
            }
        }

        File expFile = new File(internalDir, "expansion.jar");
        // Deleting any earlier jar means the readable-file check after the wait only passes for a
        // file written during this call.
        if(expFile.exists() == true) {
            expFile.delete();
        }

        // Count of one: the handler counts down after its first what-0 message, whether or not the
        // write succeeded.
        final CountDownLatch latch = new CountDownLatch(1);
        registerResolver(ctx, latch, expFile);
        requestContent(ctx);
        try {
            // Waits at most 500 ms; the receiver is unregistered whether or not the reply arrived.
            boolean received = latch.await(500, TimeUnit.MILLISECONDS);
            unregisterResolver(ctx);
            if(received == false) {
                Log.i(tasTag, "SDK initialized fail - Not Supported Environment");
                initStarted.set(false);
                return false;
            }
        } catch (InterruptedException e) {
            unregisterResolver(ctx);
            Log.e(tasTag, "Exception occurred while initializing : " +  e.toString());
            initStarted.set(false);
            return false;
        }

        try {
            String expFilePath = expFile.getAbsolutePath();
            // If the reply carried no bytes the file was never recreated, so this check fails and
            // init reports failure.
            if(TextUtils.isEmpty(expFilePath) == false &&
                    expFile.exists() == true && expFile.canRead() == true) {
                // The app's own loader is the parent, so shared types such as Context and
                // OnMessageListener resolve to the same classes in both.
                String optimizedDir = ctx.getCodeCacheDir().getAbsolutePath();
                expansionLoader = new DexClassLoader(expFilePath, optimizedDir,
                        null, ctx.getClassLoader());

                // Create TasExpansion instance by Reflection
                Class<?> instClazz = expansionLoader.loadClass(
                        "com.zalvovan.tas.expansion.TasExpansion");

                // setSdkVersion is optional: a jar without it is still accepted.
                try {
                    Method sdkVersionMethod = instClazz.getDeclaredMethod(
                            "setSdkVersion", String.class);
                    sdkVersionMethod.invoke(null, getSdkVersion());
                } catch (NoSuchMethodException e) { }

                // Unlike setSdkVersion, a missing sendMessage or sendAsyncMessage throws into the
                // outer catch and init fails.
                sendMessageMethod = instClazz.getDeclaredMethod(
                        "sendMessage", int.class, String.class);
                sendAsyncMethod = instClazz.getDeclaredMethod(
                        "sendAsyncMessage", String.class);

                // Initialize TasExpansion by Reflection
                Method initMethod = instClazz.getDeclaredMethod("initialize", Context.class, Object.class);
                // The expansion's initialize result decides success; a null return throws on
                // unboxing and is caught as a failure.
                initialized = (Boolean)(initMethod.invoke(null, ctx, messageListener));
            }
        } catch (Exception e) {
            Log.e(tasTag, "Exception occurred while initializing : " + e.toString());
            initialized = false;
        }

        if (initialized == true) {
            Log.i(tasTag, "SDK initialized success");
        } else {
            Log.i(tasTag, "SDK initialized fail");
            initStarted.set(false);
        }

        return initialized;
    }

    public void postAsyncMessage(String message) {
        try {
            // Before the method handle is set the call throws, and the exception is only logged,
            // so the message is dropped.
            sendAsyncMethod.invoke(null, message);
        } catch (Exception e) {
            Log.i(tasTag, "sendAsyncMessage exception");
        }
    }

    public void postMessage(int msgId, String payload) {
        try {
            // msgId is boxed for the reflective call; failures are dropped the same way as in
            // postAsyncMessage.
            sendMessageMethod.invoke(null, msgId, payload);
        } catch (Exception e) {
            Log.i(tasTag, "sendMessage exception");
        }
    }

    /**
     * Loads the helper class from the expansion jar on each call; returns null when no jar is
     * loaded or the reflective call fails.
     */
    public Point getPhysicalScreenSize(Context context) {
        if (expansionLoader != null) {
            try {
                Class<?> instClazz = expansionLoader.loadClass(
                        "com.zalvovan.tas.expansion.TasExpansionHelper");
                Method method = instClazz.getDeclaredMethod(
                        "getPhysicalScreenSize", Context.class);
                return (Point)method.invoke(null, context);
            } catch (Exception e) {
                Log.i(tasTag, "getDevicePhysicalScreenSize exception");
                return null;
            }
        } else {
            Log.d(tasTag, "The dexClassLoader is not available.");
            return null;
        }
    }

    /**
     * Runs on the HandlerThread from registerResolver and holds the target file and latch of one
     * init attempt.
     */
    class ExpansionHandler extends Handler {
        private CountDownLatch latch = null;
        private File file = null;

        public ExpansionHandler(Looper looper, CountDownLatch latch, File file) {
            super(looper);
            this.latch = latch;
            this.file = file;
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                byte[] expansionBytes = (byte[])(msg.obj);
                if (expansionBytes != null && expansionBytes.length > 0) {
                    try (FileOutputStream outStream = new FileOutputStream(this.file)) {
                        // From API 34 the platform refuses to load dex from a writable file, so it
                        // is made read-only first; the already open stream can still write.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
                        {
                            this.file.setReadOnly();
                        }
                        outStream.write(expansionBytes);
                    } catch (IOException | NullPointerException ex) {
                        // Nulling file here does not affect init, which keeps its own reference
                        // and relies on its exists and canRead check.
                        this.file = null;
                    }

                } else {
                    this.file = null;
                }
                // Counted down on every what-0 message, success or not, so init stops waiting as
                // soon as any reply arrives.
                latch.countDown();
            }
        }
    }
}
