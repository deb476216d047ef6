/*
 * Shows a paged list of workers loaded from a server and lets the user filter it by place
 * (province, city, area), work class and type, work status and age. A user whose user type is 1
 * can open PutWorkActivity. onCreateView takes a one-shot filter (type, prov, city, area) from the
 * application object, builds the list and starts the first load. Every load goes through
 * loadlvGetWorkData, which posts pageIndex and the filter fields and sends the reply as a Message
 * to the handler from getLvHandler. That handler merges rows through handleLvData and keeps a
 * paging state in the list view's tag, which the scroll listener reads. Filter popups get their
 * option lists through getSel_arr and getSelHandler, and every reload started from a filter sets
 * pageIndex back to 1 and uses action 2.
 */
package net.belmeria.app.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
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
import com.belredor.work.ui.PutWorkActivity;
import com.belredor.work.ui.WorkerDetailActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.belmeria.app.AppContext;
import net.belmeria.app.adapter.ListViewGetworkAdapter;
import net.belmeria.app.adapter.PopuWorkAdapter;
import net.belmeria.app.bean.SelectBean;
import net.belmeria.app.bean.URLs;
import net.belmeria.app.bean.Worker;
import net.belmeria.app.common.StringUtils;
import net.belmeria.app.common.UIHelper;
import net.belmeria.app.widget.PullToRefreshListView;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class GetWorkFragment extends Fragment implements View.OnClickListener {
	// 区域选择
	private List<SelectBean> listProv = new ArrayList<SelectBean>();
	/**
	 * Fetched by getSelHandler with a "全部" row of id 0 put in front, so position 0 always means
	 * "no filter"; emptied again when the area popup is dismissed.
	 */
	private List<SelectBean> listCity = new ArrayList<SelectBean>();
	private List<SelectBean> listArea = new ArrayList<SelectBean>();
	// 工种分类
	private List<SelectBean> listWorkclass = new ArrayList<SelectBean>();
	/**
	 * Filled by getSelHandler for sel_type 4 with no "全部" row in front; emptied when the work
	 * popup is dismissed.
	 */
	private List<SelectBean> listWorktype = new ArrayList<SelectBean>();
	// 弹出选择列表
	private ListView lvarea, lvworkclass, lvworktype, lvcity, lvprov,lvspinner;
	private TextView lvworker_foot_more;
	private LinearLayout llplace, llworktype, llworkstatu, llage;
	/**
	 * Rows behind lvGetWorkAdapter; handleLvData replaces or extends this same list, and the
	 * adapter is then told to refresh.
	 */
	private List<Worker> lvWorkerData = new ArrayList<Worker>();
	private boolean isClearNotice = false;
	private View view;
	private ListViewGetworkAdapter lvGetWorkAdapter;
	private AppContext ac;
	private ProgressBar lvworker_foot_progress;
	private View lvworker_footer,title_bg,bg_close;
	private ImageView iv1; // 下拉列表item底线图
	private PullToRefreshListView lvGetWork;
	private Handler lvGetworkHandler;
	private TextView sel_place, sel_workstatu, sel_worktype,sel_age;
	private RelativeLayout view_ll;
	private PopupWindow pwsel_area, pwsel_work,pwsel;
	/**
	 * provCount, cityCount, areaCount and workTypeCount hold selected ids, with 0 meaning no
	 * filter. workstatu and age hold positions in their string arrays, where 0 is the first entry.
	 * workClassCount is only used to choose which work types getSel_arr fetches. type, together
	 * with prov, city and area, is the one-shot filter from onCreateView. A pull refresh or a
	 * place or work type change clears it; the status and age popups leave it alone.
	 */
	private int pageIndex = 1, provCount = 0, cityCount = 0, areaCount = 0,
			workClassCount = 0, workTypeCount = 0,age=0,workstatu = 0,type=0;
	private String prov="",city="",area="";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.frame_getwork, container, false);
		ac = (AppContext) getActivity().getApplication();
		sel_place = (TextView) view.findViewById(R.id.getwork_tv_place);
		sel_worktype = (TextView) view.findViewById(R.id.getwork_tv_worktype);
		sel_workstatu = (TextView) view.findViewById(R.id.getwork_tv_workstatu);
		sel_age = (TextView) view.findViewById(R.id.getwork_tv_age);
		llplace = (LinearLayout) view.findViewById(R.id.getwork_select_place);
		llworktype = (LinearLayout) view
				.findViewById(R.id.getwork_select_worktype);
		llworkstatu = (LinearLayout) view
				.findViewById(R.id.getwork_select_workstatu);
		llage = (LinearLayout) view
				.findViewById(R.id.getwork_select_age);
		view_ll = (RelativeLayout) view
				.findViewById(R.id.getwork_view_ll);
		title_bg = view.findViewById(R.id.getwork_view_bg);
		bg_close = view.findViewById(R.id.getwork_view_bg_close);
		view.findViewById(R.id.frame_getwork_btn_put_proj)
				.setOnClickListener(this);
		this.title_bg.setOnClickListener(this);
		this.bg_close.setOnClickListener(this);
		sel_place.setOnClickListener(this);
		sel_worktype.setOnClickListener(this);
		sel_workstatu.setOnClickListener(this);
		sel_age.setOnClickListener(this);
		// A non-zero type on the application is copied here and then reset there, so it applies to
		// this view creation only. The first load then sends it.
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
		// Must run before initFrameListViewData, which builds the handler from the list view,
		// adapter and footer views created here.
		initGetWorkListView();
		initFrameListViewData();
		return view;
	}
	/**
	 * 显示首页招工页
	 */
	private void initGetWorkListView() {
		lvGetWorkAdapter = new ListViewGetworkAdapter(getActivity(),
				lvWorkerData, R.layout.getwork_listitem);
		lvworker_footer = getActivity().getLayoutInflater().inflate(
				R.layout.listview_footer, null);
		lvworker_foot_more = (TextView) lvworker_footer
				.findViewById(R.id.listview_foot_more);
		lvworker_foot_progress = (ProgressBar) lvworker_footer
				.findViewById(R.id.listview_foot_progress);
		lvGetWork = (PullToRefreshListView) view
				.findViewById(R.id.frame_listview_getwork);
		// The footer is added before setAdapter because ListView on older platform versions only
		// accepts footers added before an adapter is set.
		lvGetWork.addFooterView(lvworker_footer);
		lvGetWork.setAdapter(lvGetWorkAdapter);
		lvGetWork.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 点击头部、底部栏无效
				if (position == 0 || view == lvworker_footer)
					return;
				// The pull-to-refresh header takes position 0, so data index is position minus
				// one; position 1 opens lvWorkerData.get(0).
				Worker worker = lvWorkerData.get(position - 1);
				if (worker != null) {
					Intent intent = new Intent(getActivity(), WorkerDetailActivity.class);
					intent.putExtra("user_id", worker.getUser_id()+"");
					startActivity(intent);
				}

			}
		});
		lvGetWork.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Forwarded so PullToRefreshListView can track its own pull state; onScroll below
				// is forwarded for the same reason.
				lvGetWork.onScrollStateChanged(view, scrollState);
				// 数据为空--不用继续下面代码了
				if (lvWorkerData.isEmpty())
					return;

				// 判断是否滚动到底部
				boolean scrollEnd = false;
				try {
					// The list counts as scrolled to the end when the footer is the last visible
					// row; any exception here leaves scrollEnd false.
					if (view.getPositionForView(lvworker_footer) == view
							.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
				}

				int lvDataState = StringUtils.toInt(lvGetWork.getTag());
				// 1: 可加载更多, 2: 加载中, 3: 滚动加载
				if (scrollEnd && lvDataState == 1) {
					// Tag 2 is set before the request so that further scroll events, which need
					// tag 1, cannot start a second load for the same page.
					lvGetWork.setTag(2);
					lvworker_foot_more.setText(R.string.load_ing);
					lvworker_foot_progress.setVisibility(View.VISIBLE);
					// 当前pageIndex
					pageIndex = pageIndex + 1;
					loadlvGetWorkData(lvGetworkHandler, 3);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lvGetWork.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		});
		lvGetWork
				.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
					public void onRefresh() {
						// A pull refresh always goes back to page 1 and drops the one-shot filter
						// from onCreateView.
						isClearNotice = true;
						pageIndex = 1;
						if(type != 0){
							type = 0;
							prov = "";
							city = "";
							area = "";
						}
						// 2: 下拉刷新
						loadlvGetWorkData(lvGetworkHandler, 2);
					}
				});
	}
	private void initFrameListViewData() {
		// The page size of 20 matches the pageSize sent in loadlvGetWorkData. The handler compares
		// each reply's row count with it to decide whether more pages may exist.
		lvGetworkHandler = this.getLvHandler(lvGetWork, lvGetWorkAdapter,
				lvworker_foot_more, lvworker_foot_progress, 20);
		// A load is only started when no rows are held yet, so a fragment whose data survives a
		// view re-creation keeps its rows without a request.
		if (lvWorkerData.isEmpty()) {
			// 1: 初始化加载
			this.loadlvGetWorkData(lvGetworkHandler, 1);
		}

	}

	/*
	 * 刷新招工信息
	 */
	private void loadlvGetWorkData(final Handler handler, final int action) {
		// All values are sent as strings. Ids of 0 and an empty prov, city or area stand for "no
		// filter" on the place and type selections.
		AjaxParams params = new AjaxParams();
		params.put("pageIndex", pageIndex + "");
		params.put("pageSize", "20");
		params.put("provCount", provCount + "");
		params.put("cityCount", cityCount + "");
		params.put("areaCount", areaCount + "");
		params.put("workTypeCount", workTypeCount + "");
		params.put("workstatu", workstatu+ "");
		params.put("age", age + "");
		params.put("type", type + "");
		params.put("prov", prov);
		params.put("city", city);
		params.put("area", area);

		FinalHttp.fp.post(URLs.getWorker, params,
				new AjaxCallBack<HttpResult>() {
					// One Message is used per request. Its what field is the row count when 0 or
					// more, -1 for a network failure or an unreadable reply and -2 for a non-success
					// result code. Its arg1 is the action: 1 is the initial load, 2 a refresh or
					// filter reload, 3 load more. Its arg2 of 1 marks that a list was parsed; a
					// failure leaves arg2 at 0, so handleLvData does not touch the data.
					Message msg = new Message();

					@Override
					public void onSuccess(HttpResult t) {
						JSONObject obj = null;
						try {
							obj = new JSONObject(t.baseJson);
						} catch (JSONException e) {
							e.printStackTrace();
							UIHelper.ToastMessage(getActivity(),
									"数据解析有误");
							msg.what = -1;
							msg.arg1 = action;
							handler.sendMessage(msg);
							return;
						}
						// Only resultcode 9 is parsed as a worker list; any other code shows the
						// server's msg text and sends what -2.
						if (obj.optInt("resultcode") == 9) {
							Gson gson = new Gson();
							List<Worker> list = gson.fromJson(
									obj.optString("result"),
									new TypeToken<List<Worker>>() {
									}.getType());
							// A null list from Gson and an empty list are both sent as what 0 with an
							// empty list.
							if (list != null) {
								if (list.size() == 0) {
									UIHelper.ToastMessage(getActivity(),
											"无满足条件的项目");
									msg.what = 0;
									msg.obj = list;
								} else {									
									// The row count goes into what so the handler can compare it
									// with the page size of 20.
									msg.what = list.size();
									msg.obj = list;
								}
							} else {
								UIHelper.ToastMessage(getActivity(),
										"无满足条件的项目");
								msg.what = 0;
								msg.obj = new ArrayList<Worker>();
							}
							msg.arg1 = action;// 告知handler当前action
							msg.arg2 = 1; // 告知handler 当前请求
							handler.sendMessage(msg);
						} else {
							UIHelper.ToastMessage(getActivity(),obj.optString("msg"));
							msg.what = -2; //没有数据
							msg.arg1 = action;
							msg.arg2 = 1; // 告知handler 当前请求
							handler.sendMessage(msg);
						}
					}

					@Override
					public void onFailure(int errorNo, Throwable t) {
						UIHelper.ToastMessage(getActivity(),
								"网络有误");
						msg.what = -1;
						msg.arg1 = action;
						handler.sendMessage(msg);
					}
				}, 0);
	}

	private Handler getLvHandler(final PullToRefreshListView lv,
			final BaseAdapter adapter, final TextView more,
			final ProgressBar progress, final int pageSize) {
		// 列表状态 tag: 1 可加载更多, 3 已全部加载, 4 无数据
		return new Handler() {
			public void handleMessage(Message msg) {
                // A full page of 20 rows sets tag 1 so the next scroll to the end loads another
                // page. For example, 7 rows set tag 3 and the footer shows load_full.
                if(msg.what>=0){
                	handleLvData(msg.what, msg.obj,msg.arg2, msg.arg1);
                	if(msg.what<pageSize){
                		lv.setTag(3);
                		adapter.notifyDataSetChanged();
                		more.setText(R.string.load_full);
                	}else if(msg.what == pageSize){
                		lv.setTag(1);
                		adapter.notifyDataSetChanged();
                		more.setText(R.string.load_more);
                	}
                }else if(msg.what == -1){
                	// 有异常--显示加载出错
                	lv.setTag(1);
        			more.setText(R.string.load_error);                	
                	// The failed page is asked for again by the next scroll to the end.
                	if (msg.arg1 == 3)
                		pageIndex = pageIndex - 1;
                }else if(msg.what == -2){
                	// A non-success reply on a refresh or filter reload (action 2) empties the
                	// list so stale rows from the old filter are not shown. On other actions the
                	// rows are kept.
                	if(msg.arg1 == 2){
                		lv.setTag(3);
                		lvWorkerData.removeAll(lvWorkerData);
                		adapter.notifyDataSetChanged();
                		more.setText(R.string.load_empty);
                	}else{
                		more.setText(R.string.load_full);
                	}
                }
                // Whatever branch ran, an empty adapter ends in tag 4. The scroll listener needs
                // tag 1 and returns early on empty data, so no load-more can start.
                if (adapter.getCount() == 0) {
                	lv.setTag(4);
        			more.setText(R.string.load_empty);
        		}
				// The footer spinner, shown by the scroll listener for load-more, is hidden after
				// every reply.
				progress.setVisibility(View.GONE);
				// Only action 2 closes the pull-to-refresh header, labelled with the update time,
				// and jumps back to the top of the list.
				if(msg.arg1 == 2){
					lv.onRefreshComplete(getString(R.string.pull_to_refresh_update)+new Date().toLocaleString());
					lv.setSelection(0);
				}else if(msg.arg1 == 4){
					lv.onRefreshComplete();
					lv.setSelection(0);
				}
			}
		};
	}

	@SuppressWarnings("unchecked")
	private void handleLvData(int what, Object obj, int objtype,
			int actiontype) {
		// Actions 1, 2 and 4 replace the whole list with the received page. Action 3 appends only
		// rows whose user_id is not already held.
		switch (actiontype) {
		case 1:
		case 2:
		case 4:
			int givedata = 0;
			// objtype is the Message arg2; 1 means obj carries a parsed list.
			if (objtype == 1) {
				List<Worker> list = (List<Worker>) obj;
				if (actiontype == 2
						&& this.lvWorkerData.size() > 0) {
					// 下拉刷新数据 比较是否有最新数据
					boolean isexist = false;
					for (Worker worker : list) {
						isexist = false;
						for (Worker worker2 : lvWorkerData) {
							if (worker.getUser_id() == worker2.getUser_id()) {
								isexist = true;
								break;
							}
						}
						if (!isexist) {
							givedata++;
						}
					}
				}
				// Clearing first makes the list mirror exactly the page just fetched.
				lvWorkerData.clear();// 先清除原有数据
				lvWorkerData.addAll(list);
			}
			break;
		case 3:
			if (objtype == 1) {

				List<Worker> list = (List<Worker>) obj;
				// Duplicate check by user_id: with held ids 1, 2, 3 and a page of 3, 4, only the
				// row with id 4 is appended.
				if (this.lvWorkerData.size() > 0) {
					boolean isexist = false;
					for (Worker worker : list) {
						isexist = false;
						for (Worker worker2 : lvWorkerData) {
							if (worker.getUser_id() == worker2.getUser_id()) {
								isexist = true;
								break;
							}
						}
						if (!isexist) {
							lvWorkerData.add(worker);
						}
					}
				} else {
					// With nothing held, the page is taken as it is, with no duplicate check.
					lvWorkerData.addAll(list);
				}
			}
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * 处理获取到的选择列表
	 */
	private Handler getSelHandler() {
		return new Handler() {
			@SuppressWarnings("unchecked")
			public void handleMessage(Message msg) {
				// A what of 1 to 4 is the sel_type of the request. Failed requests send no
				// message, so lists and popups stay as they were.
				if (msg.what > 0) {
					List<SelectBean> list = new ArrayList<SelectBean>();
					SelectBean model = new SelectBean();
					model.setSelectid(0);
					model.setSname("全部");
					// Provinces arrive only on the first click on the place tab, so the area popup
					// is opened here once the list is in.
					if (msg.what == 1) {
						list.add(model);
						list.addAll((List<SelectBean>) msg.obj);
						// Storing the list makes later clicks on the place tab skip the fetch and
						// open the popup at once.
						listProv = list;
						iniPopupAreaWindow();				
					} else if (msg.what == 2) {
						list.add(model);
						list.addAll((List<SelectBean>) msg.obj);
						listCity = list;
						// lvcity, lvarea and lvworktype exist only after their popup has been
						// built; these fetches are only started from that popup's item clicks.
						lvcity.setAdapter(new PopuWorkAdapter(getActivity(),
								listCity));
					} else if (msg.what == 3) {
						list.add(model);
						list.addAll((List<SelectBean>) msg.obj);
						listArea = list;
						lvarea.setAdapter(new PopuWorkAdapter(getActivity(),
								listArea));
					} else if (msg.what == 4) {
						list.addAll((List<SelectBean>) msg.obj);
						listWorktype = list;
						lvworktype.setAdapter(new PopuWorkAdapter(getActivity(),
								listWorktype));
					}
				}
			}
		};
	}
	/**
	 * 发布工程及弹出选择分类
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) { 
		// This view and the publish button behave the same way: a logged-in user with user type 1
		// opens PutWorkActivity, any other logged-in user gets a toast, and a user who is not
		// logged in gets the login dialog.
		case R.id.getwork_view_bg:
			if(ac.isLogin()){
				if(ac.getLoginInfo().getUser_type()==1){
					startActivity(new Intent(getActivity(),PutWorkActivity.class));
				}else{
					UIHelper.ToastMessage(getActivity(), "只有工头能发布工程");
				}			
			}else{
				UIHelper.showLoginDialog(getActivity());
			}
			break;
		case R.id.getwork_view_bg_close:
			// Setting the height to 0 as well as hiding the view removes the space the banner
			// took; INVISIBLE alone would keep it.
			view_ll.setVisibility(View.INVISIBLE);
			ViewGroup.LayoutParams params = view_ll.getLayoutParams();
			params.height = 0;
			view_ll.setLayoutParams(params);
			break;
		case R.id.getwork_tv_place:
			if(listProv.size()<1){
				this.getSel_arr(1, this.getSelHandler());
			}else{
				iniPopupAreaWindow();
			}
			break;
		case R.id.getwork_tv_worktype:
			// Work classes are built locally once, with ids 0 to 3; id 0 is "全部" and clears the
			// work filter.
			if (listWorkclass.size() < 1) {
				SelectBean model = new SelectBean();
				model.setSelectid(0);
				model.setSname("全部");
				SelectBean model1 = new SelectBean();
				model1.setSelectid(1);
				model1.setSname("技术工");
				SelectBean model2 = new SelectBean();
				model2.setSelectid(2);
				model2.setSname("机械作业");
				SelectBean model3 = new SelectBean();
				model3.setSelectid(3);
				model3.setSname("特种作业");
				listWorkclass.add(model);
				listWorkclass.add(model1);
				listWorkclass.add(model2);
				listWorkclass.add(model3);
			}
			iniPopupWorkWindow();
			break;
		case R.id.getwork_tv_workstatu:
			// The popup is built again on each click and then shown under its tab; the offsets are
			// in pixels.
			this.iniPopupWindow(1, getResources().getStringArray(R.array.worker_statu1));
			pwsel.showAsDropDown(view.findViewById(R.id.getwork_tv_workstatu),
					-50, 25);
			sel_workstatu.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.work_select_up, 0);
			break;
		case R.id.getwork_tv_age:
			this.iniPopupWindow(2, getResources().getStringArray(R.array.worker_age1));
			pwsel.showAsDropDown(view.findViewById(R.id.getwork_tv_age),
					0, 25);
			sel_age.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.work_select_up, 0);
			break;
		case R.id.frame_getwork_btn_put_proj:
			if(ac.isLogin()){
				if(ac.getLoginInfo().getUser_type()==1){
					startActivity(new Intent(getActivity(),PutWorkActivity.class));
				}else{
					UIHelper.ToastMessage(getActivity(), "只有工头能发布工程");
				}			
			}else{
				UIHelper.showLoginDialog(getActivity());
			}
			break;
		default:
			break;
		}
	}
	/*
	 * 获取选择列表
	 */
	public void getSel_arr(final int sel_type, final Handler handler) {
		AjaxParams params = new AjaxParams();
		// sel_type picks the list to fetch: 2 sends the selected province id, 3 the selected city
		// id and 4 the selected work class.
		params.put("sel_type", sel_type + "");
		if (sel_type == 2) {
			params.put("prov_id", provCount + "");
		} else if (sel_type == 3) {
			params.put("city_id", cityCount + "");
		} else if (sel_type == 4) {
			params.put("work_class", workClassCount + "");
		}
		FinalHttp.fp.post(URLs.getSel_type, params,
				new AjaxCallBack<HttpResult>() {

					@Override
					public void onSuccess(HttpResult t) {
						JSONObject obj = null;
						try {
							obj = new JSONObject(t.baseJson);
						} catch (JSONException e) {
							e.printStackTrace();
							// An unreadable reply is dropped without a toast or message, so the
							// popup keeps its current lists.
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
						} else {
							UIHelper.ToastMessage(getActivity(),
									obj.optString("msg"));
						}

					}

					@Override
					public void onFailure(int errorNo, Throwable t) {
						UIHelper.ToastMessage(getActivity(),
								"网络有误");
					}
				}, 0);
	}
	/**
	 * 区域选择
	 * 
	 */
	private void iniPopupAreaWindow() {
		// A new popup and new list views are built on every call, and the adapters wrap the
		// current option lists.
		if (pwsel_area != null)
			pwsel_area = null;
		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.popu_area_list, null);
		iv1 = (ImageView) layout.findViewById(R.id.popu_area_item_line);
		lvprov = (ListView) layout.findViewById(R.id.popu_sel_area_list);
		lvcity = (ListView) layout.findViewById(R.id.popu_sel_area_list2);
		lvarea = (ListView) layout.findViewById(R.id.popu_sel_area_list3);
		pwsel_area = new PopupWindow(layout);
		pwsel_area.setFocusable(true);
		lvprov.setAdapter(new PopuWorkAdapter(getActivity(), listProv));
		lvprov.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Province id 0 clears all three place ids and reloads. Any other province fetches
				// its cities, and no reload happens until a city or area is picked.
				provCount = listProv.get(position).getSelectid();
				if (provCount == 0) {
					provCount = 0;
					cityCount = 0;
					areaCount = 0;
					sel_place.setText("地区");
					pwsel_area.dismiss();
					pageIndex = 1;
					if(type != 0){
						type = 0;
						prov = "";
						city = "";
						area = "";
					}
					loadlvGetWorkData(lvGetworkHandler, 2);
				} else {
					sel_place.setText(listProv.get(position).getSname());
					getSel_arr(2, getSelHandler());
					iv1.setBackgroundResource(R.color.item_line);
					// Areas left from an earlier city are emptied so the third column does not
					// show them while the new cities load.
					if (listArea.size() > 1) {
						listArea.removeAll(listArea);
						lvarea.setAdapter(new PopuWorkAdapter(getActivity(),listArea));
					}
				}
			}
		});
		lvcity.setAdapter(new PopuWorkAdapter(getActivity(), listCity));
		lvcity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// City id 0 clears city and area and reloads, keeping the province name on the
				// tab. Any other city fetches its areas, and the list only reloads once an area is
				// picked.
				cityCount = listCity.get(position).getSelectid();
				if (cityCount == 0) {
					cityCount = 0;
					areaCount = 0;
					pwsel_area.dismiss();
					pageIndex = 1;
					if(type != 0){
						type = 0;
						prov = "";
						city = "";
						area = "";
					}
					loadlvGetWorkData(lvGetworkHandler, 2);
				} else {
					sel_place.setText(listCity.get(position).getSname());
					getSel_arr(3, getSelHandler());
				}
			}
		});
		lvarea.setAdapter(new PopuWorkAdapter(getActivity(), listArea));
		lvarea.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Tapping the area already selected just closes the popup. Any other area, and
				// "全部" (id 0) after a new province or city, updates the filter and reloads page 1;
				// area 0 keeps the city name shown on the tab.
				if (areaCount != 0 && areaCount == listArea.get(position).getSelectid()) {
					sel_place.setText(listArea.get(position).getSname());
					pwsel_area.dismiss();
				} else {
					areaCount = listArea.get(position).getSelectid();
					if (areaCount == 0) {
						areaCount = 0;
					} else {
						sel_place.setText(listArea.get(position).getSname());
					}
					pageIndex = 1;
					if(type != 0){
						type = 0;
						prov = "";
						city = "";
						area = "";
					}
					pwsel_area.dismiss();
					loadlvGetWorkData(lvGetworkHandler, 2);
				}
			}
		});
		lvprov.measure(ViewGroup.LayoutParams.MATCH_PARENT, 0);
		lvcity.measure(ViewGroup.LayoutParams.MATCH_PARENT, 0);
		lvarea.measure(ViewGroup.LayoutParams.MATCH_PARENT, 0);
		// The popup fills the screen below its anchor; outside touches and focus let it close on a
		// tap outside or Back.
		pwsel_area.setWidth(ViewGroup.LayoutParams.MATCH_PARENT); 
		pwsel_area.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		pwsel_area.setBackgroundDrawable(getActivity().getResources()
				.getDrawable(R.drawable.bg_sel_popu1));
		pwsel_area.setOutsideTouchable(true);
		pwsel_area.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				sel_place.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.work_select_down, 0);
				// Emptying the city and area lists on dismiss makes the next opening start again
				// from provinces alone.
				if (listCity.size() > 1) {
					listCity.removeAll(listCity);
				}
				if (listArea.size() > 1) {
					listArea.removeAll(listArea);
				}
			}
		});
		pwsel_area.showAsDropDown(view.findViewById(R.id.getwork_seltop));
		sel_place.setCompoundDrawablesWithIntrinsicBounds(0, 0,
				R.drawable.work_select_up, 0);
	}

	/**
	 * 工种分类
	 * 
	 */
	private void iniPopupWorkWindow() {
		if (pwsel_work != null)
			pwsel_work = null;
		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.popu_worktype_list, null);
		lvworkclass = (ListView) layout.findViewById(R.id.popu_worktype_arrlist);
		lvworktype = (ListView) layout.findViewById(R.id.popu_worktype_list);
		pwsel_work = new PopupWindow(layout);
		pwsel_work.setFocusable(true);
		lvworkclass.setAdapter(new PopuWorkAdapter(getActivity(), listWorkclass));
		lvworkclass.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// "全部" while already unfiltered only closes the popup. "全部" otherwise clears class
				// and type and reloads. Any other class fetches its work types and waits for a
				// type to be picked.
				if (workClassCount == listWorkclass.get(position).getSelectid()
						&& workClassCount == 0) {
					workTypeCount = 0;
					workClassCount = 0;
					sel_worktype.setText("工种");
					pwsel_work.dismiss();
				} else {
					workClassCount = listWorkclass.get(position).getSelectid();
					if (workClassCount == 0) {
						workTypeCount = 0;
						workClassCount = 0;
						sel_worktype.setText("工种");
						pwsel_work.dismiss();
						pageIndex = 1;
						if(type != 0){
							type = 0;
							prov = "";
							city = "";
							area = "";
						}
						loadlvGetWorkData(lvGetworkHandler, 2);
					} else {
						getSel_arr(4, getSelHandler());
					}
				}
			}
		});
		lvworktype.setAdapter(new PopuWorkAdapter(getActivity(), listWorktype));
		lvworktype.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Picking a different type sets the filter, shows its name and reloads page 1;
				// picking the type already set only closes the popup.
				if (listWorktype.get(position).getSelectid() != workTypeCount) {
					workTypeCount = listWorktype.get(position).getSelectid();
					sel_worktype.setText(listWorktype.get(position).getSname());
					pwsel_work.dismiss();
					pageIndex = 1;
					if(type != 0){
						type = 0;
						prov = "";
						city = "";
						area = "";
					}
					loadlvGetWorkData(lvGetworkHandler, 2);
				} else {
					pwsel_work.dismiss();
				}
			}
		});
		lvworkclass.measure(0, 0);
		lvworktype.measure(0, 0);
		pwsel_work.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		pwsel_work.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		pwsel_work.setBackgroundDrawable(getActivity().getResources()
				.getDrawable(R.drawable.bg_sel_popu1));
		pwsel_work.setOutsideTouchable(true);
		pwsel_work.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				sel_worktype.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.work_select_down, 0);
				// The fetched types are emptied so the next opening waits for a class to be picked
				// again.
				if (listWorktype.size() > 0) {
					listWorktype.removeAll(listWorktype);
				}
			}
		});
		pwsel_work.showAsDropDown(view.findViewById(R.id.getwork_seltop));
		sel_worktype.setCompoundDrawablesWithIntrinsicBounds(0, 0,
				R.drawable.work_select_up, 0);
	}

	/**
	 * 工作状态、年龄选择
	 * @param type 1: 工作状态, 其他: 年龄
	 * @param arr 选项
	 */
	private void iniPopupWindow(final int type,final String[] arr) {
		// The type parameter hides the field of the same name, so this popup never touches the
		// one-shot filter; 1 selects work status and any other value age.
		if (pwsel != null)
			pwsel = null;
		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.popu_spinner_list, null);
		lvspinner = (ListView) layout.findViewById(R.id.popu_spinner_list);
		pwsel = new PopupWindow(layout);
		pwsel.setFocusable(true);
		lvspinner.setAdapter(new ArrayAdapter<String>(getActivity(),R.layout.popu_area_item,R.id.select_area_tv_text,arr));
		lvspinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(type==1){
					// The tapped position itself becomes the filter value, so picking the third
					// entry sends 2. Picking the current entry only closes the popup, and position
					// 0 restores the tab's default label.
					if(workstatu!=position){
						workstatu = position;
						pageIndex = 1;
						loadlvGetWorkData(lvGetworkHandler, 2);
						if(workstatu==0){
							sel_workstatu.setText(getResources().getString(R.string.getwork_select_tab3));
						}else{
							sel_workstatu.setText(arr[position]);
						}					
					}
					pwsel.dismiss();
				}else{
					if(age!=position){
						age = position;
						pageIndex = 1;
						loadlvGetWorkData(lvGetworkHandler, 2);
						if(age==0){
							sel_age.setText(getResources().getString(R.string.getwork_select_tab4));
						}else{
							sel_age.setText(arr[position]);
						}
						
					}
					pwsel.dismiss();
				}				
			}
		});
		lvspinner.measure(0, 0);
		pwsel.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		pwsel.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		pwsel.setBackgroundDrawable(getResources()
				.getDrawable(R.drawable.bg_white));
		pwsel.setOutsideTouchable(true);
		// Both arrows are reset because one popup field serves both the status and the age tab.
		pwsel.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				sel_workstatu.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.work_select_down, 0);
				sel_age.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.work_select_down, 0);
			}
		});
	}

}
