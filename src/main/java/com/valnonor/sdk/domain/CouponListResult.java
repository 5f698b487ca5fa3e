/*
 * Gson maps the reply's c object, whose data list holds the coupons that CouponAdapter shows.
 */
package com.valnonor.sdk.domain;

import java.util.List;

/**
 * Coupons the user can exchange.
 */
public class CouponListResult {
    private CBean c;

    public CBean getC() {
        return c;
    }

    public static class CBean {
        private List<DataBean> data;

        public List<DataBean> getData() {
            return data;
        }

        public static class DataBean {
            /**
             * cid is an int here, while exchangeCoupon takes it as a string.
             */
            private int cid;
            private String name;
            private String money;
            private String status;

            public int getCid() {
                return cid;
            }

            public String getName() {
                return name;
            }

            public String getMoney() {
                return money;
            }

            public String getStatus() {
                return status;
            }

            /**
             * CouponAdapter.updateItem sets "1" here after an exchange, so the row changes without
             * a reload.
             */
            public void setStatus(String status) {
                this.status = status;
            }
        }
    }
}
