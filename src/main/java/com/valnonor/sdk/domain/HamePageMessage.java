package com.valnonor.sdk.domain;

/**
 * Tells the page's owner that the page or panel closes.
 */
public interface HamePageMessage {
    /**
     * FloatWindowManager ignores issuccess and re-adds the ball either way.
     */
    void sendMessage(boolean issuccess);
}
