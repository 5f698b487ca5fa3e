/*
 * Checkout screen for an in-game purchase. It reads the price, discount and product details from
 * the launching intent, lets the user pick a coupon, and computes the payable amount in
 * refreshPriceDisplay. Paying by web calls charge and opens JZWebPayActivity for request 300; on
 * return, a confirm dialog's buttons start a PayStatusPoller that queries the order status and
 * repeats after two-second delays through PayStatusCallback. Paying from the ptb balance calls
 * ptbCharge and reports at once. Server outcomes go through onPayResult, and handler,
 * pollRunnable, pollCount and payOrderId are shared with the poller classes.
 */
package com.valnonor.sdk.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.ValnonorSDKManager;
import com.valnonor.sdk.dialog.BaseDialog;
import com.valnonor.sdk.domain.CouponBean;
import com.valnonor.sdk.domain.PayWayResult;
import com.valnonor.sdk.domain.PaymentCallbackInfo;
import com.valnonor.sdk.domain.PaymentErrorMsg;
import com.valnonor.sdk.domain.Result;
import com.valnonor.sdk.domain.SetOnSelectDeduction;
import com.valnonor.sdk.util.ApiClient;
import com.valnonor.sdk.util.AppUtil;
import com.valnonor.sdk.util.Logger;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.util.ResultCallback;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 支付界面
 */
public class PayActivity extends BaseActivity {

    private String money;//原始钱
    private String discount;//折扣
    /**
     * Amount actually charged, as a whole-number string set only by refreshPriceDisplay; it is
     * sent to the server and parsed to double for the balance check and the listener callbacks.
     */
    private String payAmount;
    private String productName;
    private String productDesc;
    private String roleId;
    private String serverId;
    private String attach;

    private TextView deductionText;
    private EditText emailInput;
    private EditText phoneInput;

