/*
 * Shows a slide-in panel with a paged list of gifts fetched through ApiClient. The user can claim
 * a gift or copy the code of one already claimed. The constructor inflates the layout, loads the
 * animations, wires the close button and the list, then requests page 1. Each later page is
 * appended to the shared gifts list, which the inner adapter reads directly. Settling at the end
 * of the list asks for the next page, while a swipe refresh cancels the pending request and starts
 * again from page 1.
 */
package com.valnonor.sdk.sideview;

import android.content.ClipData;
import android.content.ClipboardManager;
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
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valnonor.sdk.domain.GiftReceiveResult;
import com.valnonor.sdk.domain.GiftResult;
import com.valnonor.sdk.domain.HamePageMessage;
import com.valnonor.sdk.util.ApiClient;
import com.valnonor.sdk.util.AppUtil;
import com.valnonor.sdk.util.MResource;

import java.util.ArrayList;
import java.util.List;

public class WelfareView implements View.OnClickListener {

	/**
	 * 上下文
	 */
	public final Context context;
	/**
	 * Bound to the thread that builds the view; it is used only to delay the close message.
	 */
	public final Handler handler = new Handler();
	/**
	 * 根布局
	 */
	public static LinearLayout rootView;
	/**
	 * 单例
	 */
	public static WelfareView instance;
	/**
	 * 礼包布局
	 */
	public LinearLayout sumLayout;
	
	public ImageView closeButton;
	
	public final LayoutInflater inflater;//得到充气设备
	
	public Animation inAnimation;
	public Animation outAnimation;
	public ListView giftList;
	public GiftAdapter adapter;
	public final List<GiftResult.ListsBean> gifts = new ArrayList<>();
	/**
	 * Set once the server reports its current page at or past its total page; only a swipe refresh
	 * clears it again.
	 */
	public boolean noMorePages = false;
	/**
	 * One-based number of the page last requested. It is raised before a load and lowered again if
	 * that load fails.
	 */
	public int page = 1;
	/**
	 * Millisecond timestamps held as doubles; previousScrollTime moves only when a scroll at the
	 * end passes every check.
	 */
	public double previousScrollTime = 0;
	public double currentScrollTime = 0;
	public SwipeRefreshLayout refreshLayout;
	/** The latest page request; a refresh cancels it, so its entries never land. */
	public AsyncTask<Void, Void, GiftResult> loadTask;
	public final HamePageMessage pageMessage;

	/**
	 * Every call builds a new WelfareView, replacing the static instance and rootView, and returns
	 * the freshly inflated layout.
	 */
	public static LinearLayout createView(Context context,HamePageMessage pageMessage) {
		if (rootView == null) {
			instance = new WelfareView(context,pageMessage);
		} else {
			instance = null;
			rootView = null;
			instance = new WelfareView(context,pageMessage);
		}
		return rootView;
	}

	/**
	 * The order matters. showSumLayout uses inAnimation, so initAnimations runs first.
	 * bindCloseButton calls initList, which creates the adapter and listeners before loadGifts can
	 * post results or they can touch loadTask.
	 */
	public WelfareView(Context context,HamePageMessage pageMessage) {

		this.context = context;
		this.pageMessage = pageMessage;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = (LinearLayout) inflater.inflate(MResource.getIdByName(context, "layout", "fragment_welfare"), null);
		initAnimations();
		showSumLayout();
		bindCloseButton();
		loadGifts();
	}

