/*
 * Gson maps the user centre reply: a string status a and a data object c holding the user, one
 * post, the games block and two plain strings. Every field is a string or a nested object, so keys
 * missing from the JSON leave fields null and callers must check before use.
 */
package com.valnonor.sdk.domain;

import java.util.List;

/**
 * The user centre's data: the user (mobile "1" when a phone is bound, mobile1 the number), the
 * activity post, links and the platform's games.
 */
public class MainfragmentResult {
    private String a;
    private CBean c;

    public String getA() {
        return a;
    }

    public CBean getC() {
        return c;
    }

    public static class CBean {
        /**
         * uid, nicename and avatar describe the signed-in user alongside the phone fields.
         */
        private UinfoBean uinfo;
        /**
         * A single post with its link and description, not a list.
         */
        private PostBean post;
        private String qun_url;
        private String sdkmsg;
        /**
         * Holds box_url and the list of games, each only a picture and a link.
         */
        private GinfoBean ginfo;

        public UinfoBean getUinfo() {
            return uinfo;
        }

        public PostBean getPost() {
            return post;
        }

        public String getQun_url() {
            return qun_url;
        }

        public String getSdkmsg() {
            return sdkmsg;
        }

        public GinfoBean getGinfo() {
            return ginfo;
        }

        public static class UinfoBean {
            private String uid;
            private String nicename;
            private String avatar;
            private String mobile;
            private String mobile1;

            public String getUid() {
                return uid;
            }

            public String getNicename() {
                return nicename;
            }

            public String getAvatar() {
                return avatar;
            }

            public String getMobile() {
                return mobile;
            }

            public String getMobile1() {
                return mobile1;
            }
        }

        public static class PostBean {
            private String url;
            private String t_desc;

            public String getUrl() {
                return url;
            }

            public String getT_desc() {
                return t_desc;
            }
        }

        public static class GinfoBean {
            private String box_url;
            private List<ListBean> lists;

            public String getBox_url() {
                return box_url;
            }

            public List<ListBean> getLists() {
                return lists;
            }
        }

        /**
         * Kept under CBean and reached through GinfoBean.getLists.
         */
        public static class ListBean {
            private String pic1;
            private String url;

            public String getPic1() {
                return pic1;
            }

            public String getUrl() {
                return url;
            }
        }
    }
}
