package com.valnonor.sdk.domain;

/**
 * The game's listener for payment results, handed in through ValnonorSDKManager.getInstance.
 */
public interface OnPaymentListener {
    void paymentSuccess(PaymentCallbackInfo info);

    /**
     * The error carries a code alongside the amount and the message.
     */
    void paymentError(PaymentErrorMsg error);
}
