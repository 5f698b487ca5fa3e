/*
 * Shows a web page inside a floating panel: create inflates a fresh layout, slides the panel in,
 * sets the title and loads the given address in a WebView. The inflated root lives in a static
 * field, so each create call replaces the view returned by the one before. Plain web links load
 * inside the WebView, while dial links and two other schemes are handed to the system through
 * intents. Closing plays the exit animation and, half a second later, reports false through the
 * supplied message object.
 */
package com.valnonor.sdk.sideview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnonor.sdk.domain.HamePageMessage;
import com.valnonor.sdk.util.MResource;

public class H5Panel {

    /**
     * Static, so it is shared across panels; each constructor overwrites it and create returns it.
     */
    private static LinearLayout rootView;
    private final Context context;
    private LayoutInflater inflater;
    private RelativeLayout panelLayout;
    private final Handler handler = new Handler();  //消息
    private final HamePageMessage message;  //消息
    private Animation inAnimation; //设置切换动画
    private Animation outAnimation;
    private static H5Panel instance;
    private final String url;
    private final String title;
    private WebView webView;
    private  TextView titleText;
    private ImageView cancelButton;
    /**
     * Holds the callback from the page's most recent file-chooser request.
     */
    private ValueCallback<Uri[]> fileCallback;

    public H5Panel(Context context, HamePageMessage message,String url,String title) {
        this.message = message;
        this.context = context;
        this.url=url;
        this.title=title;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent, so the caller must add the returned root to its own
        // container.
        rootView = (LinearLayout) inflater.inflate(MResource.getIdByName(context, "layout", "valnonor_sdk_float_h5"), null);
        // Order matters: showPanel reads inAnimation, and the close handler set up in initViews
        // uses the panelLayout that showPanel looks up.
        initAnimations();
        showPanel();
        initViews();

    }

    /**
     * Both branches end by building a new panel; when a root already exists the static references
     * are cleared first. The returned view is the root just inflated by that new panel.
     */
    public static LinearLayout create(Context context, HamePageMessage message,String url,String title) {
        if (rootView == null) {
            instance=new H5Panel(context,message,url,title);
        }else{
            rootView=null;
            instance=null;
            instance=new H5Panel(context,message,url,title);
        }
        return rootView;
    }

    private void initAnimations() { //切换界面动画
        // Landscape and portrait use different enter and exit animation resources, picked from the
        // shared orientation flag on HomePageWindow.
        if(!HomePageWindow.isPortrait){
            inAnimation = AnimationUtils.loadAnimation(context, MResource.getIdByName(context,"anim","homepage_in"));
            outAnimation = AnimationUtils.loadAnimation(context, MResource.getIdByName(context,"anim","homepage_out"));
        }else {
            inAnimation = AnimationUtils.loadAnimation(context, MResource.getIdByName(context,"anim","homepage_in2"));
            outAnimation = AnimationUtils.loadAnimation(context, MResource.getIdByName(context,"anim","homepage_out2"));
        }
        // Fill-after keeps the panel in its final animated state instead of snapping back when the
        // animation ends.
        inAnimation.setFillEnabled(true);
        inAnimation.setFillAfter(true);
        outAnimation.setFillEnabled(true);
        outAnimation.setFillAfter(true);
    }

    private void initViews() {//初始化
        webView = (WebView) rootView.findViewById(MResource.getIdByName(context, "id", "wv_content"));
        cancelButton = (ImageView)rootView.findViewById(MResource.getIdByName(context,"id","iv_cancel"));
        titleText=(TextView)rootView.findViewById(MResource.getIdByName(context,"id","tv_charge_title"));

        titleText.setText(title);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the button stops repeated taps from queuing more close messages during
                // the exit delay.
                cancelButton.setClickable(false);
                panelLayout.setAnimation(outAnimation);
                panelLayout.setVisibility(View.INVISIBLE);
                // The 500 ms delay lets the exit animation play before the owner is told, through
                // sendMessage(false), to dismiss the panel.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        message.sendMessage(false);
                    }
                }, 500);
            }
        });

        WebSettings wb = webView.getSettings();
        // Wide viewport plus overview mode lets the page lay out at its own width and then zoom
        // out to fit the panel.
        wb.setUseWideViewPort(true);
        wb.setLoadWithOverviewMode(true);
        wb.setJavaScriptEnabled(true);  //允许使用js
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                // Returning true tells the WebView that a chooser is being handled, so the page
                // waits on the stored callback.
                fileCallback = filePathCallback;
                return true;
            }
        });
        webView.setWebViewClient(new WebViewClient(){ //通过shouldOverrideUrlLoading设置url中间截取后跳转
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setAppCacheEnabled(false);
        webView.getSettings().setDomStorageEnabled(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load ordinary web addresses itself.
                if (url.startsWith("http:") || url.startsWith("https:") ) {
                    return false;
                }
                // A tel: link opens the dialer with the number filled in; a failure, such as no
                // app to handle the intent, is only logged.
                if (url.startsWith("tel:")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                        // NEW_TASK is required when the context used to start the activity is not
                        // an Activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // mqq: and mqqapi: addresses go to whichever installed app claims them, with the
                // same logging on failure.
                if (url.startsWith("mqq:")) {
                    try {
                        Intent mIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(mIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (url.startsWith("mqqapi:")) {
                    try {
                        Intent mIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(mIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Every non-web address, whether handled above or not, is consumed here, so the
                // WebView never tries to load it.
                return true;
            }


        });
        webView.loadUrl(url);
    }



    /**
     * Finds the panel container and starts it with the enter animation; inAnimation must already
     * be loaded.
     */
    public void showPanel(){
        panelLayout = (RelativeLayout) rootView.findViewById(MResource.getIdByName(context,"id","sum_lin"));
        panelLayout.setAnimation(inAnimation);
        panelLayout.setVisibility(View.VISIBLE);
    }

}
