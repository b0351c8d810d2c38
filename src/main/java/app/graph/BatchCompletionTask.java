package app.graph;

import com.facebook.AccessToken;

import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Holds everything a token refresh needs, so the refresh can resume once the request batch
 * finishes.
 */
public final class BatchCompletionTask implements RequestBatch.Callback {
    public final TokenManager.RefreshResult callback;
    public final AccessToken token;
    public final AccessToken.a_2 tokenListener;
    public final AtomicBoolean cancelled;
    public final Set requests;
    public final Set behaviors;
    public final Set callbacks;
    public final TokenManager batch;

    public BatchCompletionTask(TokenManager.RefreshResult callback, AccessToken token, AccessToken.a_2 tokenListener, AtomicBoolean cancelled, Set requestSet, Set behaviors, Set callbackSet, TokenManager batch) {
        this.callback = callback;
        this.token = token;
        this.tokenListener = tokenListener;
        this.cancelled = cancelled;
        this.requests = requestSet;
        this.behaviors = behaviors;
        this.callbacks = callbackSet;
        this.batch = batch;
    }

    @Override
    public final void onBatchCompleted(RequestBatch results) {
        // Hands every captured value and the finished batch to TokenManager in one call.
        TokenManager.onRefreshBatchCompleted(this.callback, this.token, this.tokenListener, this.cancelled, this.requests, this.behaviors, this.callbacks, this.batch, results);
    }
}
