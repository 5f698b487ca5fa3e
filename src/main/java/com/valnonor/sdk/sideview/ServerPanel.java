/*
 * Shows a paged list of server entries in a floating panel, with two tabs that choose which list
 * type the request asks for. Pages are fetched one at a time by an AsyncTask through ApiClient and
 * appended to listsBeans, which the inner adapter renders. Stopping a scroll at the bottom asks
 * for the next page, while pull-to-refresh or a tab tap cancels the pending task and starts again
 * from page one. Once a response reports the last page, an end marker row is appended and no
 * further pages are requested.
 */
package com.valnonor.sdk.sideview;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valnonor.sdk.domain.HamePageMessage;
import com.valnonor.sdk.domain.ServerResult;
import com.valnonor.sdk.util.ApiClient;
import com.valnonor.sdk.util.MResource;

import java.util.ArrayList;
import java.util.List;

public class ServerPanel implements View.OnClickListener{

    /**
     * Static and shared; the most recently constructed panel overwrites it, and create returns it.
     */
    private static LinearLayout rootView;
    private final Context context;
    private LayoutInflater inflater;
    private LinearLayout sumLayout;
    private TextView alreadyText, soonText;//已开服，即将开服
    private ImageView closeButton; //关闭
    private ListView serverList;
    private ServerAdapter adapter;
    private final Handler handler = new Handler();
    private final HamePageMessage message;
    private Animation inAnimation; //设置切换动画
    private Animation outAnimation;
    private static  ServerPanel instance;

    /**
     * Set once a response reports its page as the last; blocks further scroll loads until a
     * refresh or tab switch resets it.
     */
    private boolean lastPageReached=false;
    /**
     * One-based page number sent with the next request; the scroll listener bumps it and a failed
     * request steps it back.
     */
    private int page=1;
    /**
     * List type sent with each request: onClick sets "1" for the first tab and "0" for the second.
     */
    private String type="1";

    private List<ServerResult.ListsBean> listsBeans;
    /** The latest page request; a refresh or tab switch cancels it, so its rows never land. */
    private AsyncTask<Void, Void, ServerResult> task;
    SwipeRefreshLayout refreshLayout;

    /**
     * Order matters: showPanel needs the animations, initViews creates the adapter and list used
     * by loadServers, and setAdapter needs serverList from initViews.
     */
    public ServerPanel(Context context,HamePageMessage message) {
        this.message=message;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Null parent: the caller attaches the returned root to its own container.
        rootView = (LinearLayout) inflater.inflate(MResource.getIdByName(context,"layout","fragment_server"), null);
        initAnimations();
        showPanel();
        initViews();
        loadServers();
        serverList.setAdapter(adapter);
    }

    /**
     * Either branch builds a new panel; the returned root is the one that new panel just inflated.
     */
    public static LinearLayout create(Context context,HamePageMessage message) {
        if (rootView == null) {
            instance=new ServerPanel(context,message);
        }else{
            rootView=null;
            instance=null;
            instance=new ServerPanel(context,message);
        }
        return rootView;
    }


    private void initAnimations() { //切换界面动画
        // Landscape and portrait load different enter and exit animations, chosen by the shared
        // flag on HomePageWindow.
        if(!HomePageWindow.isPortrait){
            inAnimation = AnimationUtils.loadAnimation(context, MResource.getIdByName(context,"anim","homepage_in"));
            outAnimation = AnimationUtils.loadAnimation(context, MResource.getIdByName(context,"anim","homepage_out"));
        }else {
            inAnimation = AnimationUtils.loadAnimation(context, MResource.getIdByName(context,"anim","homepage_in2"));
            outAnimation = AnimationUtils.loadAnimation(context, MResource.getIdByName(context,"anim","homepage_out2"));
        }

        // Fill-after holds the final animated state instead of snapping back when the animation
        // ends.
        inAnimation.setFillEnabled(true);
        inAnimation.setFillAfter(true);

        outAnimation.setFillEnabled(true);
        outAnimation.setFillAfter(true);
    }

