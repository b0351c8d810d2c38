package com.zalvovan.pushnotification.network;

/**
 * A failed request: the HTTP status, or -1 when no answer came, and its message.
 */
public record NetworkError(int errorCode, String errorMessage) {
}
