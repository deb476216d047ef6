/*
 * Shows one category of training items as a paged, pull-to-refresh list and opens a detail screen
 * when an item is tapped. The category comes from the "type" extra and is sent as train_category
 * with every page request. loadTrainData posts each request, and its callback packs the outcome
 * into a Message for the Handler built by getLvHandler. That Handler merges data into list_train
 * through handleLvData, then updates the footer and a state number kept in the list view's tag: 1
 * more, 2 loading, 3 full, 4 empty. The scroll listener reads that state before asking for the
 * next page.
 */
package com.belredor.work.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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
import net.belmeria.app.adapter.ListViewTrainAdapter;
import net.belmeria.app.bean.Train;
import net.belmeria.app.bean.URLs;
import net.belmeria.app.common.StringUtils;
import net.belmeria.app.common.UIHelper;
import net.belmeria.app.widget.PullToRefreshListView;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class SafeListActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * 培训项目的ListView查询适配器
	 */
	private ListViewTrainAdapter lv_trainAdapter;
	/**
	 * Assigned in initFrameListViewData, after the listeners that use it are registered; those
	 * listeners read the field only when they fire, so the order is safe.
	 */
	private Handler lvTrainHandler;
	private View lvTrain_footer;
	private TextView lvTrain_foot_more;
	private ProgressBar lvTrain_foot_progress;
	/**
	 * Its tag holds the load state, written by the handler and read by the scroll listener.
	 */
	private PullToRefreshListView lv_train;
	private TextView tv_title;

	// 默认页码
	private int pageIndex = 1;

	// 培训列表数据
	private List<Train> list_train = new ArrayList<Train>();
	// 培训类型
	private int list_type = 0;
	// 列表布局ID
	private int item_id = R.layout.train_listitem;

	private AppContext ac;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_safe_list);
		ac = (AppContext) getApplication();

		findViewById(R.id.safe_list_goback).setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.safe_list_tv_titile);
		Intent intent = getIntent();
		// A missing or empty extra keeps list_type at 0, which sends category 0 and leaves the
		// title as laid out; a non-numeric value makes parseInt throw.
		if ((intent.getStringExtra("type") != null)
				&& !"".equals(intent.getStringExtra("type"))) {
			list_type = Integer.parseInt(intent.getStringExtra("type"));
		}
		if (list_type > 0) {
			// Categories are 1-based against train_array, so type "4" picks index 3; a type above
			// the array length throws.
			tv_title.setText(getResources().getStringArray(R.array.train_array)[list_type - 1]);
		}
		// 初始化最新培训列表
		initTrainListView();
		// 初始化最新培训数据
		initFrameListViewData();
	}

	// 初始化最新培训ListView控件
	private void initTrainListView() {
		lv_trainAdapter = new ListViewTrainAdapter(this, list_train, item_id);
		// 用户点击列表可更多的尾部布局
		lvTrain_footer = getLayoutInflater().inflate(
				R.layout.listview_footer, null);
		lvTrain_foot_more = (TextView) lvTrain_footer
				.findViewById(R.id.listview_foot_more);
		lvTrain_foot_progress = (ProgressBar) lvTrain_footer
				.findViewById(R.id.listview_foot_progress);
		lv_train = (PullToRefreshListView) findViewById(R.id.safe_list_lv);
		lv_train.addFooterView(lvTrain_footer);// 添加底部视图 必须在setAdapter前
		lv_train.setAdapter(lv_trainAdapter);
		lv_train.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is treated as a non-data row, so data rows sit one position above
				// their index in list_train; taps on that row and on the footer do nothing.
				if ((position == 0) || view == lvTrain_footer) {
					return;
				}
				Train train = list_train.get(position - 1);
				if (train != null) {
					Intent intent = new Intent(SafeListActivity.this,
							TrainDetailActivity.class);
					// Both values go as strings, the same form in which this screen reads its own
					// "type" extra.
					intent.putExtra("type", list_type + "");
					intent.putExtra("train_id", train.getTrain_id() + "");
					startActivity(intent);
				}
			}
		});
		lv_train.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Forwarded first so the pull-to-refresh list keeps its own scroll tracking.
				lv_train.onScrollStateChanged(view, scrollState);
				// 数据为空--不用继续下面代码了
				if (list_train.isEmpty())
					return;

				// 判断是否滚动到底部
				boolean scrollEnd = false;
				// Any exception from the footer lookup is swallowed and scrollEnd stays false, so
				// no page is requested.
				try {
					if (view.getPositionForView(lvTrain_footer) == view
							.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
				}

				// Only state 1 lets a scroll to the footer load more; setting 2 before the request
				// stops further scroll events from sending the same page again until the handler
				// replaces the tag.
				int lvDataState = StringUtils
						.toInt(lv_train.getTag());
				// 1: 可加载更多
				if (scrollEnd && lvDataState == 1) {
					// 2: 加载中
					lv_train.setTag(2);
					lvTrain_foot_more.setText(R.string.load_ing);
					lvTrain_foot_progress.setVisibility(View.VISIBLE);
					// 当前pageIndex
					pageIndex++;
					// 加载培训数据（3: 滚动加载）
					loadTrainData(lvTrainHandler, 3);
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lv_train.onScroll(view, firstVisibleItem, visibleItemCount,
						totalItemCount);
			}
		});
		lv_train
				.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
					public void onRefresh() {
						// A refresh restarts at page 1, and handleLvData then replaces list_train
						// with that page.
						pageIndex = 1;
						// 加载培训数据（2: 下拉刷新）
						loadTrainData(lvTrainHandler, 2);
					}
				});
	}

	// 初始化最新培训数据
	private void initFrameListViewData() {
		// pageSize 20 must match the "pageSize" sent in loadTrainData. A full page of 20 allows
		// more loading, and 7 items mark the list as full.
		lvTrainHandler = this.getLvHandler(lv_train, lv_trainAdapter,
				lvTrain_foot_more, lvTrain_foot_progress, 20);
		if (list_train.isEmpty()) {
			// 加载培训数据（1: 初始化）
			loadTrainData(lvTrainHandler, 1);
		}
	}

	/**
	 * UI 线程
	 * 
	 * @param lv
	 *            listVIew
	 * @param adapter
	 *            ListAdapter
	 * @param more
	 *            TextView
	 * @param progress
	 *            ProgressBar
	 * @param pageSize
	 *            页面数据大小
	 * @return
	 */
	private Handler getLvHandler(final PullToRefreshListView lv,
			final BaseAdapter adapter, final TextView more,
			final ProgressBar progress, final int pageSize) {
		// msg.what carries the item count, or -1 for a network failure and -2 for a server error;
		// arg1 is the action (1 initial, 2 refresh, 3 scroll, or 4) and arg2 the data type.
		return new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what >= 0) {
					handleLvData(msg.what, msg.obj, msg.arg2, msg.arg1);
					// With pageSize 20, a page of 12 items sets state 3 and shows load_full, while
					// exactly 20 sets state 1 so scrolling can fetch more; a count above 20 leaves
					// the tag and footer text unchanged.
					if (msg.what < pageSize) {
						lv.setTag(3);
						adapter.notifyDataSetChanged();
						more.setText(R.string.load_full);
					} else if (msg.what == pageSize) {
						lv.setTag(1);
						adapter.notifyDataSetChanged();
						more.setText(R.string.load_more);
					}
				} else if (msg.what == -1) {
					// 有异常--显示加载出错 & 弹出错误消息
					lv.setTag(1);
					more.setText(R.string.load_error);
				} else if (msg.what == -2) {
					// A server error during a refresh empties the list; for other actions the
					// current items stay and the footer reads full.
					if (msg.arg1 == 2) {
						lv.setTag(3);
						list_train.removeAll(list_train);
						adapter.notifyDataSetChanged();
						more.setText(R.string.load_empty);
					} else {
						more.setText(R.string.load_full);
					}
				}
				// Checked after every message, so an empty adapter ends in state 4 whatever branch
				// ran.
				if (adapter.getCount() == 0) {
					lv.setTag(4);
					more.setText(R.string.load_empty);
				}

				progress.setVisibility(ProgressBar.GONE);
				// Only refresh (2) and action 4 close the pull header, and refresh also stamps the
				// current time into its label; both jump back to the top.
				if (msg.arg1 == 2) {
					lv.onRefreshComplete(getString(R.string.pull_to_refresh_update)
							+ new Date().toLocaleString());
					lv.setSelection(0);
				} else if (msg.arg1 == 4) {
					lv.onRefreshComplete();
					lv.setSelection(0);
				}
			}
		};
	}

	/**
	 * listview数据处理
	 * 
	 * @param what
	 *            数据大小
	 * @param obj
	 *            数据
	 * @param objtype
	 *            数据类型
	 * @param actiontype
	 *            操作类型
	 */
	@SuppressWarnings("unchecked")
	private void handleLvData(int what, Object obj, int objtype, int actiontype) {
		// Only data type 2 with a non-null list changes anything. Actions 1, 2 and 4 replace
		// list_train with the new page, and action 3 appends only items whose train_id is not
		// already present.
		int givedata = 0;
		switch (actiontype) {
		case 1:
		case 2:
		case 4:
			// 比较数据
			if (objtype == 2 && obj != null) {
				List<Train> list = (List<Train>) obj;
				// 如果是刷新数据还要比较下新数据
				if (actiontype == 2
						&& list_train.size() > 0) {
					// 统计以前未获取过的数据条数
					for (Train train1 : list) {
						boolean b = false;
						for (Train train2 : list_train) {
							if (train1.getTrain_id() == train2.getTrain_id()) {
								b = true;
								break;
							}
						}
						if (!b)
							givedata++;
					}
				}
				list_train.clear();// 先清除原有数据
				list_train.addAll(list);
			}
		// Cases 1, 2 and 4 have no break and fall into this case, which runs the id check again
		// over the items just added.
		case 3:
			if (objtype == 2 && obj != null) {
				List<Train> list = (List<Train>) obj;
				// 已有数据时过滤掉重复的项目
				if (list_train.size() > 0) {
					for (Train train1 : list) {
						boolean b = false;
						for (Train train2 : list_train) {
							if (train1.getTrain_id() == train2.getTrain_id()) {
								b = true;
								break;
							}
						}
						if (!b)
							list_train.add(train1);
					}
				} else {
					list_train.addAll(list);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * @param handler
	 * @param action
	 */
	private void loadTrainData(final Handler handler, final int action) {
		// pageIndex is read here, so the scroll listener has to increment it before calling.
		AjaxParams params=new AjaxParams();
		params.put("pageIndex", pageIndex + "");
		params.put("pageSize", "20");
		params.put("train_category", list_type + "");
		FinalHttp.fp.post(URLs.TrainList, params, new AjaxCallBack<HttpResult>() {
			// One Message per request, filled by whichever callback runs and sent at most once.
			Message msg = new Message();
			@Override
			public void onSuccess(HttpResult t) {
				JSONObject obj;
				try {
					// A body that is not JSON only shows a toast; no Message is sent, so the
					// footer keeps its current text and state.
					obj = new JSONObject(t.baseJson);
				} catch (JSONException e) {
					e.printStackTrace();
					UIHelper.ToastMessage(SafeListActivity.this, "数据解析有误");
					return;
				}
				// Result code 9 is the only one treated as success; any other code sends -2 and
				// shows the server's msg as a toast.
				if (obj.optInt("resultcode") == 9) {
					Gson sbgson = new Gson();
					List<Train> cp = sbgson.fromJson(
							obj.optString("result"),
							new TypeToken<List<Train>>() {
							}.getType());
					// 服务器没有数据返回
					if (cp != null) {
						if (cp.size() == 0) {
							UIHelper.ToastMessage(SafeListActivity.this,
									"无满足条件的项目");
							// An empty or null result reports 0 items, which the handler turns
							// into state 3, or 4 when the adapter is empty.
							msg.what = 0;
						} else {
							msg.what = cp.size();// 返回多少条数据就赋值多少条
							msg.obj = cp;
						}
					} else {
						UIHelper.ToastMessage(SafeListActivity.this,
								"无满足条件的项目");
						msg.what = 0;
					}
					msg.arg1 = action;// 告知handler当前action
					msg.arg2 = 2;// 告知handler数据类型
					handler.sendMessage(msg);
				} else {
					UIHelper.ToastMessage(SafeListActivity.this, obj.optString("msg"));
					msg.what = -2;// 告知handler服务器返回错误
					msg.arg1 = action;// 告知handler当前action
					msg.arg2 = 2;// 告知handler数据类型
					handler.sendMessage(msg);
				}
			}

			@Override
			public void onFailure(int errorNo, Throwable t) {
				UIHelper.ToastMessage(SafeListActivity.this, "网络有误");
				// arg1 stays 0 here, so the handler matches no action and leaves the pull header
				// as is; the screen is then replaced by NoNetActivity.
				msg.what = -1;// 告知handler网络出错
				handler.sendMessage(msg);
				startActivity(new Intent(SafeListActivity.this,
						NoNetActivity.class));
				finish();
			}
		}, 0);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.safe_list_goback:
			finish();
			break;
		default:
			break;
		}
	}
}
