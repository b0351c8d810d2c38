package com.facebook;

import app.graph.SdkException;

import java.util.Set;

/**
 * Stand-in for the Graph SDK's access token: the token string, its expiry time in milliseconds and
 * its granted permissions. AccessTokenRefreshCallback hears how a refresh ended.
 */
public class AccessToken {
    private final String token;
    private final long expiresAt;
    private final Set<String> permissions;

    public interface AccessTokenRefreshCallback {
        void OnTokenRefreshed(AccessToken refreshed);

        void OnTokenRefreshFailed(SdkException error);
    }

    public AccessToken(String token, long expiresAt, Set<String> permissions) {
        this.token = token;
        this.expiresAt = expiresAt;
        this.permissions = permissions;
    }

    public String getToken() {
        return token;
    }

    public long getExpiresAt() {
        return expiresAt;
    }

    public Set<String> getPermissions() {
        return permissions;
    }
}
