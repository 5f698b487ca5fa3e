package com.valnonor.sdk.domain;

/**
 * Reply with status z (1 is success), message b and the call's own values c and d.
 */
public class Result {
    private int z;
    private String b;
    private String c;
    private String d;

    /**
     * Numeric status. For queryOrder, 1 means paid; for charge, c and d hold the pay page and the
     * order.
     */
    public int getZ() {
        return z;
    }

    public String getB() {
        return b;
    }

    public String getC() {
        return c;
    }

    public String getD() {
        return d;
    }
}
