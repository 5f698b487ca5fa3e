package com.valnonor.sdk.domain;

/**
 * Gift claim reply: status a ("1" is success), message b and the gift's code c.
 */
public class GiftReceiveResult {
    private String a;
    private String b;
    private String c;

    public String getA() {
        return a;
    }

    public String getB() {
        return b;
    }

    /**
     * The claimed gift's code; GiftResult rows keep theirs in code.
     */
    public String getC() {
        return c;
    }
}
