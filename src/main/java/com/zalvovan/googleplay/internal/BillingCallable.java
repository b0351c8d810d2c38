package com.zalvovan.googleplay.internal;

/**
 * A piece of billing work that reports its result through the given callback, possibly later and
 * from another thread.
 */
public interface BillingCallable {
    void work(Callback<String> workCallback);
}
