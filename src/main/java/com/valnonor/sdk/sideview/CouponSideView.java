/*
 * Builds a side panel that lists coupons and lets the user exchange one by tapping it. The
 * constructor inflates the layout into the static rootView, loads the orientation-specific
 * animations, slides the panel in, wires its buttons and starts fetching the list on a background
 * task. A tap sends the coupon's cid to ApiClient. When the reply's A value is "1", it marks that
 * row through the adapter and toasts the reply's B text. Closing hides the panel and tells the
 * HamePageMessage owner half a second later, while the my-coupon text pushes a CouponWindow onto
 * HomePageWindow.
 */
package com.valnonor.sdk.sideview;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valnonor.sdk.adapter.CouponAdapter;
import com.valnonor.sdk.domain.ABCResult;
import com.valnonor.sdk.domain.CouponListResult;
import com.valnonor.sdk.domain.HamePageMessage;
import com.valnonor.sdk.util.ApiClient;
import com.valnonor.sdk.util.MResource;

import java.util.ArrayList;
import java.util.List;

public class CouponSideView implements View.OnClickListener {
    /**
     * Static and replaced by each constructor call, so it always holds the view of the most
     * recently built panel.
     */
    public static LinearLayout rootView;
    public static CouponSideView instance;
    public final HamePageMessage message;
    public final Context context;
    public final LayoutInflater inflater;
    public LinearLayout sumLayout;
    public final Handler handler = new Handler();
    public final ImageView closeButton;
    public TextView myCouponText;
    public Animation inAnimation;
    public Animation outAnimation;
    public ListView couponList;
    public CouponAdapter couponAdapter;
    public final List<CouponListResult.CBean.DataBean> coupons = new ArrayList<>();

    public CouponSideView(Context context, HamePageMessage message) {
        this.message = message;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // rootView must be set before showLayout and initList, which look up their views inside
        // it.
        rootView = (LinearLayout) inflater.inflate(MResource.getIdByName(context, "layout", "window_coupon"), null);
        // Animations are loaded first because showLayout attaches inAnimation.
        initAnimations();
        showLayout();
        closeButton = (ImageView) rootView.findViewById(MResource.getIdByName(context, "id", "close"));
        closeButton.setOnClickListener(this);

        initList();
    }

    // Drops any previous instance and builds a fresh view
    public static LinearLayout create(Context context, HamePageMessage msg) {
        // Both branches end by building a new instance; the else branch only clears the old
        // statics first, and the returned view is that of the new panel.
        if (CouponSideView.rootView == null) {
            CouponSideView.instance = new CouponSideView(context, msg);
        } else {
            CouponSideView.instance = null;
            CouponSideView.rootView = null;
            CouponSideView.instance = new CouponSideView(context, msg);
        }
        return CouponSideView.rootView;
    }

    public final void loadCoupons() {
        AsyncTask<Void, Void, CouponListResult> task = new AsyncTask<Void, Void, CouponListResult>() {
            @Override
            public CouponListResult doInBackground(Void... params) {

                return ApiClient.getInstance(context).getCouponList();
            }

            @Override
            public void onPostExecute(CouponListResult couponListResult) {
                super.onPostExecute(couponListResult);
                // A null result, a missing C part or an empty list leaves the adapter's current
                // data untouched.
                if (couponListResult != null && couponListResult.getC() != null && couponListResult.getC().getData() != null && couponListResult.getC().getData().size() > 0) {
                    couponAdapter.setData(couponListResult.getC().getData());
                }

            }
        };
        task.execute();
    }

    public final void exchangeCoupon(final String cid, final int position) {
        AsyncTask<Void, Void, ABCResult> exchangeTask = new AsyncTask<Void, Void, ABCResult>() {
            @Override
            public ABCResult doInBackground(Void... params) {
                return ApiClient.getInstance(context).exchangeCoupon(cid);
            }

            @Override
            public void onPostExecute(ABCResult result) {
                super.onPostExecute(result);
                if (result != null) {
                    // Any code other than "1" is ignored without feedback; the row index is the
                    // one captured when the coupon was tapped.
                    if (result.getA().equals("1")) {
                        //兑换成功
                        couponAdapter.updateItem(position);
                        Toast.makeText(context, result.getB(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };
        exchangeTask.execute();
    }


    public void initList() {
        myCouponText = (TextView) rootView.findViewById(MResource.getIdByName(context, "id", "my_coupon"));
        myCouponText.setOnClickListener(this);
        couponList = (ListView) rootView.findViewById(MResource.getIdByName(context, "id", "coupon_list"));
        couponAdapter = new CouponAdapter();
        couponList.setAdapter(couponAdapter);
        couponList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cid is turned into a String by concatenation, whatever type getCid returns.
                String cid = couponAdapter.getItem(position).getCid() + "";
                exchangeCoupon(cid, position);
            }
        });

        couponAdapter.setListView(couponList);

        // Coupons are requested once, when the panel is built; nothing here reloads them.
        loadCoupons();

    }

    public final void initAnimations() {
        // Portrait mode uses the animations whose names end in 2.
        if (!HomePageWindow.isPortrait) {
            inAnimation = AnimationUtils.loadAnimation(context, MResource.getIdByName(context, "anim", "homepage_in"));
            outAnimation = AnimationUtils.loadAnimation(context, MResource.getIdByName(context, "anim", "homepage_out"));
        } else {
            inAnimation = AnimationUtils.loadAnimation(context, MResource.getIdByName(context, "anim", "homepage_in2"));
            outAnimation = AnimationUtils.loadAnimation(context, MResource.getIdByName(context, "anim", "homepage_out2"));
        }
        // Fill-after keeps the panel at the end state of each animation instead of snapping back.
        inAnimation.setFillEnabled(true);
        inAnimation.setFillAfter(true);

        outAnimation.setFillEnabled(true);
        outAnimation.setFillAfter(true);
    }

    public void showLayout() {
        sumLayout = (LinearLayout) rootView.findViewById(MResource.getIdByName(context, "id", "sum_lin"));
        sumLayout.setAnimation(inAnimation);
        sumLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == closeButton.getId()) {
            // The close button is disabled so repeated taps during the delay cannot send a second
            // message.
            closeButton.setClickable(false);
            sumLayout.setAnimation(outAnimation);
            sumLayout.setVisibility(View.INVISIBLE);
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    // The owner is notified with false 500 ms after the panel has been hidden.
                    message.sendMessage(false);
                }
            }, 500);


        }

        if (v.getId() == myCouponText.getId()) {
            HomePageWindow.addOpenedLayout(CouponWindow.create(context));
        }
    }
}
