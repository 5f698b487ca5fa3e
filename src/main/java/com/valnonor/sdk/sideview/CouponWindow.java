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
    public static LinearLayout couponView;
    public LinearLayout sumLayout;
    public final ImageView closeButton;
    public ListView listView;

    public final Handler handler = new Handler();
    public Animation inAnimation, outAnimation;
    public CouponAdapter adapter;
    public final List<CouponMyListResult.ListsBean> coupons = new ArrayList<>();

    /**
     * Paging starts at 1, and page 1 is the one that replaces the adapter data instead of
     * appending to it.
     */
    public int page = 1;
    public boolean isLoading = false;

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

    /**
     * initList runs before closeButton is assigned. The first fetch therefore starts before the
     * close listener exists.
     */
    public CouponWindow(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        String val = "window_my_coupon";
        couponView = (LinearLayout) inflater.inflate(MResource.getIdByName(context, "layout", val), null);
        initAnimations();
        showSumLayout();
        initList();
        String val1 = "close";
        closeButton = (ImageView) couponView.findViewById(MResource.getIdByName(context,
                "id", val1));
        closeButton.setOnClickListener(this);
    }

    public void initList() {
        String val1 = "coupon_list";
        listView = couponView.findViewById(MResource.getIdByName(context,
                "id", val1));
        adapter = new CouponAdapter();
        listView.setAdapter(adapter);

        // The load-more callback fetches whatever page number is current. The counter advances
        // only after a successful response.
        adapter.setOnLoadMoreListener(listView, new CouponAdapterCallback() {
            @Override
            public void onLoadMore() {
                fetchCouponsFrom(CouponWindow.this);

            }
        });
        adapter.attachListView(listView);

        fetchCoupons();
    }

    public static void fetchCouponsFrom(CouponWindow couponWindow) {
        couponWindow.fetchCoupons();
    }

    public final void fetchCoupons() {
        (new AsyncTask<Void, Void, CouponMyListResult>() {
            @Override
            protected CouponMyListResult doInBackground(Void... voids) {
                return ApiClient.getInstance(getContext(CouponWindow.this)).getMyCoupons(getPage(CouponWindow.this) + "");
            }

            @Override
            protected void onPostExecute(CouponMyListResult couponMyListResult) {
                super.onPostExecute(couponMyListResult);

                if (null != couponMyListResult) {
                    // 第一页替换数据，之后追加
                    if (getPage(CouponWindow.this) == 1)
                        getAdapter(CouponWindow.this).setData(couponMyListResult.getLists());
                    else
                        getAdapter(CouponWindow.this).addData(couponMyListResult.getLists());
                    // The page advances only when a result arrives, so a failed request retries
                    // the same page on the next load-more.
                    nextPage(CouponWindow.this);

                    // Once the current page reaches the total, loadMoreEnd is called to stop
                    // further load-more callbacks. Otherwise loadMoreComplete allows the next one.
                    if (couponMyListResult.getNow_page() >= couponMyListResult.getTotal_page()) {
                        getAdapter(CouponWindow.this).loadMoreEnd();
                    } else {
                        getAdapter(CouponWindow.this).loadMoreComplete();
                    }
                }
            }
        }).execute();
    }

    public static Context getContext(CouponWindow couponWindow) {
        return couponWindow.context;
    }

    public static CouponAdapter getAdapter(CouponWindow couponWindow) {
        return couponWindow.adapter;
    }

    public static int nextPage(CouponWindow couponWindow) {
        // This is a pre-increment and returns the new page number, unlike MessageWindow.nextPage.
        return ++couponWindow.page;
    }

    public static int getPage(CouponWindow couponWindow) {
        return couponWindow.page;
    }

    // 初始化交互动画。
    public final void initAnimations() {
        if (!HomePageWindow.isPortrait) {
            String in = "homepage_in";
            inAnimation = AnimationUtils.loadAnimation(context, MResource.getIdByName(context,
                    "anim", in));
            String out = "homepage_out";
            outAnimation = AnimationUtils.loadAnimation(context, MResource.getIdByName(
                    context, "anim", out));
        } else {
            String in2 = "homepage_in2";
            inAnimation = AnimationUtils.loadAnimation(context, MResource.getIdByName(context,
                    "anim", in2));
            String out2 = "homepage_out2";
            outAnimation = AnimationUtils.loadAnimation(context, MResource
                    .getIdByName(context, "anim", out2));
        }
        inAnimation.setFillEnabled(true);
        inAnimation.setFillAfter(true);
        outAnimation.setFillEnabled(true);
        outAnimation.setFillAfter(true);
    }

    // 主容器显示动画
    public void showSumLayout() {
        String sum = "sum_lin";
        sumLayout = (LinearLayout) couponView.findViewById(MResource.getIdByName(context, "id", sum));
        sumLayout.setAnimation(inAnimation);
        sumLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == closeButton.getId()) {
            closeButton.setClickable(false);
            sumLayout.setAnimation(outAnimation);
            sumLayout.setVisibility(View.INVISIBLE);

            // Closing pops the top layout from HomePageWindow directly, after a 500 ms pause for
            // the out animation, without using a callback.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    HomePageWindow.removeLastLayout();
                }
            }, 500);
        }
    }
}
