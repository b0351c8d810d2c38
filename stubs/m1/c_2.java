package m1;

import android.os.Bundle;

/**
 * Stand-in for the Google ID token credential: c reads it from a custom credential's data, d is
 * the id token.
 */
public class c_2 {
    public static final String BUNDLE_KEY_ID_TOKEN = "com.google.android.libraries.identity.googleid.BUNDLE_KEY_ID_TOKEN";

    private final String idToken;

    private c_2(String idToken) {
        this.idToken = idToken;
    }

    public static c_2 c(Bundle data) {
        String idToken = data.getString(BUNDLE_KEY_ID_TOKEN);
        if (idToken == null || idToken.isEmpty()) {
            throw new IllegalArgumentException("The data has no id token.");
        }
        return new c_2(idToken);
    }

    public String d() {
        return idToken;
    }
}
