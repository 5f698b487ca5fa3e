/*
 * Builds the coupon side panel: the constructor inflates the layout, loads enter and exit
 * animations, slides the main container in, sets up a paged list and wires the close button.
 * Coupon pages are fetched on a background AsyncTask and handed to the adapter on the main thread.
 * The adapter's load-more callback calls fetchCoupons again, and page is the cursor shared between
 * those calls. Closing plays the exit animation and, half a second later, asks HomePageWindow to
 * pop the top layout.
 */
package com.valnonor.sdk.sideview;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.valnonor.sdk.adapter.CouponAdapter;
import com.valnonor.sdk.adapter.LoadMoreAdapter.CouponAdapterCallback;
import com.valnonor.sdk.domain.CouponMyListResult;
import com.valnonor.sdk.util.ApiClient;
import com.valnonor.sdk.util.MResource;

import java.util.ArrayList;
import java.util.List;

/**
 * @name CouponWindow
 * @des 优惠券
 */
public class CouponWindow implements View.OnClickListener {
    public static CouponWindow instance;
    public final Context context;
    public final LayoutInflater inflater;
    /**
     * Static, so each new window overwrites the view stored by the previous one, and create
     * returns whatever the latest constructor put here.
     */
    public static LinearLayout couponView;
    public LinearLayout sumLayout;
    public final ImageView closeButton;
    public ListView listView;

    public final Handler handler = new Handler();
    public Animation inAnimation, outAnimation;
    public CouponAdapter adapter;
    public final List<CouponMyListResult.ListsBean> coupons = new ArrayList<>();

    /**
     * 1-based number of the next page to request; it advances only after a non-null response
     * arrives.
     */
    public int page = 1;
    public boolean isLoading = false;

    /**
     * Both branches end the same way: a fresh CouponWindow is built and its newly inflated view is
     * returned.
     */
    public static LinearLayout create(Context context) {
        if (couponView == null) {
            instance = new CouponWindow(context);
        } else {
            instance = null;
            couponView = null;
            instance = new CouponWindow(context);
        }
        return couponView;
    }

    public CouponWindow(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        couponView = (LinearLayout) inflater.inflate(MResource.getIdByName(context, "layout", "window_my_coupon"), null);
        // Animations must be loaded before showSumLayout, which attaches inAnimation to the
        // container.
        initAnimations();
        showSumLayout();
        initList();
        closeButton = (ImageView) couponView.findViewById(MResource.getIdByName(context,
                "id", "close"));
        closeButton.setOnClickListener(this);
    }

    public void initList() {
        listView = couponView.findViewById(MResource.getIdByName(context,
                "id", "coupon_list"));
        adapter = new CouponAdapter();
        listView.setAdapter(adapter);

        // The adapter calls onLoadMore when the list needs more rows; each call fetches whatever
        // page the cursor currently holds.
        adapter.setOnLoadMoreListener(listView, new CouponAdapterCallback() {
            @Override
            public void onLoadMore() {
                fetchCoupons();

            }
        });
        adapter.attachListView(listView);

        fetchCoupons();
    }

    public final void fetchCoupons() {
        (new AsyncTask<Void, Void, CouponMyListResult>() {
            @Override
            protected CouponMyListResult doInBackground(Void... voids) {
                return ApiClient.getInstance(context).getMyCoupons(page + "");
            }

            @Override
            protected void onPostExecute(CouponMyListResult couponMyListResult) {
                super.onPostExecute(couponMyListResult);

                // A null result leaves page unchanged, so the next load-more asks for the same
                // page again.
                if (null != couponMyListResult) {
                    // 第一页替换数据，之后追加
                    if (page == 1)
                        adapter.setData(couponMyListResult.getLists());
                    else
                        adapter.addData(couponMyListResult.getLists());
                    // Example: once page 1 is shown, page becomes 2, and the next load-more
                    // requests page 2.
                    page++;

                    // When the server's current page reaches its total, e.g. now_page 3 of
                    // total_page 3, the adapter is told the data has ended; otherwise it is ready
                    // to load again.
                    if (couponMyListResult.getNow_page() >= couponMyListResult.getTotal_page()) {
                        adapter.loadMoreEnd();
                    } else {
                        adapter.loadMoreComplete();
                    }
                }
            }
        }).execute();
    }

    // 初始化交互动画。
    public final void initAnimations() {
        // Landscape uses homepage_in and homepage_out, portrait the variants ending in 2.
        if (!HomePageWindow.isPortrait) {
            inAnimation = AnimationUtils.loadAnimation(context, MResource.getIdByName(context,
                    "anim", "homepage_in"));
            outAnimation = AnimationUtils.loadAnimation(context, MResource.getIdByName(
                    context, "anim", "homepage_out"));
        } else {
            inAnimation = AnimationUtils.loadAnimation(context, MResource.getIdByName(context,
                    "anim", "homepage_in2"));
            outAnimation = AnimationUtils.loadAnimation(context, MResource
                    .getIdByName(context, "anim", "homepage_out2"));
        }
        // Fill-after keeps the container at the animation's final state instead of snapping back
        // to its start.
        inAnimation.setFillEnabled(true);
        inAnimation.setFillAfter(true);
        outAnimation.setFillEnabled(true);
        outAnimation.setFillAfter(true);
    }

    // 主容器显示动画
    public void showSumLayout() {
        sumLayout = (LinearLayout) couponView.findViewById(MResource.getIdByName(context, "id", "sum_lin"));
        sumLayout.setAnimation(inAnimation);
        sumLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == closeButton.getId()) {
            // Disabled so repeated taps during the exit animation cannot queue more than one
            // removal.
            closeButton.setClickable(false);
            sumLayout.setAnimation(outAnimation);
            sumLayout.setVisibility(View.INVISIBLE);

            // The 500 ms delay lets the exit animation play before the panel is removed from the
            // stack.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    HomePageWindow.removeLastLayout();
                }
            }, 500);
        }
    }
}
