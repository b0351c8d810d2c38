/*
 * Robolectric tests start the app through AppProcess.start. They then check what NBridge,
 * NetworkReceiver, the security bridges, NmssNetworkClient and PermissionsFragment send out.
 * Results are read from GameNativeSide.received (calls the native side got, each as "NAME
 * payload"), from ShadowLog tags and from UnityPlayer.sent. NBridge is a singleton shared across
 * tests, so setUp resets its nmssManger field and clears the received list before each start.
 */
package com.zalvovan.tskgb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;

import com.evrivel.unreal.GameActivity;
import com.unity3d.player.UnityPlayer;

import java.nio.charset.StandardCharsets;

import nativeside.GameNativeSide;
import nmss.app.NmssSa;
import nmss.app.SecurityUnityBridge;
import nmss.app.SecurityUnrealBridge;
import nmss.app.network.NmssNetworkClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import testsupport.AppProcess;
import testsupport.LocalHttpServer;

@RunWith(RobolectricTestRunner.class)
public class GameBridgeTest {
    /**
     * The same singleton in every test, so state left in it by one test carries into the next
     * unless setUp resets it.
     */
    private final NBridge bridge = NBridge.getInstance();
    private ActivityController<GameActivity> controller;

    @Before
    public void setUp() throws Exception {
        // Puts the bridge back into the state with no security manager, which
        // securityCallsReachTheEngine checks before its first InitNMSS.
        ReflectionHelpers.setField(bridge, "nmssManger", null);
        GameNativeSide.received.clear();
        controller = AppProcess.start();
    }

