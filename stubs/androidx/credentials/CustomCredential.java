package androidx.credentials;

import android.os.Bundle;

/** Stand-in for a custom credential: its type and data. */
public class CustomCredential extends Credential {
    private final String type;
    private final Bundle data;

    public CustomCredential(String type, Bundle data) {
        this.type = type;
        this.data = data;
    }

    public String getType() {
        return type;
    }

    public Bundle getData() {
        return data;
    }
}
