/*
 * Feeds a ListView of exchangeable coupons from one growing list. setData replaces the list,
 * addData appends a page and updateItem marks one row as exchanged, and each change calls
 * notifyDataSetChanged so the list redraws. Paging and the end row come from LoadMoreAdapter, set
 * up through setListView.
 */
package com.valnonor.sdk.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.valnonor.sdk.domain.CouponListResult;
import com.valnonor.sdk.util.AppUtil;
import com.valnonor.sdk.util.MResource;

import java.util.ArrayList;
import java.util.List;

/**
 * Coupon rows: money, name, and whether the user has it ("1").
 */
public class CouponAdapter extends LoadMoreAdapter {

    /**
     * Rows are the shared DataBean objects, so changing one here also changes it wherever else it
     * is held.
     */
    public final List<CouponListResult.CBean.DataBean> coupons = new ArrayList<>();

    public void setData(List<? extends CouponListResult.CBean.DataBean> data) {
        // Clears before adding, so a refresh drops the rows of earlier pages; addData then does
        // the single redraw.
        coupons.clear();
        addData(data);
    }

    public void addData(List<? extends CouponListResult.CBean.DataBean> data) {
        coupons.addAll(data);
        notifyDataSetChanged();
    }

    public void setListView(ListView listView) {
        attachListView(listView);
    }

    // 兑换成功后该行显示已兑换
    public void updateItem(int position) {
        // Changes the row object in place rather than reloading; position must lie within coupons,
        // or get throws IndexOutOfBoundsException.
        coupons.get(position).setStatus("1");
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return coupons.size();
    }

    @Override
    public CouponListResult.CBean.DataBean getItem(int position) {
        return coupons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call, and its layout and ids are looked up by name
        // through MResource.
        View view = View.inflate(parent.getContext(), MResource.getIdByName(parent.getContext(), "layout", "valnonor_item_coupon"), null);
        CouponListResult.CBean.DataBean coupon = coupons.get(position);
        ((TextView) view.findViewById(MResource.getIdByName(parent.getContext(), "id", "item_coupon_money"))).setText("¥" + AppUtil.formatMoney(coupon.getMoney()));
        ((TextView) view.findViewById(MResource.getIdByName(parent.getContext(), "id", "item_coupon_name"))).setText(coupon.getName());
        ((TextView) view.findViewById(MResource.getIdByName(parent.getContext(), "id", "item_coupon_status"))).setText("1".equals(coupon.getStatus()) ? "已兑换" : "兑换");
        return view;
    }
}
