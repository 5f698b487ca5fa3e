/*
 * Stand-in for the SDK's server, the game platform's server (not part of this project and not
 * rebuilt here). A small HTTP server on the JDK's com.sun.net.httpserver that answers each path
 * ApiClient calls, from a JSON data file (stubs/sdk-server.json is a sample), and keeps in memory
 * what a job's result depends on: the codes it "sent" to phones, passwords, bound phones.
 * Tests start it in-process on port 0; a run starts it with main(dataFile, port). A code sent to a
 * phone is read back like an SMS inbox: GET /inbox?phone=... or lastCode(phone). {host} in the data
 * stands for the stand-in's own address.
 */
package com.valnonor.stub;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import javax.imageio.ImageIO;

public class SdkServer {

    /** The data file's shape; users are keyed by user name. */
    public static class Data {
        public List<User> users;
        public int page_size;
        public Map<String, Object> main;
        public String kefu_page;
        public List<Map<String, Object>> guides;
        public List<Map<String, Object>> servers;
        public List<Map<String, Object>> messages;
        public List<Gift> gifts;
        public List<Coupon> coupons;
    }

    public static class User {
        public String username;
        public String password;
        public String phone;
        public long ttb;
        public String uid;
        public String nicename;
        public String avatar;
        public List<Coupon> coupons = new ArrayList<>();
        /** The codes of the gifts this user received, by gift id. */
        public Map<String, String> gifts = new HashMap<>();
    }

    /** A gift pack with total codes, of which remain are left to claim. */
    public static class Gift {
        public String id;
        public String name;
        public String excerpt;
        public int total;
        public int remain;
    }

    /** A coupon takes money off a payment of at least min_money. */
    public static class Coupon {
        public int cid;
        public String name;
        public String money;
        public String min_money;
    }

    /** An order stays unpaid until a test's own call marks it paid: no payment is taken here. */
    public static class Order {
        public String id;
        public String username;
        public String amount;
        public boolean paid;
    }

    private final Gson gson = new Gson();
    private final Path dataFile;
    private final HttpServer server;
    private final Map<String, Function<Map<String, String>, Object>> routes = new HashMap<>();
    private final Map<String, String> inbox = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> users = new ConcurrentHashMap<>();
    private final Map<String, Order> orders = new ConcurrentHashMap<>();
    public Data data;

    public SdkServer(Path dataFile, int port) throws IOException {
        this.dataFile = dataFile;
        reset();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        routes.put("/inbox", p -> inbox.get(p.get("phone")));
        routes.put("/sdkapicoupon/user/sendcode", this::sendCode);
        routes.put("/sdkapicoupon/user/password", this::changePassword);
        routes.put("/sdkapicoupon/user/phonecode", this::phoneCode);
        routes.put("/sdkapicoupon/user/phone", this::bindPhone);
        routes.put("/sdkapicoupon/user/cancel", this::cancelAccount);
        routes.put("/sdkapicoupon/pay/way", p -> reply("ttb", String.valueOf(users.get(p.get("username")).ttb)));
        routes.put("/sdkapicoupon/coupon/usable", this::usableCoupons);
        routes.put("/sdkapicoupon/pay/charge", this::charge);
        routes.put("/sdkapicoupon/pay/page", p -> "订单 " + p.get("orderid") + " 待支付");
        routes.put("/sdkapicoupon/pay/ptb", this::ptbCharge);
        routes.put("/sdkapicoupon/pay/query", this::queryOrder);
        routes.put("/sdkapicoupon/user/main", this::mainInfo);
        routes.put("/sdkapicoupon/gonglue/list", p -> page(data.guides, p, Integer.parseInt(p.get("pagesize")), "lists"));
        routes.put("/sdkapicoupon/server/list", this::servers);
        routes.put("/sdkapicoupon/gift/list", this::gifts);
        routes.put("/sdkapicoupon/gift/receive", this::receiveGift);
        routes.put("/sdkapicoupon/coupon/list", this::coupons);
        routes.put("/sdkapicoupon/coupon/exchange", this::exchangeCoupon);
        routes.put("/sdkapicoupon/coupon/my", this::myCoupons);
        routes.put("/sdkapicoupon/message/list", p -> page(data.messages, p, data.page_size, "c"));
        routes.put("/sdkapicoupon/kefu/index", p -> data.kefu_page);
        routes.put("/img", this::image);
    }

    public static void main(String[] args) throws IOException {
        SdkServer server = new SdkServer(Paths.get(args[0]), Integer.parseInt(args[1]));
        server.start();
        System.out.println("SDK server stand-in at " + server.url());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Reloads the data file and forgets every code sent. */
    public synchronized void reset() throws IOException {
        data = gson.fromJson(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8), Data.class);
        users.clear();
        for (User user : data.users) {
            users.put(user.username, user);
        }
        inbox.clear();
        orders.clear();
    }

