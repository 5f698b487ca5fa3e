/*
 * Robolectric tests of the floating ball and the user-centre page it opens. Each test starts
 * logged in, with the float enabled and the ball shown. It taps through the page and checks the
 * page's window placement, the text loaded from the test server, the settings toggles, and the
 * activities, dialogs and panels its rows open. Helpers read the window stack from Robolectric's
 * shadow window manager, find views by resource name through MResource, and take started intents
 * from the application shadow. Order matters throughout: the ball leaves before the page is added,
 * page data arrives asynchronously, and close only removes windows once the main looper has idled
 * 500 ms.
 */
package com.valnonor.sdk.sideview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnonor.sdk.StandInTest;
import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.dialog.BaseDialog;
import com.valnonor.sdk.dialog.ChangePasswordDialog;
import com.valnonor.sdk.domain.LogoutcallBack;
import com.valnonor.sdk.floatwindow.FloatWebActivity;
import com.valnonor.sdk.floatwindow.FloatWindowManager;
import com.valnonor.sdk.ui.ExitConfirmDialog;
import com.valnonor.sdk.util.AppUtil;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.util.Md5Util;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

public class HomePageWindowTest extends StandInTest {

    /**
     * Set from the logout listener passed to FloatWindowManager.show, so it stays null until a
     * logout happens; the switch-user test reads the logged-out username from it.
     */
    private LogoutcallBack loggedOut;

    /**
     * These flags are static and outlive a single test, so every one is reset before the ball is
     * shown again.
     */
    @Before
    public void showBall() {
        ValnonorSDKAppService.floatEnabled = true;
        ValnonorSDKAppService.isLogin = true;
        ValnonorSDKAppService.isSwitchUser = false;
        ValnonorSDKAppService.isQuickLogin = false;
        // Docked left at the start, so the first tap of the dock icon in settingsAndLinks is
        // expected to move the page to the right.
        HomePageWindow.isLeftDocked = true;
        FloatWindowManager.show(game, callBack -> loggedOut = callBack);
    }

    /**
     * Windows attached to the game's window manager in the order they were added, so the last
     * element is the panel opened most recently.
     */
    private List<View> windows() {
        return ((ShadowWindowManagerImpl) Shadow.extract(game.getWindowManager())).getViews();
    }

    /**
     * The generic return type lets callers assign straight to TextView, ImageView or ViewGroup; a
     * wrong type then fails with ClassCastException at that call.
     */
    private <V extends View> V view(String id) {
        return HomePageWindow.getRootView().findViewById(MResource.getIdByName(game, "id", id));
    }

    /**
     * Tapping the ball must swap the ball window for the page window. The wait then holds the
     * caller back until the loaded username has been written and the first guide row is shown, so
     * later assertions see server data rather than an empty layout.
     */
    private View openPage() {
        assertTrue(windows().contains(FloatWindowManager.ball));
        FloatWindowManager.ball.performClick();
        assertFalse(windows().contains(FloatWindowManager.ball));
        View page = HomePageWindow.getRootView();
        assertTrue(windows().contains(page));
        waitFor(() -> ((TextView) view("main_user")).length() > 0 && view("main_li_1").isShown());
        return page;
    }

