/*
 * Shows the user's coupons that the server says can pay toward money, loaded when the view is
 * built. setDeductionListener must be called before the dialog is shown, since the click handler
 * calls listener and the request sends money. The rows in adapter and the coupons array are filled
 * in the same order, so a row's position is its index in coupons; a tap passes that CouponBean on
 * and closes the dialog.
 */
package com.valnonor.sdk.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.valnonor.sdk.domain.CouponBean;
import com.valnonor.sdk.domain.SetOnSelectDeduction;
import com.valnonor.sdk.util.ApiClient;
import com.valnonor.sdk.util.AppUtil;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.util.ResultCallback;


/**
 * Lists the user's coupons usable for the amount; a tap hands the coupon to the listener.
 */
public class DeductionDialog extends DialogFragment {

    public SetOnSelectDeduction listener;
    public String money;
    public ArrayAdapter<String> adapter;
    /**
     * Empty until the reply arrives, so there are no rows to tap before then.
     */
    public CouponBean[] coupons = new CouponBean[0];

    public void setDeductionListener(SetOnSelectDeduction listener, String money) {
        this.listener = listener;
        this.money = money;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(MResource.getIdByName(getContext(), "layout", "valnonor_dialog_deduction"), container, false);
        ListView listView = view.findViewById(MResource.getIdByName(getContext(), "id", "coupon_list"));
        adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                listener.getDeduction(coupons[position]);
                dismiss();
            }
        });
        view.findViewById(MResource.getIdByName(getContext(), "id", "iv_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Sent each time the view is created; the reply comes on the main thread, where the
        // adapter may be changed.
        ApiClient.getInstance(getContext()).getUsableCoupons(money, new ResultCallback<CouponBean[]>() {
            @Override
            public void onSuccess(CouponBean[] result) {
                coupons = result;
                for (CouponBean coupon : result) {
                    // Each add redraws the list; the label is the coupon's money as AppUtil
                    // formats it, after a minus sign.
                    adapter.add("-" + AppUtil.formatMoney(coupon.getCoupon_money()));
                }
            }
        });
        return view;
    }
}