    public String lastCode(String phone) {
        return inbox.get(phone);
    }

    public User user(String username) {
        return users.get(username);
    }

    /** The billing stand-in's one way to pay an order: a test's own call. */
    public void markPaid(String orderId) {
        orders.get(orderId).paid = true;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
        Function<Map<String, String>, Object> route = routes.get(exchange.getRequestURI().getPath());
        Object reply;
        synchronized (this) {
            reply = route == null ? null : route.apply(params);
        }
        byte[] body = reply instanceof byte[] ? (byte[]) reply
                : (route == null ? "not found" : reply instanceof String ? (String) reply : gson.toJson(reply))
                .replace("{host}", url()).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", reply instanceof byte[] ? "image/png"
                : reply instanceof String ? "text/html; charset=utf-8" : "application/json; charset=utf-8");
        exchange.sendResponseHeaders(route == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void parse(String form, Map<String, String> params) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    /** A reply object from key, value pairs, in order. */
    static Map<String, Object> reply(Object... pairs) {
        Map<String, Object> reply = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            reply.put((String) pairs[i], pairs[i + 1]);
        }
        return reply;
    }

    private String send(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        inbox.put(phone, code);
        return code;
    }

    private boolean takeCode(String phone, String code) {
        return code != null && !code.isEmpty() && inbox.remove(phone, code);
    }

    private Object sendCode(Map<String, String> p) {
        if (!p.getOrDefault("phone", "").matches("1\\d{10}")) {
            return reply("a", 0, "b", "手机号码格式不正确");
        }
        send(p.get("phone"));
        return reply("a", 1, "b", "验证码已发送");
    }

    private Object changePassword(Map<String, String> p) {
        User user = users.get(p.get("username"));
        if (user == null || !p.get("phone").equals(user.phone)) {
            return reply("a", "0", "b", "手机号与账号不符");
        }
        if (!takeCode(p.get("phone"), p.get("code"))) {
            return reply("a", "0", "b", "验证码错误");
        }
        user.password = p.get("password");
        return reply("a", "1", "b", "密码修改成功");
    }

    private Object phoneCode(Map<String, String> p) {
        User user = users.get(p.get("username"));
        String phone = p.getOrDefault("phone", "");
        boolean bind = "bind".equals(p.get("type"));
        if (user == null || !phone.matches("1\\d{10}")) {
            return reply("z", 0, "b", "手机号码格式不正确");
        }
        if (bind ? !user.phone.isEmpty() : !phone.equals(user.phone)) {
            return reply("z", 0, "b", bind ? "账号已绑定手机" : "手机号与绑定的不符");
        }
        send(phone);
        return reply("z", 1, "b", "验证码已发送");
    }

    private Object bindPhone(Map<String, String> p) {
        User user = users.get(p.get("username"));
        boolean bind = "bind".equals(p.get("type"));
        if (user == null || !takeCode(p.get("phone"), p.get("code"))) {
            return reply("z", 0, "b", "验证码错误");
        }
        user.phone = bind ? p.get("phone") : "";
        return reply("z", 1, "b", bind ? "绑定成功" : "解绑成功");
    }

    private Object cancelAccount(Map<String, String> p) {
        User user = users.get(p.get("username"));
        if (user == null || !user.password.equals(p.get("password"))) {
            return reply("code", 0, "msg", "密码错误");
        }
        return reply("code", 1, "msg", "已提交");
    }

    private Object usableCoupons(Map<String, String> p) {
        BigDecimal amount = new BigDecimal(p.get("money"));
        List<Object> usable = new ArrayList<>();
        for (Coupon coupon : users.get(p.get("username")).coupons) {
            if (new BigDecimal(coupon.min_money).compareTo(amount) <= 0) {
                usable.add(reply("id", coupon.cid, "coupon_money", coupon.money));
            }
        }
        return usable;
    }

    private Object charge(Map<String, String> p) {
        Order order = new Order();
        order.id = "VN" + (orders.size() + 1);
        order.username = p.get("username");
        order.amount = p.get("payamount");
        orders.put(order.id, order);
        return reply("z", 1, "b", "下单成功", "c", url() + "/sdkapicoupon/pay/page?orderid=" + order.id, "d", order.id);
    }

    private Object ptbCharge(Map<String, String> p) {
        User user = users.get(p.get("username"));
        long amount = new BigDecimal(p.get("payamount")).longValueExact();
        if (user.ttb < amount) {
            return reply("z", 0, "c", "余额不足");
        }
        user.ttb -= amount;
        return reply("z", 1, "c", "支付成功");
    }

