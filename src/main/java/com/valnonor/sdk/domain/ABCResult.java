package com.valnonor.sdk.domain;

/**
 * Reply whose status a is a string ("1" is success) and b the message.
 */
public class ABCResult {
    private String a;
    private String b;

    /**
     * A string here, so compare it with "1".equals, unlike BaseResult.
     */
    public String getA() {
        return a;
    }

    public String getB() {
        return b;
    }
}