    private CouponBean selectedCoupon;//选中的优惠卷

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getIdByName(this, "layout", "ttw_charge"));
        findViewById("clear").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PayActivity.this.finish();
            }
        });
        money = getIntent().getStringExtra("money");
        // A missing discount defaults to 1, which becomes "1.0" here; refreshPriceDisplay compares
        // it as a number, so no discount label shows.
        discount = String.valueOf(getIntent().getDoubleExtra("discount", 1));
        productName = getIntent().getStringExtra("productname");
        productDesc = getIntent().getStringExtra("productdesc");
        roleId = getIntent().getStringExtra("roleid");
        serverId = getIntent().getStringExtra("serverid");
        attach = getIntent().getStringExtra("attach");
        initViews();
    }

    private void refreshPriceDisplay() {
        // The money extra must be a numeric string; null or text makes this constructor throw
        // during onCreate.
        BigDecimal bdMoney = new BigDecimal(this.money);
        // The coupon is subtracted before the discount multiplies, so the discount applies to the
        // reduced price.
        if (selectedCoupon != null) {
            bdMoney = bdMoney.subtract(new BigDecimal(selectedCoupon.getCoupon_money()));
            deductionText.setText("-" + AppUtil.formatMoney(selectedCoupon.getCoupon_money()));
        } else {
            deductionText.setText("");
        }
        // compareTo ignores scale, so "1.0" equals ONE. Example: money 100, coupon 10 and discount
        // 0.85 give 90 × 0.85 = 76.5, and the offset is 100 − round(85.00) = 15, shown as (-15%).
        if (new BigDecimal(this.discount).compareTo(BigDecimal.ONE) != 0) {
            bdMoney = bdMoney.multiply(new BigDecimal(this.discount));
            BigDecimal offset = new BigDecimal(100)
                    .subtract(new BigDecimal(discount).multiply(new BigDecimal(100)).setScale(0, RoundingMode.HALF_UP));
            setText("discount", "(-" + offset + "%)");
        } else {
            setText("discount", "");
        }
        // Rounds half up to whole units, so 76.5 becomes 77 and payAmount is "77".
        bdMoney = bdMoney.setScale(0, RoundingMode.HALF_UP);

        payAmount = bdMoney.toString();

        setText("values", AppUtil.formatMoney(payAmount));
    }

    /**
     * Codes 1 and 11 count as success; every other code, including the 500, -11 and -111 used by
     * these classes, goes to paymentError. Both paths carry payAmount as the money, and the screen
     * closes afterwards.
     */
    void onPayResult(int code, String msg) {
        Logger.msg(msg);
        if (code == 1 || code == 11) {//充值成功
            PaymentCallbackInfo callbackInfo = new PaymentCallbackInfo();
            callbackInfo.money = Double.parseDouble(payAmount);
            callbackInfo.msg = msg;
            ValnonorSDKManager.getInstance(PayActivity.this, null).getOnPaymentListener().paymentSuccess(callbackInfo);
        } else {
            PaymentErrorMsg error = new PaymentErrorMsg();
            error.code = code;
            error.money = Double.parseDouble(payAmount);
            error.msg = msg;
            ValnonorSDKManager.getInstance(PayActivity.this, null).getOnPaymentListener().paymentError(error);
        }
        finish();
    }

    private long ptbBalance = 0;

    /**
     * Bound to the main looper, so each PayStatusPoller run starts on the UI thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Order id from a successful charge reply; PayStatusPoller queries the server with it.
     */
    String payOrderId;
    /**
     * Counts unpaid status replies for this activity instance; PayStatusCallback increments it and
     * gives up once it passes 2.
     */
    int pollCount = 0;
    /**
     * Kept in a field so PayStatusCallback can repost or remove this same Runnable.
     */
    Runnable pollRunnable;

    void startPolling(BaseDialog dialog, boolean cancel) {
        pollRunnable = new PayStatusPoller(this, cancel, dialog);
        // Posted with no delay, so the first status query starts on the next pass of the main
        // loop.
        handler.post(pollRunnable);
    }

    private long lastClickTime = 0;

    /**
     * Returns true when fewer than i seconds have passed since the last accepted click, and
     * rejected clicks don't move lastClickTime. With i = 2, clicks at 0 s and 2.5 s go through and
     * one at 1.5 s is dropped. Both pay buttons share this timer.
     */
    private boolean isRepeatClick(int i) {
        long now = System.currentTimeMillis();
        if (now - lastClickTime < i * 1000L) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    void showConfirmDialog() {
        BaseDialog.ClickCallback clickCallback = new BaseDialog.ClickCallback() {
            @Override
            public void onViewClicked(final BaseDialog dialog, View view) {
                // Disables both buttons so a second tap on either cannot start a second poll chain.
                dialog.findView("tv_confirm").setEnabled(false);
                dialog.findView("tv_cancel").setEnabled(false);
                dialog.setVisible("pb", true);
                dialog.setText("tv", "......");
                // The flag is true only when the tapped view is the cancel button; with it set,
                // the first unpaid reply ends polling with code -111.
                startPolling(dialog, view == dialog.findViewById(MResource.getIdByName(PayActivity.this, "id", "tv_cancel")));
            }
        };
        new BaseDialog(PayActivity.this)
                .setContentLayout("valnonor_dialog_pay_confirm")
                .setNotCancelable()
                .setClickListener("tv_confirm", clickCallback)
                .setClickListener("tv_cancel", clickCallback)
                .setVisible("pb", false)
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result 300 for request 300 leads to status polling; any other result closes the
        // screen without calling the payment listener.
        if (requestCode == 300 && resultCode == 300) {
            showConfirmDialog();
        } else {
            Logger.msg("取消支付");
            finish();
        }
    }

    void initViews() {
        deductionText = (TextView) findViewById("tv_deduction");
        emailInput = (EditText) findViewById("et_email");
        phoneInput = (EditText) findViewById("et_phone");
        setText("tv_name", productName);
        setText("price", AppUtil.formatMoney(money));
        // payAmount is still null here; refreshPriceDisplay below computes it and overwrites this
        // text.
        setText("values", AppUtil.formatMoney(payAmount));
        findViewById(MResource.getIdByName(this, "id", "btn_pay")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isRepeatClick(2)) {
                    submitPayment();
                }
            }
        });
        findViewById(MResource.getIdByName(this, "id", "btn_pay2")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If getPayWay has not succeeded, ptbBalance stays 0 and any positive amount is
                // refused here. This check runs before the repeat-click guard, so a refused tap
                // doesn't start the two-second lockout.
                if (ptbBalance < Double.parseDouble(payAmount)) {
                    Toast.makeText(PayActivity.this, AppUtil.getString(PayActivity.this, "余额不足"), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!isRepeatClick(2))
                    submitPtbPayment();
            }
        });
        findViewById("btn_ptb").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("actionId", 5);
                bundle.putString("gid", ValnonorSDKAppService.gameId);
                // Hands off to another SDK screen with action 5 and the game id, then closes
                // checkout without a payment callback.
                AppUtil.startAction(PayActivity.this, bundle);
                finish();
            }
        });
        deductionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeductionDialog deductionDialog = new DeductionDialog();
                deductionDialog.setDeductionListener(new SetOnSelectDeduction() {
                    @Override
                    public void getDeduction(CouponBean bean) {
                        // A null bean would clear the coupon and blank the deduction text on
                        // refresh.
                        selectedCoupon = bean;
                        refreshPriceDisplay();
                    }
                }, money);
                deductionDialog.show(getSupportFragmentManager(), DeductionDialog.class.getName());
            }
        });
        refreshPriceDisplay();
        ApiClient.getInstance(this).getPayWay(new ResultCallback<PayWayResult>() {
            @Override
            public void onSuccess(PayWayResult result) {
                // The ttb string must parse as a long; the same string is formatted for display.
                ptbBalance = Long.parseLong(result.getTtb());
                ((TextView) findViewById("tv_ptb")).setText(AppUtil.formatMoney(result.getTtb()));
            }

            @Override
            public void onError(Exception e) {

            }
        });
    }

    private void submitPayment() {
        String couponId = selectedCoupon != null ? String.valueOf(selectedCoupon.getId()) : "";
        ApiClient.getInstance(PayActivity.this).charge(money, payAmount, discount,
                emailInput.getText().toString(), phoneInput.getText().toString(), couponId, roleId, serverId, productName, productDesc, attach, new ResultCallback<Result>() {
                    @Override
                    public void onSuccess(Result result) {
                        // z == 1 means the order was created: d is the order id kept for polling,
                        // and c is the payment page URL. Otherwise z and b become the result code
                        // and message.
                        if (result.getZ() == 1) {
                            payOrderId = result.getD();
                            Intent intent = new Intent(PayActivity.this, JZWebPayActivity.class);
                            intent.putExtra("url", result.getC());
                            startActivityForResult(intent, 300);
                        } else {
                            onPayResult(result.getZ(), result.getB());
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        onPayResult(500, AppUtil.getString(PayActivity.this, "net_error"));
                        Logger.msg(e.getLocalizedMessage());
                    }
                });
    }

    private void submitPtbPayment() {
        String couponId = selectedCoupon != null ? String.valueOf(selectedCoupon.getId()) : "";
        ApiClient.getInstance(PayActivity.this).ptbCharge(money, payAmount, discount,
                couponId, roleId, serverId, productName, productDesc, attach, new ResultCallback<Result>() {
                    @Override
                    public void onSuccess(Result result) {
                        // The reply is reported directly, with z as the code and c as the message;
                        // no polling follows a ptb charge.
                        onPayResult(result.getZ(), result.getC());
                    }

                    @Override
                    public void onError(Exception e) {
                        onPayResult(500, AppUtil.getString(PayActivity.this, "net_error"));
                        Logger.msg(e.getLocalizedMessage());
                    }
                });
    }

}
