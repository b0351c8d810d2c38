package com.zalvovan.tas;

/**
 * Receives the TAS manager's messages, which the expansion loaded by TasSdk delivers.
 */
public interface OnMessageListener {
    void onMessage(int msgId, String payload);
}
