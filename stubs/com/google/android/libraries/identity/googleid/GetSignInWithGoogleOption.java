package com.google.android.libraries.identity.googleid;

/** Stand-in for the Sign in with Google option, for the server's client id. */
public class GetSignInWithGoogleOption {
    private final String serverClientId;

    private GetSignInWithGoogleOption(String serverClientId) {
        this.serverClientId = serverClientId;
    }

    @Override
    public String toString() {
        return "GetSignInWithGoogleOption(" + serverClientId + ")";
    }

    public static class Builder {
        private final String serverClientId;

        public Builder(String serverClientId) {
            this.serverClientId = serverClientId;
        }

        public GetSignInWithGoogleOption build() {
            return new GetSignInWithGoogleOption(serverClientId);
        }
    }
}
