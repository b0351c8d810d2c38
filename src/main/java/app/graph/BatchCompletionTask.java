/*
 * Captures the state of one token refresh so that it can be handed on when a RequestBatch
 * finishes. The constructor stores the refresh result, the token, its listener, a cancel flag,
 * three permission sets and the TokenManager. onBatchCompleted later forwards all of these with
 * the finished batch to TokenManager.onRefreshBatchCompleted.
 */
package app.graph;

import com.facebook.AccessToken;

import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public final class BatchCompletionTask implements RequestBatch.Callback {
    public final TokenManager.RefreshResult refreshResult;
    public final AccessToken token;
    public final AccessToken.AccessTokenRefreshCallback tokenListener;
    /**
     * Held by reference, so TokenManager sees any change the caller makes to this flag after
     * construction.
     */
    public final AtomicBoolean cancelled;
    /**
     * These sets are stored as given, not copied, so later changes by the caller show through.
     */
    public final Set permissions;
    public final Set declinedPermissions;
    public final Set expiredPermissions;
    public final TokenManager tokenManager;

    public BatchCompletionTask(TokenManager.RefreshResult refreshResult, AccessToken token, AccessToken.AccessTokenRefreshCallback tokenListener, AtomicBoolean cancelled, Set permissions, Set declinedPermissions, Set expiredPermissions, TokenManager tokenManager) {
        this.refreshResult = refreshResult;
        this.token = token;
        this.tokenListener = tokenListener;
        this.cancelled = cancelled;
        this.permissions = permissions;
        this.declinedPermissions = declinedPermissions;
        this.expiredPermissions = expiredPermissions;
        this.tokenManager = tokenManager;
    }

    @Override
    public final void onBatchCompleted(RequestBatch results) {
        // Hands every captured value and the finished batch to TokenManager in one call.
        TokenManager.onRefreshBatchCompleted(this.refreshResult, this.token, this.tokenListener, this.cancelled, this.permissions, this.declinedPermissions, this.expiredPermissions, this.tokenManager, results);
    }
}
