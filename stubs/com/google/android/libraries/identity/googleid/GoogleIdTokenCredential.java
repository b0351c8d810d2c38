package com.google.android.libraries.identity.googleid;

import android.os.Bundle;

/**
 * Stand-in for the Google ID token credential, read from a custom credential's data.
 */
public class GoogleIdTokenCredential {
    public static final String BUNDLE_KEY_ID_TOKEN = "com.google.android.libraries.identity.googleid.BUNDLE_KEY_ID_TOKEN";

    private final String idToken;

    private GoogleIdTokenCredential(String idToken) {
        this.idToken = idToken;
    }

    public static GoogleIdTokenCredential createFrom(Bundle data) {
        String idToken = data.getString(BUNDLE_KEY_ID_TOKEN);
        if (idToken == null || idToken.isEmpty()) {
            throw new IllegalArgumentException("The data has no id token.");
        }
        return new GoogleIdTokenCredential(idToken);
    }

    public String getIdToken() {
        return idToken;
    }
}
