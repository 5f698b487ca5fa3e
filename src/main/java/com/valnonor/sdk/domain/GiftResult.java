package com.valnonor.sdk.domain;

import java.util.List;

/**
 * One page of gifts; getstatus "1" means received, with its code.
 */
public class GiftResult {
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