	/**
	 * Fetches the current value of page and appends the result to gifts, so a page fetched twice
	 * adds its entries twice. A failed request leaves the list and noMorePages unchanged, and steps
	 * page back so the next scroll asks for it again.
	 */
	public void loadGifts() {
		loadTask = new AsyncTask<Void, Void, GiftResult>() {
			@Override
			protected GiftResult doInBackground(Void... params) {
				try {
					// page is read when the background work runs, not when the task is created,
					// and is sent as a decimal string.
					return ApiClient.getInstance(context).getGiftList("" + page);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(GiftResult result) {
				if (result != null) {
					gifts.addAll(result.getLists());
					adapter.notifyDataSetChanged();
					// For example, now_page 3 with total_page 3 marks the list as complete, so the
					// next scroll at the end shows a toast instead of loading.
					if (result.getNow_page() >= result.getTotal_page())
						noMorePages = true;
				} else if (page > 1) {
					page--;
				}
			}
		}.execute();
	}

	/**
	 * position is used only to capture the entry on the calling thread; only id goes to the
	 * server.
	 */
	public void receiveGift(final int position, final String id) {
		final GiftResult.ListsBean gift = gifts.get(position);
		new AsyncTask<Void, Void, GiftReceiveResult>() {
			@Override
			protected GiftReceiveResult doInBackground(Void... params) {
				try {
					return ApiClient.getInstance(context).receiveGift(id);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(GiftReceiveResult result) {
				super.onPostExecute(result);
				if (result == null) {
					return;
				}
				// A result code of "1" marks the entry as claimed and stores the returned code.
				// Any other code shows the message from getB.
				if ("1".equals(result.getA())) {
					// The entry was captured when the claim was sent, so a refresh in the meantime
					// leaves the reloaded list as the server sent it.
					gift.setGetstatus("1");
					gift.setCode(result.getC());
					adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(context, result.getB(), Toast.LENGTH_SHORT).show();
				}
			}
		}.execute();
	}

	public void initList() {
		giftList = (ListView) rootView.findViewById(MResource.getIdByName(context, "id", "gift_list"));
		refreshLayout = (SwipeRefreshLayout) rootView.findViewById(MResource.getIdByName(context, "id", "swipeRefreshLayout"));
		refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
				android.R.color.holo_orange_light);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// loadTask is never null here because the constructor has already started a load.
				loadTask.cancel(false);
				gifts.clear();
				noMorePages = false;
				page = 1;
				// Notifying before the reload empties the visible list at once, rather than when
				// page 1 arrives.
				adapter.notifyDataSetChanged();
				loadGifts();
				// The spinner is hidden straight away, without waiting for the new page.
				refreshLayout.setRefreshing(false);
			}
		});
		adapter = new GiftAdapter();
		adapter.setClickListener(new GiftClickListener() {
			@Override
			public void onGiftClick(int position) {
				// A claimed entry copies its code to the clipboard. An unclaimed entry is claimed
				// only when its percentage is not "0"; otherwise the click does nothing.
				if (gifts.get(position).getGetstatus().equals("1")) {
					ClipboardManager clipboard = (ClipboardManager) context
							.getSystemService(Context.CLIPBOARD_SERVICE);
					ClipData clip = ClipData.newPlainText("simple text", gifts.get(position).getCode());
					clipboard.setPrimaryClip(clip);
					Toast.makeText(context, MResource.getIdByName(context, "string", "window_text22"), Toast.LENGTH_SHORT).show();
				} else {
					if (!gifts.get(position).getPercentage().equals("0")) {
						receiveGift(position, gifts.get(position).getId());
					}
				}
			}
		});
		giftList.setAdapter(adapter);
		giftList.setOnScrollListener(new AbsListView.OnScrollListener() {
			public boolean atEnd = false;

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// With firstVisibleItem 10, visibleItemCount 5 and totalItemCount 15, the last row
				// is showing. atEnd then stays true until a load or the no-more toast clears it.
				if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0)
					this.atEnd = true;
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				currentScrollTime = System.currentTimeMillis();
				double sinceLastLoad = currentScrollTime - previousScrollTime;
				// Loads the next page only after the list settles at the end and at least 2000 ms
				// have passed since the last load and no page is still loading, so repeated flings
				// don't request the same page twice.
				if ((this.atEnd) && (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) && sinceLastLoad > 2000
						&& loadTask.getStatus() == AsyncTask.Status.FINISHED) {
					if (!noMorePages) {
						page += 1;
						loadGifts();
					} else {
						Toast.makeText(context, AppUtil.getString(context, "window_text32"), Toast.LENGTH_SHORT).show();
					}
					this.atEnd = false;
					previousScrollTime = currentScrollTime;
				}
			}
		});
	}

	/**
	 * 初始化动画
	 */
	public final void initAnimations() {
		// HomePageWindow.isPortrait picks which pair of enter and exit animations is used.
		if(!HomePageWindow.isPortrait){ // 横屏
			inAnimation = AnimationUtils.loadAnimation(context, MResource.getIdByName(context, "anim", "homepage_in"));
			outAnimation = AnimationUtils.loadAnimation(context, MResource.getIdByName(context, "anim", "homepage_out"));
		}else{
			inAnimation = AnimationUtils.loadAnimation(context, MResource.getIdByName(context, "anim", "homepage_in2"));
			outAnimation = AnimationUtils.loadAnimation(context, MResource.getIdByName(context, "anim", "homepage_out2"));
		}
		// Fill-after keeps each animation's last frame on screen after it ends.
		inAnimation.setFillEnabled(true);
		inAnimation.setFillAfter(true);
		outAnimation.setFillEnabled(true);
		outAnimation.setFillAfter(true);
	}

	/**
	 * 安装退出按钮事件
	 */
	public final void bindCloseButton() {
		closeButton = (ImageView) rootView.findViewById(MResource.getIdByName(context, "id", "close"));
		closeButton.setOnClickListener(this);
		// Calling initList from here ensures the list is set up before the constructor's first
		// loadGifts.
		initList();
	}

	/**
	 * 显示大礼包布局
	 */
	public void showSumLayout() {
		sumLayout = (LinearLayout) rootView.findViewById(MResource.getIdByName(context, "id", "sum_lin"));
		// This relies on inAnimation having been loaded beforehand.
		sumLayout.setAnimation(inAnimation);
		sumLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		if(v.getId()==closeButton.getId()){
			// Disabling the button keeps repeated taps from posting more than one close message.
			closeButton.setClickable(false);
			sumLayout.setAnimation(outAnimation);
			sumLayout.setVisibility(View.INVISIBLE);
			// The panel starts its out animation at once, and pageMessage is told false 1000 ms
			// later.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					pageMessage.sendMessage(false);
				}
			}, 1000);
		}
	}

	public interface GiftClickListener {
		void onGiftClick(int position);
	}

	/**
	 * Rows are read straight from gifts, and each row's position doubles as its id.
	 */
	public class GiftAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return gifts.size();
		}

		@Override
		public Object getItem(int position) {
			return gifts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View inflate;

			if (gifts.get(position).getGetstatus().equals("1")) {
				inflate = View.inflate(context, MResource.getIdByName(context, "layout", "valnonor_item_gift"), null);
				TextView title = (TextView) inflate.findViewById(MResource.getIdByName(context, "id", "item_gift_title"));
				title.setText(gifts.get(position).getExcerpt());
				TextView number = (TextView) inflate.findViewById(MResource.getIdByName(context, "id", "item_gift_number"));
				number.setText(gifts.get(position).getCode());
				TextView name = (TextView) inflate.findViewById(MResource.getIdByName(context, "id", "item_gift_name"));
				name.setText(gifts.get(position).getName());
			} else {
				inflate = View.inflate(context, MResource.getIdByName(context, "layout", "valnonor_item_gift1"), null);
				TextView title = (TextView) inflate.findViewById(MResource.getIdByName(context, "id", "item_gift_title"));
				title.setText(gifts.get(position).getExcerpt());
				TextView name = (TextView) inflate.findViewById(MResource.getIdByName(context, "id", "item_gift_name"));
				name.setText(gifts.get(position).getName());
				TextView received = (TextView) inflate.findViewById(MResource.getIdByName(context, "id", "item_gift_received"));
				String s = context.getResources().getString(MResource.getIdByName(context, "string", "window_text25"), gifts.get(position).getPart_num());
				received.setText(s);
				TextView surplus = (TextView) inflate.findViewById(MResource.getIdByName(context, "id", "item_gift_surplus"));
				// parseInt throws NumberFormatException if the percentage is not a whole number.
				int shengyu = Integer.parseInt(gifts.get(position).getPercentage());
				String s1 = context.getResources().getString(MResource.getIdByName(context, "string", "window_text26"), gifts.get(position).getRemain_num());
				surplus.setText(s1);
				ProgressBar jindu = (ProgressBar) inflate.findViewById(MResource.getIdByName(context, "id", "item_gift_jindu"));
				// The percentage is scaled by 100, so "35" gives progress 3500.
				jindu.setProgress(shengyu * 10000 / 100);
				// A percentage of "0" greys the button and swaps its label, matching the click
				// handler, which ignores such entries.
				if (gifts.get(position).getPercentage().equals("0")){
					TextView fuzhi = (TextView) inflate.findViewById(MResource.getIdByName(context, "id", "item_gift_fuzhi"));
					fuzhi.setText(AppUtil.getString(context, "window_text27"));
					fuzhi.setTextColor(Color.parseColor("#9a9a9a"));
					fuzhi.setBackgroundResource(MResource.getIdByName(context, "drawable", "round_fuzhi_huise"));
				}
			}
			// Both row layouts must contain item_gift_fuzhi, because the button is looked up after
			// either branch.
			TextView btn = (TextView) inflate.findViewById(MResource.getIdByName(context, "id", "item_gift_fuzhi"));
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// clickListener must be set before rows are drawn; initList sets it before
					// attaching the adapter.
					clickListener.onGiftClick(position);
				}
			});
			return inflate;
		}

		public void setClickListener(GiftClickListener listener) {
			this.clickListener = listener;
		}
		public GiftClickListener clickListener;
	}
}
