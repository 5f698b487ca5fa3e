package com.valnonor.sdk.domain;

import java.util.List;

/**
 * One page of the user's own coupons; its rows are the exchangeable list's rows.
 */
public class CouponMyListResult {
    private List<ListsBean> lists;
    private int now_page;
    private int total_page;

    public List<ListsBean> getLists() {
        return lists;
    }

    public int getNow_page() {
        return now_page;
    }

    public int getTotal_page() {
        return total_page;
    }

    public static class ListsBean extends CouponListResult.CBean.DataBean {
    }
}
