/*
 * Second stage of the player-id flow: once the player id task completes, it asks Play Games for a
 * server-side access code and delivers both values as one JSON string. The constructor stores the
 * PGS instance, activity, client id and listener that the later asynchronous step needs. Every
 * failure goes back through that instance's sendFailCallback.
 */
package com.zalvovan.pgs;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.google.android.gms.games.PlayGames;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import org.json.JSONException;
import org.json.JSONObject;

class PlayerIdCallback implements OnCompleteListener<String> {
    final PGS pgs;
    final Activity activity;
    final String oAuthWebClientId;
    final PGS.PGSCompleteListener listener;

    PlayerIdCallback(PGS pgs, Activity activity, String oAuthWebClientId, PGS.PGSCompleteListener listener) {
        this.pgs = pgs;
        this.activity = activity;
        this.oAuthWebClientId = oAuthWebClientId;
        this.listener = listener;
    }

    @Override
    public void onComplete(@NonNull Task<String> task) {
        if (!task.isSuccessful()) {
            this.pgs.sendFailCallback(this.listener, "Getting playerId is failed : " + pgs.getMessage(task.getException()));
            return;
        }

        // forceRefreshToken is false. The outer task stays referenced inside the inner listener,
        // so the player id is read only after both tasks have succeeded.
        PlayGames.getGamesSignInClient(activity)
                .requestServerSideAccess(oAuthWebClientId, false)
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> serverAuthCodeTask) {
                        if (!serverAuthCodeTask.isSuccessful()) {
                            pgs.sendFailCallback(listener, "Getting serverSideAccessToken is failed : " + pgs.getMessage(serverAuthCodeTask.getException()));
                            return;
                        }
                        String json = "";
                        try {
                            // The result has the keys playerId and serverAuthCode. The listener is
                            // called inside the try, so a JSONException while building the object
                            // leads to the failure callback only.
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("playerId", task.getResult());
                            jsonObject.put("serverAuthCode", serverAuthCodeTask.getResult());
                            json = jsonObject.toString();
                            listener.onComplete(true, "Success", json);
                        } catch (JSONException e) {
                            pgs.sendFailCallback(listener, "Getting serverSideAccessToken is failed : JSONException occurred");
                        }

                    }
                });
    }

}