    /**
     * Each call takes one intent off the queue, so the calls must follow the order of the taps
     * that started the activities.
     */
    private Intent started(Class<?> activity) {
        Intent intent = shadowOf(game.getApplication()).getNextStartedActivity();
        assertEquals(activity.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private int drawable(String name) {
        return MResource.getIdByName(game, "drawable", name);
    }

    @Test
    public void ballOpensThePageFilledFromTheServer() {
        // In portrait the page is a bottom sheet three quarters of the display high; the integer
        // division truncates, e.g. a height of 801 gives 600.
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) openPage().getLayoutParams();
        assertEquals(Gravity.BOTTOM, params.gravity);
        assertEquals(game.getWindowManager().getDefaultDisplay().getHeight() * 3 / 4, params.height);
        assertEquals("玩家一", text(view("tv_nickname")));
        assertEquals("player1", text(view("main_user")));
        assertEquals(View.VISIBLE, view("tv_phone").getVisibility());
        assertEquals("13800138000", text(view("tv_phone")));
        assertEquals("新服开启，登录送好礼", text(view("main_activity")));
        // The user id is set on the shared currentUser only by the page's load, not by the test
        // setup.
        assertEquals("88001", ValnonorSDKAppService.currentUser.id);
        ImageView avatar = view("main_coin");
        // The avatar image arrives separately from the text fields, so it has its own wait.
        waitFor(() -> avatar.getDrawable() != null);

        ViewGroup games = view("ll_game");
        // The server lists two games. Tapping the second one sends an ACTION_VIEW intent with its
        // link rather than opening an in-app screen.
        assertEquals(2, games.getChildCount());
        games.getChildAt(1).performClick();
        Intent game2 = shadowOf(game.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, game2.getAction());
        assertEquals(Uri.parse("https://box.example/game/2"), game2.getData());

        assertEquals("新手入门", text(view("main_gonglue1")));
        assertEquals("副本", text(view("main_li3_tag")));
        // With the full guide list the third guide row is shown; the landscape test cuts the list
        // to two to see it hidden.
        assertTrue(view("main_li_3").isShown());
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapePageOnTheRightWithoutPhoneAndTwoGuides() {
        // The page loads this user's data by username. For player2 the page hides the phone row,
        // and the password and coupon entries answer with toasts instead of opening anything.
        ValnonorSDKAppService.currentUser.username = "player2";
        // Keeps only the first two guides, so row two is shown and row three is not.
        server.data.guides.subList(2, server.data.guides.size()).clear();
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) openPage().getLayoutParams();
        // In landscape the page is anchored top right and spans the full height instead of the
        // portrait bottom sheet.
        assertEquals(Gravity.RIGHT | Gravity.TOP, params.gravity);
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, params.height);
        assertFalse(HomePageWindow.isPortrait);
        assertEquals(View.GONE, view("tv_phone").getVisibility());
        assertTrue(view("main_li_2").isShown());
        assertFalse(view("main_li_3").isShown());

        view("change_password_lin").performClick();
        assertEquals(AppUtil.getString(game, "window_text23"), ShadowToast.getTextOfLatestToast());
        view("valnonor_re4").performClick();
        assertEquals(AppUtil.getString(game, "无法领券提示"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsAndLinks() {
        View page = openPage();
        // Each tap flips the page between right and left. The icon is checked through the resource
        // id its drawable was created from, which Robolectric's shadow records.
        ImageView dock = view("show_direction");
        dock.performClick();
        assertEquals(Gravity.RIGHT | Gravity.TOP, ((WindowManager.LayoutParams) page.getLayoutParams()).gravity);
        assertEquals(drawable("valnonor_safe_close"), shadowOf(dock.getDrawable()).getCreatedFromResId());
        dock.performClick();
        assertEquals(Gravity.LEFT | Gravity.TOP, ((WindowManager.LayoutParams) page.getLayoutParams()).gravity);
        assertEquals(drawable("valnonor_safe_open"), shadowOf(dock.getDrawable()).getCreatedFromResId());

        // Switching the float off needs the confirmation dialog: cancel leaves floatEnabled true,
        // confirm clears it and swaps the icon. Switching it back on is checked straight after the
        // tap, with no dialog.
        ImageView floatToggle = view("float_open_close");
        floatToggle.performClick();
        ExitConfirmDialog exit = (ExitConfirmDialog) ShadowDialog.getLatestDialog();
        exit.findViewById(MResource.getIdByName(game, "id", "tv_cancel")).performClick();
        assertFalse(exit.isShowing());
        assertTrue(ValnonorSDKAppService.floatEnabled);
        floatToggle.performClick();
        exit = (ExitConfirmDialog) ShadowDialog.getLatestDialog();
        exit.findViewById(MResource.getIdByName(game, "id", "tv_confirm")).performClick();
        assertFalse(exit.isShowing());
        assertFalse(ValnonorSDKAppService.floatEnabled);
        assertEquals(drawable("valnonor_safe_close"), shadowOf(floatToggle.getDrawable()).getCreatedFromResId());
        floatToggle.performClick();
        assertTrue(ValnonorSDKAppService.floatEnabled);
        assertEquals(drawable("valnonor_safe_open"), shadowOf(floatToggle.getDrawable()).getCreatedFromResId());

        // The toggle writes both the static flag and the user_setting preference. The second read
        // defaults to true, so it passes only if false was actually stored.
        view("quick_open_close").performClick();
        assertTrue(ValnonorSDKAppService.isQuickLogin);
        assertTrue(game.getSharedPreferences("user_setting", 0).getBoolean("isquicklogin", false));
        view("quick_open_close").performClick();
        assertFalse(game.getSharedPreferences("user_setting", 0).getBoolean("isquicklogin", true));

        view("copy_user").performClick();
        ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("player1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Link rows open FloatWebActivity with a title or a url extra, checked in tap order.
        view("agreement").performClick();
        assertEquals(AppUtil.getString(game, "login_tip2"), started(FloatWebActivity.class).getStringExtra("title"));
        view("ll_qun").performClick();
        assertEquals("https://qun.example/join", started(FloatWebActivity.class).getStringExtra("url"));
        view("main_coin").performClick();
        // The coin page URL is signed: sign is the MD5 of the username, app key and logintime. The
        // test rebuilds it from the logintime the URL itself carries, so the clock value need not
        // be known.
        Uri coin = Uri.parse(started(FloatWebActivity.class).getStringExtra("url"));
        assertEquals("1001", coin.getQueryParameter("gameid"));
        assertEquals(Md5Util.md5("username=player1&appkey=APP_KEY_PLACEHOLDER&logintime=" + coin.getQueryParameter("logintime")),
                coin.getQueryParameter("sign"));
        view("rl_download").performClick();
        // The download row hands its link to the system with a data URI, not to FloatWebActivity.
        assertEquals(Uri.parse("https://box.example/download"), shadowOf(game.getApplication()).getNextStartedActivity().getData());

        view("ll_notice").performClick();
        BaseDialog notice = (BaseDialog) ShadowDialog.getLatestDialog();
        assertEquals("今晚 2 点停服维护一小时。", text(notice.findView("dialog_tv_text")));
        notice.findView("valnonor_dialog_close").performClick();

        // The password dialog is prefilled with the phone number loaded for player1.
        view("change_password_lin").performClick();
        ChangePasswordDialog password = (ChangePasswordDialog) ShadowDialog.getLatestDialog();
        assertEquals("13800138000", password.phoneInput.getText().toString());
        password.dismiss();
        view("valnonor_re4").performClick();
        // The coupon panel is added above the page, so it is the newest window.
        View coupons = windows().get(windows().size() - 1);
        assertEquals(CouponSideView.rootView, coupons);

        // The page stays attached until the looper idles 500 ms. After that the page and the
        // coupon panel opened from it are both gone, and the ball is back.
        view("close").performClick();
        assertTrue(windows().contains(page));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(windows().contains(page));
        assertFalse(windows().contains(coupons));
        assertTrue(windows().contains(FloatWindowManager.ball));
    }

    @Test
    public void ballStaysAwayOnceHiddenAndSwitchUserLogsOut() {
        openPage();
        // Float switched off and confirmed, then close is tapped twice. After the delay the ball
        // must stay away.
        view("float_open_close").performClick();
        ((ExitConfirmDialog) ShadowDialog.getLatestDialog()).findViewById(MResource.getIdByName(game, "id", "tv_confirm")).performClick();
        view("close").performClick();
        view("close").performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(windows().contains(FloatWindowManager.ball));

        // Showing the ball again switches the float setting back on.
        FloatWindowManager.show(game, callBack -> loggedOut = callBack);
        assertTrue(ValnonorSDKAppService.floatEnabled);
        View page = openPage();
        View ball = FloatWindowManager.ball;
        // Switching user removes the page and the ball without the close delay. It passes player1
        // to the logout listener, flips the login flags, and clears FloatWindowManager's static
        // instance and ball.
        view("switch_text").performClick();
        assertFalse(windows().contains(page));
        assertFalse(windows().contains(ball));
        assertEquals("player1", loggedOut.username);
        assertTrue(ValnonorSDKAppService.isSwitchUser);
        assertFalse(ValnonorSDKAppService.isLogin);
        assertNull(FloatWindowManager.instance);
        assertNull(FloatWindowManager.ball);
    }

    @Test
    public void rowsNeedingUserInfoWaitForIt() {
        // For this username the page loads no nickname. The rows that need user info must then
        // neither add a window nor start an activity.
        ValnonorSDKAppService.currentUser.username = "nobody";
        FloatWindowManager.ball.performClick();
        int shown = windows().size();
        // The taps are made twice, once right after the ball is tapped and once after the guide
        // row has appeared, and both rounds must have no effect.
        for (int loaded = 0; loaded < 2; loaded++) {
            view("rl_download").performClick();
            view("ll_phone").performClick();
            view("mian_re_huodong").performClick();
            assertEquals(shown, windows().size());
            assertNull(shadowOf(game.getApplication()).getNextStartedActivity());
            waitFor(() -> view("main_li_1").isShown());
        }
        assertEquals("", text(view("tv_nickname")));
    }

    @Test
    public void guideAndActivityOpenH5PanelsOnTop() {
        View page = openPage();
        // A guide row opens an H5 panel above the page with that guide's URL.
        view("main_li_2").performClick();
        View panel = windows().get(windows().size() - 1);
        assertEquals(AppUtil.getString(game, "window_text11"), text(panel.findViewById(MResource.getIdByName(game, "id", "tv_charge_title"))));
        WebView web = panel.findViewById(MResource.getIdByName(game, "id", "wv_content"));
        assertEquals("https://guide.example/2", shadowOf(web).getLastLoadedUrl());
        // The panel's WebViewClient returns true for tel: links and starts the dialer with them,
        // so the WebView never loads them itself.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:4000000000"));
        Intent dial = shadowOf(game.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:4000000000"), dial.getData());

        // The panel's cancel is delayed like the page's close. Only the panel goes, and the page
        // beneath stays.
        panel.findViewById(MResource.getIdByName(game, "id", "iv_cancel")).performClick();
        assertTrue(windows().contains(panel));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(windows().contains(panel));
        assertTrue(windows().contains(page));

        // The activity row loads the customer-service index from the test server's own base URL.
        view("mian_re_huodong").performClick();
        panel = windows().get(windows().size() - 1);
        web = panel.findViewById(MResource.getIdByName(game, "id", "wv_content"));
        assertNotNull(web);
        assertEquals(server.url() + "/sdkapicoupon/kefu/index", shadowOf(web).getLastLoadedUrl());
    }
}
