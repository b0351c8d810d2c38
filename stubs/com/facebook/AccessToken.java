package com.facebook;

import app.graph.SdkException;

import java.util.Set;

/**
 * Stand-in for the Graph SDK's access token: the token string, its expiry time in milliseconds and
 * its granted permissions. a_2 hears how a refresh ended.
 */
public class AccessToken {
    private final String token;
    private final long expiresAt;
    private final Set<String> permissions;

    public interface a_2 {
        void a(AccessToken refreshed);

        void b(SdkException error);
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
