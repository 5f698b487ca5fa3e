/*
 * Checks the first start of the SDK manager: getInstance shows the privacy dialog, and the test
 * walks through a refused agree, the jump button, and the agreement link opening a web page. Then
 * the agree click succeeds. Afterwards it checks the saved flag and the storage permission
 * request. It also checks that the manager stays a singleton holding its first listener.
 */
package com.valnonor.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.valnonor.sdk.dialog.PrivacyDialog;
import com.valnonor.sdk.domain.OnPaymentListener;
import com.valnonor.sdk.domain.PaymentCallbackInfo;
import com.valnonor.sdk.domain.PaymentErrorMsg;
import com.valnonor.sdk.floatwindow.FloatWebActivity;
import com.valnonor.sdk.util.AppUtil;
import com.valnonor.sdk.util.MResource;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ValnonorSDKManagerTest extends StandInTest {

    /**
     * Callbacks do nothing; the test only checks that the manager keeps this exact instance.
     */
    private final OnPaymentListener listener = new OnPaymentListener() {
        @Override
        public void paymentSuccess(PaymentCallbackInfo info) {
        }

        @Override
        public void paymentError(PaymentErrorMsg error) {
        }
    };

    @Test
    public void firstStartAsksForPrivacyAgreement() {
        // Clearing the static instance makes getInstance build a fresh manager, as on a first
        // start.
        ValnonorSDKManager.instance = null;
        ValnonorSDKManager manager = ValnonorSDKManager.getInstance(game, listener);
        PrivacyDialog dialog = (PrivacyDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView agree = dialog.findViewById(MResource.getIdByName(game, "id", "close"));

        // This first agree click is refused with a toast and the dialog stays open.
        agree.performClick();
        assertEquals("请先阅读用户隐私协议。", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        dialog.jumpButton.performClick();
        assertEquals("不同意", dialog.jumpButton.getText().toString());
        Spanned terms = (Spanned) dialog.detailsView.getText();
        // Takes the first clickable span in the details text, which must cover exactly the
        // agreement title.
        ClickableSpan link = terms.getSpans(0, terms.length(), ClickableSpan.class)[0];
        assertEquals("《用户隐私协议》", terms.subSequence(terms.getSpanStart(link), terms.getSpanEnd(link)).toString());
        link.onClick(dialog.detailsView);
        // The link starts FloatWebActivity; the intent is read back from the shadow, then built
        // into a real activity to check its title and loaded page.
        Intent page = shadowOf(game).getNextStartedActivity();
        assertEquals(FloatWebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(AppUtil.getString(game, "login_tip2"), page.getStringExtra("title"));
        FloatWebActivity web = Robolectric.buildActivity(FloatWebActivity.class, page).setup().get();
        assertEquals(page.getStringExtra("title"), ((TextView) web.findViewById(MResource.getIdByName(web, "id", "tv_title"))).getText().toString());
        WebView webView = web.findViewById(MResource.getIdByName(web, "id", "wv_web"));
        assertEquals("http://api.sdkhost.example/sdkapicoupon/Agreement/xieyi", shadowOf(webView).getLastLoadedUrl());

        // After the jump button and the link have been used, agree closes the dialog.
        agree.performClick();
        assertFalse(dialog.isShowing());
        // The read defaults to true, so the assertion fails unless false was actually written.
        assertFalse(game.getSharedPreferences("user_setting", 0).getBoolean("isprivacy", true));
        // Agreeing requests external storage write access, and only that permission.
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(game).getLastRequestedPermission().requestedPermissions);

        // A second getInstance with a null listener returns the same manager and keeps the first
        // listener.
        assertSame(manager, ValnonorSDKManager.getInstance(game, null));
        assertSame(listener, manager.getOnPaymentListener());

        ValnonorSDKManager.instance = null;
        ValnonorSDKManager.getInstance(game, listener);
        // Once agreed, a fresh manager shows no new privacy dialog, so the latest dialog is still
        // the one closed above.
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }
}
