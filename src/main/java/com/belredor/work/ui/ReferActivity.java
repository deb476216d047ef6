/*
 * Shows a paged list of items for one of five categories chosen from a tab bar, with
 * pull-to-refresh and load-more when the footer scrolls into view; tapping an item opens
 * ReferDetailActivity. Each load goes through loadLvreferData, which posts the category and page
 * number. A good reply is turned into a Message (what = page, arg1 = item count, obj = items) and
 * sent to a new Handler from mHandler(), which fills listrefer, updates the adapter and footer,
 * and sets the list's tag: 1 means more pages, 2 means a page is loading, 3 means everything is
 * loaded. A failed load goes to loadFailed instead. The fields category and pageindex are shared
 * by the tabs, the scroll listener, refresh and the callbacks.
 */
package com.belredor.work.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belredor.work.R;
import com.belredor.work.http.AjaxCallBack;
import com.belredor.work.http.AjaxParams;
import com.belredor.work.http.FinalHttp;
import com.belredor.work.http.entryhandler.HttpResult;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.belmeria.app.adapter.ListViewReferAdapter;
import net.belmeria.app.bean.Refer;
import net.belmeria.app.bean.URLs;
import net.belmeria.app.common.StringUtils;
import net.belmeria.app.common.UIHelper;
import net.belmeria.app.widget.PullToRefreshListView;

import org.json.JSONException;
import org.json.JSONObject;

public class ReferActivity extends BaseActivity implements View.OnClickListener {

