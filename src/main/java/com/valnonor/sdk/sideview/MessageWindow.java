/*
 * Shows a paged list of system messages in a side panel. The constructor inflates the layout,
 * loads and plays the enter animation, wires the close button, then sets up the list, which
 * fetches page 1 on a background task. Scrolling to the last row and letting the list settle
 * advances page and appends that page's messages to the shared messages list that MessageAdapter
 * reads. Tapping a row opens the message's URL in an H5Panel pushed onto the HomePageWindow stack.
 * Closing reports false through the HamePageMessage callback after 500 ms.
 */
package com.valnonor.sdk.sideview;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valnonor.sdk.domain.HamePageMessage;
import com.valnonor.sdk.domain.SystemMessageResult;
import com.valnonor.sdk.util.ApiClient;
import com.valnonor.sdk.util.MResource;

import java.util.ArrayList;
import java.util.List;

/**
 * 系统消息侧窗。
 * 分页加载并显示系统消息列表。
 */
public class MessageWindow implements View.OnClickListener {
    public final Context context;
    public final HamePageMessage message;
    public static MessageWindow instance;
    /**
     * Static; each constructor call replaces it with a newly inflated view.
     */
    public static LinearLayout messageView;
    public final LayoutInflater inflater;
    public LinearLayout sumLayout;
    public final ImageView closeButton;
    public final Handler handler = new Handler();
    /**
     * Backing list for MessageAdapter; within one window rows are only appended, never cleared.
     */
    public final List<SystemMessageResult.CBean> messages = new ArrayList<>();
    public Animation inAnimation, outAnimation;
    public MessageAdapter adapter;
    /**
     * 1-based number of the most recently requested page; the scroll listener advances it before
     * each further load.
     */
    public int page = 1;
    public ListView listView;
    public final boolean isLoading = false;

    // 创建消息窗口实例
    // 返回侧窗视图
    public static LinearLayout create(Context context, HamePageMessage message) {
        // Both branches construct a new window and return the view it just inflated.
        if (messageView == null) {
            instance = new MessageWindow(context, message);
        } else {
            instance = null;
            messageView = null;
            instance = new MessageWindow(context, message);
        }
        return messageView;
    }

    public MessageWindow(Context context, HamePageMessage message) {
        this.context = context;
        this.message = message;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        messageView = (LinearLayout) inflater.inflate(MResource.getIdByName(context, "layout", "window_message"), null);
        // Animations load before showSumLayout because it attaches inAnimation to the container.
        initAnimations();
        showSumLayout();
        closeButton = (ImageView) messageView.findViewById(MResource.getIdByName(context,
                "id", "close"));
        closeButton.setOnClickListener(this);
        initList();
    }

    public final void initList() {
        listView = (ListView) messageView.findViewById(MResource.getIdByName(context,
                "id", "list"));
        adapter = new MessageAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
                messages.get(i).getStatus().equals("0");
                // The H5Panel is pushed onto the layout stack with this message's URL and an empty
                // last argument; its callback pops the top layout, which returns the user to this
                // list.
                HomePageWindow.addOpenedLayout(H5Panel.create(context, new HamePageMessage() {
                    @Override
                    public void sendMessage(final boolean success) {
                        HomePageWindow.removeLastLayout();
                    }
                }, messages.get(i).getUrl(), ""));
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Flag kept per listener, set in onScroll and consumed at the next idle scroll state.
            boolean shouldLoadMore = false;

            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // 滚动到底部并停止后加载下一页
                if (shouldLoadMore && scrollState == SCROLL_STATE_IDLE) {
                    // The page advances before loadMessages reads it, so each scroll to the bottom
                    // requests the next page number.
                    page++;
                    loadMessages();
                    shouldLoadMore = false;
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // True when the last row is visible, e.g. first 10 plus 5 visible equals 15 total;
                // the totalItemCount > 0 check stops an empty list from triggering a load.
                if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0) {
                    shouldLoadMore = true;
                }
            }
        });
        loadMessages();
    }


    public void loadMessages() {
        AsyncTask<Void, Void, SystemMessageResult> myResultAsyncTask = new AsyncTask<Void, Void, SystemMessageResult>() {
            @Override
            protected SystemMessageResult doInBackground(Void... voids) {
                // Runs off the main thread and reads page when the task runs, so it sees any
                // increment made just before.
                return ApiClient.getInstance(context).getSystemMessages(page);
            }

            @Override
            protected void onPostExecute(SystemMessageResult s) {
                super.onPostExecute(s);
                // A null or empty response adds nothing, and page keeps the value it was advanced
                // to.
                if (s == null) return;
                if (s.getC() != null && s.getC().size() > 0) {
                    // New messages go after the existing ones, and the list is redrawn on the main
                    // thread.
                    messages.addAll(s.getC());
                    adapter.notifyDataSetChanged();
                }
            }
        };
        myResultAsyncTask.execute();
    }

    // 初始化交互动画。
    public final void initAnimations() {
        // Landscape loads homepage_in and homepage_out, portrait the variants ending in 2;
        // fill-after keeps the container at its end state.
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
        sumLayout = (LinearLayout) messageView.findViewById(MResource.getIdByName(context,
                "id", "sum_lin"));
        sumLayout.setAnimation(inAnimation);
        sumLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == closeButton.getId()) {
            // Disabled so repeated taps cannot queue more than one delayed callback.
            closeButton.setClickable(false);
            sumLayout.setAnimation(outAnimation);
            sumLayout.setVisibility(View.INVISIBLE);

            // The delay gives the exit animation time to play before the owner is told.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    message.sendMessage(false);
                }
            }, 500);
        }
    }

    /**
     * Reads the outer messages list directly, so every change to it must be followed by
     * notifyDataSetChanged, as loadMessages does.
     */
    public class MessageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int i) {
            return messages.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position doubles as its id.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A new row is inflated on every call; the recycled view argument is not used.
            View layout = View.inflate(context, MResource.getIdByName(context, "layout", "system_message_item"), null);
            TextView tv_title = layout.findViewById(MResource.getIdByName(context, "id", "title"));
            tv_title.setText(messages.get(i).getTitle());
            TextView tv_time = layout.findViewById(MResource.getIdByName(context, "id", "time"));
            tv_time.setText(messages.get(i).getAddtime());
            TextView tv_content = layout.findViewById(MResource.getIdByName(context, "id", "content"));
            View view_p = layout.findViewById(MResource.getIdByName(context, "id", "view_p"));
            // getStatus must not be null, or equals throws.
            if (messages.get(i).getStatus().equals("1")) {
                // Status "1" hides view_p; any other value, such as "0", shows it.
                view_p.setVisibility(View.GONE);
            } else {
                view_p.setVisibility(View.VISIBLE);
            }
            tv_content.setText(messages.get(i).getContent());
            return layout;
        }
    }
}
