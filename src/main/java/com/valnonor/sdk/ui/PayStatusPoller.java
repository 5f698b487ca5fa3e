/*
 * Runnable posted on PayActivity's handler. Each run sends one status query for the activity's
 * payOrderId and hands the reply to a new PayStatusCallback, which reads this poller's activity,
 * dialog and cancel flag.
 */
package com.valnonor.sdk.ui;

import com.valnonor.sdk.dialog.BaseDialog;
import com.valnonor.sdk.util.ApiClient;

class PayStatusPoller implements Runnable {
    final PayActivity activity;
    final boolean userCancelled;
    final BaseDialog dialog;

    PayStatusPoller(PayActivity activity, boolean cancel, BaseDialog dialog) {
        this.activity = activity;
        this.userCancelled = cancel;
        this.dialog = dialog;
    }

    public void run() {
        ApiClient.getInstance(activity).queryOrder(activity.payOrderId, new PayStatusCallback(this));
    }
}
