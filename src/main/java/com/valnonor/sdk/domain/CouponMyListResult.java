package com.valnonor.sdk.domain;

/**
 * One page of the user's own coupons; its rows are the exchangeable list's rows.
 */
public class CouponMyListResult extends PageResult<CouponMyListResult.ListsBean> {
    /**
     * An empty subclass, so both coupon lists share CouponAdapter's row type.
     */
    public static class ListsBean extends CouponListResult.CBean.DataBean {
    }
}
