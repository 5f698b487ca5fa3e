/*
 * Shows the online customer-service page in a WebView inside a side panel. The constructor
 * inflates the layout, loads the animations, shows the container, wires the back and feedback
 * buttons, then configures the WebView. It finishes by loading a signed URL built from the current
 * user and game. Link taps inside the page are routed by scheme: web links stay in the WebView,
 * while other schemes go to the dialer, the clipboard, a chat app or any matching external
 * activity. Back plays the exit animation and reports through the HamePageMessage callback after
 * 500 ms.
 */
package com.valnonor.sdk.sideview;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.domain.HamePageMessage;
import com.valnonor.sdk.ui.CancellationActivity;
import com.valnonor.sdk.util.Logger;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.util.Md5Util;
import com.valnonor.sdk.util.UConstants;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * 在线客服窗口。
 * 使用WebView显示HTML交互页面。
 */
public class KefuWindow implements View.OnClickListener {
    /**
     * Static, so it holds the view of the most recently constructed window.
     */
    public static LinearLayout kefuView;
    public final HamePageMessage message;
    public final Context context;
    public final LayoutInflater inflater;
    public static KefuWindow instance;
    public final Handler handler = new Handler();
    public LinearLayout sumLayout;
    public Animation inAnimation, outAnimation;
    public final ImageView backButton;
    public final TextView feedbackButton;
    public final WebView kefuWebView;

