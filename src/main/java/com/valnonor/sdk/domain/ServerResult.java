/*
 * Rows carry day, hour and server name as strings, with page number and count from PageResult.
 */
package com.valnonor.sdk.domain;

/**
 * One page of game servers.
 */
public class ServerResult extends PageResult<ServerResult.ListsBean> {
    public static class ListsBean {
        private String day;
        private String hour;
        private String servername;

        public String getDay() {
            return day;
        }

        public String getHour() {
            return hour;
        }

        public String getServername() {
            return servername;
        }

        /**
         * A plain public field with no accessor, unlike the others.
         */
        public boolean isOver;
    }
}
