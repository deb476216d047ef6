/*
 * Shows a paged list of projects fetched from the server and lets the user narrow it by place,
 * work type, project type and time order. Each load posts the current filter fields and pageIndex,
 * parses the JSON reply into ProjectInfo objects and sends a Message to a Handler. That Handler
 * merges the rows through handleLvData and sets the footer text and a tag holding the list's load
 * state. Pickers get their choices through getSel_arr, whose replies go to getSelHandler, which
 * fills the choice lists and opens or refreshes a popup. Each filter choice that completes a
 * selection resets pageIndex to 1 and reloads with action 2, the same action a pull-to-refresh
 * uses.
 */
package com.belredor.work.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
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
import net.belmeria.app.adapter.ListViewGiveworkAdapter;
import net.belmeria.app.adapter.PopuProjSelectAdapter;
import net.belmeria.app.adapter.PopuWorkAdapter;
import net.belmeria.app.bean.ProjectInfo;
import net.belmeria.app.bean.SelectBean;
import net.belmeria.app.bean.URLs;
import net.belmeria.app.common.StringUtils;
import net.belmeria.app.common.UIHelper;
import net.belmeria.app.widget.PullToRefreshListView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for clicks on the back button, the four filter tabs and the two banner views, and
 * dispatches on view id in onClick.
 */
public class ProjListActivity extends BaseActivity implements View.OnClickListener {

	private ListViewGiveworkAdapter lvGiveWorkAdapter;
	/**
	 * The field is never reassigned; it is only cleared and refilled in place by handleLvData and
	 * the handler, and item clicks read rows from it.
	 */
	private List<ProjectInfo> lvProjectData = new ArrayList<ProjectInfo>();
	private PullToRefreshListView lvGiveWork;
	private Handler lvGiveworkHandler;
	/**
	 * Page to request next, starting at 1. The scroll listener raises it before a next-page load,
	 * a failed next-page load lowers it again, and refresh or a filter change sets it back to 1.
	 */
	private int pageIndex = 1;
	private View lvProject_footer;
	private TextView lvProject_foot_more;
	private ProgressBar lvProject_foot_progress;

	private LinearLayout llplace, llworktype, llproj_type;
	private TextView sel_place, sel_worktype, sel_proj_type, sel_time;
	private RelativeLayout view_ll;
	private View title_bg, bg_close;

	/**
	 * listProv, listCity, listArea, listWorktype and listProjtype are replaced with new lists by
	 * getSelHandler; listWorkclass is filled once locally in onClick.
	 */
	private List<SelectBean> listProv = new ArrayList<SelectBean>();
	private List<SelectBean> listCity = new ArrayList<SelectBean>();
	private List<SelectBean> listArea = new ArrayList<SelectBean>();
	private List<SelectBean> listWorkclass = new ArrayList<SelectBean>();
	private List<SelectBean> listWorktype = new ArrayList<SelectBean>();
	private List<SelectBean> listProjtype = new ArrayList<SelectBean>();

	/**
	 * A new popup is built each time one opens; these fields hold the latest one so item clicks
	 * and dismiss logic reach it.
	 */
	private PopupWindow pwsel_area, pwsel_work, pwsel;
	private ImageView iv1;
	private ListView lvprov, lvcity, lvarea, lvworkclass, lvworktype,
			gvPopupList;
	/**
	 * Selected filter ids sent with every load; 0 is what a picker stores when its id-0 entry is
	 * chosen or the filter is reset. workClassCount is not sent with loads and only selects which
	 * work types getSel_arr fetches. byTime flips between 1 and 0 from the time tab.
	 */
	private int provCount = 0, cityCount = 0, areaCount = 0, workClassCount = 0,
			workTypeCount = 0, proj_typeCount = 0, byTime = 1;
	/**
	 * One-shot filter handed over through AppContext in onCreate. Refresh and every filter change
	 * except the time toggle set type back to 0 and clear prov, city and area.
	 */
	private int type = 0;
	private String prov = "", city = "", area = "";

