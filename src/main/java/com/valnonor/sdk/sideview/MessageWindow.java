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
    public static LinearLayout messageView;
    public final LayoutInflater inflater;
    public LinearLayout sumLayout;
    public final ImageView closeButton;
    public final Handler handler = new Handler();
    public final List<SystemMessageResult.CBean> messages = new ArrayList<>();
    public Animation inAnimation, outAnimation;
    public MessageAdapter adapter;
    public int page = 1;
    public ListView listView;
    /**
     * This flag is final and false, so it never guards against overlapping loads.
     */
    public final boolean isLoading = false;

    // 创建消息窗口实例
    // 返回侧窗视图
    public static LinearLayout create(Context context, HamePageMessage message) {
        if (messageView == null) {
            instance = new MessageWindow(context, message);
        } else {
            instance = null;
            messageView = null;
            instance = new MessageWindow(context, message);
        }
        return messageView;
    }

    /**
     * initList runs last because it needs messageView, which is inflated first, and it starts the
     * first load.
     */
    public MessageWindow(Context context, HamePageMessage message) {
        this.context = context;
        this.message = message;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        String val = "window_message";
        messageView = (LinearLayout) inflater.inflate(MResource.getIdByName(context, "layout", val), null);
        initAnimations();
        showSumLayout();
        String val1 = "close";
        closeButton = (ImageView) messageView.findViewById(MResource.getIdByName(context,
                "id", val1));
        closeButton.setOnClickListener(this);
        initList();
    }

    public final void initList() {
        String val1 = "list";
        listView = (ListView) messageView.findViewById(MResource.getIdByName(context,
                "id", val1));
        adapter = new MessageAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
                // The result of this comparison is discarded, so the message's status has no
                // effect on opening it.
                getMessages(MessageWindow.this).get(i).getStatus().equals("0");
                // Each tap pushes an H5 panel onto the HomePageWindow stack. Its close callback
                // pops the top layout.
                HomePageWindow.addOpenedLayout(H5Panel.create(getContext(MessageWindow.this), new HamePageMessage() {
                    @Override
                    public void sendMessage(final boolean success) {
                        HomePageWindow.removeLastLayout();
                    }
                }, getMessages(MessageWindow.this).get(i).getUrl(), ""));
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            boolean shouldLoadMore = false;

            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // 滚动到底部并停止后加载下一页
                if (shouldLoadMore && i == SCROLL_STATE_IDLE) {
                    // nextPage increments the page before loadMessages reads it, so each scroll to
                    // the bottom requests the next page number.
                    nextPage(MessageWindow.this);
                    loadMessages();
                    shouldLoadMore = false;
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                // The last visible item has reached the end of the list, and the list is not
                // empty. Loading waits until scrolling stops.
                if (i + i1 == i2 && i2 > 0) {
                    shouldLoadMore = true;
                }
            }
        });
        loadMessages();
    }


    /**
     * This is a post-increment, so it returns the old page number. Callers here ignore the return
     * value.
     */
    public static int nextPage(MessageWindow messageWindow) {
        return messageWindow.page++;
    }

    public static int getPage(MessageWindow messageWindow) {
        return messageWindow.page;
    }

    public static List<SystemMessageResult.CBean> getMessages(MessageWindow messageWindow) {
        return messageWindow.messages;
    }

    public static Context getContext(MessageWindow messageWindow) {
        return messageWindow.context;
    }

    public static MessageAdapter getAdapter(MessageWindow messageWindow) {
        return messageWindow.adapter;
    }

    public static HamePageMessage getMessage(MessageWindow messageWindow) {
        return messageWindow.message;
    }

    public void loadMessages() {
        // There is no in-flight guard, so quick repeated end-of-list scrolls can start overlapping
        // requests for successive pages.
        AsyncTask<Void, Void, SystemMessageResult> myResultAsyncTask = new AsyncTask<Void, Void, SystemMessageResult>() {
            @Override
            protected SystemMessageResult doInBackground(Void... voids) {
                return ApiClient.getInstance(getContext(MessageWindow.this)).getSystemMessages(getPage(MessageWindow.this));
            }

            @Override
            protected void onPostExecute(SystemMessageResult s) {
                super.onPostExecute(s);
                // A null result or an empty page leaves the list unchanged. The page counter has
                // already advanced regardless.
                if (s == null) return;
                if (s.getC() != null && s.getC().size() > 0) {
                    getMessages(MessageWindow.this).addAll(s.getC());
                    getAdapter(MessageWindow.this).notifyDataSetChanged();
                }
            }
        };
        myResultAsyncTask.execute();
    }

    // 初始化交互动画。
    public final void initAnimations() {
        if (!HomePageWindow.isPortrait) {
            String in = "homepage_in";
            inAnimation = AnimationUtils.loadAnimation(context, MResource.getIdByName(context,
                    "anim", in));
            String out = "homepage_out";
            outAnimation = AnimationUtils.loadAnimation(context, MResource.getIdByName(
                    context, "anim", out));
        } else {
            String in2 = "homepage_in2";
            inAnimation = AnimationUtils.loadAnimation(context, MResource.getIdByName(context,
                    "anim", in2));
            String out2 = "homepage_out2";
            outAnimation = AnimationUtils.loadAnimation(context, MResource
                    .getIdByName(context, "anim", out2));
        }
        inAnimation.setFillEnabled(true);
        inAnimation.setFillAfter(true);
        outAnimation.setFillEnabled(true);
        outAnimation.setFillAfter(true);
    }

    // 主容器显示动画
    public void showSumLayout() {
        String sum = "sum_lin";
        sumLayout = (LinearLayout) messageView.findViewById(MResource.getIdByName(context,
                "id", sum));
        sumLayout.setAnimation(inAnimation);
        sumLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == closeButton.getId()) {
            closeButton.setClickable(false);
            sumLayout.setAnimation(outAnimation);
            sumLayout.setVisibility(View.INVISIBLE);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // This is delayed 500 ms so the out animation finishes before the owner closes
                    // the panel.
                    getMessage(MessageWindow.this).sendMessage(false);
                }
            }, 500);
        }
    }

    public class MessageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return getMessages(MessageWindow.this).size();
        }

        @Override
        public Object getItem(int i) {
            return getMessages(MessageWindow.this).get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            int idByName = MResource.getIdByName(getContext(MessageWindow.this), "layout", "system_message_item");
            View layout = View.inflate(getContext(MessageWindow.this), idByName, null);
            TextView tv_title = layout.findViewById(MResource.getIdByName(getContext(MessageWindow.this), "id", "title"));
            tv_title.setText(getMessages(MessageWindow.this).get(i).getTitle());
            TextView tv_time = layout.findViewById(MResource.getIdByName(getContext(MessageWindow.this), "id", "time"));
            tv_time.setText(getMessages(MessageWindow.this).get(i).getAddtime());
            TextView tv_content = layout.findViewById(MResource.getIdByName(getContext(MessageWindow.this), "id", "content"));
            View view_p = layout.findViewById(MResource.getIdByName(getContext(MessageWindow.this), "id", "view_p"));
            // getStatus must not be null, or equals throws.
            if (getMessages(MessageWindow.this).get(i).getStatus().equals("1")) {
                view_p.setVisibility(View.GONE);
            } else {
                view_p.setVisibility(View.VISIBLE);
            }
            tv_content.setText(getMessages(MessageWindow.this).get(i).getContent());
            return layout;
        }
    }
}
