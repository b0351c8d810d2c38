/*
 * Robolectric tests for small pieces of the app's graph, compat and playcore code: the
 * activity-result handler, the init callable, the token-refresh batch callback, the graph response
 * handler, the Play Core version map and the platform random choice. refresh builds a fresh
 * TokenManager for each case and stores what its listener hears in the static heard field, so the
 * cases inside one test read it in turn.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

import app.compat.RandomProvider;
import app.graph.ActivityResultHandler;
import app.graph.BackgroundCallable;
import app.graph.BatchCompletionTask;
import app.graph.GraphResponse;
import app.graph.GraphResponseHandler;
import app.graph.RequestBatch;
import app.graph.SdkException;
import app.graph.SdkInitializer;
import app.graph.TokenManager;
import app.playcore.PlayCoreVersionMap;

import com.facebook.AccessToken;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import kotlin.random.jdk8.PlatformThreadLocalRandom;

@RunWith(RobolectricTestRunner.class)
public class LibraryFragmentsTest {

    @Test
    public void activityResultHandlerAndInitCallable() throws Exception {
        ActivityResultHandler handler = ActivityResultHandler.ActivityResultHandlerFactory.createHandler();
        // Each createHandler call builds a new handler.
        assertNotSame(handler, ActivityResultHandler.ActivityResultHandlerFactory.createHandler());
        // Request code 64206 with RESULT_OK is reported as handled, while a cancelled result with
        // the same code is not.
        assertTrue(handler.onActivityResult(64206, Activity.RESULT_OK, new Intent()));
        assertFalse(handler.onActivityResult(64206, Activity.RESULT_CANCELED, new Intent()));

        AtomicBoolean told = new AtomicBoolean();
        // Calling the callable directly runs initialization on the test thread; afterwards the SDK
        // is initialized and the passed callback has run.
        new BackgroundCallable(() -> told.set(true)).call();
        assertTrue(SdkInitializer.isInitialized());
        assertTrue(told.get());
    }

    /**
     * Shared between refresh's listener and the assertions. It holds the refreshed token on
     * success or the error message on failure, and is reset at the start of each refresh.
     */
    private static final AtomicReference<Object> heard = new AtomicReference<>();

    private static TokenManager refresh(String newToken, boolean cancelled) {
        // Expiry 1000 and the permission email give the old token values that the refreshed token
        // can be checked against.
        AccessToken old = new AccessToken("old", 1000L, Set.of("email"));
        TokenManager manager = new TokenManager(old);
        TokenManager.RefreshResult result = new TokenManager.RefreshResult();
        result.accessToken = newToken;
        heard.set(null);
        AccessToken.AccessTokenRefreshCallback listener = new AccessToken.AccessTokenRefreshCallback() {
            @Override
            public void OnTokenRefreshed(AccessToken refreshed) {
                heard.set(refreshed);
            }

            @Override
            public void OnTokenRefreshFailed(SdkException error) {
                heard.set(error.getMessage());
            }
        };
        // The batch result carries only a token. The permission set email and friends plus two
        // empty sets are handed in, and completion runs against an empty RequestBatch before this
        // method returns, so heard is set by the time the caller checks it.
        new BatchCompletionTask(result, old, listener, new AtomicBoolean(cancelled), Set.of("email", "friends"),
                Set.of(), Set.of(), manager).onBatchCompleted(new RequestBatch());
        return manager;
    }

    @Test
    public void tokenRefreshCompletesFailsAndCancels() {
        AccessToken refreshed = refresh("new", false).getCurrentAccessToken();
        assertEquals("new", refreshed.getToken());
        assertEquals("the old expiry stays when none was given", 1000L, refreshed.getExpiresAt());
        assertEquals(Set.of("email", "friends"), refreshed.getPermissions());
        assertSame("the listener hears the new token", refreshed, heard.get());

        // A null token counts as a failed refresh and a set cancel flag as a cancelled one. In
        // both cases the manager keeps the old token and the listener hears the matching message.
        assertEquals("old", refresh(null, false).getCurrentAccessToken().getToken());
        assertEquals("Failed to refresh access token", heard.get());
        assertEquals("old", refresh("new", true).getCurrentAccessToken().getToken());
        assertEquals("Token refresh was cancelled", heard.get());
    }

    @Test
    public void graphResponseIsHandedToTheCallback() throws Exception {
        AtomicReference<JSONObject> received = new AtomicReference<>();
        JSONObject body = new JSONObject().put("id", "42");
        // The callback gets the response's JSON object itself, not a copy.
        new GraphResponseHandler((object, response) -> received.set(object)).onCompleted(new GraphResponse(body));
        assertSame(body, received.get());
    }

    @Test
    public void playCoreVersionsAreTheSharedMap() {
        Map versions = PlayCoreVersionMap.getVersions();
        assertEquals(Map.of("java", 20002), versions);
        // After clear, the next getVersions returns the same map object, still holding java at
        // 20002.
        versions.clear();
        assertSame(versions, PlayCoreVersionMap.getVersions());
        assertEquals(20002, versions.get("java"));
    }

    @Test
    public void defaultRandomFromSdk34IsThreadLocal() {
        // At the SDK level Robolectric runs this test with, the default platform random is the
        // thread-local one.
        assertTrue(new RandomProvider().defaultPlatformRandom() instanceof PlatformThreadLocalRandom);
    }

    // Its own sandbox, so that RandomProvider reads the level set here when it first loads.
    @Test
    @Config(instrumentedPackages = "app.compat")
    public void defaultRandomBelowSdk34IsTheParentDefault() {
        // Level 33 is below the 34 named in the test names, so the parent default is expected.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 33);
        try {
            assertFalse(new RandomProvider().defaultPlatformRandom() instanceof PlatformThreadLocalRandom);
        } finally {
            // Puts the level back to 35 even when the assertion fails, so later code in this
            // sandbox does not see 33.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
    }
}
