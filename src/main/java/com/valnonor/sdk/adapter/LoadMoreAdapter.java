/*
 * Two flags gate paging: loading blocks a second request until the owner calls loadMoreComplete or
 * loadMoreEnd, and end stops requests for good. The scroll listener from setOnLoadMoreListener
 * fires onLoadMore. attachListView adds the hidden end row that loadMoreEnd reveals, so it must
 * run before loadMoreEnd, which otherwise finds endView null.
 */
package com.valnonor.sdk.adapter;

import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valnonor.sdk.util.AppUtil;

/**
 * A list adapter that asks for the next page when the list comes to rest at its end, one page at
 * a time, until loadMoreEnd; then the list's end row shows.
 */
public abstract class LoadMoreAdapter extends BaseAdapter {

    public interface CouponAdapterCallback {
        void onLoadMore();
    }

    public CouponAdapterCallback loadMoreCallback;
    public boolean loading;
    public boolean end;
    public TextView endView;

    public void setOnLoadMoreListener(ListView listView, CouponAdapterCallback callback) {
        loadMoreCallback = callback;
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            boolean atEnd;

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Counts include the footer row; e.g. first 10, visible 5, total 15 gives 10 + 5 =
                // 15, so the last row is on screen. An empty list never counts as at the end.
                atEnd = totalItemCount > 0 && firstVisibleItem + visibleItemCount == totalItemCount;
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Checked only when scrolling stops, not on every onScroll, so one fling asks for
                // at most one page.
                if (atEnd && scrollState == SCROLL_STATE_IDLE && !loading && !end) {
                    loading = true;
                    loadMoreCallback.onLoadMore();
                }
            }
        });
    }

    // 在列表底部加一行“没有更多了”，到最后一页时显示
    public void attachListView(ListView listView) {
        endView = new TextView(listView.getContext());
        endView.setText(AppUtil.getString(listView.getContext(), "window_text32"));
        endView.setGravity(Gravity.CENTER);
        endView.setVisibility(View.GONE);
        // Not selectable, so tapping the end row does nothing.
        listView.addFooterView(endView, null, false);
    }

    public void loadMoreComplete() {
        loading = false;
    }

    public void loadMoreEnd() {
        loading = false;
        // Nothing here clears end, so once the last page is reached this adapter asks for no more.
        end = true;
        endView.setVisibility(View.VISIBLE);
    }
}
