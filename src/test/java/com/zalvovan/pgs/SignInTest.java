/*
 * Robolectric tests for two sign-in paths. PGS signs in with Play Games and fetches a player id
 * with a server auth code. GoogleLogin asks CredentialManager for a Google id token and reports to
 * GameNativeSide. PlayGames.setDeviceAccount and CredentialManager.setProviderAnswer decide what
 * the next sign-in or credential request returns, and setUp resets both, along with the
 * native-side log, so tests stay independent.
 */
package com.zalvovan.pgs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;

import androidx.credentials.Credential;
import androidx.credentials.CredentialManager;
import androidx.credentials.CustomCredential;
import androidx.credentials.exceptions.GetCredentialCancellationException;
import androidx.credentials.exceptions.GetCredentialCustomException;
import androidx.credentials.exceptions.GetCredentialException;
import androidx.credentials.exceptions.GetCredentialInterruptedException;
import androidx.credentials.exceptions.GetCredentialUnknownException;
import androidx.credentials.exceptions.GetCredentialUnsupportedException;

import com.evrivel.unreal.GoogleLogin;
import com.google.android.gms.games.PlayGames;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;

import java.util.ArrayList;
import java.util.List;

import nativeside.GameNativeSide;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private static final String ID_TOKEN_TYPE = "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL";
    /**
     * Shaped as a web client id, so getPlayerIdWithAuthCode accepts it; "not-a-web-client" below
     * is rejected.
     */
    private static final String WEB_CLIENT_ID = "123-abc.apps.googleusercontent.com";

    private final PGS pgs = new PGS();
    private final List<String> results = new ArrayList<>();
    /**
     * Each result is recorded as success, message and json joined by "|", so a test can compare
     * one string or split it into its three parts.
     */
    private final PGS.PGSCompleteListener listener = (isSuccess, errorMsg, json) -> results.add(isSuccess + "|" + errorMsg + "|" + json);
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // With no device account, a Play Games sign-in ends as cancelled, as playGamesFailures
        // shows.
        PlayGames.setDeviceAccount(null);
        CredentialManager.setProviderAnswer(null);
        GameNativeSide.received.clear();
    }

    private String last() {
        // Idles the main looper twice before reading so posted callbacks have run. The last
        // recorded result is the answer to the latest call.
        ShadowLooper.idleMainLooper();
        ShadowLooper.idleMainLooper();
        return results.get(results.size() - 1);
    }

    @Test
    public void playGamesSignInAndPlayerIdWithAuthCode() throws Exception {
        PlayGames.setDeviceAccount("player-9");
        pgs.getPlayerIdWithAuthCode(activity, WEB_CLIENT_ID, listener);
        // The limit of 3 keeps the JSON part whole even if it contains a "|".
        String[] result = last().split("\\|", 3);
        assertEquals("true", result[0]);
        assertEquals("Success", result[1]);
        JSONObject json = new JSONObject(result[2]);
        assertEquals("player-9", json.getString("playerId"));
        // Only the auth code's "4/" prefix is checked, not its full value.
        assertTrue(json.getString("serverAuthCode").startsWith("4/"));

        // Already signed in: the same answer without a new sign-in.
        pgs.signIn(activity, listener);
        // A successful signIn carries an empty json part.
        assertEquals("true|Success|", last());
        pgs.getPlayerIdWithAuthCode(activity, WEB_CLIENT_ID, listener);
        assertTrue(last().startsWith("true|Success|{\"playerId\":\"player-9\""));
    }

    @Test
    public void playGamesFailures() {
        // Argument checks fail before any sign-in is tried: a null activity, or an empty web
        // client id, gives its own message.
        pgs.signIn(null, listener);
        assertEquals("false|PGS sign-in failed : Activity is null|", last());
        pgs.getPlayerIdWithAuthCode(null, WEB_CLIENT_ID, listener);
        assertEquals("false|Getting serverSideAccessToken is failed : Activity is null|", last());
        pgs.getPlayerIdWithAuthCode(activity, "", listener);
        assertEquals("false|Getting serverSideAccessToken is failed : oAuthWebClientId is empty|", last());

        // With no device account the sign-in is cancelled, and getPlayerIdWithAuthCode wraps that
        // sign-in error in its own prefix.
        pgs.signIn(activity, listener);
        assertEquals("false|PGS sign-in failed : User canceled|", last());
        pgs.getPlayerIdWithAuthCode(activity, WEB_CLIENT_ID, listener);
        assertEquals("false|Getting serverSideAccessToken is failed : PGS sign-in failed : User canceled|", last());

        PlayGames.setDeviceAccount("player-9");
        pgs.getPlayerIdWithAuthCode(activity, "not-a-web-client", listener);
        // Once signed in, an id that is not a web client id fails with the status text Play Games
        // returns.
        assertEquals("false|Getting serverSideAccessToken is failed : 10: Invalid server client id not-a-web-client|", last());
    }

    private static Bundle idToken(String token) {
        Bundle data = new Bundle();
        // A null token leaves the id-token key out, which produces the invalid-response case
        // below.
        if (token != null) data.putString(GoogleIdTokenCredential.BUNDLE_KEY_ID_TOKEN, token);
        return data;
    }

    private String login(GoogleLogin login, Object providerAnswer) throws Exception {
        CredentialManager.setProviderAnswer(providerAnswer);
        login.Login();
        // Login reports to GameNativeSide before it returns, so the latest received line is its
        // answer.
        return GameNativeSide.received.get(GameNativeSide.received.size() - 1);
    }

    @Test
    public void googleLoginInitLoginLogout() throws Exception {
        GoogleLogin login = new GoogleLogin(activity);
        login.Login();
        login.Logout();
        // Before Init, Login and Logout send nothing to the native side, and Init(null) returns
        // false.
        assertTrue("no callback before Init", GameNativeSide.received.isEmpty());
        assertFalse(login.Init(null));

        assertTrue(login.Init(WEB_CLIENT_ID));
        assertEquals("nativeLoginSuccess id-token-1", login(login, new CustomCredential(ID_TOKEN_TYPE, idToken("id-token-1"))));
        login.Logout();
        // Logout reports code 0 with an empty message, hence the trailing space.
        assertEquals("nativeLogoutComplete 0 ", GameNativeSide.received.get(GameNativeSide.received.size() - 1));
    }

    @Test
    public void googleLoginFailuresMapToCodes() throws Exception {
        GoogleLogin login = new GoogleLogin(activity);
        login.Init(WEB_CLIENT_ID);
        // Each credential failure maps to its own code: no provider answer gives 1, custom 2,
        // interrupted 3, unsupported 4, cancelled 5 and unknown 6. Any other exception or unusable
        // credential gives 9, and the message is the exception's own.
        assertEquals("nativeLoginFailed 1 No credential provider is configured on this device.", login(login, null));
        assertEquals("nativeLoginFailed 2 c", login(login, new GetCredentialCustomException("c")));
        assertEquals("nativeLoginFailed 3 i", login(login, new GetCredentialInterruptedException("i")));
        assertEquals("nativeLoginFailed 4 u", login(login, new GetCredentialUnsupportedException("u")));
        assertEquals("nativeLoginFailed 5 cancel", login(login, new GetCredentialCancellationException("cancel")));
        assertEquals("nativeLoginFailed 6 ?", login(login, new GetCredentialUnknownException("?")));
        assertEquals("nativeLoginFailed 9 other", login(login, new GetCredentialException("other")));
        assertEquals("nativeLoginFailed 9 Received an invalid google id token response", login(login, new CustomCredential(ID_TOKEN_TYPE, idToken(null))));
        // A custom credential of another type and a plain Credential both count as an unexpected
        // type.
        assertEquals("nativeLoginFailed 9 Unexpected type of credential", login(login, new CustomCredential("password", idToken("t"))));
        assertEquals("nativeLoginFailed 9 Unexpected type of credential", login(login, new Credential()));
    }
}
