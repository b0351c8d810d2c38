/*
 * A one-method callback that passes a single value of type T on to its receiver.
 */
package com.zalvovan.googleplay.internal;

public interface Callback<T> {
    void invoke(T value);
}
