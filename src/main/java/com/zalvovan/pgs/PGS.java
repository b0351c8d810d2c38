/*
 * Wraps Play Games Services sign-in and the fetch of the current player id plus a server auth
 * code, reporting outcomes through a PGSCompleteListener callback. getPlayerIdWithAuthCode checks
 * its inputs and asks isAuthenticated whether a session already exists. If none exists it runs
 * signIn first, and in both cases it then requests the player id and hands the remaining work to
 * PlayerIdCallback. Failures go through sendFailCallback, and getMessage turns a missing exception
 * or message into empty text. Results arrive later on Task listeners, not as return values.
 */
package com.zalvovan.pgs;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

@SuppressWarnings("unused")
public class PGS {

    private final String KEY_PGS_SERVER_AUTH_CODE = "serverAuthCode";
    private final String KEY_PGS_PLAYER_ID = "playerId";
    private final String ERROR_MESSAGE_SUCCESS = "Success";


    interface AuthenticateListener {
        void onAuthenticated(boolean isAuthenticated);
    }

    final String getMessage(Exception e) {
        String message;
        if(e != null && (message = e.getMessage()) != null) {
            return message;
        }
        return "";
    }

    /**
     * A failed check counts as not signed in. The && short-circuit keeps getResult from being
     * called on a failed task, where Task.getResult throws.
     */
    private void isAuthenticated(final Activity activity, @NonNull final AuthenticateListener listener) {
        PlayGames.getGamesSignInClient(activity).isAuthenticated()
                .addOnCompleteListener(new OnCompleteListener<AuthenticationResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthenticationResult> task) {
                        listener.onAuthenticated(task.isSuccessful() && task.getResult().isAuthenticated());
                    }
                });
    }

    /**
     * Failure results always carry empty JSON, so callers read the reason only from errorMsg.
     */
    final void sendFailCallback(@NonNull PGSCompleteListener listener, String errorMsg) {
        listener.onComplete(false, errorMsg, "");
    }

    public void getPlayerIdWithAuthCode (final Activity activity, final String oAuthWebClientId, final PGSCompleteListener listener) {
        if(activity == null) {
            sendFailCallback(listener, "Getting serverSideAccessToken is failed : Activity is null");
            return;
        }

        // The id is later passed to requestServerSideAccess as the server client id. An empty one
        // stops the flow before any Play Games call.
        if(oAuthWebClientId.isEmpty()) {
            sendFailCallback(listener, "Getting serverSideAccessToken is failed : oAuthWebClientId is empty");
            return;
        }

        isAuthenticated(activity, new AuthenticateListener() {
            @Override
            public void onAuthenticated(boolean isAuthenticated) {
                if (isAuthenticated) {
                    PlayGames.getPlayersClient(activity).getCurrentPlayerId()
                            .addOnCompleteListener(new PlayerIdCallback(PGS.this, activity, oAuthWebClientId, listener));
                } else {
                    // Not signed in: an interactive sign-in runs first. Only on its success is the
                    // same player-id request made as in the branch above; otherwise the sign-in
                    // message is passed on with this method's prefix.
                    signIn(activity, new PGSCompleteListener() {
                        @Override
                        public void onComplete(boolean isSuccess, String errorMsg, String json) {
                            if (isSuccess) {
                                PlayGames.getPlayersClient(activity).getCurrentPlayerId()
                                        .addOnCompleteListener(new PlayerIdCallback(PGS.this, activity, oAuthWebClientId, listener));
                            } else {
                                sendFailCallback(listener, "Getting serverSideAccessToken is failed : " + errorMsg);
                            }
                        }
                    });
                }
            }
        });
    }

    public void signIn (Activity activity, final PGSCompleteListener pgsCompleteListener) {
        if(activity == null) {
            sendFailCallback(pgsCompleteListener, "PGS sign-in failed : Activity is null");
            return;
        }

        PlayGames.getGamesSignInClient(activity)
                .signIn().addOnCompleteListener(task -> {
                    // A task that did not succeed reports its exception message, or an empty
                    // suffix when there is none.
                    if (!task.isSuccessful()) {
                        sendFailCallback(pgsCompleteListener, "PGS sign-in failed : " + getMessage(task.getException()));
                        return;
                    }

                    AuthenticationResult result = task.getResult();
                    // A completed task whose result is not authenticated is reported as a user
                    // cancel.
                    if (result.isAuthenticated()) {
                        pgsCompleteListener.onComplete(true, ERROR_MESSAGE_SUCCESS, "");
                    } else {
                        sendFailCallback(pgsCompleteListener, "PGS sign-in failed : User canceled");
                    }
                });
    }

    /**
     * json holds the player id and server auth code only on a successful getPlayerIdWithAuthCode.
     * signIn and every failure pass empty text.
     */
    public interface PGSCompleteListener {
        void onComplete(boolean isSuccess, String errorMsg, String json);
    }

}
