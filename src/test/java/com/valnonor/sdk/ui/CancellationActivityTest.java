/*
 * Robolectric test of the account-cancellation screen. Submit checks the disclaimer box first,
 * then that a password was typed, then the server's answer, and the screen finishes with result
 * 200 only when the password is right; the disclaimer link opens the web screen.
 */
package com.valnonor.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnonor.sdk.StandInTest;
import com.valnonor.sdk.floatwindow.FloatWebActivity;
import com.valnonor.sdk.util.MResource;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class CancellationActivityTest extends StandInTest {

    @Test
    public void cancellationNeedsTheDisclaimerAndTheRightPassword() {
        CancellationActivity screen = Robolectric.buildActivity(CancellationActivity.class).setup().get();
        assertEquals("输入player1的账号密码。", ((TextView) screen.findViewById("username")).getText().toString());
        ImageView agree = screen.findViewById("iv_agree");
        EditText password = screen.findViewById("psw");

        // After this tap the box shows unticked, so the first submit stops at the disclaimer
        // check. The next tap ticks it again.
        agree.performClick();
        assertEquals(MResource.getIdByName(screen, "drawable", "valnonor_corner_square"), shadowOf(agree.getDrawable()).getCreatedFromResId());
        screen.findViewById("sumbit").performClick();
        assertEquals("请先同意免责声明", ShadowToast.getTextOfLatestToast());
        agree.performClick();
        assertEquals(MResource.getIdByName(screen, "drawable", "valnonor_crossout"), shadowOf(agree.getDrawable()).getCreatedFromResId());
        screen.findViewById("sumbit").performClick();
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());

        // A wrong password is rejected by the server, so the test waits for the toast, and the
        // screen stays open.
        password.setText("wrong");
        screen.findViewById("sumbit").performClick();
        waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());

        // The password player1 has on the test server, so the request succeeds and the screen
        // finishes.
        password.setText("secret1");
        screen.findViewById("sumbit").performClick();
        waitFor(screen::isFinishing);
        assertEquals(200, shadowOf(screen).getResultCode());

        // The disclaimer link still starts the web screen after finish has been called.
        screen.findViewById("web_jump").performClick();
        Intent disclaimer = shadowOf(screen).getNextStartedActivity();
        assertEquals(FloatWebActivity.class.getName(), disclaimer.getComponent().getClassName());
        assertEquals("免责声明", disclaimer.getStringExtra("title"));
        assertTrue(disclaimer.getStringExtra("url").startsWith("http"));
    }
}
