package com.valnonor.sdk.util;

public class UConstants {

    /**
     * The SDK server. A run or a test points the SDK at another server, such as the stand-in on
     * this machine, with the system property valnonor.sdk.host, set before the SDK starts.
     */
    public static final String SDK_HOST = System.getProperty("valnonor.sdk.host", "http://api.sdkhost.example");

    // 在线客服页
    public static final String WEBVIEW_KEFU = SDK_HOST + "/sdkapicoupon/kefu/index";
}
