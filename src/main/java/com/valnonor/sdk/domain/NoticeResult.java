/*
 * Holds a response code, a message and one nested data entry with id, content and status.
 */
package com.valnonor.sdk.domain;

public class NoticeResult {
    public int code;
    public String msg;
    public DataBean data;

    public static class DataBean {
        public String id;
        public String content;
        public int status;
    }
}
