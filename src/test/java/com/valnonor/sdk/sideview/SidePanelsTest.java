/*
 * Robolectric tests of the panels the user centre opens: servers, gifts, coupons, guides, customer
 * service and messages. Each panel is reached by tapping its entry, then driven by list paging,
 * pull-to-refresh and item taps. Requests run as AsyncTasks on the serial executor, so settle
 * queues a marker task behind them and then idles the main looper to deliver their results; each
 * step that starts a load is followed by settle before asserting. Scrolling and refreshing call
 * the listeners the views hold, read by reflection, instead of sending touch events. Panels are
 * windows, and lastWindow reads the topmost one.
 */
package com.valnonor.sdk.sideview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valnonor.sdk.StandInTest;
import com.valnonor.sdk.domain.CouponListResult;
import com.valnonor.sdk.domain.ServerResult;
import com.valnonor.sdk.ui.CancellationActivity;
import com.valnonor.sdk.util.AppUtil;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.util.Md5Util;
import com.valnonor.sdk.util.UConstants;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The user centre's side panels, each opened by its entry and run against the server stand-in. */
public class SidePanelsTest extends StandInTest {

    /** Lets every request started so far finish (AsyncTasks run one at a time) and their results land. */
    private static void settle() {
        // The serial executor runs tasks in order, so the latch opens only after the background
        // work of every earlier request. The 20 s timeout turns a hung request into a failure
        // instead of a stuck test.
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        try {
            assertTrue(done.await(20, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            // Rethrown as an AssertionError so settle, and every test calling it, needs no throws
            // clause.
            throw new AssertionError(e);
        }
        // Delivers the results those tasks posted back to the main thread, where the adapters are
        // updated.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the user centre, taps its entry and returns the panel it put on the window stack. */
    private View open(String entry) {
        // The close callback is not needed here. Settling before the lookup lets the page's own
        // loads finish first.
        HomePageWindow.show(game, closed -> { });
        settle();
        find(HomePageWindow.getRootView(), entry).performClick();
        settle();
        return lastWindow();
    }

    private static View lastWindow() {
        // The same window manager the user centre adds its windows to, so the panel stack and the
        // page share one list.
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(HomePageWindow.getWindowManager())).getViews();
        return views.get(views.size() - 1);
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T find(View root, String id) {
        return (T) root.findViewById(MResource.getIdByName(game, "id", id));
    }

    private String text(View root, String id) {
        return ((TextView) find(root, id)).getText().toString();
    }

    /**
     * Builds a fresh row from the adapter with no recycled view, so it shows the adapter's current
     * data whether or not the ListView has laid out.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** The list comes to rest with its last row shown, as the framework reports it. */
    private static void stopAtEnd(ListView list) {
        // The listener sits in a private framework field with no getter. onScroll reports first
        // visible 0 and as many visible rows as there are rows, e.g. onScroll(list, 0, 2, 2) for
        // two rows, so the last row counts as on screen when the idle state follows.
        AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
        listener.onScroll(list, 0, list.getCount(), list.getCount());
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    private static void scrollToEnd(ListView list) {
        stopAtEnd(list);
        settle();
    }

    private void pullToRefresh(View panel) {
        SwipeRefreshLayout layout = find(panel, "swipeRefreshLayout");
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(layout, "mListener")).onRefresh();
        settle();
    }

    private String clipboard() {
        return game.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString();
    }

    private String string(String name, Object... args) {
        // Formats a string resource found by name with the given arguments, to match the panel's
        // formatted labels.
        return game.getString(MResource.getIdByName(game, "string", name), args);
    }

    private static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Server names of the rows; the end row, whose content is hidden, as "end". */
    private List<String> servers(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            View row = row(list, i);
            // Each row's hidden content must agree with the item's isOver flag, so a normal row
            // with hidden parts, or an end row with shown ones, fails here.
            boolean over = ((ServerResult.ListsBean) list.getItemAtPosition(i)).isOver;
            assertEquals(over, find(row, "item_server_li1").getVisibility() == View.GONE
                    && find(row, "item_server_xian").getVisibility() == View.GONE);
            names.add(over ? "end" : text(row, "item_server_number"));
        }
        return names;
    }

    @Test
    public void serversPageTabAndRefresh() {
        View panel = open("valnonor_re2");
        ListView list = find(panel, "sever_list");
        // The first page holds two servers. One scroll adds the third and the end row, and a
        // further scroll adds nothing, leaving four entries.
        assertEquals(List.of("1服", "2服"), servers(list));
        scrollToEnd(list);
        assertEquals(List.of("1服", "2服", "3服", "end"), servers(list));
        scrollToEnd(list);
        assertEquals(4, list.getCount());

        // Refresh drops the loaded pages and starts again from the first.
        pullToRefresh(panel);
        assertEquals(List.of("1服", "2服"), servers(list));
        scrollToEnd(list);
        assertEquals(List.of("1服", "2服", "3服", "end"), servers(list));

        TextView opened = find(panel, "Already_text");
        TextView soon = find(panel, "soon_text");
        pullToRefresh(panel);
        // the tab changes while the next page of the other tab is on its way
        stopAtEnd(list);
        // Tapping the other tab empties the list at once. After settle, only the new tab's rows
        // must be there, so the page requested for the old tab never lands in it.
        soon.performClick();
        assertEquals(0, list.getCount());
        settle();
        int press = MResource.getIdByName(game, "drawable", "kf_press_bg");
        int normal = MResource.getIdByName(game, "drawable", "kf_normal_bg");
        // The chosen tab gets the pressed background and the other tab the normal one.
        assertEquals(press, shadowOf(soon.getBackground()).getCreatedFromResId());
        assertEquals(normal, shadowOf(opened.getBackground()).getCreatedFromResId());
        assertEquals(List.of("4服", "end"), servers(list));
    }

    @Test
    public void giftsClaimCopyRefuseAndPage() throws InterruptedException {
        // With one gift per page the three gifts arrive one load at a time, so each step of paging
        // is visible.
        server.data.page_size = 1;
        View panel = open("valnonor_re3");
        WelfareView welfare = WelfareView.instance;
        ListView list = find(panel, "gift_list");
        assertEquals(1, welfare.gifts.size());
        scrollToEnd(list);
        assertEquals(2, welfare.gifts.size());
        View first = row(list, 0);
        assertEquals("新手礼包", text(first, "item_gift_name"));
        assertEquals("金币 x1000", text(first, "item_gift_title"));
        // The received and remaining counts are both formatted from the value 5.
        assertEquals(string("window_text25", "5"), text(first, "item_gift_received"));
        assertEquals(string("window_text26", "5"), text(first, "item_gift_surplus"));
        View empty = row(list, 1);
        // The second gift's button already shows the label the panel uses for a gift it cannot
        // hand out.
        assertEquals(string("window_text27"), text(empty, "item_gift_fuzhi"));

        // Toasts are cleared so the count below covers only the two claims.
        ShadowToast.reset();
        // a claim of the empty gift, if sent, would be refused with a toast
        find(empty, "item_gift_fuzhi").performClick();
        find(first, "item_gift_fuzhi").performClick();
        settle();
        assertEquals(0, ShadowToast.shownToastCount());
        // The code the server stored for player1's gift g1 is shown in the row, and its button
        // then copies it.
        String code = server.user("player1").gifts.get("g1");
        View received = row(list, 0);
        assertEquals(code, text(received, "item_gift_number"));
        find(received, "item_gift_fuzhi").performClick();
        assertEquals(code, clipboard());

        // The panel loads at most once per 2000 ms of System.currentTimeMillis, the real clock here.
        Thread.sleep(2001);
        // The third gift arrives; the next load, after another pause, adds nothing and toasts the
        // end-of-list string.
        scrollToEnd(list);
        List<String> names = new ArrayList<>();
        welfare.gifts.forEach(gift -> names.add(gift.getName()));
        assertEquals(List.of("新手礼包", "首充礼包", "周末礼包"), names);
        Thread.sleep(2001);
        scrollToEnd(list);
        assertEquals(3, welfare.gifts.size());
        assertEquals(string("window_text32"), latestToast());

        // With none left, the server refuses the claim. The panel toasts the server's message and
        // marks the gift's status as "0".
        server.data.gifts.get(2).remain = 0;
        find(row(list, 2), "item_gift_fuzhi").performClick();
        settle();
        assertEquals("礼包已领完", latestToast());
        assertEquals("0", welfare.gifts.get(2).getGetstatus());

        // a claim still on its way when the list is pulled to refresh
        server.data.gifts.get(2).remain = 1;
        find(row(list, 2), "item_gift_fuzhi").performClick();
        pullToRefresh(panel);
        // The refresh shows only the first page again, yet the server still records the claim, so
        // player1 holds two codes.
        assertEquals(1, welfare.gifts.size());
        assertEquals(2, server.user("player1").gifts.size());
    }

    /**
     * The coupon ids in list order, so whole lists can be compared in one assertion.
     */
    private static List<Integer> cids(List<? extends CouponListResult.CBean.DataBean> coupons) {
        List<Integer> cids = new ArrayList<>();
        coupons.forEach(coupon -> cids.add(coupon.getCid()));
        return cids;
    }

    @Test
    public void couponsExchangeAndMyCouponsPage() {
        View panel = open("valnonor_re4");
        ListView list = find(panel, "coupon_list");
        // Only coupons 11 and 13 are offered, and 11 is already exchanged.
        assertEquals(List.of(11, 13), cids(CouponSideView.instance.couponAdapter.coupons));
        assertEquals("已兑换", text(row(list, 0), "item_coupon_status"));
        assertEquals("兑换", text(row(list, 1), "item_coupon_status"));
        // Tapping position 1 exchanges coupon 13. The row's status updates, and the server records
        // it as player1's third coupon.
        list.performItemClick(null, 1, 1);
        settle();
        assertEquals("兑换成功", latestToast());
        assertEquals("已兑换", text(row(list, 1), "item_coupon_status"));
        assertEquals(13, server.user("player1").coupons.get(2).cid);

        find(panel, "my_coupon").performClick();
        settle();
        View mine = lastWindow();
        CouponWindow window = CouponWindow.instance;
        assertEquals(CouponWindow.couponView, mine);
        // My coupons pages too: 11 and 12 first with the end view hidden, then 13 and the end view
        // shown after a scroll.
        assertEquals(List.of(11, 12), cids(window.adapter.coupons));
        assertEquals(View.GONE, window.adapter.endView.getVisibility());
        scrollToEnd(find(mine, "coupon_list"));
        assertEquals(List.of(11, 12, 13), cids(window.adapter.coupons));
        assertEquals(View.VISIBLE, window.adapter.endView.getVisibility());
    }

    @Test
    public void guidesPageRefreshAndOpen() {
        View panel = open("main_gonglue_more");
        GongLueSideView guides = GongLueSideView.instance;
        ListView list = find(panel, "fragment_gonglue_list");
        // Guides come six to a page. One scroll adds the seventh; a second one adds nothing and
        // toasts the end-of-list string.
        assertEquals(6, guides.items.size());
        assertEquals("新手入门", text(row(list, 0), "item_gonglue"));
        scrollToEnd(list);
        assertEquals(7, guides.items.size());
        assertEquals("跨服战场", text(row(list, 6), "item_gonglue"));
        ShadowToast.reset();
        scrollToEnd(list);
        assertEquals(string("window_text32"), latestToast());
        assertEquals(7, guides.items.size());

        // Refresh goes back to the first six, starting again from the first guide.
        pullToRefresh(panel);
        assertEquals(6, guides.items.size());
        assertEquals("新手入门", guides.items.get(0).getPost_title());

        // A tapped guide opens the same H5 panel as the user centre's guide rows, loading that
        // guide's URL.
        list.performItemClick(null, 1, 1);
        View h5 = lastWindow();
        assertEquals(string("window_text11"), text(h5, "tv_charge_title"));
        assertEquals("https://guide.example/2", shadowOf((WebView) find(h5, "wv_content")).getLastLoadedUrl());
    }

    @Test
    public void customerServicePageLinksAndFeedback() {
        View panel = open("valnonor_re5");
        WebView web = find(panel, "kefu_webview");
        String url = shadowOf(web).getLastLoadedUrl();
        // The customer-service page is loaded from the fixed base URL with a query built on the
        // spot.
        assertTrue(url, url.startsWith(UConstants.WEBVIEW_KEFU + "?"));
        Uri uri = Uri.parse(url);
        String time = uri.getQueryParameter("logintime");
        // Ten digits, as a timestamp in seconds has; one in milliseconds would have thirteen.
        assertTrue(time, time.matches("\\d{10}"));
        assertEquals("1001", uri.getQueryParameter("gameid"));
        assertEquals("player1", uri.getQueryParameter("username"));
        // sign is the MD5 of the username, the app key and that logintime, so it is rebuilt from
        // the URL's own time.
        assertEquals(Md5Util.md5("username=player1&appkey=YOUR_APP_KEY&logintime=" + time), uri.getQueryParameter("sign"));
        assertEquals("android", uri.getQueryParameter("device"));

        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "wancopy://?800001"));
        assertEquals("800001", clipboard());
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:4000000000"));
        List<String> started = new ArrayList<>();
        // Every started intent is drained, so the list also proves the copy link started nothing
        // and only the dialer was opened.
        for (Intent intent; (intent = shadowOf(game).getNextStartedActivity()) != null; ) {
            started.add(intent.getAction() + " " + intent.getDataString());
        }
        assertEquals(List.of(Intent.ACTION_DIAL + " tel:4000000000"), started);

        // Feedback opens the account-cancellation screen.
        find(panel, "fragment_kefu_feedback").performClick();
        assertEquals(CancellationActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void messagesPageAndOpen() {
        View panel = open("message_lin");
        MessageWindow messages = MessageWindow.instance;
        ListView list = find(panel, "list");
        assertEquals(2, messages.messages.size());
        assertEquals("维护公告", text(row(list, 0), "title"));
        assertEquals("活动开启", text(row(list, 1), "title"));
        // view_p is shown on the first message and hidden on the second, following each message's
        // server data.
        assertEquals(View.VISIBLE, find(row(list, 0), "view_p").getVisibility());
        assertEquals(View.GONE, find(row(list, 1), "view_p").getVisibility());
        scrollToEnd(list);
        assertEquals(3, messages.messages.size());
        assertEquals("新服预告", text(row(list, 2), "title"));

        // A tapped message opens its link in an H5 window on top.
        list.performItemClick(null, 2, 2);
        WebView web = find(lastWindow(), "wv_content");
        assertEquals("https://news.example/3", shadowOf(web).getLastLoadedUrl());
    }
}
