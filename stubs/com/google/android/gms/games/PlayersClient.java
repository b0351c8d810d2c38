package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/** Stand-in for Play Games' players client: the signed-in player's id. */
public class PlayersClient {
    public Task<String> getCurrentPlayerId() {
        if (!PlayGames.authenticated) {
            return Tasks.forException(new IllegalStateException("4: Sign-in required"));
        }
        return Tasks.forResult(PlayGames.devicePlayerId);
    }
}