    public KefuWindow(final Context context, HamePageMessage message) {
        this.message = message;
        this.context = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        kefuView = (LinearLayout) inflater.inflate(MResource.getIdByName(context, "layout", "fragment_ke_fu"), null);
        // Must run before showSumLayout, which attaches inAnimation to the container.
        initAnimations();
        showSumLayout();
        backButton = (ImageView) kefuView.findViewById(MResource.getIdByName(context,
                "id", "back"));
        backButton.setOnClickListener(this);
        feedbackButton = (TextView) kefuView.findViewById(MResource.getIdByName(context,
                "id", "fragment_kefu_feedback"));
        kefuWebView = (WebView) kefuView.findViewById(MResource.getIdByName(context,
                "id", "kefu_webview"));
        feedbackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, CancellationActivity.class);
                // NEW_TASK is required when starting an activity from a context that may not be an
                // Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
        // Runs last because it needs kefuWebView, which is looked up just above.
        initWebView();
    }

    // 创建在线客服窗口实例。
    // 返回客服窗口视图。
    public static LinearLayout create(Context context, HamePageMessage message) {
        // Either branch builds a new window; the returned view is the one its constructor just
        // inflated.
        if (kefuView == null) {
            instance = new KefuWindow(context, message);
        } else {
            instance = null;
            kefuView = null;
            instance = new KefuWindow(context, message);
        }
        return kefuView;
    }

    /*
     * 初始化 webView
     */
    @SuppressLint("JavascriptInterface")
    public void initWebView() {
        kefuWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        // 支持javascript
        kefuWebView.getSettings().setJavaScriptEnabled(true);
        kefuWebView.getSettings().setLoadsImagesAutomatically(true); // 设置网页自动加载图片
        kefuWebView.getSettings().setAppCacheEnabled(false);// 设置关闭网页缓存
        kefuWebView.getSettings().setDomStorageEnabled(true);
        kefuWebView.setWebViewClient(new WebViewClient() {
            // webView开始加载页面执行
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            // webView加载完成时执行
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            // 当WebView的url变化的时候回调
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load ordinary web pages itself.
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    return false;
                }
                // Hands the link to an external app and ignores the case where no app handles it;
                // goBack then runs in either case.
                if (url.startsWith("weixin://")) {
                    try {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                .parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    } catch (ActivityNotFoundException e) {
                    }
                    kefuWebView.goBack();
                    return true;
                }
                // Opens the dialer with the number filled in rather than placing the call; any
                // failure is only printed.
                if (url.startsWith("tel:")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri
                                .parse(url));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }

                if (url.startsWith("wancopy://?")) {
                    String result = decodeUrl(url);
                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("simple text", result.substring(11));
                    Toast.makeText(context, result.substring(11) + "", Toast.LENGTH_SHORT).show();
                    clipboard.setPrimaryClip(clip);
                    return true;

                }

                // 如果检测到URL中的协议是以 mqq 开头的，执行以下的打开 qq对话框的代码
                if (url.startsWith("mqq:")) {
                    if (isQqInstalled(context)) {
                        String qq = "mqqwpa://im/chat?chat_type=wpa&uin=" + url.substring(6);
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(qq));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    } else {
                        Toast.makeText(context, "未安装手机qq", Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }

                // Any other scheme is offered to external apps. Clearing component and selector
                // and adding BROWSABLE limits the match to activities that accept browsable VIEW
                // intents. A missing handler is ignored, and true is returned so the WebView does
                // not load the link itself.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                }
                return true;
            }

        });
        // The page is requested with the user parameters and signature that buildUrl appends.
        kefuWebView.loadUrl(buildUrl(UConstants.WEBVIEW_KEFU));
        // Logs the URL the WebView reports right after loadUrl.
        Logger.msg(kefuWebView.getUrl());
    }

    /**
     * Scans every installed package for either of two package names, compared ignoring case; a
     * null package list counts as not installed.
     */
    public boolean isQqInstalled(Context context) {
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> info = pm.getInstalledPackages(0);
        if (info != null) {
            for (int i = 0; i < info.size(); i++) {
                String pn = info.get(i).packageName;
                if (pn.equalsIgnoreCase("com.tencent.qqlite") || pn.equalsIgnoreCase("com.tencent.mobileqq")) {
                    return true;
                }
            }
        }
        return false;
    }

    // 初始化交互动画。
    public final void initAnimations() {
        // Landscape loads homepage_in and homepage_out, portrait the variants ending in 2;
        // fill-after below keeps the container at its end state.
        if (!HomePageWindow.isPortrait) {
            inAnimation = AnimationUtils.loadAnimation(context, MResource.getIdByName(context,
                    "anim", "homepage_in"));
            outAnimation = AnimationUtils.loadAnimation(context, MResource.getIdByName(
                    context, "anim", "homepage_out"));
        } else {
            inAnimation = AnimationUtils.loadAnimation(context, MResource.getIdByName(context,
                    "anim", "homepage_in2"));
            outAnimation = AnimationUtils.loadAnimation(context, MResource
                    .getIdByName(context, "anim", "homepage_out2"));
        }
        inAnimation.setFillEnabled(true);
        inAnimation.setFillAfter(true);
        outAnimation.setFillEnabled(true);
        outAnimation.setFillAfter(true);
    }

    // 主容器显示动画
    public void showSumLayout() {
        sumLayout = (LinearLayout) kefuView.findViewById(MResource.getIdByName(context,
                "id", "sum_lin"));
        sumLayout.setAnimation(inAnimation);
        sumLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        // No view id is checked; backButton is the only view this listener is registered on, so
        // any click here means back. Disabling it stops repeated taps from queuing more callbacks.
        backButton.setClickable(false);
        sumLayout.setAnimation(outAnimation);
        sumLayout.setVisibility(View.INVISIBLE);

        // After 500 ms, time for the exit animation to play, the owner is notified with false.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                message.sendMessage(false);
            }
        }, 500);
    }

    // URL 解码
    public static String decodeUrl(String url) {
        String result = "";
        try {
            // This decodes with the platform default charset and re-encodes as UTF-8, then
            // percent-decodes. A malformed percent sequence leaves the text undecoded.
            result = new String(url.getBytes(), StandardCharsets.UTF_8);
            result = URLDecoder.decode(result, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
        }
        return result;
    }

    /**
     * 拼接参数
     */
    public String buildUrl(String url) {
        // Dropping the last three digits of the millisecond time gives whole seconds, e.g.
        // "1234567890123" becomes "1234567890".
        String time = String.valueOf(System.currentTimeMillis());
        time = time.substring(0, time.length() - 3);
        // The sign is the MD5 of a query-style string holding the username, a fixed app key and
        // the same seconds value that is sent as logintime.
        String sign = Md5Util.md5("username=" + ValnonorSDKAppService.currentUser.username + "&appkey=YOUR_APP_KEY&logintime=" + time);
        StringBuilder builder = new StringBuilder();
        builder.append(url);
        // Result has the form url?gameid=…&username=…&logintime=…&sign=…&device=android, with the
        // values appended as they are, without URL encoding.
        builder.append("?gameid=" + ValnonorSDKAppService.gameId);
        builder.append("&username=" + ValnonorSDKAppService.currentUser.username);
        builder.append("&logintime=" + time);
        builder.append("&sign=" + sign);
        builder.append("&device=android");
        return builder.toString();

    }
}
