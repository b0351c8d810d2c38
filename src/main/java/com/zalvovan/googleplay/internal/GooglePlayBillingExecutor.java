package com.zalvovan.googleplay.internal;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs billing work one piece at a time on its own thread. Whatever the work reports goes to the
 * completion callback.
 */
public class GooglePlayBillingExecutor {
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public void execute(BillingCallable callable, Callback<String> callback) {
        executor.execute(() -> callable.work(callback));
    }
}
