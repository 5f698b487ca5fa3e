/*
 * The ball and its window settings live in static fields shared by show, hide and the ball's tap
 * handler. show calls hide first, so a second show replaces the old ball instead of adding
 * another. A tap removes the ball and opens HomePageWindow, and its close message puts the same
 * ball back only if it still exists, is detached and floatEnabled is true. hide sets ball to null,
 * which stops that re-add.
 */
package com.valnonor.sdk.floatwindow;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.domain.HamePageMessage;
import com.valnonor.sdk.domain.LogoutcallBack;
import com.valnonor.sdk.domain.OnLogoutListener;
import com.valnonor.sdk.sideview.HomePageWindow;
import com.valnonor.sdk.util.MResource;

/**
 * The floating ball on the game's screen. A tap opens the user centre in its place; when the
 * centre closes, the ball comes back while floatEnabled is set.
 */
public class FloatWindowManager {

    public static FloatWindowManager instance;
    public static View ball;
    public static WindowManager windowManager;
    public static WindowManager.LayoutParams layoutParams;
    /**
     * The game's listener; logoutSuccess passes each call straight through to it.
     */
    public final OnLogoutListener logoutListener;

    public FloatWindowManager(OnLogoutListener logoutListener) {
        this.logoutListener = logoutListener;
    }

    // 用户登录后由游戏调用：在游戏界面上放悬浮球
    public static void show(final Activity activity, OnLogoutListener logoutListener) {
        hide();
        instance = new FloatWindowManager(logoutListener);
        windowManager = activity.getWindowManager();
        // A wrap-content window attached to the activity; FLAG_NOT_FOCUSABLE leaves key input with
        // the game.
        layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.RGBA_8888);
        // The ball sits on the left edge, centred vertically.
        layoutParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        ball = LayoutInflater.from(activity).inflate(MResource.getIdByName(activity, "layout", "valnonor_float_ball"), null);
        ball.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeFloatWindow();
                HomePageWindow.show(activity, new HamePageMessage() {
                    @Override
                    public void sendMessage(boolean issuccess) {
                        // The getParent check keeps the ball from being added twice, which
                        // WindowManager would reject.
                        if (ball != null && ball.getParent() == null && ValnonorSDKAppService.floatEnabled) {
                            windowManager.addView(ball, layoutParams);
                        }
                    }
                });
            }
        });
        windowManager.addView(ball, layoutParams);
        // Each show turns the ball's return back on, whatever floatEnabled was before.
        ValnonorSDKAppService.floatEnabled = true;
    }

    public static void removeFloatWindow() {
        // Removes only when attached; WindowManager throws when asked to remove a view it does not
        // hold.
        if (ball != null && ball.getParent() != null) {
            windowManager.removeView(ball);
        }
    }

    // 切换用户时去掉悬浮球和打开着的用户中心，直到游戏再次 show
    public static void hide() {
        removeFloatWindow();
        ball = null;
        // Closes the user centre only when its root view is on screen.
        if (HomePageWindow.getRootView() != null && HomePageWindow.getRootView().getParent() != null) {
            HomePageWindow.closeAll();
        }
    }

    public void logoutSuccess(LogoutcallBack callBack) {
        logoutListener.logoutSuccess(callBack);
    }
}
