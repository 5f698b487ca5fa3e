/*
 * Unlike the PageResult replies, c is the bare list of messages and carries no page number or page
 * count. Each row keeps the server's strings as they come.
 */
package com.valnonor.sdk.domain;

import java.util.List;

/**
 * One page of system messages.
 */
public class SystemMessageResult {
    private List<CBean> c;

    public List<CBean> getC() {
        return c;
    }

    public static class CBean {
        private String status;
        private String url;
        private String title;
        private String addtime;
        private String content;

        public String getStatus() {
            return status;
        }

        public String getUrl() {
            return url;
        }

        public String getTitle() {
            return title;
        }

        public String getAddtime() {
            return addtime;
        }

        public String getContent() {
            return content;
        }
    }
}
