/*
 * Every request is built in post: a form body that starts with gameid, adds username when a user
 * is signed in, then the call's name-value pairs, sent to SDK_HOST plus the path. call wraps post
 * for blocking use and turns any error into null; enqueue runs post on a pooled thread and posts
 * onSuccess or onFailure back to the main looper. The public methods only choose the path, the
 * reply type and the parameter names.
 */
package com.valnonor.sdk.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.domain.ABCResult;
import com.valnonor.sdk.domain.BaseResult;
import com.valnonor.sdk.domain.CouponBean;
import com.valnonor.sdk.domain.CouponListResult;
import com.valnonor.sdk.domain.CouponMyListResult;
import com.valnonor.sdk.domain.GiftReceiveResult;
import com.valnonor.sdk.domain.GiftResult;
import com.valnonor.sdk.domain.GongLueResult;
import com.valnonor.sdk.domain.MainfragmentResult;
import com.valnonor.sdk.domain.PayWayResult;
import com.valnonor.sdk.domain.Result;
import com.valnonor.sdk.domain.ServerResult;
import com.valnonor.sdk.domain.SystemMessageResult;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Talks to the SDK server at UConstants.SDK_HOST: each call posts a form, with the signed-in user
 * and the game id, and maps the JSON reply with Gson. The blocking calls are for AsyncTasks and
 * return null when the request fails; the others deliver to their callback on the main thread.
 */
public class ApiClient {

    /**
     * One client per process; getInstance does not use its context.
     */
    private static ApiClient instance;
    private final Gson gson = new Gson();
    /**
     * Bound to the main looper, so callbacks run on the UI thread whichever thread called enqueue.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A cached pool makes threads on demand and reuses idle ones, so requests made together do not
     * wait for each other.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static synchronized ApiClient getInstance(Context context) {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    /**
     * params come in pairs, name then value; an odd count throws ArrayIndexOutOfBoundsException on
     * the last name. Names go in as given and only values are URL-encoded. Example: gameId "g1",
     * user "u" and params ("page", "2") give the body gameid=g1&username=u&page=2.
     */
    String post(String path, String... params) throws IOException {
        // gameId and currentUser are read on every call, so a sign-in or user switch affects the
        // next request.
        StringBuilder body = new StringBuilder("gameid=" + encode(ValnonorSDKAppService.gameId));
        if (ValnonorSDKAppService.currentUser != null) {
            body.append("&username=").append(encode(ValnonorSDKAppService.currentUser.username));
        }
        for (int i = 0; i < params.length; i += 2) {
            body.append('&').append(params[i]).append('=').append(encode(params[i + 1]));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(UConstants.SDK_HOST + path).openConnection();
        try {
            // Ten seconds each for connecting and for reading; a timeout surfaces as an
            // IOException.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // setDoOutput makes HttpURLConnection send a POST carrying the body.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            // Any status but 200 becomes an IOException naming the path and code, so it reaches
            // callers as a failure, not as a reply to parse.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException(path + ": HTTP " + connection.getResponseCode());
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream reply = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // Reads 4096 bytes at a time until end of stream and decodes only the whole reply,
                // so a multi-byte character split across reads stays intact.
                for (int n; (n = in.read(buffer)) != -1; ) {
                    reply.write(buffer, 0, n);
                }
                return reply.toString("UTF-8");
            }
        } finally {
            // Runs after a return or a throw, releasing the connection either way.
            connection.disconnect();
        }
    }

    private static String encode(String value) throws IOException {
        // null becomes an empty value; otherwise form encoding applies, e.g. "a b&c" becomes
        // "a+b%26c".
        return URLEncoder.encode(value == null ? "" : value, "UTF-8");
    }

    /**
     * Catches Exception, so network errors and Gson parse errors alike are logged and become null;
     * callers must check for null.
     */
    private <T> T call(Class<T> type, String path, String... params) {
        try {
            return gson.fromJson(post(path, params), type);
        } catch (Exception e) {
            Logger.msg(e.getLocalizedMessage());
            return null;
        }
    }

