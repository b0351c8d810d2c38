package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

/**
 * Stand-in for Play Games' sign-in client. Server-side access needs a signed-in player and a web
 * client id of the "*.apps.googleusercontent.com" form, as the server checks.
 */
public class GamesSignInClient {
    public Task<AuthenticationResult> isAuthenticated() {
        return Tasks.forResult(new AuthenticationResult(PlayGames.authenticated));
    }

    public Task<AuthenticationResult> signIn() {
        PlayGames.authenticated = PlayGames.devicePlayerId != null;
        return Tasks.forResult(new AuthenticationResult(PlayGames.authenticated));
    }

    public Task<String> requestServerSideAccess(String serverClientId, boolean forceRefreshToken) {
        if (!PlayGames.authenticated) {
            return Tasks.forException(new IllegalStateException("4: Sign-in required"));
        }
        if (!serverClientId.endsWith(".apps.googleusercontent.com")) {
            return Tasks.forException(new IllegalArgumentException("10: Invalid server client id " + serverClientId));
        }
        return Tasks.forResult("4/" + UUID.randomUUID());
    }
}
