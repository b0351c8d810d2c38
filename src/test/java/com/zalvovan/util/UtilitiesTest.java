/*
 * Robolectric tests that drive the app-set ID fetch, the custom toast queue, the debug logger, TAS
 * SDK setup and the expansion-file check. Each is judged by return values, ShadowLog lines and
 * files written. Each test gets the application from setUp, which also clears AppSetManager's
 * static in-progress flag and turns DLog off, since static state outlives a single test.
 * Asynchronous work is observed by idling the main looper and, where real time must pass, by
 * polling with short sleeps. The toast helpers read toastActivity, so a test must set it before
 * calling them.
 */
package com.zalvovan.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.zalvovan.tas.client.TasSdk;
import com.zalvovan.tasmanager.TasManager;
import com.zalvovan.tskgb.AlarmReceiver;
import com.zalvovan.tskgb.OBBDownloaderService;
import com.zalvovan.util.internal.ToastView;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(AppSetManager.class, "isProcessing", false);
        DLog.useLog = false;
    }

    /**
     * Substring match, so text after the message, such as the ' || [caller]' suffix checked below,
     * does not stop a hit; it searches every entry logged under the tag so far in the test.
     */
    private static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.contains(text));
    }

    @Test
    public void providerTurnsLogOnAndFetchesAppSetId() {
        // Written before the provider is set up because the assert right after expects the
        // provider's start-up to have read it and turned DLog on.
        app.getSharedPreferences("cpp_native_shared", Context.MODE_PRIVATE).edit().putString("UseLog", "True").commit();
        Robolectric.setupContentProvider(ApplicationInitProvider.class);
        assertTrue(DLog.useLog);
        // The test expects an ID only after this, so the fetch the provider started finishes
        // through queued main-thread work.
        ShadowLooper.idleMainLooper();
        String id = AppSetManager.getAppSetId(app);
        assertFalse(id.isEmpty());
        // Scope reads 1 once an ID is held; the next test shows 0 before any fetch.
        assertEquals(1, AppSetManager.getAppSetIdScope(app));
        assertEquals("cached", id, AppSetManager.getAppSetId(app));
    }

    @Test
    public void appSetIdIsFetchedOnFirstRead() {
        // With nothing fetched, scope is 0 and the first read returns an empty string; the ID
        // appears only after the looper is idled.
        assertEquals(0, AppSetManager.getAppSetIdScope(app));
        assertEquals("nothing cached: a fetch starts", "", AppSetManager.getAppSetId(app));
        ShadowLooper.idleMainLooper();
        assertFalse(AppSetManager.getAppSetId(app).isEmpty());
    }

    /**
     * Must be set by a toast test before toastViews or awaitToasts runs, since both read its
     * window manager.
     */
    private Activity toastActivity;

    private List<View> toastViews() {
        // Toasts are added as views to the activity's window manager, so the shadow's view list
        // shows which ones are on screen now.
        ShadowWindowManagerImpl windowManager = Shadow.extract(toastActivity.getSystemService(Context.WINDOW_SERVICE));
        return windowManager.getViews().stream().filter(v -> v instanceof ToastView).collect(Collectors.toList());
    }

    private void awaitToasts(int count) throws InterruptedException {
        // Polls up to 100 rounds of 20 ms, about two seconds; sleeping lets real time pass and
        // idling runs main-thread work queued meanwhile. The final assert fails if the count never
        // arrives.
        for (int i = 0; i < 100 && toastViews().size() != count; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(count, toastViews().size());
    }

    @Test
    public void toastShowsQueuesAndCancels() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        toastActivity = activity;
        NMToast.makeText(activity, "Saved", 300).show();
        // Waiting for 1 and then 0 checks that the toast both appears and goes away by itself
        // within the polling window.
        awaitToasts(1);
        assertEquals("Saved", ((TextView) toastViews().get(0)).getText().toString());
        awaitToasts(0);

        // One showing and five waiting fill the queue; the next is refused, and a cancelled
        // waiting toast never shows.
        NMToast first = NMToast.makeText(activity, "1", 200);
        first.show();
        awaitToasts(1);
        NMToast cancelled = NMToast.makeText(activity, "cancelled", 100);
        cancelled.show();
        // With "1" showing, cancelled plus w0 to w3 make five waiting, so the queue is full.
        for (int i = 0; i < 4; i++) NMToast.makeText(activity, "w" + i, 50).show();
        NMToast.makeText(activity, "refused", 50).show();
        // The refused toast is reported by this log line; the test expects no exception.
        assertTrue(logged(NMToast.class.getName(), "Already queued 5 toasts"));
        cancelled.cancel();
        List<String> seen = new CopyOnWriteArrayList<>();
        // Collects each text on screen, for up to 300 rounds of 10 ms; the loop ends once w3, the
        // last one queued, has shown.
        for (int i = 0; i < 300 && !seen.contains("w3"); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
            toastViews().forEach(v -> seen.add(((TextView) v).getText().toString()));
        }
        assertTrue(seen.contains("w3"));
        assertFalse(seen.contains("cancelled"));
        assertFalse(seen.contains("refused"));
    }

    @Test
    public void debugLogGateCallerAndFile() throws Exception {
        // With useLog false from setUp, nothing reaches logcat and no DebugLog.txt is created.
        DLog.d("hidden", app);
        assertFalse(logged("ZalvovanNative", "hidden"));
        assertFalse(app.getFileStreamPath("DebugLog.txt").exists());

        DLog.useLog = true;
        DLog.d("first", app);
        DLog.e("second", app);
        // The push-notification package's DLog is expected under the same ZalvovanNative tag.
        com.zalvovan.pushnotification.util.DLog.i("from push");
        // Each message is followed by ' || [' and the caller in brackets.
        assertTrue(logged("ZalvovanNative", "first || ["));
        assertTrue(logged("ZalvovanNative", "from push || ["));
        // A fresh thread's stack is short, so the caller part comes out as empty brackets.
        Thread worker = new Thread(() -> DLog.w("short stack"));
        worker.start();
        worker.join();
        assertTrue("a short stack gives an empty caller", logged("ZalvovanNative", "short stack || []"));
        List<String> lines = Files.readAllLines(app.getFileStreamPath("DebugLog.txt").toPath());
        // Only d and e, the two calls given a Context, wrote lines; the calls without one reached
        // logcat alone.
        assertEquals(2, lines.size());
        // Each line reads 'yyyy-MM-dd HH:mm:ss | message || [caller]'.
        assertTrue(lines.get(0), lines.get(0).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d \\| first \\|\\| \\[.*]"));
        assertTrue(lines.get(1).contains("| second || ["));
    }

    @Test
    public void tasSdkInitMessagesAndScreenSize() throws Exception {
        TasSdk sdk = TasSdk.getInstance();
        List<String> messages = new CopyOnWriteArrayList<>();
        Activity plain = Robolectric.buildActivity(Activity.class).setup().get();
        // The tas_enabled extra is what the test treats as a TAS environment, unlike the plain
        // activity.
        Activity enabled = Robolectric.buildActivity(Activity.class, new Intent().putExtra("tas_enabled", true)).setup().get();

        // The failures are checked in turn: a null activity, a null listener, no extra, then no
        // manager to answer.
        assertFalse(sdk.init(null, (id, payload) -> messages.add(id + payload)));
        assertFalse(sdk.init(enabled, null));
        assertFalse("not a TAS environment", sdk.init(plain, (id, payload) -> messages.add(id + payload)));
        assertFalse("no TAS manager answers", sdk.init(enabled, (id, payload) -> messages.add(id + payload)));
        assertTrue(logged("TAS-SDK", "SDK initialized fail - Not Supported Environment"));
        // The screen size is null until an init succeeds.
        assertNull(sdk.getPhysicalScreenSize(enabled));

        TasManager.install(app);
        // Installing the manager is not enough; init still fails until the RESOLVE_TAS_CONTENT
        // permission is granted next.
        assertFalse("a sender without the TAS permission is not heard", sdk.init(enabled, (id, payload) -> { }));
        shadowOf(app).grantPermissions("com.zalvovan.tas.permission.RESOLVE_TAS_CONTENT");
        assertTrue(sdk.init(enabled, (id, payload) -> messages.add(id + ":" + payload)));
        assertFalse("already initialized", sdk.init(enabled, (id, payload) -> { }));
        // postMessage reaches the listener before it returns, so the list is checked at once.
        sdk.postMessage(3, "hello");
        assertEquals(List.of("3:hello"), messages);
        // The async message arrives later with id 0, so it is polled for up to about a second.
        sdk.postAsyncMessage("later");
        for (int i = 0; i < 100 && messages.size() < 2; i++) Thread.sleep(10);
        assertEquals("0:later", messages.get(1));

        DisplayMetrics metrics = new DisplayMetrics();
        enabled.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        // The expected size is the default display's real metrics, in pixels.
        assertEquals(new Point(metrics.widthPixels, metrics.heightPixels), sdk.getPhysicalScreenSize(enabled));
    }

    @Test
    public void expansionDownloadStartsOnlyWhenFileIsMissing() throws Exception {
        // With no expansion file, the receiver starts OBBDownloaderService; getNextStartedService
        // removes that intent, so later checks see only new starts.
        new AlarmReceiver().onReceive(app, new Intent());
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        assertEquals(OBBDownloaderService.class.getName(), started.getComponent().getClassName());

        // Flags 0 and start ID 1; under Robolectric the licence check is refused, and the service
        // then stops itself.
        ServiceController<OBBDownloaderService> service = Robolectric.buildService(OBBDownloaderService.class, started).create().startCommand(0, 1);
        assertTrue(logged("DownloaderService", "Licence check refused"));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());

        // Robolectric has no OBB directory (getObbDir is null), so the file lies where the
        // service looks for it then: in the working directory. It is sparse and removed after.
        File obb = new File(app.getObbDir(), "main.10201." + app.getPackageName() + ".obb");
        try (RandomAccessFile file = new RandomAccessFile(obb, "rw")) {
            // A 1000-byte file exists but has the wrong length, so the receiver still starts the
            // service.
            file.setLength(1000);
            new AlarmReceiver().onReceive(app, new Intent());
            assertNotNull("wrong size counts as missing", shadowOf(app).getNextStartedService());
            // At this length the file counts as present and no service starts.
            file.setLength(76148902L);
            new AlarmReceiver().onReceive(app, new Intent());
            assertNull(shadowOf(app).getNextStartedService());
        } finally {
            // Deleted in finally so that a failed assert leaves no file in the working directory.
            obb.delete();
        }
    }
}
