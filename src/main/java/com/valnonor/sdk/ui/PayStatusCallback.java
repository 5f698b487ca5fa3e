/*
 * Handles each order-status reply for PayStatusPoller. A paid reply (z == 1) stops polling and
 * reports success. An unpaid reply ends with -111 if the user tapped cancel, gives up with -11
 * after repeated tries, or reposts the poller. Network errors stop polling and report -11.
 */
package com.valnonor.sdk.ui;

import com.valnonor.sdk.domain.Result;
import com.valnonor.sdk.util.AppUtil;
import com.valnonor.sdk.util.Logger;
import com.valnonor.sdk.util.ResultCallback;

class PayStatusCallback extends ResultCallback<Result> {
    private final PayStatusPoller poller;

    PayStatusCallback(PayStatusPoller poller) {
        this.poller = poller;
    }

    @Override
    public void onSuccess(Result result) {
        String msg;
        int z = result.getZ();
        if (z == 1) {
            poller.activity.handler.removeCallbacks(poller.activity.pollRunnable);
            msg = result.getC();
        } else if (poller.userCancelled) {
            poller.dialog.dismiss();
            poller.activity.handler.removeCallbacks(poller.activity.pollRunnable);
            poller.activity.onPayResult(-111, AppUtil.getString(poller.activity, "未完成支付"));
            return;
        } else if (poller.activity.pollCount++ > 2) {
            poller.dialog.dismiss();
            poller.activity.handler.removeCallbacks(poller.activity.pollRunnable);
            msg = result.getC();
            z = -11;
        } else {
            // not paid yet: query again in 2 seconds
            poller.activity.handler.postDelayed(poller.activity.pollRunnable, 2000);
            return;
        }
        poller.activity.onPayResult(z, msg);
    }

    @Override
    public void onError(Exception e) {
        poller.activity.handler.removeCallbacks(poller.activity.pollRunnable);
        Logger.msg(e.getLocalizedMessage());
        poller.activity.onPayResult(-11, "支付失败");
    }
}