	private PullToRefreshListView lvrefer;
	private ListViewReferAdapter aprefer;
	private View lvrefer_footer;
	private TextView lvrefer_foot_more;
	private ProgressBar lvrefer_foot_progress;
	/**
	 * Backing list owned by the adapter; it is cleared and refilled in place rather than replaced,
	 * so the adapter keeps seeing the same object.
	 */
	private List<Refer> listrefer = new ArrayList<Refer>();
	/**
	 * Last page requested for the current category; it starts at 1 and goes up by one per
	 * load-more.
	 */
	private int pageindex = 1;
	/**
	 * Category code sent to the server and passed on to the detail screen; the tabs set it to a
	 * value from "101" to "105".
	 */
	private String category = "101";
	// 加载顶部导航
	private TextView news;
	private TextView safe;
	private TextView craft;
	private TextView fun;
	private TextView quality;
	private View v_news;
	private View v_safe;
	private View v_craft;
	private View v_fun;
	private View v_quality;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_refer);

		findViewById(R.id.refer_ll_news).setOnClickListener(this);// 新闻
		findViewById(R.id.refer_ll_safe).setOnClickListener(this);// 安全
		findViewById(R.id.refer_ll_craft).setOnClickListener(this);// 工艺
		findViewById(R.id.refer_ll_fun).setOnClickListener(this);// 奇趣
		findViewById(R.id.refer_ll_quality).setOnClickListener(this);// 质量
		findViewById(R.id.refer_list_goback).setOnClickListener(this);// 返回
		// 初始默认状态
		news = (TextView) findViewById(R.id.refer_tv_news);
		safe = (TextView) findViewById(R.id.refer_tv_safe);
		craft = (TextView) findViewById(R.id.refer_tv_craft);
		fun = (TextView) findViewById(R.id.refer_tv_fun);
		quality = (TextView) findViewById(R.id.refer_tv_quality);
		v_news = findViewById(R.id.refer_v_news);
		v_safe = findViewById(R.id.refer_v_safe);
		v_craft = findViewById(R.id.refer_v_craft);
		v_fun = findViewById(R.id.refer_v_fun);
		v_quality = findViewById(R.id.refer_v_quality);
		Log.d("category", "101");
		// Resets all five tabs before the news tab is highlighted, the same steps the news tab's
		// click runs.
		cleancolor();
		news.setTextColor(getResources().getColor(R.color.base_blue));
		v_news.setBackgroundResource(R.color.base_blue);
		category = "101";
		// Starting the load before initReferListView is fine: the handler was created on the main
		// thread, so its message is handled only after onCreate returns, when lvrefer and aprefer
		// exist.
		loadLvreferData(category, 1, mHandler());
		initReferListView();
	}

	/***
	 * 加载列表数据
	 */
	private void loadLvreferData(final String category, final int pageindex, final Handler handler) {
		AjaxParams params = new AjaxParams();
		params.put("category", category);
		params.put("pageindex", String.valueOf(pageindex));
		// Only resultcode 9 is handled as success. A parse error just shows a toast and sends no
		// message, so the list tag and footer stay as they were. Any other code or a network
		// failure shows a toast and goes to loadFailed.
		FinalHttp.fp.post(URLs.getInfoListByClassId, params, new AjaxCallBack<HttpResult>() {
			// One Message is taken from the pool per request, and it is sent at most once.
			Message msg = Message.obtain();

			@Override
			public void onSuccess(HttpResult t) {
				// 已切换到别的类别：上一类别迟到的数据不再显示
				if (!category.equals(ReferActivity.this.category))
					return;
				JSONObject obj;
				try {
					obj = new JSONObject(t.baseJson);
					Log.d("loadLvreferData", "数据加载成功");
				} catch (JSONException e) {
					e.printStackTrace();
					UIHelper.ToastMessage(ReferActivity.this, "数据解析有误");
					return;
				}
				if (obj.optInt("resultcode") == 9) {
					Gson gson = new Gson();
					List<Refer> listrefer = gson.fromJson(obj.optString("result"), new TypeToken<List<Refer>>() {
					}.getType());
					if (listrefer != null) {
						if (listrefer.size() == 0) {
							msg.arg1 = 0; // 0数据全部加载
						}
						// what carries the page number so that the handler clears the list only
						// for page 1. If result is missing, what stays 0 and nothing is cleared.
						msg.what = pageindex;
						msg.obj = listrefer;
						// The handler works out the paging state from this count alone. 10 means
						// there may be more pages; 1 to 9 or 0 means the end.
						msg.arg1 = listrefer.size();
					} else {
						msg.arg1 = 0; // 0数据全部加载
					}
					handler.sendMessage(msg);
				} else {
					UIHelper.ToastMessage(ReferActivity.this, obj.optString("msg"));
					loadFailed(category, pageindex);
				}
			}

			@Override
			public void onFailure(int errorNo, Throwable t) {
				UIHelper.ToastMessage(ReferActivity.this, "网络有误");
				loadFailed(category, pageindex);
			}
		}, 0);
	}

	/***
	 * 加载失败：收起下拉刷新，滚动加载的那一页可再次加载
	 */
	private void loadFailed(String category, int pageindex) {
		// Called directly from the HTTP callback. It stops the refresh spinner whatever the
		// category or page is.
		lvrefer.onRefreshComplete();
		// Only a failed load-more on the tab still shown is rolled back. For example, if page 3
		// fails, pageindex goes back to 2 and the tag to 1, so the next scroll to the footer asks
		// for page 3 again.
		if (category.equals(this.category) && pageindex > 1) {
			this.pageindex = pageindex - 1;
			lvrefer.setTag(1);// 还有更多数据
			lvrefer_foot_more.setText(R.string.load_more);
			lvrefer_foot_progress.setVisibility(View.GONE);
		}
	}

	/***
	 * 消息处理
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler() {
		// A new Handler is made for each request. No arguments are given, so it is bound to the
		// looper of the calling thread, which is the main thread for every caller here.
		return new Handler() {
			public void handleMessage(Message msg) {
				// A count of 0 means nothing more to load. An empty first page (a switched tab
				// or a refresh) clears the items shown.
				if (msg.arg1 == 0) {
					if (msg.what == 1) {
						listrefer.clear();// 先清除原有数据
						aprefer.notifyDataSetChanged();
					}
					lvrefer.onRefreshComplete();
					UIHelper.ToastMessage(ReferActivity.this, "数据加载完成");
					lvrefer.setTag(3);// 数据已全部加载
					// 调整按钮显示
					lvrefer_foot_more.setText(R.string.load_full);
					lvrefer_foot_progress.setVisibility(View.GONE);
				} else if (msg.arg1 < 10 && msg.arg1 > 0) {
					if (msg.what == 1) {
						listrefer.clear();// 先清除原有数据
						// For page 1 the old items are dropped, and the refresh header is closed
						// with an updated-at time.
						lvrefer.onRefreshComplete(getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());
					}
					List<Refer> mlist = (List<Refer>) msg.obj;
					listrefer.addAll(mlist);
					aprefer.notifyDataSetChanged();// 数据集变化后,通知adapter
					lvrefer.setTag(3);// 数据已全部加载
					// 调整按钮显示
					lvrefer_foot_more.setText(R.string.load_full);
					lvrefer_foot_progress.setVisibility(View.GONE);
				} else if (msg.arg1 == 10) {

					if (msg.what == 1) {
						listrefer.clear();// 先清除原有数据
						lvrefer.onRefreshComplete(getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());
					}
					List<Refer> mlist = (List<Refer>) msg.obj;
					listrefer.addAll(mlist);
					aprefer.notifyDataSetChanged();// 数据集变化后,通知adapter
					lvrefer.setTag(1);// 还有更多数据
					// 调整按钮显示
					lvrefer_foot_more.setText(R.string.load_more);
				}
			}
		};
	}

	/***
	 * 初始化列表
	 */
	@SuppressLint("InflateParams")
	private void initReferListView() {
		aprefer = new ListViewReferAdapter(this, listrefer, R.layout.refer_item);
		lvrefer_footer = getLayoutInflater().inflate(R.layout.listview_footer, null);
		lvrefer_foot_more = (TextView) lvrefer_footer.findViewById(R.id.listview_foot_more);
		lvrefer_foot_progress = (ProgressBar) lvrefer_footer.findViewById(R.id.listview_foot_progress);
		lvrefer = (PullToRefreshListView) findViewById(R.id.frame_listview_refer);
		lvrefer.addFooterView(lvrefer_footer);// 添加底部视图 必须在setAdapter前
		lvrefer.setAdapter(aprefer);
		// 点击跳转
		lvrefer.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the row before the data, so data rows are shifted by one: position
				// 1 maps to listrefer index 0. Taps on the footer are ignored.
				if (position == 0 || view == lvrefer_footer) {
					return;
				}
				String listid = listrefer.get(position - 1).getId();
				Log.d("listid", listid + "");
				Intent intent = new Intent(ReferActivity.this, ReferDetailActivity.class);
				intent.putExtra("id", listid);
				// Passes the current tab's category so the detail screen can choose its title.
				intent.putExtra("category", category);
				startActivity(intent);
			};
		});
		// 滚动到底部加载更多
		lvrefer.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Forwards the event to the pull-to-refresh list so that its own scroll handling
				// keeps working along with this listener.
				lvrefer.onScrollStateChanged(view, scrollState);
				// An empty list has nothing to page after, so load-more is not offered.
				if (listrefer.isEmpty())
					return;
				boolean scrollEnd = false;
				try {
					// Load-more fires only when the footer is the last visible row. If the lookup
					// throws, scrollEnd stays false and nothing is loaded.
					if (view.getPositionForView(lvrefer_footer) == view.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
				}
				int lvDataState = StringUtils.toInt(lvrefer.getTag());
				// Only tag state 1 starts a load. Setting it to 2 first stops repeat scroll events
				// from asking for the same page again before the reply arrives.
				if (scrollEnd && lvDataState == 1) {
					lvrefer.setTag(2);// 加载中
					lvrefer_foot_more.setText(R.string.load_ing);
					lvrefer_foot_progress.setVisibility(View.VISIBLE);
					pageindex = pageindex + 1;
					loadLvreferData(category, pageindex, mHandler());
					Log.d("pageindex", pageindex + "");
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Also forwarded to the pull-to-refresh list, as with the scroll state.
				lvrefer.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		});
		// 下拉刷新
		lvrefer.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				// Reloads from page 1 of the current category; the handler then replaces the whole
				// list.
				pageindex = 1;
				loadLvreferData(category, 1, mHandler());
			}
		});
	}

	/***
	 * 清除顶部状态
	 */
	private void cleancolor() {
		news.setTextColor(getResources().getColor(R.color.text_bar_color));
		safe.setTextColor(getResources().getColor(R.color.text_bar_color));
		craft.setTextColor(getResources().getColor(R.color.text_bar_color));
		fun.setTextColor(getResources().getColor(R.color.text_bar_color));
		quality.setTextColor(getResources().getColor(R.color.text_bar_color));
		v_news.setBackgroundResource(R.color.white);
		v_safe.setBackgroundResource(R.color.white);
		v_craft.setBackgroundResource(R.color.white);
		v_fun.setBackgroundResource(R.color.white);
		v_quality.setBackgroundResource(R.color.white);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.refer_list_goback:
			finish();
			break;
		case R.id.refer_ll_news: // 新闻
			Log.d("category", "101");
			cleancolor();
			news.setTextColor(getResources().getColor(R.color.base_blue));
			v_news.setBackgroundResource(R.color.base_blue);
			category = "101";
			// Switching tabs restarts paging at page 1, and the new category's first page replaces
			// the items. Replies still pending for the old category are ignored by the check in
			// onSuccess.
			pageindex = 1;
			loadLvreferData(category, 1, mHandler());
			// Scrolls back to the top so the new category is seen from its first row.
			lvrefer.setSelection(0);
			break;
		case R.id.refer_ll_safe: // 安全
			Log.d("category", "102");
			cleancolor();
			safe.setTextColor(getResources().getColor(R.color.base_blue));
			v_safe.setBackgroundResource(R.color.base_blue);
			category = "102";
			pageindex = 1;
			loadLvreferData(category, 1, mHandler());
			lvrefer.setSelection(0);
			break;
		case R.id.refer_ll_craft: // 工艺
			Log.d("category", "103");
			cleancolor();
			craft.setTextColor(getResources().getColor(R.color.base_blue));
			v_craft.setBackgroundResource(R.color.base_blue);
			category = "103";
			pageindex = 1;
			loadLvreferData(category, 1, mHandler());
			lvrefer.setSelection(0);
			break;
		case R.id.refer_ll_fun: // 趣味
			Log.d("category", "104");
			cleancolor();
			fun.setTextColor(getResources().getColor(R.color.base_blue));
			v_fun.setBackgroundResource(R.color.base_blue);
			category = "104";
			pageindex = 1;
			loadLvreferData(category, 1, mHandler());
			lvrefer.setSelection(0);
			break;
		case R.id.refer_ll_quality: // 质量
			Log.d("category", "105");
			cleancolor();
			quality.setTextColor(getResources().getColor(R.color.base_blue));
			v_quality.setBackgroundResource(R.color.base_blue);
			category = "105";
			pageindex = 1;
			loadLvreferData(category, 1, mHandler());
			lvrefer.setSelection(0);
			break;
		default:
			break;
		}
	}
}
