package com.valnonor.sdk.domain;

/**
 * A coupon of the user's that can pay part of an amount.
 */
public class CouponBean {
    private int id;
    private String coupon_money;

    public int getId() {
        return id;
    }

    /**
     * A string amount; DeductionDialog formats it with AppUtil.formatMoney.
     */
    public String getCoupon_money() {
        return coupon_money;
    }
}
