package com.valnonor.sdk.domain;

import java.util.List;

/**
 * One page of game guides.
 */
public class GongLueResult {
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
        private String url;
        private String post_title;
        private String pic;
        private String time;
        private String tag;

        public String getUrl() {
            return url;
        }

        public String getPost_title() {
            return post_title;
        }

        public String getPic() {
            return pic;
        }

        public String getTime() {
            return time;
        }

        public String getTag() {
            return tag;
        }
    }
}