    private Object queryOrder(Map<String, String> p) {
        Order order = orders.get(p.get("orderid"));
        return order != null && order.paid ? reply("z", 1, "c", "支付成功") : reply("z", 0, "c", "订单未支付");
    }

    /** One page of rows under key, with now_page and total_page; pages start at 1. */
    private static Map<String, Object> page(List<?> all, Map<String, String> p, int size, String key) {
        int page = Integer.parseInt(p.getOrDefault("page", "1"));
        int from = Math.min(all.size(), (page - 1) * size);
        return reply(key, all.subList(from, Math.min(all.size(), from + size)),
                "now_page", page, "total_page", Math.max(1, (all.size() + size - 1) / size));
    }

    private Object mainInfo(Map<String, String> p) {
        User user = users.get(p.get("username"));
        if (user == null) {
            return reply("a", "0", "b", "用户不存在");
        }
        Map<String, Object> c = new LinkedHashMap<>(data.main);
        c.put("uinfo", reply("uid", user.uid, "nicename", user.nicename, "avatar", user.avatar,
                "mobile", user.phone.isEmpty() ? "0" : "1", "mobile1", user.phone));
        return reply("a", "1", "c", c);
    }

    private Object servers(Map<String, String> p) {
        List<Map<String, Object>> ofType = new ArrayList<>();
        for (Map<String, Object> server : data.servers) {
            if (server.get("type").equals(p.get("type"))) {
                ofType.add(server);
            }
        }
        return page(ofType, p, data.page_size, "lists");
    }

    private Object gifts(Map<String, String> p) {
        User user = users.get(p.get("username"));
        List<Object> rows = new ArrayList<>();
        for (Gift gift : data.gifts) {
            String code = user.gifts.get(gift.id);
            rows.add(reply("id", gift.id, "name", gift.name, "excerpt", gift.excerpt, "getstatus", code == null ? "0" : "1",
                    "code", code == null ? "" : code, "percentage", String.valueOf((gift.remain * 100 + gift.total - 1) / gift.total),
                    "part_num", String.valueOf(gift.total - gift.remain), "remain_num", String.valueOf(gift.remain)));
        }
        return page(rows, p, data.page_size, "lists");
    }

    private Object receiveGift(Map<String, String> p) {
        User user = users.get(p.get("username"));
        for (Gift gift : data.gifts) {
            if (!gift.id.equals(p.get("id"))) {
                continue;
            }
            if (user.gifts.containsKey(gift.id)) {
                return reply("a", "0", "b", "已领取过该礼包");
            }
            if (gift.remain == 0) {
                return reply("a", "0", "b", "礼包已领完");
            }
            gift.remain--;
            String code = gift.id.toUpperCase() + "-" + String.format("%06d", random.nextInt(1000000));
            user.gifts.put(gift.id, code);
            return reply("a", "1", "b", "领取成功", "c", code);
        }
        return reply("a", "0", "b", "礼包不存在");
    }

    private Object coupons(Map<String, String> p) {
        User user = users.get(p.get("username"));
        List<Object> rows = new ArrayList<>();
        for (Coupon coupon : data.coupons) {
            rows.add(couponRow(coupon, owns(user, coupon.cid)));
        }
        return reply("c", reply("data", rows));
    }

    private static boolean owns(User user, int cid) {
        for (Coupon coupon : user.coupons) {
            if (coupon.cid == cid) {
                return true;
            }
        }
        return false;
    }

    private static Object couponRow(Coupon coupon, boolean owned) {
        return reply("cid", coupon.cid, "name", coupon.name, "money", coupon.money, "status", owned ? "1" : "0");
    }

    private Object exchangeCoupon(Map<String, String> p) {
        User user = users.get(p.get("username"));
        for (Coupon coupon : data.coupons) {
            if (String.valueOf(coupon.cid).equals(p.get("cid"))) {
                if (owns(user, coupon.cid)) {
                    return reply("a", "0", "b", "已兑换过该券");
                }
                user.coupons.add(coupon);
                return reply("a", "1", "b", "兑换成功");
            }
        }
        return reply("a", "0", "b", "券不存在");
    }

    private Object myCoupons(Map<String, String> p) {
        List<Object> rows = new ArrayList<>();
        for (Coupon coupon : users.get(p.get("username")).coupons) {
            rows.add(couponRow(coupon, true));
        }
        return page(rows, p, data.page_size, "lists");
    }

    /** A plain 48x48 PNG of one colour (c, as rrggbb), for avatars, icons and pictures. */
    private Object image(Map<String, String> p) {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 48; x++) {
            for (int y = 0; y < 48; y++) {
                image.setRGB(x, y, Integer.parseInt(p.get("c"), 16));
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return png.toByteArray();
    }
}