    /**
     * True if any message under the tag contains the text.
     */
    private static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.contains(text));
    }

    private static String lastCall() {
        // Throws if the native side has received nothing yet.
        return GameNativeSide.received.get(GameNativeSide.received.size() - 1);
    }

    private static void awaitCall(String prefix) throws InterruptedException {
        // Polls up to 100 times, 50 ms apart (about 5 s). It returns without failing on timeout,
        // leaving the caller's assertions to catch it.
        for (int i = 0; i < 100 && GameNativeSide.received.stream().noneMatch(c -> c.startsWith(prefix)); i++) {
            Thread.sleep(50);
        }
    }

    @Test
    public void startRunsProvidersAndForwardsLifecycle() {
        Context app = RuntimeEnvironment.getApplication();
        Intent connectivity = new Intent("android.net.conn.CONNECTIVITY_CHANGE");
        // Lifecycle calls reach the native side with an empty payload, hence the trailing space.
        assertTrue(GameNativeSide.received.contains("OnStart "));
        assertTrue(GameNativeSide.received.contains("OnResume "));
        assertTrue(shadowOf((android.app.Application) app).hasReceiverForIntent(connectivity));
        assertTrue(logged("AppIDCheck", "App ID: com.zalvovan.tskgb"));
        assertTrue("NmssActivityCalbacks forwards resume", logged("NmssSa", "resume"));

        controller.pause();
        assertEquals("OnPause ", lastCall());
        controller.stop().destroy();
        // After destroy, the connectivity receiver is no longer registered.
        assertFalse(shadowOf((android.app.Application) app).hasReceiverForIntent(connectivity));
    }

    @Test
    public void connectivityChangeSendsNetworkState() {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        Intent change = new Intent("android.net.conn.CONNECTIVITY_CHANGE");

        // preNetworkType holds the last type sent. Setting it to -1 makes the first WIFI broadcast
        // count as a change.
        NetworkReceiver.preNetworkType = -1;
        shadowOf(cm).setActiveNetworkInfo(wifi);
        controller.get().sendBroadcast(change);
        ShadowLooper.idleMainLooper();
        // NetworkType carries the Android constant: 1 for TYPE_WIFI here, 0 for TYPE_MOBILE below.
        assertEquals("NetworkInfoState_Native {\"IsConnected\":true,\"ChangedNetwork\":true,\"NetworkType\":1}", lastCall());

        // The same type again sends nothing; another type does.
        int count = GameNativeSide.received.size();
        new NetworkReceiver().onReceive(app, change);
        assertEquals(count, GameNativeSide.received.size());
        shadowOf(cm).setActiveNetworkInfo(mobile);
        new NetworkReceiver().onReceive(app, change);
        assertEquals("NetworkInfoState_Native {\"IsConnected\":true,\"ChangedNetwork\":true,\"NetworkType\":0}", lastCall());

        shadowOf(cm).setActiveNetworkInfo(null);
        // With no active network the payload reports not connected, no change and type -1, and
        // getNetworkConnected turns false.
        new NetworkReceiver().onReceive(app, change);
        assertEquals("NetworkInfoState_Native {\"IsConnected\":false,\"ChangedNetwork\":false,\"NetworkType\":-1}", lastCall());
        assertFalse(bridge.getNetworkConnected());
    }

    @Test
    public void platformCallsAnswerTheGame() {
        bridge.onCallPlatformFunc("ZalvovanSDK_Init", "{\"isSuccess\":true}");
        assertEquals("ZalvovanSDK_Init_Completed {\"result\":true}", lastCall());

        bridge.onCallPlatformFunc("SetUserID", "{\"userID\":\"u1\"}");
        assertTrue(logged("FirebaseAnalytics", "setUserId u1"));
        // parameters is a JSON string nested inside the JSON payload. It is parsed again, so level
        // 3 is logged as "level=3".
        bridge.onCallPlatformFunc("FirebaseCustomEvent", "{\"eventName\":\"lv\",\"parameters\":\"{\\\"level\\\":3}\"}");
        assertTrue(logged("FirebaseAnalytics", "logEvent lv level=3"));
        bridge.onCallPlatformFunc("FirebaseCustomEvent", "{\"eventName\":\"open\"}");
        // Without parameters the event is still logged, with an empty "=" pair.
        assertTrue(logged("FirebaseAnalytics", "logEvent open ="));
        bridge.onCallPlatformFunc("SetGDPRConsentGranted", "");
        assertTrue(logged("FirebaseAnalytics", "AD_STORAGE=GRANTED"));
        bridge.onCallPlatformFunc("SetGDPRConsentDenied", "");
        assertTrue(logged("FirebaseAnalytics", "AD_PERSONALIZATION=DENIED"));

        // Returns "0" until a sticky battery broadcast with charging status exists, then "1".
        assertEquals("0", bridge.onCallPlatformFunc("RequestBatteryCharge", ""));
        controller.get().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        assertEquals("1", bridge.onCallPlatformFunc("RequestBatteryCharge", ""));

        // Returns "" at once. The review flow launches only after the main looper runs.
        assertEquals("", bridge.onCallPlatformFunc("RequestInAppReview", ""));
        ShadowLooper.idleMainLooper();
        assertTrue(logged("ReviewManager", "launchReviewFlow"));

        // An unknown name is reported to the native side through PrintDebugString.
        bridge.onCallPlatformFunc("NoSuchFunc", "{}");
        assertEquals("PrintDebugString NBridge.onCallPlatformFunc(): no func NoSuchFunc", lastCall());
        // A payload that is not JSON returns "" and reports the exception with the function name.
        assertEquals("", bridge.onCallPlatformFunc("ZalvovanSDK_Init", "not json"));
        assertTrue(lastCall().startsWith("PrintDebugString Exception (onCallPlatformFunc) : [Name] = ZalvovanSDK_Init"));
        // A missing field surfaces as the JSON library's "No value for" message.
        bridge.onCallPlatformFunc("InitNMSS", "{}");
        assertTrue(lastCall().contains("No value for clientVersion"));
    }

    @Test
    public void securityCallsReachTheEngine() throws Exception {
        // Before any NMSS call there is no manager: every value is -10000 and the calls are skipped.
        assertEquals(-10000, bridge.onCallNMSSfunc(1, 12, false));
        assertEquals(-10000, bridge.onCallNMSSfunc(2, 0, false));
        bridge.onCallPlatformFunc("GetPoint", "{\"x\":1,\"y\":2}");
        assertFalse(logged("NmssSa", "point"));

        bridge.onCallPlatformFunc("InitNMSS", "{\"clientVersion\":\"1.07.04\"}");
        // Run has not happened yet, so the cert request gets no answer.
        bridge.onCallPlatformFunc("GetClientAppCertTokenAck", "{\"certToken\":\"early\",\"isLogin\":false}");
        bridge.onCallPlatformFunc("RunNMSS", "{\"isEnableDevLicense\":false,\"pid\":\"pid-7\"}");
        bridge.onCallPlatformFunc("GetClientAppCertTokenAck", "{\"certToken\":\"tok\",\"isLogin\":true}");
        awaitCall("ReqVerifyAppCertValue");
        String expected = NmssSa.getInstObj().getCertValue("tok");
        // Only the acknowledgement sent after RunNMSS yields ReqVerifyAppCertValue. It carries
        // getCertValue("tok") and the isLogin flag.
        assertEquals(1, GameNativeSide.received.stream().filter(c -> c.startsWith("ReqVerifyAppCertValue")).count());
        assertTrue(GameNativeSide.received.contains("ReqVerifyAppCertValue {\"CertValue\":\"" + expected + "\",\"isLogin\":true}"));

        bridge.onCallPlatformFunc("GetPoint", "{\"x\":1.5,\"y\":2}");
        assertTrue(logged("NmssSa", "point 1.5,2.0"));
        ShadowLog.clear();
        bridge.onCallPlatformFunc("PauseNMSS", "");
        bridge.onCallPlatformFunc("ResumeNMSS", "");
        assertTrue(logged("NmssSa", "pause"));
        assertTrue(logged("NmssSa", "resume"));
        bridge.onCallPlatformFunc("VerifyAppCertValueNak", "");

        // Surrounding spaces in the payload are accepted. Quest 12 is stored, and the string at 13
        // ends the parse before 14.
        bridge.onCallPlatformFunc("SetQuestValue", " {\"12\":5,\"13\":\"x\",\"14\":9} ");
        assertEquals(5, bridge.onCallNMSSfunc(1, 12, false));
        // Reading with the flag set still returns the stored 5.
        assertEquals(5, bridge.onCallNMSSfunc(1, 12, true));
        assertEquals("a bad value ends the parse, keeping what was read", -10000, bridge.onCallNMSSfunc(1, 14, false));

        assertEquals(-10000, bridge.onCallNMSSfunc(2, 0, false));
        // For type 2 the flag set stores 300 and returns it. A later read without the flag returns
        // that 300.
        assertEquals(300, bridge.onCallNMSSfunc(2, 300, true));
        assertEquals(300, bridge.onCallNMSSfunc(2, 0, false));
    }

    @Test
    public void securityBridgesForwardDetections() throws Exception {
        UnityPlayer.sent.clear();
        SecurityUnityBridge unity = new SecurityUnityBridge();
        unity.init(controller.get(), "1.0");
        unity.run("pid");
        // One detection sends exactly one message through UnityPlayer with the method name shown
        // and a JSON payload holding the DETECT_APK_INTEGRITY code.
        unity.detectApkIntgError(true, true);
        assertEquals(1, UnityPlayer.sent.size());
        assertTrue(UnityPlayer.sent.get(0).startsWith("SecurityAndroidCallback iiiliIIiiIli {"));
        assertTrue(UnityPlayer.sent.get(0).contains(":" + NmssSa.DETECT_APK_INTEGRITY));
        assertEquals(NmssSa.getInstObj().getCertValue("t"), unity.getCertValue("t"));

        SecurityUnrealBridge unreal = new SecurityUnrealBridge();
        unreal.init(controller.get());
        // Initialising SecurityUnrealBridge takes over the callback, so its detection adds nothing
        // to UnityPlayer.sent.
        unreal.detectApkIntgError(true, true);
        assertEquals("the Unreal bridge now holds the callback", 1, UnityPlayer.sent.size());

        try (LocalHttpServer server = new LocalHttpServer()) {
            NmssNetworkClient client = new NmssNetworkClient(server.url("/nmss"), 2000);
            // postData returns the HTTP status and sends the form string unchanged as the POST
            // body.
            assertEquals(200, client.postData("a=1&b=2"));
            LocalHttpServer.Request request = server.take();
            assertEquals("POST", request.method);
            assertEquals("a=1&b=2", new String(request.body, StandardCharsets.UTF_8));

            server.response = "payload".getBytes(StandardCharsets.UTF_8);
            assertEquals("payload", new String(client.fetchBytes(), StandardCharsets.UTF_8));
            server.status = 404;
            assertEquals(404, client.postData("x"));
            // A 404 makes fetchBytes return null.
            assertNull(client.fetchBytes());
        }
        // A refused connection makes postData return 0 and logs the reason under NmssSa.
        assertEquals(0, new NmssNetworkClient("http://127.0.0.1:1/none", 500).postData("x"));
        assertTrue(logged("NmssSa", "Connection refused"));
    }

    @Test
    public void permissionsFragmentRequestsWithCode1101() {
        PermissionsFragment fragment = PermissionsFragment.getInstance(controller.get());
        // getInstance returns the same fragment for the same activity.
        assertTrue(fragment == PermissionsFragment.getInstance(controller.get()));
        fragment.acquirePermissions(new String[]{Manifest.permission.CAMERA});
        ShadowActivity.IntentForResult request = shadowOf(controller.get()).getNextStartedActivityForResult();
        assertEquals(1101, request.requestCode);
        assertEquals(Manifest.permission.CAMERA, request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)[0]);
    }
}
