/*
 * Gson fills one page of gift rows, with paging from PageResult; every row field stays a string,
 * as the server sends it.
 */
package com.valnonor.sdk.domain;

/**
 * One page of gifts; getstatus "1" means received, with its code.
 */
public class GiftResult extends PageResult<GiftResult.ListsBean> {
    public static class ListsBean {
        private String id;
        private String getstatus;
        private String code;
        private String percentage;
        private String excerpt;
        private String name;
        private String part_num;
        private String remain_num;

        public String getId() {
            return id;
        }

        public String getGetstatus() {
            return getstatus;
        }

        /**
         * These setters let a row change in place, such as marking it received with its code,
         * without reloading the page.
         */
        public void setGetstatus(String getstatus) {
            this.getstatus = getstatus;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getPercentage() {
            return percentage;
        }

        public String getExcerpt() {
            return excerpt;
        }

        public String getName() {
            return name;
        }

        public String getPart_num() {
            return part_num;
        }

        public String getRemain_num() {
            return remain_num;
        }
    }
}
