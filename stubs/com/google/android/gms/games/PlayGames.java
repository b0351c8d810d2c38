package com.google.android.gms.games;

import android.app.Activity;

/**
 * Stand-in for Play Games (no Play services here). The device has no Play Games account until a
 * test's call to setDeviceAccount names the player that sign-in would pick; without one, sign-in
 * ends as the user cancelling it.
 */
public class PlayGames {
    static String devicePlayerId;
    static boolean authenticated;

    public static void setDeviceAccount(String playerId) {
        devicePlayerId = playerId;
        authenticated = false;
    }

    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        return new GamesSignInClient();
    }

    public static PlayersClient getPlayersClient(Activity activity) {
        return new PlayersClient();
    }
}
