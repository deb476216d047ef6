/*
 * Shows a paged, pull-to-refresh list of notices in two tabs: the first is labelled by user type,
 * the second holds system notices. Each load posts user id, user type, notice type and page index.
 * The response's item count is wrapped in a Message and handed to a Handler, which appends to or
 * replaces the shared myNoticeList. The Handler also sets the list view's tag as a load state: 1
 * means more can load, 2 means loading, 3 means full. The scroll listener starts the next page
 * only in state 1, pull-to-refresh and tab taps restart at page 1, and a failed later page rolls
 * the page index back.
 */
package com.belredor.work.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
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

import net.belmeria.app.AppContext;
import net.belmeria.app.adapter.ListViewNoticeAdapter;
import net.belmeria.app.bean.MyNotice;
import net.belmeria.app.bean.URLs;
import net.belmeria.app.bean.User;
import net.belmeria.app.common.StringUtils;
import net.belmeria.app.common.UIHelper;
import net.belmeria.app.widget.PullToRefreshListView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通知列表界面
 * */
public class NoticeActivity extends Activity implements View.OnClickListener {

	private TextView job, system;
	private View v_job, v_system;
	/**
	 * Stays 1 unless a user is logged in, in which case onCreate replaces it with the login uid;
	 * user_type below works the same way.
	 */
	private int user_id = 1;// 用户id
	private PullToRefreshListView lvNotice;// 展示的ListView
	private ListViewNoticeAdapter apNotice;
	// 辅助
	private AppContext ac;
	private int user_type = 1;
	// 数据源
	private List<MyNotice> myNoticeList = new ArrayList<MyNotice>();
	/**
	 * Page most recently requested; the scroll listener increments it before loading, and
	 * pull-to-refresh, tab taps and failed later pages set it back.
	 */
	private int pageindex = 1;// 分页，开始加载第几页
	private View footer;
	private TextView foot_more;// 滚动加载 加载更多
	private ProgressBar foot_progress;// 滚动加载 加载进度条
	/**
	 * Sent as notice_type with every request; tab taps switch it, and the failure callback
	 * compares it with the request's own value to tell whether the tab changed in the meantime.
	 */
	private int notice_type = 1;// 接收通知的类型(0:申请，1:系统)

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.noticeactivity);

		ac = (AppContext) getApplication();

		// Opening the screen resets the unread count and clears pending notifications before
		// anything is loaded.
		ac.setMsgCount1(0);
		ac.CleanNoti();// 清空未读通知

		if (ac.isLogin()) {
			user_id = ac.getLoginUid();// 登录用户id

			User user = ac.getLoginInfo();
			user_type = user.getUser_type();
		}

		job = (TextView) findViewById(R.id.noticeactivity_tv_job);
		system = (TextView) findViewById(R.id.noticeactivity_tv_system);

		// Only the first tab's label depends on user type: 0 shows invitation notices, 1 shows
		// application notices, and any other value keeps the layout's text.
		if (user_type == 0) {
			job.setText("邀请通知");
		} else if (user_type == 1) {
			job.setText("申请通知");
		}

		v_job = findViewById(R.id.noticeactivity_v_job);
		v_system = findViewById(R.id.noticeactivity_v_system);

		findViewById(R.id.noticeactivity_rl_job).setOnClickListener(this);
		findViewById(R.id.noticeactivity_rl_system).setOnClickListener(this);
		findViewById(R.id.notice_goback).setOnClickListener(this);

		loadLvNoticeData(user_id, user_type, notice_type, pageindex,
				myHandler());

		// 发送更新广播
		new Thread() {
			@Override
			public void run() {
				Intent intent = new Intent();
				intent.setAction("android.intent.action.update");
				sendBroadcast(intent);
			}
		}.start();

		initNoticeListView();
	}

	/**
	 * The parameters shadow the fields of the same names, so inside the callback the plain names
	 * are this request's values while NoticeActivity.this.x reads the current field values.
	 */
	private void loadLvNoticeData(int user_id, int user_type,
			int notice_type, int pageindex, final Handler handler) {
		AjaxParams params = new AjaxParams();
		params.put("user_id", user_id + "");
		params.put("user_type", user_type + "");
		params.put("notice_type", notice_type + "");
		params.put("pageindex", pageindex + "");

		FinalHttp.fp.post(URLs.getNoticeList, params,
				new AjaxCallBack<HttpResult>() {
					// One Message per request; it is sent only on result code 9, never on a parse
					// error or another code.
					Message msg = Message.obtain();

					public void onSuccess(HttpResult t) {

						JSONObject obj = null;
						try {
							obj = new JSONObject(t.baseJson);
						} catch (JSONException e) {
							e.printStackTrace();
							UIHelper.ToastMessage(NoticeActivity.this,
									"数据解析有误");
							return;
						}

						// Result code 9 means success. The Message carries the page number in
						// what, the list in obj and the item count in arg1. A null list leaves
						// both what and arg1 at 0, which the handler treats as empty.
						if (obj.optInt("resultcode") == 9) {
							Gson gson = new Gson();

							List<MyNotice> myList = gson.fromJson(
									obj.optString("result"),
									new TypeToken<List<MyNotice>>() {
									}.getType());
							if (myList != null) {
								if (myList.size() == 0) {
									msg.arg1 = 0;// 没有更多通知信息
								}
								msg.what = pageindex;
								msg.obj = myList;
								Log.d("loadLvNoticeData", "" + msg.obj);
								msg.arg1 = myList.size();
							} else {
								msg.arg1 = 0;
							}
							handler.sendMessage(msg);

						} else {

							UIHelper.ToastMessage(NoticeActivity.this,
									obj.optString("msg"));
							lvNotice.onRefreshComplete();
						}
					};

					public void onFailure(int which, Throwable throwable) {
						UIHelper.ToastMessage(NoticeActivity.this, "网络有误");
						lvNotice.onRefreshComplete();
						// 滚动加载失败：页码退回，滚动到底部可再次加载该页
						if (pageindex > 1 && notice_type == NoticeActivity.this.notice_type) {
							NoticeActivity.this.pageindex = pageindex - 1;
							lvNotice.setTag(1);
							foot_more.setText(R.string.load_more);
							foot_progress.setVisibility(View.GONE);
						}
					};

				}, 0);
	}

	/**
	 * A new Handler per request, created on the main thread by each caller so handleMessage
	 * updates views there. arg1 is the item count, with 10 taken as a full page: 0 means nothing,
	 * 1 to 9 means the last page (tag 3, load_full), and exactly 10 means more may follow (tag 1,
	 * load_more). When what is 1 the list is cleared first, so page 1 replaces and later pages
	 * append. For example, a refresh returning 10 items replaces the list and allows page 2.
	 */
	private Handler myHandler() {
		return new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// An empty page leaves myNoticeList as it is, so an empty later page keeps the
				// earlier items on screen.
				if (msg.arg1 == 0) {
					UIHelper.ToastMessage(NoticeActivity.this, "暂无内容");
					apNotice.notifyDataSetChanged();
					foot_more.setText(R.string.load_empty);
					foot_progress.setVisibility(View.GONE);
					lvNotice.onRefreshComplete();
				} else if (msg.arg1 < 10 && msg.arg1 > 0) {
					if (msg.what == 1) {
						myNoticeList.clear();
						lvNotice.onRefreshComplete(getString(R.string.pull_to_refresh_update)
								+ new Date().toLocaleString());
					}
					List<MyNotice> mlist = (List<MyNotice>) msg.obj;
					myNoticeList.addAll(mlist);
					apNotice.notifyDataSetChanged();
					lvNotice.setTag(3);
					foot_more.setText(R.string.load_full);
					foot_progress.setVisibility(View.GONE);

				} else if (msg.arg1 == 10) {
					if (msg.what == 1) {
						myNoticeList.clear();
						lvNotice.onRefreshComplete(getString(R.string.pull_to_refresh_update)
								+ new Date().toLocaleString());
					}
					List<MyNotice> mlist = (List<MyNotice>) msg.obj;
					myNoticeList.addAll(mlist);
					apNotice.notifyDataSetChanged();
					lvNotice.setTag(1);
					foot_more.setText(R.string.load_more);
					foot_progress.setVisibility(View.GONE);
				}
			}

		};
	}

	/**
	 * 初始化表单的adapter和监听
	 */
	private void initNoticeListView() {
		// The adapter wraps myNoticeList itself, so the handler's clear and addAll followed by
		// notifyDataSetChanged are what change the screen.
		apNotice = new ListViewNoticeAdapter(this, myNoticeList,
				R.layout.notice_item);

		// 加载底部动态栏
		footer = NoticeActivity.this.getLayoutInflater()
				.inflate(R.layout.listview_footer, null);

		foot_more = (TextView) footer.findViewById(R.id.listview_foot_more);
		foot_progress = (ProgressBar) footer
				.findViewById(R.id.listview_foot_progress);

		// 初始化并加载listview
		lvNotice = (PullToRefreshListView) findViewById(R.id.noticeactivity_listview);
		lvNotice.addFooterView(footer);// 添加底部视图 必须在设置适配器前
		lvNotice.setAdapter(apNotice);

		// 添加滚动监听
		lvNotice.setOnScrollListener(new AbsListView.OnScrollListener() {

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Forwarded first so the pull-to-refresh list keeps tracking scroll state.
				lvNotice.onScrollStateChanged(view, scrollState);
				if (myNoticeList.isEmpty())
					return;
				// 判断是否滚动到底部
				boolean scrollEnd = false;
				try {
					// The bottom is reached when the footer is the last visible row; any exception
					// from the lookup counts as not at the bottom.
					if (view.getPositionForView(footer) == view
							.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
					scrollEnd = false;
				}

				int lvDataState = StringUtils.toInt(lvNotice.getTag());
				if (scrollEnd && lvDataState == 1) {
					// 如果listview可加载,且滚动到底部时，刷新列表
					lvNotice.setTag(2);
					foot_more.setText(R.string.load_ing);
					foot_progress.setVisibility(View.VISIBLE);
					pageindex++;
					loadLvNoticeData(user_id, user_type, notice_type,
							pageindex, myHandler());
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lvNotice.onScroll(view, firstVisibleItem, visibleItemCount,
						totalItemCount);
			}
		});

		// 添加头部刷新事件
		lvNotice.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// 这代表分页加载的页码数，每拉一次加载一次数据
				pageindex = 1;

				// Page 1 makes the handler clear the list before adding, so a refresh replaces the
				// items instead of appending them.
				loadLvNoticeData(user_id, user_type, notice_type, pageindex,
						myHandler());
			}
		});
	}

	/**
	 * Resets both tabs to the unselected text colour and white underline; onClick then highlights
	 * the tapped one.
	 */
	private void cleancolor() {
		job.setTextColor(getResources().getColor(R.color.text_bar_color));
		system.setTextColor(getResources().getColor(R.color.text_bar_color));

		v_job.setBackgroundResource(R.color.white);
		v_system.setBackgroundResource(R.color.white);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.notice_goback:
			this.finish();
			break;
		// 申请
		case R.id.noticeactivity_rl_job:
			// The shared list is emptied at once, and page 1 is requested explicitly so that the
			// result replaces it.
			myNoticeList.clear();
			foot_more.setText(R.string.load_empty);

			cleancolor();
			job.setTextColor(getResources().getColor(R.color.base_blue));
			v_job.setBackgroundResource(R.color.base_blue);

			// 0 selects the first tab's notices, matching the field's comment.
			notice_type = 0;
			pageindex = 1;
			loadLvNoticeData(user_id, user_type, notice_type, 1, myHandler());
			break;
		// 系统
		case R.id.noticeactivity_rl_system:
			myNoticeList.clear();
			foot_more.setText(R.string.load_empty);

			cleancolor();
			system.setTextColor(getResources().getColor(R.color.base_blue));
			v_system.setBackgroundResource(R.color.base_blue);

			notice_type = 1;
			pageindex = 1;

			loadLvNoticeData(user_id, user_type, notice_type, 1, myHandler());
			break;
		}

	}
}
