/*
 * Builds a side panel that shows a paged list of entries, each with a title, a picture and a time,
 * and opens an entry's URL in an H5Panel when it is tapped. Pages come from
 * ApiClient.getGongLueList on an AsyncTask and are appended to items, which GongLueAdapter
 * renders. The initial load, pull-to-refresh and the end-of-list scroll listener share the page
 * counter, the lastPage flag and loadTask, and they touch them on the main thread. The back button
 * slides the panel out and notifies the HamePageMessage owner half a second later.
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
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valnonor.sdk.domain.GongLueResult;
import com.valnonor.sdk.domain.HamePageMessage;
import com.valnonor.sdk.util.ApiClient;
import com.valnonor.sdk.util.AppUtil;
import com.valnonor.sdk.util.MResource;

import java.util.ArrayList;
import java.util.List;

public class GongLueSideView implements View.OnClickListener {

    public static GongLueSideView instance;
    /**
     * Static and replaced by every constructor call, so create returns the view of the newest
     * panel.
     */
    public static LinearLayout rootView;
    public final HamePageMessage message;
    public final Context context;
    public final LayoutInflater inflater;
    public final ImageView backButton;
    public final Handler handler = new Handler();
    public LinearLayout sumLayout;

    public Animation inAnimation;

    public Animation outAnimation;
    public ListView listView;
    public List<GongLueResult.ListsBean> items;
    public GongLueAdapter adapter;

    public SwipeRefreshLayout refreshLayout;
    /**
     * One-based number of the newest page requested; it is lowered again when a later page fails.
     */
    public int page = 1;
    /**
     * Set when the server reports the current page equal to the total page count; only a refresh
     * clears it.
     */
    public boolean lastPage = false;
    /** The latest page request; a refresh cancels it, so its rows never land. */
    public AsyncTask<Void, Void, GongLueResult> loadTask;

    public GongLueSideView(Context context, HamePageMessage message) {
        this.message = message;
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = (LinearLayout) inflater.inflate(MResource.getIdByName(context, "layout", "fragment_gong_lue"), null);

        initAnimations();
        showLayout();
        backButton = (ImageView) rootView.findViewById(MResource.getIdByName(context, "id", "fragment_gonglue_back"));
        backButton.setOnClickListener(this);
        // initList must run before loadPage, since the load's result goes into the items list and
        // adapter that initList creates.
        initList();
        // Starting a load here ensures loadTask is non-null before the refresh and scroll
        // listeners call cancel or getStatus on it.
        loadPage();
    }

    // Drops any previous instance and builds a fresh view
    public static LinearLayout create(Context context, HamePageMessage msg) {

        if (GongLueSideView.rootView == null) {
            GongLueSideView.instance = new GongLueSideView(context, msg);
        } else {
            GongLueSideView.instance = null;
            GongLueSideView.rootView = null;
            GongLueSideView.instance = new GongLueSideView(context, msg);
        }
        return GongLueSideView.rootView;
    }

    public void loadPage() {
        loadTask = new AsyncTask<Void, Void, GongLueResult>() {
            @Override
            public GongLueResult doInBackground(Void... params) {
                try {
                    // The first argument is always "6"; only the page number varies.
                    return ApiClient.getInstance(context).getGongLueList("6", page + "");
                } catch (Exception e) {
                    // Any exception becomes a null result, which onPostExecute treats as a failed
                    // page.
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public void onPostExecute(GongLueResult gongLueResult) {
                super.onPostExecute(gongLueResult);
                // A non-null but empty list appends nothing, yet it can still mark the last page.
                if (gongLueResult != null && gongLueResult.getLists() != null) {
                    items.addAll(gongLueResult.getLists());
                    adapter.notifyDataSetChanged();
                    // For example, total_page 4 and now_page 4 set lastPage, so the next stop at
                    // the end shows a toast instead of loading.
                    if (gongLueResult.getTotal_page() == gongLueResult.getNow_page())
                        lastPage = true;
                } else if (page > 1) {
                    // A failed page is asked for again by the next scroll to the end.
                    page--;
                }
            }
        };
        loadTask.execute();

    }

    public void initList() {
        listView = (ListView) rootView.findViewById(MResource.getIdByName(context, "id", "fragment_gonglue_list"));
        // items is the one list the adapter reads; loads append to it and a refresh clears it in
        // place.
        items = new ArrayList<>();
        adapter = new GongLueAdapter();
        listView.setAdapter(adapter);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(MResource.getIdByName(context, "id", "swipeRefreshLayout"));
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The list is cleared before loading again, so rows from the old pages are not
                // doubled; a page still loading is cancelled so its rows do not land after them.
                loadTask.cancel(false);
                items.clear();
                lastPage = false;
                // Resetting to page 1 before loadPage makes the new request fetch the first page.
                page = 1;
                adapter.notifyDataSetChanged();
                // The previous task was cancelled with cancel(false), which lets its request
                // finish but makes AsyncTask call onCancelled rather than onPostExecute, so it
                // cannot append rows.
                loadPage();
                // The spinner is hidden at once, not when the first page arrives.
                refreshLayout.setRefreshing(false);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The panel's callback ignores its flag and removes the last opened layout; the
                // title text comes from the window_text11 string.
                HomePageWindow.addOpenedLayout(H5Panel.create(context, new HamePageMessage() {
                    @Override
                    public void sendMessage(boolean isDestory) {
                        HomePageWindow.removeLastLayout();
                    }
                }, items.get(position).getUrl(), AppUtil.getString(context, "window_text11")));
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Stays true after a stop that was ignored because a load was running, so the next
            // idle stop after that load finishes can fetch.
            public boolean reachedEnd = false;

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Only a non-empty list whose last row is visible counts as reaching the end.
                if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0) {
                    reachedEnd = true;
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Loads only once the scroll has stopped, so one fling past the end asks for a
                // single page; while a page is still loading, a stop asks for nothing.
                if (reachedEnd && scrollState == SCROLL_STATE_IDLE && loadTask.getStatus() == AsyncTask.Status.FINISHED) {
                    // For example, after page 2 has loaded, a stop at the end asks for page 3.
                    if (!lastPage) {
                        page++;
                        loadPage();
                    } else {
                        // Each stop at the end of the last page shows this toast again.
                        Toast toast = Toast.makeText(context, AppUtil.getString(context, "window_text32"), Toast.LENGTH_SHORT);
                        toast.show();
                    }
                    reachedEnd = false;
                }
            }
        });
    }

    public final void initAnimations() {
        if (!HomePageWindow.isPortrait) {
            inAnimation = AnimationUtils.loadAnimation(context, MResource.getIdByName(context, "anim", "homepage_in"));
            outAnimation = AnimationUtils.loadAnimation(context, MResource.getIdByName(context, "anim", "homepage_out"));
        } else {
            inAnimation = AnimationUtils.loadAnimation(context, MResource.getIdByName(context, "anim", "homepage_in2"));
            outAnimation = AnimationUtils.loadAnimation(context, MResource.getIdByName(context, "anim", "homepage_out2"));
        }
        inAnimation.setFillEnabled(true);
        inAnimation.setFillAfter(true);
        outAnimation.setFillEnabled(true);
        outAnimation.setFillAfter(true);
    }

    public void showLayout() {
        sumLayout = (LinearLayout) rootView.findViewById(MResource.getIdByName(context, "id", "sum_lin"));
        sumLayout.setAnimation(inAnimation);
        sumLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // The button is disabled, the panel is hidden with the out animation, and the owner is
        // told 500 ms later, as in the coupon panel.
        if (v.getId() == backButton.getId()) {
            sumLayout.setAnimation(outAnimation);

            backButton.setClickable(false);
            sumLayout.setVisibility(View.INVISIBLE);
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    message.sendMessage(false);
                }
            }, 500);
        }

    }

    public class GongLueAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position doubles as the id.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Each call inflates a new row and ignores the recycled view passed in, then fills
            // title, picture and time from the entry at i.
            view = View.inflate(context, MResource.getIdByName(context, "layout", "item_gong_lue"), null);
            TextView title = (TextView) view.findViewById(MResource.getIdByName(context, "id", "item_gonglue"));
            title.setText(items.get(i).getPost_title());
            ImageView img = (ImageView) view.findViewById(MResource.getIdByName(context, "id", "item_gonglue_img"));
            AppUtil.loadImage(items.get(i).getPic(), img,2);
            TextView time = (TextView) view.findViewById(MResource.getIdByName(context, "id", "item_gonglue_time"));
            time.setText(items.get(i).getTime());
            return view;
        }
    }
}