	private AppContext ac;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_proj_list);

		ac = (AppContext) getApplication();

		sel_place = (TextView) findViewById(R.id.givework_tv_place);
		sel_worktype = (TextView) findViewById(R.id.givework_tv_worktype);
		sel_proj_type = (TextView) findViewById(R.id.givework_tv_proj_type);
		sel_time = (TextView) findViewById(R.id.givework_tv_time);
		llplace = (LinearLayout) findViewById(R.id.givework_select_place);
		llworktype = (LinearLayout) findViewById(R.id.givework_select_worktype);
		llproj_type = (LinearLayout) findViewById(R.id.givework_select_proj_type);
		view_ll = (RelativeLayout) findViewById(R.id.givework_view_ll);
		title_bg = findViewById(R.id.givework_view_bg);
		bg_close = findViewById(R.id.givework_view_bg_close);

		findViewById(R.id.givework_view_goback).setOnClickListener(this);
		sel_place.setOnClickListener(this);
		sel_worktype.setOnClickListener(this);
		sel_proj_type.setOnClickListener(this);
		sel_time.setOnClickListener(this);

		title_bg.setOnClickListener(this);
		bg_close.setOnClickListener(this);

		// A nonzero type is copied from AppContext and then cleared there, so the handed-over
		// filter applies to this opening only and a later opening starts without it unless it is
		// set again.
		if (ac.getType() != 0) {
			type = ac.getType();
			prov = ac.getProv();
			city = ac.getCity();
			area = ac.getArea();

			ac.setType(0);
			ac.setProv("");
			ac.setCity("");
			ac.setArea("");
		}

		// The list view, footer and adapter must exist before initFrameListViewData, which passes
		// them into getLvHandler and starts the first load.
		initGiveWorkListView();

		initFrameListViewData();
	}

	private void initGiveWorkListView() {
		lvGiveWorkAdapter = new ListViewGiveworkAdapter(this, lvProjectData,
				R.layout.givework_listitem);
		// The footer carries the load state text and a progress bar; it is added to the list
		// before setAdapter.
		lvProject_footer = getLayoutInflater().inflate(R.layout.listview_footer, null);
		lvProject_foot_more = (TextView) lvProject_footer.findViewById(R.id.listview_foot_more);
		lvProject_foot_progress = (ProgressBar) lvProject_footer.findViewById(R.id.listview_foot_progress);
		
		lvGiveWork = (PullToRefreshListView) findViewById(R.id.frame_listview_givework);

		lvGiveWork.addFooterView(lvProject_footer);// 添加底部视图
		lvGiveWork.setAdapter(lvGiveWorkAdapter);
		lvGiveWork.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 跳转到版块详细
				if (position == 0 || view == lvProject_footer)
					return;

				// Positions are offset by one against lvProjectData: position 0 is ignored above,
				// so position 1 opens index 0. The footer row is ignored as well.
				ProjectInfo pro = lvProjectData.get(position - 1);

				if (pro != null) {
					Intent intent = new Intent(ProjListActivity.this,
							ProjectDetail.class);
					intent.putExtra("proj_id", String.valueOf(pro.getProj_id()));
					startActivity(intent);
				}
			}
		});
		lvGiveWork.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				lvGiveWork.onScrollStateChanged(view, scrollState);

				// With no rows loaded there is nothing to page past, so only the forwarding above
				// runs.
				if (lvProjectData.isEmpty())
					return;

				boolean scrollEnd = false;
				try {
					// The footer counts as reached when its position equals the last visible
					// position; an exception from the lookup is swallowed and leaves scrollEnd
					// false.
					if (view.getPositionForView(lvProject_footer) == view
							.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
				}

				// 列表状态：1可加载更多，2加载中
				int lvDataState = StringUtils.toInt(lvGiveWork.getTag());
				// Tag 1 gates paging. Setting tag 2 here blocks further scroll loads until the
				// handler sets tag 1 again after a full page or an error. Example: a first page of
				// 20 rows sets tag 1, and the next scroll to the footer asks for page 2.
				if (scrollEnd && lvDataState == 1) {
					lvGiveWork.setTag(2);
					lvProject_foot_more.setText(R.string.load_ing);
					lvProject_foot_progress.setVisibility(View.VISIBLE);

					// The page number moves forward before the request. A failed request moves it
					// back, and every reload resets it to 1.
					pageIndex++;

					// 3: 滚动加载下一页
					loadlvGiveWorkData(lvGiveworkHandler, 3);

				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lvGiveWork.onScroll(view, firstVisibleItem, visibleItemCount,
						totalItemCount);
			}
		});
		lvGiveWork
				.setOnRefreshListener(new lvGiveWorkRefreshListener());
		
	}

	/**
	 * Reloads from page 1 with action 2 and drops the one-shot filter from AppContext; the
	 * selected place, work type, project type and time order are kept.
	 */
	private class lvGiveWorkRefreshListener implements
			PullToRefreshListView.OnRefreshListener {
		public void onRefresh() {
			pageIndex = 1;
			if (type != 0) {
				type = 0;
				prov = city = area = "";
			}

			// 2: 刷新
			loadlvGiveWorkData(lvGiveworkHandler, 2);
		}
	}

	private void initFrameListViewData() {

		// pageSize 20 must match the pageSize sent in loadlvGiveWorkData, because the handler
		// chooses between more and full by comparing the row count with it.
		lvGiveworkHandler = getLvHandler(lvGiveWork, lvGiveWorkAdapter,
				lvProject_foot_more, lvProject_foot_progress,
				20);

		// Starts the initial load with action 1 only while no rows are held.
		if (lvProjectData.isEmpty()) {
			// 1: 初始加载
			loadlvGiveWorkData(lvGiveworkHandler, 1);
		}
	}

	/**
	 * listview加载handler
	 * 
	 * @param lv
	 * @param adapter
	 * @param more
	 * @param progress
	 * @param pageSize
	 * @return
	 */
	private Handler getLvHandler(final PullToRefreshListView lv,
			final BaseAdapter adapter, final TextView more,
			final ProgressBar progress, final int pageSize) {
		// Message contract: what is the row count when 0 or more, -1 for a network failure and -2
		// for a non-success result code. arg1 is the action (1 initial, 2 refresh or filter
		// change, 3 next page), and arg2 1 marks obj as a List of ProjectInfo. Example: 20 rows
		// set tag 1 and the more text; 7 rows set tag 3 and the full text; 25 rows match neither
		// branch and leave the tag as it was.
		return new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what >= 0) {// 非负值为本次加载的条数
					handleLvData(msg.what, msg.obj, msg.arg2, msg.arg1);
					if (msg.what < pageSize) {
						lv.setTag(3);
						adapter.notifyDataSetChanged();// 更新UI
						more.setText(R.string.load_full);
					} else if (msg.what == pageSize) {
						lv.setTag(1);
						adapter.notifyDataSetChanged();// 更新UI
						more.setText(R.string.load_more);
					}
				} else if (msg.what == -1) {
					// 有异常--显示加载出错
					lv.setTag(1);
					// Tag 1 after an error lets the next scroll to the footer retry, since
					// onFailure has already stepped pageIndex back for action 3.
					more.setText(R.string.load_error);
				} else if (msg.what == -2) {
					// For a refresh, a non-success reply empties the shown rows and marks the list
					// full with the empty text; for other actions the shown rows stay and the
					// footer shows the full text.
					if (msg.arg1 == 2) {
						lv.setTag(3);
						lvProjectData.removeAll(lvProjectData);

						adapter.notifyDataSetChanged();// 更新UI
						more.setText(R.string.load_empty);
					} else
						more.setText(R.string.load_full);

				}
				// Checked after every message, so any outcome that leaves the adapter with no rows
				// ends in tag 4 and the empty text, overriding the states set above.
				if (adapter.getCount() == 0) {
					lv.setTag(4);
					more.setText(R.string.load_empty);
				}
				progress.setVisibility(View.GONE);

				// Runs for error replies as well as data, since arg1 carries the action on every
				// message; a refresh closes the pull header with a timestamp and returns to the
				// top.
				if (msg.arg1 == 2) {
					lv.onRefreshComplete(getString(R.string.pull_to_refresh_update)
							+ new Date().toLocaleString());// 请求完成
					lv.setSelection(0);// 返回顶部
				} else if (msg.arg1 == 4) {
					lv.onRefreshComplete();// 请求完成
					lv.setSelection(0);// 返回顶部
				}

			}
		};
	}

	/**
	 * listview数据处理
	 * 
	 * @param what
	 * @param obj
	 * @param objtype
	 * @param actiontype
	 */
	private void handleLvData(int what, Object obj, int objtype, int actiontype) {
		// Actions 1, 2 and 4 replace the rows with the new list and then fall through into case 3,
		// whose merge finds each item already present by proj_id and adds nothing more. Action 3
		// appends only items whose proj_id is not already shown. A message whose arg2 is not 1
		// leaves the rows unchanged.
		switch (actiontype) {
		case 1:
		case 2:
		case 4:
			int givedata = 0;// 新加载数据-只有刷新动作才会使用到
			if (objtype == 1) {
				@SuppressWarnings("unchecked")
				List<ProjectInfo> list = (List<ProjectInfo>) obj;
				// 判断是否有新加载数据
				if (actiontype == 2
						&& lvProjectData.size() > 0) {
					for (ProjectInfo pro1 : list) {
						boolean b = false;
						for (ProjectInfo pro2 : lvProjectData) {
							if (pro1.getProj_id() == pro2.getProj_id()) {
								b = true;
								break;
							}
						}
						if (!b)
							givedata++;
					}
				}
				lvProjectData.clear();// 先清除原有数据
				lvProjectData.addAll(list);
			}
		case 3:
			if (objtype == 1) {
				@SuppressWarnings("unchecked")
				List<ProjectInfo> list = (List<ProjectInfo>) obj;
				// 判断是否有下一頁數據
				if (lvProjectData.size() > 0) {
					// Example: rows hold ids 1 to 20 and the next page returns ids 20 to 39; id 20
					// matches and is skipped, and 21 to 39 are appended.
					for (ProjectInfo pro1 : list) {
						boolean b = false;
						for (ProjectInfo pro2 : lvProjectData) {
							if (pro1.getProj_id() == pro2.getProj_id()) {
								b = true;
								break;
							}
						}
						if (!b)
							lvProjectData.add(pro1);
					}
				} else
					lvProjectData.addAll(list);
			}
			break;
		}
	}

	/**
	 * 拉取listview数据
	 * 
	 * @param handler
	 * @param action
	 */
	private void loadlvGiveWorkData(final Handler handler, final int action) {

		// Every load sends the whole filter state, so a next-page request uses the same filters as
		// the pages before it.
		AjaxParams params = new AjaxParams();
		params.put("pageIndex", pageIndex + "");
		params.put("pageSize", "20");
		params.put("provCount", provCount + "");
		params.put("cityCount", cityCount + "");
		params.put("areaCount", areaCount + "");
		params.put("workTypeCount", workTypeCount + "");
		params.put("proj_typeCount", proj_typeCount + "");
		params.put("byTime", byTime + "");
		params.put("type", type + "");
		params.put("prov", prov);
		params.put("city", city);
		params.put("area", area);

		// The callback owns one Message, and each request sends it at most once, from either
		// onSuccess or onFailure.
		FinalHttp.fp.post(URLs.getProject, params, new AjaxCallBack<HttpResult>() {

			Message msg = new Message();

			@Override
			public void onSuccess(HttpResult t) {
				JSONObject obj;
				try {
					// A reply that is not valid JSON shows a toast and returns without sending a
					// message, so the handler does not run for that load.
					obj = new JSONObject(t.baseJson);
				} catch (JSONException e) {
					e.printStackTrace();
					UIHelper.ToastMessage(ProjListActivity.this, "\u6570\u636e\u89e3\u6790\u6709\u8bef");
					return;
				}

				// Only resultcode 9 is parsed as a project list; any other code shows the reply's
				// msg text and sends -2 together with the action.
				if (obj.optInt("resultcode") == 9) {
					Gson gson = new Gson();
					List<ProjectInfo> list = gson.fromJson(
							obj.optString("result"),
							new TypeToken<List<ProjectInfo>>() {
							}.getType());

					if (list != null) {
						// An empty list shows a toast and is sent as 0 items, so the handler ends
						// the load as full or empty like a short page.
						if (list.size() == 0) {
							UIHelper.ToastMessage(ProjListActivity.this,
									"\u65e0\u6ee1\u8db3\u6761\u4ef6\u7684\u9879\u76ee");
							// msg.what keeps the Message default of 0, so the handler treats this
							// as a short page.
							msg.obj = list;
						} else {
							msg.what = list.size();
							msg.obj = list;
						}
					} else {
						UIHelper.ToastMessage(ProjListActivity.this, "\u65e0\u6ee1\u8db3\u6761\u4ef6\u7684\u9879\u76ee");
						// A null parse result is also reported as 0 rows.
						msg.what = 0;
					}
					msg.arg1 = action;// 告知handler当前action为何种操作
					msg.arg2 = 1;// 加载1-List类型
					handler.sendMessage(msg);

				} else {
					UIHelper.ToastMessage(ProjListActivity.this,
							obj.optString("msg"));

					msg.what = -2;
					msg.arg1 = action;// 告知handler当前action为何种操作
					msg.arg2 = 1;// 加载1-List类型
					handler.sendMessage(msg);
				}

			}

			@Override
			public void onFailure(int errorNo, Throwable t) {
				UIHelper.ToastMessage(ProjListActivity.this, "\u7f51\u7edc\u6709\u8bef");

				// A failed next page is asked for again on the next scroll to the footer. arg1
				// lets the handler close the pull header after a failed refresh.
				if (action == 3)
					pageIndex--;
				// arg2 is left at 0, so handleLvData makes no change to the rows for a failure.
				msg.what = -1;
				msg.arg1 = action;
				handler.sendMessage(msg);
			}

		}, 0);
	}

	/**
	 * 项目类型
	 */
	private void iniPopupWindow() {
		// Each opening inflates a new layout and builds a new window; clearing the field first
		// only drops the old reference.
		if (pwsel != null) {
			pwsel = null;
		}

		LayoutInflater lInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = lInflater.inflate(R.layout.proj_spinner_list, null);

		gvPopupList = (ListView) layout.findViewById(R.id.popu_spinner_list);

		pwsel = new PopupWindow(layout);

		pwsel.setFocusable(true);

		PopuProjSelectAdapter lListAdapter = new PopuProjSelectAdapter(this,
				listProjtype);
		gvPopupList.setAdapter(lListAdapter);

		gvPopupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Choosing the project type already selected only closes the popup. A new one
				// updates the tab label, with id 0 restoring the default tab text, and reloads
				// from page 1.
				if (listProjtype.get(position).getSelectid() != proj_typeCount) {
					// 選中新的cell
					proj_typeCount = listProjtype.get(position).getSelectid();
					if (proj_typeCount == 0)
						sel_proj_type.setText(R.string.work_select_tab3);
					else
						sel_proj_type.setText(listProjtype.get(position)
								.getSname());

					pageIndex = 1;
					if (type != 0) {
						type = 0;
						prov = city = area = "";
					}
					// 重新拉取新條件下的活--------
					loadlvGiveWorkData(lvGiveworkHandler, 2);

					pwsel.dismiss();
				} else {
					// 選中自己
					pwsel.dismiss();

				}

			}
		});

		gvPopupList.measure(ViewGroup.LayoutParams.FILL_PARENT, 0);

		pwsel.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		pwsel.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		pwsel.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.bg_white));
		pwsel.setOutsideTouchable(true);
		// The arrow on the tab turns up when the popup opens and back down whenever it is
		// dismissed.
		pwsel.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				sel_proj_type.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.work_select_down, 0);

			}
		});
		// Dropped down under the filter bar view givework_seltop; the area and work popups use the
		// same anchor.
		pwsel.showAsDropDown(this.findViewById(R.id.givework_seltop));

		sel_proj_type.setCompoundDrawablesWithIntrinsicBounds(0, 0,
				R.drawable.work_select_up, 0);
	}

	/**
	 * 工种
	 */
	private void iniPopupWorkWindow() {
		if (pwsel_work != null) {
			pwsel_work = null;
		}

		LayoutInflater lInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = lInflater.inflate(R.layout.popu_worktype_list, null);
		lvworkclass = (ListView) layout.findViewById(R.id.popu_worktype_arrlist);
		lvworktype = (ListView) layout.findViewById(R.id.popu_worktype_list);

		pwsel_work = new PopupWindow(layout);
		pwsel_work.setFocusable(true);

		lvworkclass.setAdapter(new PopuWorkAdapter(this, listWorkclass));
		lvworkclass.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Choosing id 0 while no class is set just resets the label and closes. A nonzero
				// class, even the current one, fetches its work types into the second list and
				// keeps the popup open. Choosing id 0 after a class resets both ids and reloads
				// from page 1.
				if (workClassCount == listWorkclass.get(position).getSelectid()
						&& workClassCount == 0) {
					workTypeCount = 0;
					workClassCount = 0;

					sel_worktype.setText("\u5de5\u79cd");
					pwsel_work.dismiss();
				} else {
					// 選中新的cell
					workClassCount = listWorkclass.get(position).getSelectid();
					if (workClassCount != 0) {
						getSel_arr(4, getSelHandler());
					} else {
						workTypeCount = 0;
						workClassCount = 0;

						sel_worktype.setText("\u5de5\u79cd");
						pwsel_work.dismiss();
						// 重新拉取新條件下的活--------
						pageIndex = 1;
						if (type != 0) {
							type = 0;
							prov = city = area = "";
						}
						loadlvGiveWorkData(lvGiveworkHandler, 2);
					}
				}
			}
		});

		lvworktype.setAdapter(new PopuWorkAdapter(this, listWorktype));
		lvworktype.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A new work type becomes the filter and the label and triggers a reload; choosing
				// the current one only closes the popup. Only workTypeCount is sent with loads.
				if (listWorktype.get(position).getSelectid() != workTypeCount) {
					// 選中新的cell
					workTypeCount = listWorktype.get(position).getSelectid();
					sel_worktype
							.setText(listWorktype.get(position).getSname());
					pwsel_work.dismiss();

					// 重新拉取新條件下的活--------
					pageIndex = 1;
					if (type != 0) {
						type = 0;
						prov = city = area = "";
					}
					loadlvGiveWorkData(lvGiveworkHandler, 2);
				} else {
					// 選中自己
					pwsel_work.dismiss();
				}
			}
		});

		lvworkclass.measure(0, 0);
		lvworktype.measure(0, 0);

		pwsel_work.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		pwsel_work.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
		pwsel_work.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.bg_sel_popu1));
		pwsel_work.setOutsideTouchable(true);
		pwsel_work.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				sel_worktype.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.work_select_down, 0);
				// Emptying the work-type list on close means the next opening shows no types until
				// a class is picked again; the selected ids are kept.
				if (listWorktype.size() > 0)
					listWorktype.removeAll(listWorktype);

			}
		});

		pwsel_work.showAsDropDown(this.findViewById(R.id.givework_seltop));

		sel_worktype.setCompoundDrawablesWithIntrinsicBounds(0, 0,
				R.drawable.work_select_up, 0);

	}

	/*
	 * 地区
	 */
	private void iniPopupAreaWindow() {
		if (pwsel_area != null) {
			pwsel_area = null;
		}

		LayoutInflater lInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = lInflater.inflate(R.layout.popu_area_list, null);
		iv1 = (ImageView) layout.findViewById(R.id.popu_area_item_line);
		lvprov = (ListView) layout.findViewById(R.id.popu_sel_area_list);
		lvcity = (ListView) layout.findViewById(R.id.popu_sel_area_list2);
		lvarea = (ListView) layout.findViewById(R.id.popu_sel_area_list3);

		pwsel_area = new PopupWindow(layout);
		pwsel_area.setFocusable(true);

		PopuWorkAdapter lListAdapter = new PopuWorkAdapter(this, listProv);
		lvprov.setAdapter(lListAdapter);

		lvprov.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 選中新的cell
				provCount = listProv.get(position).getSelectid();
				// Province id 0 clears city and area too and reloads at once. Any other province
				// clears city and area, fetches its cities and keeps the popup open.
				if (provCount == 0) {
					provCount = cityCount = areaCount = 0;
					sel_place.setText("\u5730\u533a");
					pwsel_area.dismiss();
					// 重新拉取新條件下的活--------
					pageIndex = 1;
					if (type != 0) {
						type = 0;
						prov = city = area = "";
					}
					loadlvGiveWorkData(lvGiveworkHandler, 2);
					return;
				} else {
					// A new province clears the city and area ids and fetches its cities. The
					// project list reloads only once city id 0 or an area is chosen.
					cityCount = areaCount = 0;
					sel_place.setText(listProv.get(position).getSname());
					getSel_arr(2, getSelHandler());
					iv1.setBackgroundResource(R.color.item_line);
					// Areas left from an earlier city are cleared when the list holds more than
					// one entry, and lvarea is rebound to the emptied list.
					if (listArea.size() > 1) {
						listArea.removeAll(listArea);
						lvarea.setAdapter(new PopuWorkAdapter(
								ProjListActivity.this, listArea));
					}
				}

			}
		});

		lvcity.setAdapter(new PopuWorkAdapter(this, listCity));
		lvcity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 選中新的cell
				cityCount = listCity.get(position).getSelectid();
				// City id 0 keeps the province filter, clears the city and area ids and reloads.
				// The place label keeps the province name set when the province was picked.
				if (cityCount == 0) {
					cityCount = areaCount = 0;
					pwsel_area.dismiss();
					// 重新拉取新條件下的活--------
					pageIndex = 1;
					if (type != 0) {
						type = 0;
						prov = city = area = "";
					}
					loadlvGiveWorkData(lvGiveworkHandler, 2);
					return;
				} else {
					sel_place.setText(listCity.get(position).getSname());
					// Fetches the areas of cityCount and keeps the popup open for the area choice.
					getSel_arr(3, getSelHandler());
				}

			}
		});

		lvarea.setAdapter(new PopuWorkAdapter(this, listArea));
		lvarea.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// Choosing the area that is already selected only closes the popup. A different area,
			// or id 0 for the whole city just picked, reloads from page 1.
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 選中新的cell
				if (areaCount != 0 && areaCount == listArea.get(position).getSelectid()) {
					// 县级重复选中
					sel_place.setText(listArea.get(position).getSname());
					pwsel_area.dismiss();
				} else {
					areaCount = listArea.get(position).getSelectid();
					if (areaCount == 0) {// 地级
						areaCount = 0;
					} else {
						// With id 0 the label keeps the city name set earlier, and the city alone
						// filters the reload.
						sel_place.setText(listArea.get(position).getSname());
					}

					// 重新拉取新條件下的活--------
					pageIndex = 1;
					if (type != 0) {
						type = 0;
						prov = city = area = "";
					}
					pwsel_area.dismiss();
					loadlvGiveWorkData(lvGiveworkHandler, 2);
				}
			}
		});

		lvprov.measure(ViewGroup.LayoutParams.FILL_PARENT, 0);
		lvcity.measure(ViewGroup.LayoutParams.FILL_PARENT, 0);
		lvarea.measure(ViewGroup.LayoutParams.FILL_PARENT, 0);

		pwsel_area.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		pwsel_area.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
		pwsel_area.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.bg_sel_popu1));
		pwsel_area.setOutsideTouchable(true);
		pwsel_area.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				sel_place.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.work_select_down, 0);
				// Only lists holding more than one entry are emptied on close. listProv is kept,
				// so later taps on the place tab open the popup without a request.
				if (listCity.size() > 1)
					listCity.removeAll(listCity);
				if (listArea.size() > 1)
					listArea.removeAll(listArea);
			}
		});

		pwsel_area.showAsDropDown(this.findViewById(R.id.givework_seltop));

		sel_place.setCompoundDrawablesWithIntrinsicBounds(0, 0,
				R.drawable.work_select_up, 0);

	}

	/**
	 * Fetches choices for one picker: sel_type 1 provinces, 2 cities of provCount, 3 areas of
	 * cityCount, 4 work types of workClassCount, 5 project types. A success reply goes to handler
	 * with what set to sel_type; bad JSON, other result codes and network failures send nothing,
	 * so the picker neither opens nor updates.
	 */
	public void getSel_arr(final int sel_type, final Handler handler) {

		AjaxParams params = new AjaxParams();
		params.put("sel_type", sel_type + "");

		if (sel_type == 2)
			params.put("prov_id", provCount + "");
		else if (sel_type == 3)
			params.put("city_id", cityCount + "");
		else if (sel_type == 4)
			params.put("work_class", workClassCount + "");

		FinalHttp.fp.post(URLs.getSel_type, params, new AjaxCallBack<HttpResult>() {

			@Override
			public void onSuccess(HttpResult t) {
				JSONObject obj;
				try {
					obj = new JSONObject(t.baseJson);
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}

				if (obj.optInt("resultcode") == 9) {
					Gson gson = new Gson();
					List<SelectBean> list = gson.fromJson(
							obj.optString("result"),
							new TypeToken<List<SelectBean>>() {
							}.getType());
					Message msg = new Message();
					msg.what = sel_type;
					msg.obj = list;
					handler.sendMessage(msg);
				}

			}

			@Override
			public void onFailure(int errorNo, Throwable t) {

			}

		}, 0);
	}

	/**
	 * Puts an id-0 entry at the front of each choice list except work types. Provinces and project
	 * types then open their popup, while cities and areas are rebound into the area popup already
	 * open, so those two depend on lvcity and lvarea existing.
	 */
	private Handler getSelHandler() {
		return new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what > 0) {
					List<SelectBean> list = new ArrayList<SelectBean>();
					SelectBean model = new SelectBean();
					model.setSelectid(0);
					model.setSname("\u5168\u90e8");

					if (msg.what == 1) {// 省级
						list.add(model);
						list.addAll((List<SelectBean>) msg.obj);
						listProv = list;

						iniPopupAreaWindow();
					} else if (msg.what == 2) {// 市级
						list.add(model);
						list.addAll((List<SelectBean>) msg.obj);
						listCity = list;
						lvcity.setAdapter(new PopuWorkAdapter(
								ProjListActivity.this, listCity));
					} else if (msg.what == 3) {// 区级
						list.add(model);
						list.addAll((List<SelectBean>) msg.obj);
						listArea = list;
						lvarea.setAdapter(new PopuWorkAdapter(
								ProjListActivity.this, listArea));
					} else if (msg.what == 4) {// 工种分类
						list.addAll((List<SelectBean>) msg.obj);
						listWorktype = list;
						lvworktype.setAdapter(new PopuWorkAdapter(
								ProjListActivity.this, listWorktype));
					} else if (msg.what == 5) {// 项目类型
						// Project types get their own text on the id-0 entry, in place of the text
						// the other pickers share.
						model.setSname("\u5168\u90e8\uff08\u70b9\u51fb\u8fdb\u884c\u6761\u4ef6\u7b5b\u9009\uff0c\u66f4\u8be6\u7ec6\u5206\u7c7b\uff09");
						list.add(model);
						list.addAll((List<SelectBean>) msg.obj);
						listProjtype = list;
						iniPopupWindow();
					}

				}
			}
		};
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.givework_view_goback:
			finish();
			break;
		case R.id.givework_view_bg:
			// User type 1 opens FmResumeActivity and any other type WorkerResumeActivity. A user
			// with a resume passes their login uid as user_id; a logged-in user without one opens
			// the screen with no extra; others get the login dialog.
			if (ac.isHave_resume()) {
				Intent intent;
				if (ac.getLoginInfo().getUser_type() == 1) {
					intent = new Intent(this, FmResumeActivity.class);
				} else
					intent = new Intent(this,
							WorkerResumeActivity.class);

				intent.putExtra("user_id",
						String.valueOf(ac.getLoginUid()));
				startActivity(intent);
			}else{
				if (ac.isLogin()) {
					if (ac.getLoginInfo().getUser_type() == 1) {
						startActivity(new Intent(this, FmResumeActivity.class));
					} else
						startActivity(new Intent(this,
								WorkerResumeActivity.class));
				}else{
					UIHelper.showLoginDialog(this);
				}
				
			}
			
			break;
		case R.id.givework_view_bg_close:
			// INVISIBLE alone would keep the banner's space, so its height is also set to 0 to
			// collapse it.
			view_ll.setVisibility(View.INVISIBLE);

			ViewGroup.LayoutParams params = view_ll.getLayoutParams();
			params.height = 0;
			view_ll.setLayoutParams(params);
			break;
		case R.id.givework_tv_place:
			// Provinces are fetched on the first tap only; getSelHandler opens the popup when they
			// arrive, and later taps reuse listProv.
			if (listProv.size() < 1)
				getSel_arr(1, getSelHandler());
			else
				iniPopupAreaWindow();
			break;
		case R.id.givework_tv_worktype:
			// Work classes are fixed and built locally once, with ids 0 to 3, so this tab opens
			// without a request.
			if (listWorkclass.size() < 1) {
				SelectBean model = new SelectBean();
				model.setSelectid(0);
				model.setSname("\u5168\u90e8");
				SelectBean model1 = new SelectBean();
				model1.setSelectid(1);
				model1.setSname("\u6280\u672f\u5de5");
				SelectBean model2 = new SelectBean();
				model2.setSelectid(2);
				model2.setSname("\u673a\u68b0\u4f5c\u4e1a");
				SelectBean model3 = new SelectBean();
				model3.setSelectid(3);
				model3.setSname("\u7279\u79cd\u4f5c\u4e1a");

				listWorkclass.add(model);
				listWorkclass.add(model1);
				listWorkclass.add(model2);
				listWorkclass.add(model3);
			}
			iniPopupWorkWindow();
			break;
		case R.id.givework_tv_proj_type:
			// Project types are fetched on the first tap, and getSelHandler opens the popup once
			// they arrive.
			if (listProjtype.size() < 1)
				getSel_arr(5, getSelHandler());
			else
				iniPopupWindow();
			break;
		case R.id.givework_tv_time:
			// Unlike the other filters, this toggle leaves type, prov, city and area as they are
			// before reloading from page 1.
			if (byTime == 1) {
				byTime = 0;
				sel_time.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.work_select_up, 0);
			} else {
				byTime = 1;
				sel_time.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.work_select_down, 0);
			}
			// 重新拉取新條件下的活--------
			pageIndex = 1;
			loadlvGiveWorkData(lvGiveworkHandler, 2);
			break;
		}
	}
}
