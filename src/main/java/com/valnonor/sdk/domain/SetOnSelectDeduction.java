/*
 * Receives the coupon the user taps in DeductionDialog.
 */
package com.valnonor.sdk.domain;

public interface SetOnSelectDeduction {
    void getDeduction(CouponBean bean);
}
