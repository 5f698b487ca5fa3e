/*
 * Gson maps each guide row's link, title, picture, time and tag as strings; page number and count
 * come from PageResult.
 */
package com.valnonor.sdk.domain;

/**
 * One page of game guides.
 */
public class GongLueResult extends PageResult<GongLueResult.ListsBean> {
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
