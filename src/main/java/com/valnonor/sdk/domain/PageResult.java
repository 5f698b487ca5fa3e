package com.valnonor.sdk.domain;

import java.util.List;

/**
 * One page of a paged list reply: its rows, the page number and the number of pages.
 */
public class PageResult<T> {
    private List<T> lists;
    private int now_page;
    private int total_page;

    public List<T> getLists() {
        return lists;
    }

    /**
     * Both values come as the server sends them; compare them to know when paging stops.
     */
    public int getNow_page() {
        return now_page;
    }

    public int getTotal_page() {
        return total_page;
    }
}
