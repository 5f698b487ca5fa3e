package com.valnonor.sdk.domain;

/**
 * Reply whose status a is a number (1 is success) and b the message.
 */
public class BaseResult {
    private int a;
    private String b;

    /**
     * A number here; ABCResult carries the same status as a string.
     */
    public int getA() {
        return a;
    }

    public String getB() {
        return b;
    }
}