    /**
     * Both the request and the parsing run on the executor; only the callback hop goes to the main
     * thread, and each call posts exactly one of onSuccess or onFailure.
     */
    private <T> void enqueue(final Class<T> type, final ResultCallback<T> callback, final String path, final String... params) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Parse errors land in the same catch as network errors and reach onFailure.
                    final T result = gson.fromJson(post(path, params), type);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(result);
                        }
                    });
                } catch (final Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(e);
                        }
                    });
                }
            }
        });
    }

    // 发送验证码到账号绑定的手机（修改密码）
    public void requestSmsCode(String phone, ResultCallback<BaseResult> callback) {
        enqueue(BaseResult.class, callback, "/sdkapicoupon/user/sendcode", "phone", phone);
    }

    /**
     * Blocking; returns null when the request or the parsing fails.
     */
    public ABCResult changePassword(String code, String phone, String password) {
        return call(ABCResult.class, "/sdkapicoupon/user/password", "code", code, "phone", phone, "password", password);
    }

    // bind: true 绑定新手机，false 解绑已绑定的手机
    public void requestUnbindCode(boolean bind, String phone, ResultCallback<Result> callback) {
        // unbindPhone sends the same type and phone with the code, so one pair of calls covers
        // both binding and unbinding.
        enqueue(Result.class, callback, "/sdkapicoupon/user/phonecode", "type", bind ? "bind" : "unbind", "phone", phone);
    }

    public void unbindPhone(boolean bind, String phone, String code, ResultCallback<Result> callback) {
        enqueue(Result.class, callback, "/sdkapicoupon/user/phone", "type", bind ? "bind" : "unbind", "phone", phone, "code", code);
    }

    // 注销账号：返回服务器的原始 JSON（code、msg），请求失败时为 null
    public String cancelAccount(String password) {
        try {
            // Only IOException is caught, since nothing is parsed here.
            return post("/sdkapicoupon/user/cancel", "password", password);
        } catch (IOException e) {
            Logger.msg(e.getLocalizedMessage());
            return null;
        }
    }

    public void getPayWay(ResultCallback<PayWayResult> callback) {
        enqueue(PayWayResult.class, callback, "/sdkapicoupon/pay/way");
    }

    // 用户可用于该金额的优惠券
    public void getUsableCoupons(String money, ResultCallback<CouponBean[]> callback) {
        // The reply is a JSON array, parsed straight into CouponBean[].
        enqueue(CouponBean[].class, callback, "/sdkapicoupon/coupon/usable", "money", money);
    }

    // 网页支付下单：成功时 c 是支付页地址，d 是订单号
    public void charge(String money, String payAmount, String discount, String email, String phone, String couponId,
                       String roleId, String serverId, String productName, String productDesc, String attach,
                       ResultCallback<Result> callback) {
        // Eleven name-value pairs; any null value is sent as an empty field rather than left out.
        enqueue(Result.class, callback, "/sdkapicoupon/pay/charge", "money", money, "payamount", payAmount,
                "discount", discount, "email", email, "phone", phone, "couponid", couponId, "roleid", roleId,
                "serverid", serverId, "productname", productName, "productdesc", productDesc, "attach", attach);
    }

    // 平台币支付
    public void ptbCharge(String money, String payAmount, String discount, String couponId, String roleId,
                          String serverId, String productName, String productDesc, String attach,
                          ResultCallback<Result> callback) {
        // The same fields as charge without email and phone.
        enqueue(Result.class, callback, "/sdkapicoupon/pay/ptb", "money", money, "payamount", payAmount,
                "discount", discount, "couponid", couponId, "roleid", roleId, "serverid", serverId,
                "productname", productName, "productdesc", productDesc, "attach", attach);
    }

    // 订单状态：z 为 1 时已支付
    public void queryOrder(String orderId, ResultCallback<Result> callback) {
        enqueue(Result.class, callback, "/sdkapicoupon/pay/query", "orderid", orderId);
    }

    // 用户中心：用户信息、活动、链接和平台的游戏
    public MainfragmentResult getMainInfo() {
        return call(MainfragmentResult.class, "/sdkapicoupon/user/main");
    }

    /**
     * pageSize and page are strings sent as given.
     */
    public GongLueResult getGongLueList(String pageSize, String page) {
        return call(GongLueResult.class, "/sdkapicoupon/gonglue/list", "pagesize", pageSize, "page", page);
    }

    // type: "1" 已开服，"0" 即将开服
    public ServerResult getServers(String page, String type) {
        return call(ServerResult.class, "/sdkapicoupon/server/list", "page", page, "type", type);
    }

    public GiftResult getGiftList(String page) {
        return call(GiftResult.class, "/sdkapicoupon/gift/list", "page", page);
    }

    /**
     * Blocking; the claimed gift's code comes back in c.
     */
    public GiftReceiveResult receiveGift(String id) {
        return call(GiftReceiveResult.class, "/sdkapicoupon/gift/receive", "id", id);
    }

    public CouponListResult getCouponList() {
        return call(CouponListResult.class, "/sdkapicoupon/coupon/list");
    }

    /**
     * Blocking; returns null when the request or the parsing fails.
     */
    public ABCResult exchangeCoupon(String cid) {
        return call(ABCResult.class, "/sdkapicoupon/coupon/exchange", "cid", cid);
    }

    public CouponMyListResult getMyCoupons(String page) {
        return call(CouponMyListResult.class, "/sdkapicoupon/coupon/my", "page", page);
    }

    public SystemMessageResult getSystemMessages(int page) {
        // page is an int turned into text here, unlike the string page of the other list calls.
        return call(SystemMessageResult.class, "/sdkapicoupon/message/list", "page", String.valueOf(page));
    }
}
