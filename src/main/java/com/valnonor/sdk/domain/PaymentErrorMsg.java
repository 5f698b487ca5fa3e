/*
 * Failure payload for paymentError: a code, the amount and a message.
 */
package com.valnonor.sdk.domain;

public class PaymentErrorMsg {
    public int code;
    public double money;
    public String msg;
}
