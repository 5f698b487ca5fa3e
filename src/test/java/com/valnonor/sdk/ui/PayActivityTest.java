/*
 * Robolectric tests of the payment screen: the price with a discount and a coupon deduction, the
 * web-payment round trip and its order polling, and payment from the platform-coin balance. Before
 * each test the SDK manager singleton is rebuilt with a listener that records successes and
 * failures into two lists, which the tests read after waiting. Web-pay results come only from
 * delayed posts, so those waits move the main looper's clock on 100 ms at a time.
 */
package com.valnonor.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.valnonor.sdk.StandInTest;
import com.valnonor.sdk.ValnonorSDKManager;
import com.valnonor.sdk.dialog.BaseDialog;
import com.valnonor.sdk.domain.OnPaymentListener;
import com.valnonor.sdk.domain.PaymentCallbackInfo;
import com.valnonor.sdk.domain.PaymentErrorMsg;
import com.valnonor.sdk.util.AppUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class PayActivityTest extends StandInTest {

    /**
     * Filled by the payment listener. JUnit makes a new test object for each test, so both lists
     * start empty each time.
     */
    private final List<PaymentCallbackInfo> paid = new ArrayList<>();
    private final List<PaymentErrorMsg> failed = new ArrayList<>();

    @Before
    public void startGame() {
        // Written with commit, which returns only once stored, so the flag is in place before the
        // manager is built.
        game.getSharedPreferences("user_setting", 0).edit().putBoolean("isprivacy", false).commit();
        // Clearing the static singleton makes getInstance build a new manager holding this test's
        // listener rather than a previous test's.
        ValnonorSDKManager.instance = null;
        ValnonorSDKManager.getInstance(game, new OnPaymentListener() {
            @Override
            public void paymentSuccess(PaymentCallbackInfo info) {
                paid.add(info);
            }

            @Override
            public void paymentError(PaymentErrorMsg error) {
                failed.add(error);
            }
        });
    }

    private PayActivity pay(String money, Double discount) {
        Intent intent = new Intent(game, PayActivity.class).putExtra("money", money).putExtra("productname", "元宝")
                .putExtra("productdesc", "60元宝").putExtra("roleid", "r1").putExtra("serverid", "s1").putExtra("attach", "a1");
        // The discount extra is added only when given, so the plain case has no discount extra at
        // all.
        if (discount != null) {
            intent.putExtra("discount", discount);
        }
        return Robolectric.buildActivity(PayActivity.class, intent).setup().get();
    }

    private static String text(PayActivity screen, String id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Like waitFor, with the clock moving on, so that delayed polls run. */
    private static void waitWithClock(java.util.function.BooleanSupplier condition) {
        // Each check first moves the looper clock 100 ms on, running delayed posts that fall due.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    @Test
    public void priceShowsCouponAndDiscount() {
        PayActivity plain = pay("100", null);
        assertEquals("元宝", text(plain, "tv_name"));
        assertEquals("100", text(plain, "price"));
        // With no discount the value equals the price and the discount label stays empty.
        assertEquals("100", text(plain, "values"));
        assertEquals("", text(plain, "discount"));

        PayActivity screen = pay("100", 0.85);
        // A factor of 0.85 is shown as a 15% cut and brings 100 down to 85.
        assertEquals("(-15%)", text(screen, "discount"));
        assertEquals("85", text(screen, "values"));

        screen.findViewById("tv_deduction").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The coupon dialog is a fragment tagged with its class name. Its coupon list loads
        // asynchronously, hence the wait for one entry.
        DeductionDialog coupons = (DeductionDialog) screen.getSupportFragmentManager().findFragmentByTag(DeductionDialog.class.getName());
        waitFor(() -> coupons.adapter.getCount() == 1);
        ListView list = coupons.getDialog().findViewById(com.valnonor.sdk.util.MResource.getIdByName(screen, "id", "coupon_list"));
        // Picking the coupon dismisses the dialog and shows a deduction of 10 off the total.
        list.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(screen.getSupportFragmentManager().findFragmentByTag(DeductionDialog.class.getName()));
        assertEquals("-10", text(screen, "tv_deduction"));
        assertEquals("77", text(screen, "values"));
    }

    private PayActivity payOnWebAndReturn(int resultCode) {
        // Pays on the web: the order id must come back before the web activity starts, and its URL
        // ends with that order id.
        PayActivity screen = pay("100", null);
        screen.findViewById("btn_pay").performClick();
        waitFor(() -> screen.payOrderId != null);
        Intent web = shadowOf(screen).getNextStartedActivity();
        assertEquals(JZWebPayActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("url").endsWith("orderid=" + screen.payOrderId));
        JZWebPayActivity page = Robolectric.buildActivity(JZWebPayActivity.class, web).setup().get();
        // The web page, finished without paying, sets result 300. The chosen result code is then
        // fed back to the payment screen as that activity's answer.
        page.finish();
        assertEquals(300, shadowOf(page).getResultCode());
        shadowOf(screen).receiveResult(web, resultCode, null);
        return screen;
    }

    private static BaseDialog confirmDialog() {
        BaseDialog dialog = (BaseDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void webPayPollsTheOrderUntilPaid() {
        // Result 300 brings up the confirm dialog. A second pay tap then starts no new web
        // activity.
        PayActivity screen = payOnWebAndReturn(300);
        screen.findViewById("btn_pay").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(screen).getNextStartedActivity());
        // The order is marked paid on the server before confirm, so the first poll reports success
        // and the screen finishes.
        server.markPaid(screen.payOrderId);
        confirmDialog().findView("tv_confirm").performClick();
        waitWithClock(() -> !paid.isEmpty());
        assertEquals(100.0, paid.get(0).money, 0);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void webPayUnpaidEndsInErrors() {
        PayActivity screen = payOnWebAndReturn(300);
        BaseDialog dialog = confirmDialog();
        dialog.findView("tv_confirm").performClick();
        // cancel can no longer start a second query chain
        assertFalse(dialog.findView("tv_cancel").isEnabled());
        // An unpaid order is polled four times, then reported with code -11.
        waitWithClock(() -> !failed.isEmpty());
        assertEquals(-11, failed.get(0).code);
        assertEquals(4, screen.pollCount);

        PayActivity cancelled = payOnWebAndReturn(300);
        // Cancel skips polling and reports -111 with the unfinished-payment message.
        confirmDialog().findView("tv_cancel").performClick();
        waitWithClock(() -> failed.size() == 2);
        assertEquals(-111, failed.get(1).code);
        assertEquals(AppUtil.getString(game, "未完成支付"), failed.get(1).msg);

        // A cancelled web activity just finishes the screen, and no payment is reported.
        PayActivity left = payOnWebAndReturn(Activity.RESULT_CANCELED);
        assertTrue(left.isFinishing());
        assertTrue(paid.isEmpty());
    }

    @Test
    public void platformCoinsPayWhenTheBalanceSuffices() {
        PayActivity tooDear = pay("100", null);
        // The balance of 50 loads asynchronously. At 100 the coin button only toasts, and the
        // balance is untouched.
        waitFor(() -> "50".equals(text(tooDear, "tv_ptb")));
        tooDear.findViewById("btn_pay2").performClick();
        assertEquals(AppUtil.getString(game, "余额不足"), ShadowToast.getTextOfLatestToast());
        assertEquals(50, server.user("player1").ttb);

        PayActivity screen = pay("40", null);
        waitFor(() -> "50".equals(text(screen, "tv_ptb")));
        screen.findViewById("btn_pay2").performClick();
        waitFor(() -> !paid.isEmpty());
        // At 40 the coin payment succeeds, and the balance drops from 50 to 10.
        assertEquals(40.0, paid.get(0).money, 0);
        assertEquals(10, server.user("player1").ttb);

        PayActivity topUp = pay("40", null);
        // The top-up button starts an AppUtil.BOX_ACTION intent with actionId 5 and the game id,
        // then finishes the payment screen.
        topUp.findViewById("btn_ptb").performClick();
        Intent action = shadowOf(topUp).getNextStartedActivity();
        assertEquals(AppUtil.BOX_ACTION, action.getAction());
        assertEquals(5, action.getIntExtra("actionId", 0));
        assertEquals("1001", action.getStringExtra("gid"));
        assertTrue(topUp.isFinishing());
    }
}
