/*
 * Robolectric tests drive the PushNotification entry points, FCMService,
 * NotificationDismissReceiver and NetworkManager against shadowed Android services. A
 * LocalHttpServer stands in for the log endpoint. setUp stores the "LogURL" preference and a
 * common log JSON with game code G1 and user u1, so each receipt, open or dismiss log can be read
 * back through nextLogTypes. setForeground swaps the process list the ActivityManager shadow
 * reports, which moves the code under test between its foreground and background branches. Tests
 * share the cpp_native_shared preferences and whatever settings string was last passed to
 * setRemoteSettingResponse.
 */
package com.zalvovan.pushnotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.evrivel.unreal.GameActivity;
import com.google.firebase.messaging.RemoteMessage;
import com.zalvovan.pushnotification.network.NetworkManager;
import com.zalvovan.pushnotification.permission.PermissionRequestActivity;
import com.zalvovan.pushnotification.remote.FCMService;
import com.zalvovan.pushnotification.remote.NotificationDismissReceiver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import testsupport.AppProcess;
import testsupport.LocalHttpServer;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {
    /**
     * Remote settings with one custom channel "event" (importance 3, icon color #FF0000). They
     * make "event" the default for REMOTE pushes, list "old" for removal and set
     * useOnlyCustomChannels. The tests show importance 3 arriving as IMPORTANCE_DEFAULT and
     * #FF0000 as color 0xFFFF0000.
     */
    private static final String SETTINGS = "{\"channels\":[{\"channelId\":\"event\",\"names\":{\"en\":\"Events\"},"
            + "\"descriptions\":{\"en\":\"Event news\"},\"importance\":3,\"iconColor\":\"#FF0000\"}],"
            + "\"defaultChannelIds\":{\"REMOTE\":\"event\"},\"removedChannelIds\":[\"old\"],\"useOnlyCustomChannels\":true}";

    private Application app;
    private NotificationManager notificationManager;
    /**
     * A new server for each test, closed in tearDown, so requests queued by one test never reach
     * the next.
     */
    private LocalHttpServer server;

    @Before
    public void setUp() throws Exception {
        // Installs the app's providers before any code under test runs, as the app process would
        // at start.
        AppProcess.installProviders();
        app = RuntimeEnvironment.getApplication();
        notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        server = new LocalHttpServer();
        // receivedPushBranches shows that nothing is logged without a gameCode, so each test
        // starts with G1 and u1, which nextLogTypes checks.
        setPref("CommonLogJson", "{\"gameCode\":\"G1\",\"userId\":\"u1\"}");
        setPref("LogURL", server.url("/log"));
    }

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * commit writes synchronously, so the value is in place before the next call under test reads
     * it.
     */
    private void setPref(String key, String value) {
        app.getSharedPreferences("cpp_native_shared", Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    /**
     * Replaces the shadow's whole process list with one entry for this package, so a check of this
     * app's importance sees either foreground or cached.
     */
    private void setForeground(boolean foreground) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        info.processName = app.getPackageName();
        info.importance = foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(info));
    }

    /** The log types of the next upload, checking that it is a gzip JSON array for game G1. */
    private List<String> nextLogTypes() throws Exception {
        // A null request fails here with "a log was sent".
        LocalHttpServer.Request request = server.take();
        assertNotNull("a log was sent", request);
        assertEquals("gzip", request.headers.getFirst("Content-Encoding"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The body is inflated in full before parsing, so a body that is not gzip data throws here
        // instead of failing an assertion.
        new GZIPInputStream(new ByteArrayInputStream(request.body)).transferTo(out);
        JSONArray logs = new JSONArray(out.toString(StandardCharsets.UTF_8));
        List<String> types = new ArrayList<>();
        // Every entry in one upload must carry G1 and u1. One upload can hold several types, as
        // RECEIVED and PUSH_OFF do in receivedPushBranches.
        for (int i = 0; i < logs.length(); i++) {
            assertEquals("G1", logs.getJSONObject(i).getString("gameCode"));
            assertEquals("u1", logs.getJSONObject(i).getString("userId"));
            types.add(logs.getJSONObject(i).getString("logType"));
        }
        return types;
    }

    private void assertNoMoreLogs() throws Exception {
        // Waits 300 ms so that an upload made on another thread has time to arrive before the
        // pending count is read.
        Thread.sleep(300);
        assertEquals(0, server.pendingRequests());
    }

    private static void awaitOnMain(AtomicReference<?> ref) throws InterruptedException {
        // Polls up to 100 times, 20 ms apart (about 2 s), idling the main looper each round so
        // callbacks posted to the main thread run. On timeout it returns quietly and leaves the
        // caller's assertions to fail on null.
        for (int i = 0; i < 100 && ref.get() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void notificationPermissionRequestCodeSettingAndSettingsScreen() {
        List<Integer> codes = new ArrayList<>();
        // Without the permission, the request starts PermissionRequestActivity, which asks for
        // POST_NOTIFICATIONS when set up.
        PushNotification.requestNotificationPermission(app, codes::add);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionRequestActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<PermissionRequestActivity> screen = Robolectric.buildActivity(PermissionRequestActivity.class, intent).setup();
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(screen.get()).getLastRequestedPermission().requestedPermissions[0]);
        // Recreating the activity while the system dialog is open must not send a second request.
        PermissionRequestActivity activity = screen.recreate().get();
        assertNull("recreated while the dialog shows: no second request", shadowOf(activity).getLastRequestedPermission());
        // Request code 9999 with a grant result of -1 (PERMISSION_DENIED) still reaches the
        // callback as PERMISSION_CODE_DENIED and finishes the activity once the looper idles.
        activity.onRequestPermissionsResult(9999, new String[]{Manifest.permission.POST_NOTIFICATIONS}, new int[]{-1});
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
        // Cleared so that the null check after the second request sees only activities started by
        // that request.
        shadowOf(app).clearNextStartedActivities();
        assertEquals(List.of(PushNotification.PERMISSION_CODE_DENIED), codes);

        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        PushNotification.requestNotificationPermission(app, codes::add);
        // With the permission granted, the callback runs at once as the second entry in codes.
        assertEquals("granted already: no dialog", PushNotification.PERMISSION_CODE_GRANTED, (int) codes.get(1));
        assertNull(shadowOf(app).getNextStartedActivity());

        assertEquals(PushNotification.PERMISSION_CODE_GRANTED, PushNotification.getCurrentNotificationPermissionCode(app));
        // Both getters follow the app-level enabled state even while the permission stays granted.
        // That is 2 and GRANTED when enabled, and 1 and DENIED after
        // setNotificationsEnabled(false).
        assertEquals(2, PushNotification.getNotificationSetting(app));
        shadowOf(notificationManager).setNotificationsEnabled(false);
        assertEquals(PushNotification.PERMISSION_CODE_DENIED, PushNotification.getCurrentNotificationPermissionCode(app));
        assertEquals(1, PushNotification.getNotificationSetting(app));

        PushNotification.openAppNotificationSettings(app);
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", settings.getAction());
        assertEquals(app.getPackageName(), settings.getStringExtra("android.provider.extra.APP_PACKAGE"));
    }

    @Test
    public void pushTokenAndSecondRequestWhilePending() throws Exception {
        // The second request arrives while the first is still pending. It is answered at once with
        // code -1, and the first is answered later on the main thread.
        AtomicReference<String> first = new AtomicReference<>();
        AtomicReference<String> second = new AtomicReference<>();
        PushNotification.requestRemotePushToken(app, first::set);
        PushNotification.requestRemotePushToken(app, second::set);
        assertEquals(-1, new JSONObject(second.get()).getInt("code"));
        awaitOnMain(first);
        JSONObject result = new JSONObject(first.get());
        assertEquals(0, result.getInt("code"));
        assertEquals("success", result.getString("message"));
        assertEquals(2, result.getInt("granted"));
        assertFalse(result.getString("token").isEmpty());
    }

    @Test
    public void localNotificationsShowScheduleAndCancel() {
        setForeground(false);
        // In the background the notification is posted at once, and its id is returned. A group
        // summary with id 100001 is posted with it.
        assertEquals(7, PushNotification.setLocalNotification("Title", "Now", 7, 1, "", "", "", "", "", "data", app));
        Notification shown = shadowOf(notificationManager).getNotification(7);
        assertEquals("Title", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertNotNull("group summary", shadowOf(notificationManager).getNotification(100001));

        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The trailing options JSON with delaySeconds schedules an alarm instead of posting. Ids 8
        // and 9 give two separate alarms.
        assertEquals(8, PushNotification.setLocalNotification("T", "Later", 8, 1, null, null, null, null, null, null, "{\"delaySeconds\":60}", app));
        assertEquals(9, PushNotification.setLocalNotification("T", "Later", 9, 1, null, null, null, null, null, null, "{\"delaySeconds\":60}", app));
        assertNull(shadowOf(notificationManager).getNotification(8));
        assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());
        // An empty body or an options string that is not JSON makes the call return -1.
        assertEquals(-1, PushNotification.setLocalNotification("T", "", 10, 1, "", "", "", "", "", "", app));
        assertEquals(-1, PushNotification.setLocalNotification("T", "x", 10, 1, "", "", "", "", "", "", "not json", app));

        // Cancelling returns true only while the alarm exists. A repeat on the same id returns
        // false.
        assertTrue(PushNotification.cancelLocalNotification(app, 8));
        assertFalse(PushNotification.cancelLocalNotification(app, 8));
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        // A remote push is posted first, to show that cancelAllLocalNotifications leaves it and
        // its summary (id 200000) in place.
        Robolectric.setupService(FCMService.class).onMessageReceived(new RemoteMessage(message("p1", "{}")));
        PushNotification.cancelAllLocalNotifications(app);
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
        assertEquals("the remote push and its summary stay", 2, shadowOf(notificationManager).size());
        assertNotNull(shadowOf(notificationManager).getNotification(200000));

        // In the foreground a local notification needs AllowForegroundLocalPush.
        setForeground(true);
        // In the foreground a local notification is dropped until AllowForegroundLocalPush is set.
        // The uppercase value "TRUE" is accepted.
        PushNotification.setLocalNotification("T", "Fg", 11, 1, "", "", "", "", "", "", app);
        assertNull(shadowOf(notificationManager).getNotification(11));
        setPref("AllowForegroundLocalPush", "TRUE");
        PushNotification.setLocalNotification("T", "Fg", 11, 1, "", "", "", "", "", "", app);
        assertNotNull(shadowOf(notificationManager).getNotification(11));
    }

    @Test
    public void remoteSettingsUpdateCustomChannels() {
        notificationManager.createNotificationChannel(new NotificationChannel("old", "Old", NotificationManager.IMPORTANCE_LOW));
        notificationManager.createNotificationChannel(new NotificationChannel("default", "Default", NotificationManager.IMPORTANCE_HIGH));

        // With settings that are not JSON, updateCustomChannels changes nothing.
        PushNotification.setRemoteSettingResponse("not json");
        PushNotification.updateCustomChannels(app);
        assertNotNull("no settings: nothing removed", notificationManager.getNotificationChannel("old"));

        PushNotification.setRemoteSettingResponse(SETTINGS);
        // "event" takes its name and description from the "en" entries, and "old" is removed
        // because it is listed. "default" is gone too, though it is not listed.
        PushNotification.updateCustomChannels(app);
        NotificationChannel event = notificationManager.getNotificationChannel("event");
        assertEquals("Events", event.getName().toString());
        assertEquals("Event news", event.getDescription());
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT, event.getImportance());
        assertNull(notificationManager.getNotificationChannel("old"));
        assertNull(notificationManager.getNotificationChannel("default"));
    }

    /** The posted notification that is not a group summary. */
    private Notification child() {
        // Returns the first posted notification without FLAG_GROUP_SUMMARY. get() throws if only
        // summaries were posted.
        return shadowOf(notificationManager).getAllNotifications().stream()
                .filter(n -> (n.flags & Notification.FLAG_GROUP_SUMMARY) == 0).findFirst().get();
    }

    private Map<String, String> message(String pushId, String contentData) {
        // A null pushId leaves the key out, which the tests treat as a game push. The title is
        // sent URL-encoded, and content-data is passed through as given, JSON or not.
        Map<String, String> data = new HashMap<>();
        if (pushId != null) data.put("pushId", pushId);
        data.put("title", "Hello%20World");
        data.put("alert", "Body");
        data.put("content-data", contentData);
        return data;
    }

    @Test
    public void receivedPushIsLoggedAndShownInBackground() throws Exception {
        setForeground(false);
        // The nickname replaces NMG_KEY_CHARACTER in characterTitle, giving "Hi Hero".
        // characterMSG has no key and is not used for the body, which comes from alert.
        setPref("PushNickname", "Hero");
        PushNotification.setRemoteSettingResponse(SETTINGS);
        // A 4x4 PNG served by a second server. That server closes when onMessageReceived returns,
        // so the asserted big picture must be fetched within that call.
        Bitmap picture = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);

        FCMService service = Robolectric.setupService(FCMService.class);
        try (LocalHttpServer images = new LocalHttpServer()) {
            images.response = png.toByteArray();
            service.onMessageReceived(new RemoteMessage(message("p1", "{\"url\":\"" + images.url("/big.png")
                    + "\",\"characterTitle\":\"Hi NMG_KEY_CHARACTER\",\"characterMSG\":\"no key\",\"type\":2}")));
        }
        // In the background the receipt is logged once, with RECEIVED only.
        assertEquals(List.of("RECEIVED"), nextLogTypes());

        List<Notification> posted = shadowOf(notificationManager).getAllNotifications();
        assertEquals("the push and its group summary", 2, posted.size());
        assertNotNull(shadowOf(notificationManager).getNotification(200000));
        Notification notification = child();
        assertEquals("Hi Hero", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Body", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The channel comes from defaultChannelIds.REMOTE, and the color from that channel's
        // iconColor.
        assertEquals("event", notification.getChannelId());
        assertEquals(0xFFFF0000, notification.color);
        assertNotNull("big picture loaded", notification.extras.get(Notification.EXTRA_PICTURE));

        // The click opens the launcher activity, which logs OPEN, or reaches the running game as a
        // new intent, which logs OPEN when it resumes; a dismiss logs DISMISS.
        Intent click = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("com.zalvovan.tskgb.push.action.CLICK", click.getAction());
        // Creating the activity with the click intent logs the first OPEN. Pausing and then
        // delivering the same click as a new intent logs the second OPEN on resume.
        Robolectric.buildActivity(GameActivity.class, new Intent(click)).setup().pause().newIntent(click).resume();
        assertEquals(List.of("OPEN"), nextLogTypes());
        assertEquals(List.of("OPEN"), nextLogTypes());
        // The delete intent, passed to the dismiss receiver, logs DISMISS.
        new NotificationDismissReceiver().onReceive(app, shadowOf(notification.deleteIntent).getSavedIntent());
        assertEquals(List.of("DISMISS"), nextLogTypes());
    }

    @Test
    public void receivedPushBranches() throws Exception {
        FCMService service = Robolectric.setupService(FCMService.class);
        setForeground(true);

        // A notice push in the foreground is logged twice and not shown unless allowed.
        service.onMessageReceived(new RemoteMessage(message("p2", "{}")));
        assertEquals(List.of("RECEIVED"), nextLogTypes());
        // In the foreground, RECEIVED and RECEIVED_RUN arrive as two separate uploads.
        assertEquals(List.of("RECEIVED_RUN"), nextLogTypes());
        assertEquals(0, shadowOf(notificationManager).size());

        // A game push (no pushId) in the foreground is shown when allowed; the title falls back to
        // the decoded text, and the channel to the default one.
        setPref("AllowForegroundGamePush", "true");
        service.onMessageReceived(new RemoteMessage(message(null, "not json")));
        // Discards the two receipt uploads of this push.
        nextLogTypes();
        nextLogTypes();
        Notification shown = child();
        assertEquals("Hello World", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("default", shown.getChannelId());

        // Notifications off, for the app or on the channel the push is posted on: the receipt log
        // carries PUSH_OFF.
        setForeground(false);
        shadowOf(notificationManager).setNotificationsEnabled(false);
        service.onMessageReceived(new RemoteMessage(message("p3", "{}")));
        assertEquals(List.of("RECEIVED", "PUSH_OFF"), nextLogTypes());
        shadowOf(notificationManager).setNotificationsEnabled(true);
        // A channel recreated at IMPORTANCE_NONE counts as off, just like notifications disabled
        // for the whole app.
        notificationManager.deleteNotificationChannel("default");
        notificationManager.createNotificationChannel(new NotificationChannel("default", "Default", NotificationManager.IMPORTANCE_NONE));
        service.onMessageReceived(new RemoteMessage(message("p5", "{}")));
        assertEquals(List.of("RECEIVED", "PUSH_OFF"), nextLogTypes());

        // Without a game code nothing is logged or shown.
        setPref("CommonLogJson", "{}");
        service.onMessageReceived(new RemoteMessage(message("p4", "{}")));
        // A dismiss for p4 also sends nothing once the game code is gone.
        new NotificationDismissReceiver().onReceive(app, new Intent(NotificationDismissReceiver.ACTION_DISMISS).putExtra("pushId", "p4"));
        assertNoMoreLogs();
    }

    @Test
    public void gzipLogUploadPostsTheBody() throws Exception {
        AtomicReference<Boolean> result = new AtomicReference<>();
        // An arbitrary four-byte body. The test checks only that it is sent unchanged, with the
        // gzip and octet-stream headers.
        byte[] body = {31, -117, 8, 0};
        NetworkManager.getInstance().gzipLogUpload(server.url("/upload"), body, result::set);
        LocalHttpServer.Request request = server.take();
        assertEquals("POST", request.method);
        assertEquals("application/octet-stream", request.headers.getFirst("Content-Type"));
        assertEquals("gzip", request.headers.getFirst("Content-Encoding"));
        assertEquals(4, request.body.length);
        // Waits up to about 1 s for the success callback.
        for (int i = 0; i < 50 && result.get() == null; i++) Thread.sleep(20);
        assertTrue(result.get());

        server.status = 500;
        result.set(null);
        NetworkManager.getInstance().gzipLogUpload(server.url("/upload"), body, result::set);
        // For the 500 response the wait is longer, up to about 5 s, before the callback must
        // report false.
        for (int i = 0; i < 250 && result.get() == null; i++) Thread.sleep(20);
        assertFalse(result.get());
    }
}
