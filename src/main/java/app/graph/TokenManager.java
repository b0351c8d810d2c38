package app.graph;

import com.facebook.AccessToken;

import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Holds the current access token and replaces it when a refresh batch completes. RefreshResult
 * gathers what the batch's requests answered: the new token string and its expiry, 0 when not
 * given.
 */
public final class TokenManager {
    private volatile AccessToken currentAccessToken;

    public static final class RefreshResult {
        public String accessToken;
        public long expiresAt;
    }

    public TokenManager(AccessToken currentAccessToken) {
        this.currentAccessToken = currentAccessToken;
    }

    public AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    /**
     * A cancelled refresh, or one whose requests gave no token, keeps the current token. Otherwise
     * the refreshed token keeps the old expiry and permissions where the refresh gave none.
     */
    public static void onRefreshBatchCompleted(RefreshResult refreshResult, AccessToken token, AccessToken.AccessTokenRefreshCallback listener, AtomicBoolean cancelled,
                                               Set permissions, Set declinedPermissions, Set expiredPermissions, TokenManager tokenManager, RequestBatch results) {
        if (cancelled.get()) {
            if (listener != null) {
                listener.OnTokenRefreshFailed(new SdkException("Token refresh was cancelled"));
            }
            return;
        }
        if (refreshResult.accessToken == null || refreshResult.accessToken.isEmpty()) {
            if (listener != null) {
                listener.OnTokenRefreshFailed(new SdkException("Failed to refresh access token"));
            }
            return;
        }

        AccessToken refreshed = new AccessToken(refreshResult.accessToken,
                refreshResult.expiresAt != 0 ? refreshResult.expiresAt : token.getExpiresAt(),
                permissions != null ? permissions : token.getPermissions());
        tokenManager.currentAccessToken = refreshed;
        if (listener != null) {
            listener.OnTokenRefreshed(refreshed);
        }
    }
}