    public  void initViews(){


        closeButton = (ImageView)rootView.findViewById(MResource.getIdByName(context,"id","close"));
        closeButton.setOnClickListener(this);

        alreadyText=(TextView)rootView.findViewById(MResource.getIdByName(context,"id","Already_text")); //已开服
        soonText=(TextView)rootView.findViewById(MResource.getIdByName(context,"id","soon_text"));  //即将开服

        alreadyText.setOnClickListener(this);
        soonText.setOnClickListener(this);

        serverList=(ListView)rootView.findViewById(MResource.getIdByName(context,"id","sever_list"));
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(MResource.getIdByName(context,"id","swipeRefreshLayout"));
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The task is already set here, because the constructor runs loadServers before
                // any refresh can happen. Cancelling with false lets a running request finish, but
                // a cancelled AsyncTask skips onPostExecute, so rows from the old request are not
                // appended after the clear.
                task.cancel(false);
                listsBeans.clear();
                lastPageReached=false;
                page=1;
                adapter.notifyDataSetChanged();
                loadServers();
                // The spinner is hidden at once rather than when the new page arrives.
                refreshLayout.setRefreshing(false);
            }
        });
        // Created after the listeners are attached but before the constructor's loadServers, whose
        // onPostExecute adds rows to this list.
        listsBeans=new ArrayList<>();
        adapter=new ServerAdapter();

        serverList.setOnScrollListener(new AbsListView.OnScrollListener() {
            private boolean isAtBottom = false;

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: with 10 rows and 6 visible starting at index 4, 4 + 6 equals 10, so the
                // last row is on screen. The flag stays set until onScrollStateChanged clears it.
                if ((firstVisibleItem + visibleItemCount) == totalItemCount && totalItemCount > 0) {
                    isAtBottom = true;
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads the next page only once scrolling stops at the bottom, which avoids one
                // request per scroll frame, and never while a page is still loading. The flag is
                // cleared so the same stop does not fire twice.
                if (isAtBottom && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && task.getStatus() == AsyncTask.Status.FINISHED) {
                    if (!lastPageReached) {
                        page++;
                        loadServers();
                    }
                    isAtBottom = false;
                }
            }
        });

    }



    class ServerAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            return listsBeans.size();
        }

        @Override
        public Object getItem(int position) {
            return listsBeans.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a fresh row on every call; convertView is not reused.
            View view = LinearLayout.inflate(context, MResource.getIdByName(context,"layout","valnonor_server_item"),null);
            TextView time=(TextView)view.findViewById(MResource.getIdByName(context,"id","item_time_day"));   //日期
            TextView times=(TextView)view.findViewById(MResource.getIdByName(context,"id","item_time_hour"));  //时间
            TextView server_number=(TextView)view.findViewById(MResource.getIdByName(context,"id","item_server_number")); //区服
            TextView server_xian=(TextView)view.findViewById(MResource.getIdByName(context,"id","item_server_xian"));
            LinearLayout item_server_li1=(LinearLayout)view.findViewById(MResource.getIdByName(context,"id","item_server_li1"));
            // The end marker row appended after the last page hides the item_server_xian and
            // item_server_li1 views instead of showing data.
            if(listsBeans.get(position).isOver){
                server_xian.setVisibility(View.GONE);
                item_server_li1.setVisibility(View.GONE);
            }else{
                // A null field leaves the layout's own text in place, and an empty server name is
                // skipped the same way.
                if(listsBeans.get(position).getDay()!=null) time.setText(listsBeans.get(position).getDay());
                if(listsBeans.get(position).getHour() !=null) times.setText(listsBeans.get(position).getHour());
                if(listsBeans.get(position).getServername()!=null && !listsBeans.get(position).getServername().equals("")) server_number.setText(listsBeans.get(position).getServername());
            }

            return view;
        }
    }


    /**
     * Requests the current page and type in the background. A failed request returns null and
     * leaves the list as it is; the page counter steps back so the next scroll asks for it again.
     */
    public void loadServers() {
        // Replacing the field means later cancels and the scroll listener's status check act on
        // this newest request.
        task = new AsyncTask<Void, Void, ServerResult>() {
            @Override
            protected ServerResult doInBackground(Void... params) {
                try {
                    // page and type are read on the background thread when the request runs, not
                    // when the task is created.
                    return ApiClient.getInstance(context).getServers(page+"",type);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(ServerResult serverResult) {
                super.onPostExecute(serverResult);
                // request failed
                if (serverResult == null) {
                    if (page > 1) page--;
                    return;
                }
                // A null or empty list adds no rows, but the adapter is still refreshed and the
                // page count is still checked.
                if (serverResult.getLists()!=null && serverResult.getLists().size()!=0){
                    listsBeans.addAll(serverResult.getLists());
                }
                adapter.notifyDataSetChanged();
                // Example: now_page 3 with total_page 3 marks the end and appends one isOver
                // marker; now_page 2 with total_page 3 leaves loading open.
                if (serverResult.getNow_page() >= serverResult.getTotal_page()){
                    lastPageReached =true;
                    ServerResult.ListsBean listsBean=new ServerResult.ListsBean();
                    listsBean.isOver=true;
                    listsBeans.add(listsBean);
                    adapter.notifyDataSetChanged();
                }
            }
        };
        task.execute();
    }


    /**
     * Finds the panel container and plays the enter animation; initAnimations must run first.
     */
    public void showPanel(){
        sumLayout=(LinearLayout)rootView.findViewById(MResource.getIdByName(context,"id","sum_lin"));
        sumLayout.setAnimation(inAnimation);
        sumLayout.setVisibility(View.VISIBLE);
    }



    @Override
    public void onClick(View v) {
        // Each tab tap recolours both tabs so the tapped one looks pressed, cancels any pending
        // page, clears the rows, and restarts from page 1 with that tab's type.
        if(v.getId()==alreadyText.getId()){
            alreadyText.setBackgroundResource(MResource.getIdByName(context,"drawable","kf_press_bg"));
            soonText.setBackgroundResource(MResource.getIdByName(context,"drawable","kf_normal_bg"));
            alreadyText.setTextColor(Color.parseColor("#ffff802f"));
            soonText.setTextColor(Color.parseColor("#ff99a6a0"));
            task.cancel(false);
            listsBeans.clear();
            adapter.notifyDataSetChanged();
            page=1;
            lastPageReached=false;
            type="1";
            loadServers();
        }
        // Disables the button against repeated taps, plays the exit animation, and after 500 ms
        // asks the owner to dismiss the panel with sendMessage(false).
        if(v.getId()==closeButton.getId()){
            closeButton.setClickable(false);
            sumLayout.setAnimation(outAnimation);
            sumLayout.setVisibility(View.INVISIBLE);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    message.sendMessage(false);
                }
            }, 500);
        }
        if(v.getId()==soonText.getId()){
            alreadyText.setBackgroundResource(MResource.getIdByName(context,"drawable","kf_normal_bg"));
            soonText.setBackgroundResource(MResource.getIdByName(context,"drawable","kf_press_bg"));
            alreadyText.setTextColor(Color.parseColor("#ff99a6a0"));
            soonText.setTextColor(Color.parseColor("#ffff802f"));
            task.cancel(false);
            listsBeans.clear();
            adapter.notifyDataSetChanged();
            page=1;
            lastPageReached=false;
            // Type "0" is the value sent for this tab, in place of the first tab's "1".
            type="0";
            loadServers();
        }
    }
}
