package com.valnonor.sdk.domain;

/**
 * Pay ways; ttb is the user's platform-coin balance in whole units.
 */
public class PayWayResult {
    private String ttb;

    /**
     * A string; parse it before comparing it with the amount to pay.
     */
    public String getTtb() {
        return ttb;
    }
}
