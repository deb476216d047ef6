/*
 * Shows a paged, pull-to-refresh list of workers fetched from the server and narrows it with
 * place, work-type, work-status and age filters. loadlvGetWorkData posts the current filter
 * fields, and the Handler built by getLvHandler merges the reply through handleLvData and records
 * the list's loading state in the view tag. Each filter popup writes its choice into the shared
 * int fields, resets pageIndex to 1 and reloads with action 2. Popup option lists come from
 * getSel_arr and reach the popups through getSelHandler. A one-shot type/prov/city/area filter
 * taken from AppContext at creation is dropped by refresh and by the place and work-type filters.
 */
package com.belredor.work.ui;

import android.content.Context;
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

public class WorkerListActivity extends BaseActivity implements View.OnClickListener{
	private AppContext ac;
	private TextView sel_place,sel_worktype,sel_workstatu,sel_age;
	private LinearLayout llplace,llworktype,llworkstatu,llage;
	private RelativeLayout view_ll;
	private View title_bg,bg_close; 
	private PopupWindow pwsel_area,pwsel_work,pwsel;
	private ListView lvspinner,lvprov,lvcity,lvarea,lvworkclass,lvworktype;
	private ImageView iv1;
	private PullToRefreshListView lvGetWork;
	private View lvworker_footer;
	private TextView lvworker_foot_more;
	private ProgressBar lvworker_foot_progress;
	private ListViewGetworkAdapter lvGetWorkAdapter;
	private Handler lvGetworkHandler;
	/**
	 * Province, city and area options; getSelHandler puts a "全部" entry with id 0 at the front of
	 * each.
	 */
	private List<SelectBean> listProv=new ArrayList<SelectBean>();
	private List<SelectBean> listCity=new ArrayList<SelectBean>();
	private List<SelectBean> listArea=new ArrayList<SelectBean>();
	/**
	 * Work classes are built locally in onClick, while work types are fetched per class and carry
	 * no "全部" entry.
	 */
	private List<SelectBean> listWorkclass=new ArrayList<SelectBean>();
	private List<SelectBean> listWorktype=new ArrayList<SelectBean>();
	/**
	 * Backing list handed to the adapter; handleLvData changes it in place and the handler then
	 * calls notifyDataSetChanged.
	 */
	private List<Worker> lvWorkerData = new ArrayList<Worker>();
	private boolean isClearNotice = false;
	/**
	 * pageIndex is 1-based; the *Count fields hold selected option ids and workstatu/age hold
	 * positions in string arrays, with 0 meaning no filter for each.
	 */
	private int pageIndex,provCount,cityCount,areaCount,workClassCount,workTypeCount,age,workstatu,type;
	/**
	 * Filled only from AppContext when its type is non-zero and sent with every list request.
	 */
	private String prov,city,area;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_worker_list);
		pageIndex=1;
		provCount=0;
		cityCount=0;
		areaCount=0;
		workClassCount=0;
		workTypeCount=0;
		age=0;
		workstatu=0;
		type=0;
		prov="";
		city="";
		area="";
		ac=(AppContext)getApplication();
		sel_place=(TextView)findViewById(R.id.getwork_tv_place);
		sel_worktype=(TextView)findViewById(R.id.getwork_tv_worktype);
		sel_workstatu=(TextView)findViewById(R.id.getwork_tv_workstatu);
		sel_age=(TextView)findViewById(R.id.getwork_tv_age);
		llplace=(LinearLayout)findViewById(R.id.getwork_select_place);
		llworktype=(LinearLayout)findViewById(R.id.getwork_select_worktype);
		llworkstatu=(LinearLayout)findViewById(R.id.getwork_select_workstatu);
		llage=(LinearLayout)findViewById(R.id.getwork_select_age);
		view_ll=(RelativeLayout)findViewById(R.id.getwork_view_ll);
		title_bg=findViewById(R.id.getwork_view_bg);
		bg_close=findViewById(R.id.getwork_view_bg_close);
		findViewById(R.id.frame_getwork_btn_put_proj).setOnClickListener(this);
		findViewById(R.id.getwork_view_goback).setOnClickListener(this);
		title_bg.setOnClickListener(this);
		bg_close.setOnClickListener(this);
		sel_place.setOnClickListener(this);
		sel_worktype.setOnClickListener(this);
		sel_workstatu.setOnClickListener(this);
		sel_age.setOnClickListener(this);
		// Consumes the filter left in AppContext and resets it there, so a later opening of this
		// screen starts unfiltered.
		if(ac.getType()!=0){
			type=ac.getType();
			prov=ac.getProv();
			city=ac.getCity();
			area=ac.getArea();
			ac.setType(0);
			ac.setProv("");
			ac.setCity("");
			ac.setArea("");
		}
		// Must run before initFrameListViewData, because the list handler captures the list view,
		// adapter and footer views created here.
		initGetWorkListView();
		initFrameListViewData();
	}
	 private void initGetWorkListView() {
			// The adapter reads lvWorkerData directly, so later changes need only a notify call.
			lvGetWorkAdapter = new ListViewGetworkAdapter(this,lvWorkerData,R.layout.getwork_listitem);
			lvworker_footer = getLayoutInflater().inflate(R.layout.listview_footer, null);
			lvworker_foot_more = (TextView) lvworker_footer.findViewById(R.id.listview_foot_more);
			lvworker_foot_progress = (ProgressBar) lvworker_footer.findViewById(R.id.listview_foot_progress);
			lvGetWork = (PullToRefreshListView) findViewById(R.id.frame_listview_getwork);
			// Added before setAdapter, which older ListView versions require for footers.
			lvGetWork.addFooterView(lvworker_footer);
			lvGetWork.setAdapter(lvGetWorkAdapter);
			lvGetWork.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Position 0 is skipped and data rows are read at position-1, matching a
					// header row in front of the data.
					if(position == 0){  return; } 
					if(view == lvworker_footer) {  return; }
					Worker worker=lvWorkerData.get(position-1);
					if (worker!=null) {
						Intent intent = new Intent(WorkerListActivity.this, WorkerDetailActivity.class);
						intent.putExtra("user_id", worker.getUser_id()+"");
						startActivity(intent);
					}
				}
			});
			lvGetWork.setOnScrollListener(new AbsListView.OnScrollListener() {
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					// Forwards scroll events so the pull-to-refresh widget keeps tracking its
					// header.
					lvGetWork.onScrollStateChanged(view, scrollState);
					if(lvWorkerData.isEmpty()) return;
					boolean scrollEnd = false;
					// The end is reached only when the footer is the last visible row; if its
					// position can't be found the scroll is treated as not at the end.
					try {
						if(view.getPositionForView(lvworker_footer) == view.getLastVisiblePosition())
							scrollEnd = true;
					} catch (Exception e) {
						scrollEnd = false;
					}
					// Besides 1 and 2, the handler sets 3 when the last page has arrived and 4
					// when the list is empty.
					int lvDataState = StringUtils.toInt(lvGetWork.getTag());
					// 1: more data available, 2: loading
					if(scrollEnd && lvDataState==1){
						// Marking the list as loading before the request stops later scroll events
						// from asking for the same page again.
						lvGetWork.setTag(2);
						lvworker_foot_more.setText(R.string.load_ing);
						lvworker_foot_progress.setVisibility(View.VISIBLE);
						// Advanced before the request; the handler steps it back when this page
						// fails with -1.
						pageIndex++;
						loadlvGetWorkData(lvGetworkHandler,3);
					}
				}

				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					lvGetWork.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				}
			});
			lvGetWork.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
				public void onRefresh() {
					isClearNotice = true;
					pageIndex=1;
					// A refresh keeps the chosen filter ids but drops the one-shot filter taken
					// from AppContext.
					if(type!=0){
						type=0;
						prov="";
						city="";
						area="";
					}
					loadlvGetWorkData(lvGetworkHandler,2);
				}
			});
		}
	 private void initFrameListViewData() {
			// Must match the "pageSize" value sent in loadlvGetWorkData: a reply of exactly 20
			// rows means more may follow, fewer means the last page.
			int pageSize = 20;
			lvGetworkHandler = getLvHandler(lvGetWork, lvGetWorkAdapter, lvworker_foot_more, lvworker_foot_progress, pageSize);
			// The first load runs only when no rows are held yet.
			if(lvWorkerData.isEmpty()) {
				loadlvGetWorkData(lvGetworkHandler,1);
			}
		}
	 
	 /**
	  * Sends one request with every filter field and posts exactly one Message to the handler:
	  * what is the row count, -1 or -2, arg1 is the action and arg2 is 1 only when obj holds a
	  * Worker list.
	  */
	 private void loadlvGetWorkData(final Handler handler, final int action) {
		    AjaxParams _params = new AjaxParams();
			_params.put("pageIndex",pageIndex+"");
			_params.put("pageSize","20");
			_params.put("provCount", provCount+"");
			_params.put("cityCount",cityCount+"");
			_params.put("areaCount",areaCount+"");
			_params.put("workTypeCount",workTypeCount+"");
			_params.put("workstatu",workstatu+"");
			_params.put("age",age+"");
			_params.put("type", type+"");
			_params.put("prov", prov);
			_params.put("city", city);
			_params.put("area", area);
			FinalHttp.fp.post(URLs.getWorker, _params, new AjaxCallBack<HttpResult>() {
				// One Message per request, created with the callback; each path below sends it
				// once.
				Message msg=new Message();
				public void onSuccess(HttpResult hr) {
					JSONObject obj;
					try {
						obj = new JSONObject(hr.baseJson);
					} catch (JSONException e) {
						e.printStackTrace();
						UIHelper.ToastMessage(WorkerListActivity.this, "数据解析有误");
						// An unreadable reply leaves arg2 at 0, so the handler merges nothing.
						msg.what = -1;
						msg.arg1 = action;
						handler.sendMessage(msg);
						return;
					}
					// Only resultcode 9 takes the success path; any other code shows the server's
					// msg and reports -2.
					if(obj.optInt("resultcode")==9){
						Gson gson=new Gson();
						List<Worker> list=gson.fromJson(obj.optString("result"), new TypeToken<List<Worker>>() {}.getType());
						if (list!=null) {
							// An empty or null list both report 0 rows with a list; on a refresh
							// this empties the screen, for example null gives an empty list,
							// handleLvData clears the data, and the handler ends on tag 4 with the
							// empty text.
							if (list.size()==0) {
								UIHelper.ToastMessage(WorkerListActivity.this, "无满足条件的项目");
								msg.what=0;
								msg.obj=list;
							} else {
								msg.what=list.size();
								msg.obj=list;
							}
						} else {
							UIHelper.ToastMessage(WorkerListActivity.this, "无满足条件的项目");
							msg.what=0;
							msg.obj=new ArrayList<Worker>();
						}
						
						msg.arg1=action;
						// Marks obj as a Worker list so handleLvData merges it.
						msg.arg2=1;
						handler.sendMessage(msg);	
					} else {
						UIHelper.ToastMessage(WorkerListActivity.this, obj.optString("msg"));
						msg.what=-2;
						msg.arg1 = action;
						msg.arg2 = 1;
						handler.sendMessage(msg);
					}
				}

				// arg1 carries the action, so a failed refresh still ends the pull-to-refresh and a
				// failed next page is asked for again.
				public void onFailure(int errorNo, Throwable e) {
					UIHelper.ToastMessage(WorkerListActivity.this, "网络有误");
					msg.what = -1;
					msg.arg1 = action;
					handler.sendMessage(msg);
				}
				
			},0);
		}
	 
	 /**
	  * The handler closes over the given list, adapter and footer views, but also changes the
	  * activity's pageIndex and lvWorkerData directly.
	  */
	 private Handler getLvHandler(final PullToRefreshListView lv,final BaseAdapter adapter,final TextView more,final ProgressBar progress,final int pageSize){
			return new Handler() {
				public void handleMessage(Message msg) {
					// what holds the row count when it is 0 or more, -1 for a network failure or an
					// unreadable reply, and -2 when the server returned a resultcode other than 9.
					// arg1 carries the action: 1 is the first load, 2 is refresh or a filter change,
					// 3 is the next page, and 4 is refresh without a timestamp.
					if(msg.what >= 0){
						handleLvData(msg.what, msg.obj, msg.arg2, msg.arg1);
						// With pageSize 20, a reply of 7 rows sets tag 3 and the "full" text, and
						// 20 rows sets tag 1 so the next scroll to the end loads another page.
						if(msg.what < pageSize){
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
						// Tag 1 keeps loading possible, so scrolling to the end again retries.
						more.setText(R.string.load_error);
						// The failed page is asked for again by the next scroll to the end.
						if(msg.arg1==3) pageIndex--;
					}else if(msg.what==-2){
						// A server error after a refresh or filter change empties the list; after
						// a first load or next page the shown rows stay.
						if (msg.arg1==2) {
							lv.setTag(3);
							lvWorkerData.removeAll(lvWorkerData);
							adapter.notifyDataSetChanged();
							more.setText(R.string.load_empty);
						} else {
							more.setText(R.string.load_full);
						}
					}
					// Checked after every message, so any path that leaves no rows ends on tag 4
					// and the empty text.
					if(adapter.getCount()==0){
						lv.setTag(4);
						more.setText(R.string.load_empty);
					}  
					progress.setVisibility(ProgressBar.GONE);
					// Action 2 ends the refresh with an update time and action 4 without one; both
					// jump to the top, while actions 1 and 3 keep the scroll position.
					if(msg.arg1==2){
						lv.onRefreshComplete(getString(R.string.pull_to_refresh_update)+new Date().toLocaleString());
						lv.setSelection(0);
					}else if(msg.arg1==4){
						lv.onRefreshComplete();
						lv.setSelection(0);
					}
				}
			};      
		}
	 
	 @SuppressWarnings("unchecked")
	 private void handleLvData(int what,Object obj,int objtype,int actiontype){
			switch (actiontype) {
			case 1:
			case 2:
			case 4:
					int givedata=0; //新增的数据条数
					switch (objtype) {
					case 1:
						List<Worker> list = (List<Worker>)obj;
						// On a refresh over existing rows, counts reply entries whose user id is
						// not already shown.
						if(actiontype==2&&lvWorkerData.size()>0){
							for(Worker n1 : list){
								boolean b = false;
								for(Worker n2 : lvWorkerData){
									if(n1.getUser_id() == n2.getUser_id()){b = true;break;}
								}
								if(!b) givedata++;
							}
						}
						lvWorkerData.clear();//先清除原有数据
						lvWorkerData.addAll(list);
						break;
					}
					break;
				case 3:
					switch (objtype) {
						case 1:
							List<Worker> list = (List<Worker>)obj;
							// Each incoming worker is checked against every shown worker, so the
							// cost grows with both list sizes.
							if(lvWorkerData.size()>0){
								for(Worker n1 : list){
									boolean b = false;
									for(Worker n2 : lvWorkerData){
										if(n1.getUser_id() == n2.getUser_id()){b = true;break;}
									}
									if(!b) lvWorkerData.add(n1);
								}
							}else{
								lvWorkerData.addAll(list);
							}
							break;
						}
					break;
				}
			}
	 /**
	  * what equals the sel_type of the request: 1 to 3 get a "全部" entry with id 0 in front, 4 does
	  * not.
	  */
	 private Handler getSelHandler(){
		 return new Handler() {
			@SuppressWarnings("unchecked")
			public void handleMessage(Message msg) {
				if (msg.what>0) {
					List<SelectBean> list=new ArrayList<SelectBean>();
					SelectBean model=new SelectBean();
					model.setSelectid(0);
					model.setSname("全部");
					if (msg.what==1) {
						list.add(model);
						list.addAll((List<SelectBean>)msg.obj);
						// Provinces arrive only from the place tab, so the area popup is opened
						// here once they are in.
						listProv=list;
						iniPopupAreaWindow();
					} else if (msg.what==2) { 
						list.add(model);
						list.addAll((List<SelectBean>)msg.obj);
						listCity=list;
						// Cities and areas are requested from inside the open area popup, so
						// lvcity and lvarea already exist when these messages arrive.
						lvcity.setAdapter(new PopuWorkAdapter(WorkerListActivity.this, listCity)); 
					} else if (msg.what==3) { 
						list.add(model);
						list.addAll((List<SelectBean>)msg.obj);
						listArea=list;
						lvarea.setAdapter(new PopuWorkAdapter(WorkerListActivity.this, listArea));
					} else if (msg.what==4) {
						list.addAll((List<SelectBean>)msg.obj);
						listWorktype=list;
						lvworktype.setAdapter(new PopuWorkAdapter(WorkerListActivity.this, listWorktype));
					}
				}
			}
		};
	 }
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.getwork_view_goback:
			this.finish();
			break;
		case R.id.getwork_view_bg:
			// Only a logged-in user whose type is 1 may open the posting screen; other users get a
			// toast and guests the login dialog.
			if (ac.isLogin()) {
				if (ac.getLoginInfo().getUser_type()==1) {
					startActivity(new Intent(WorkerListActivity.this,PutWorkActivity.class));
				} else {
					UIHelper.ToastMessage(WorkerListActivity.this, "只有工头能发布工程");
				} 
			} else {
				UIHelper.showLoginDialog(WorkerListActivity.this);
			}
			 
			break;
		case R.id.getwork_view_bg_close:
			// Collapsing the height to 0 as well as hiding the banner lets the list use the freed
			// space.
			view_ll.setVisibility(View.INVISIBLE);
			android.view.ViewGroup.LayoutParams params = view_ll.getLayoutParams();
			params.height=0;
			view_ll.setLayoutParams(params);
			break;
		case R.id.getwork_tv_place:
			// Provinces are fetched on the first click only; later clicks reuse listProv, which no
			// dismiss clears.
			if (listProv.size()<1) {
				 getSel_arr(1,getSelHandler());
			} else {
				iniPopupAreaWindow();
			}
			break;
		case R.id.getwork_tv_worktype:
			// The four work classes, ids 0 to 3, are built once and kept.
			if (listWorkclass.size()<1) {
				SelectBean model=new SelectBean();
				model.setSelectid(0);
				model.setSname("全部");
				SelectBean model1=new SelectBean();
				model1.setSelectid(1);
				model1.setSname("技术工");
				SelectBean model2=new SelectBean();
				model2.setSelectid(2);
				model2.setSname("机械作业");
				SelectBean model3=new SelectBean();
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
			// The chosen position in this array is the workstatu value sent to the server.
			String [] statu1=getResources().getStringArray(R.array.worker_statu1);
			iniPopupWindow(1,statu1);
			pwsel.showAsDropDown(findViewById(R.id.getwork_tv_workstatu), -50,25);
			sel_workstatu.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.work_select_up, 0);
			break; 
		case R.id.getwork_tv_age:
			// The chosen position in this array is the age value sent to the server.
			String [] ages=getResources().getStringArray(R.array.worker_age1);
			iniPopupWindow(2, ages);
			pwsel.showAsDropDown(findViewById(R.id.getwork_tv_age),0,25);
			sel_age.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.work_select_up, 0);
			break;
		case R.id.frame_getwork_btn_put_proj:
			if (ac.isLogin()) {
				if (ac.getLoginInfo().getUser_type()==1) {
					startActivity(new Intent(WorkerListActivity.this,PutWorkActivity.class));
				} else {
					UIHelper.ToastMessage(WorkerListActivity.this, "只有工头能发布工程");
				} 
			} else {
				UIHelper.showLoginDialog(WorkerListActivity.this);
			}
			break;
		default:
			break;
		}
	}
	 /**
	  * sel_type 1 asks for provinces, 2 for cities of provCount, 3 for areas of cityCount and 4
	  * for types of workClassCount, so the parent id must be set before the call.
	  */
	 public void getSel_arr(final int sel_type,final Handler handler) {
		 AjaxParams params=new AjaxParams();
		 params.put("sel_type", sel_type+"");
		 if (sel_type==2) {
			 params.put("prov_id", provCount+"");
		 } else if (sel_type==3) {
			 params.put("city_id", cityCount+"");
		 } else if(sel_type==4){
			 params.put("work_class", workClassCount+"");
		 }
		 
		 FinalHttp.fp.post(URLs.getSel_type, params, new AjaxCallBack<HttpResult>() {

			@Override
			public void onSuccess(HttpResult hr) {
				JSONObject  obj;
				try {
					obj = new JSONObject( hr.baseJson);
				} catch (JSONException e) {
					e.printStackTrace();
					// A parse failure sends no message and shows nothing; only a resultcode 9
					// reply reaches the handler.
					return;
				}
				if(obj.optInt("resultcode")==9){
					Gson gson=new Gson();
					List<SelectBean> list=gson.fromJson(obj.optString("result"), new TypeToken<List<SelectBean>>() {}.getType());
					Message msg=new Message();
					msg.what=sel_type;
					msg.obj=list;
					handler.sendMessage(msg);
				 } else {
					 UIHelper.ToastMessage(WorkerListActivity.this,obj.optString("msg"));
				 }
			}
			@Override
			public void onFailure(int errorNo, Throwable e) {
				UIHelper.ToastMessage(WorkerListActivity.this,"网络有误");
			} 
		},0); 
	}
	@SuppressWarnings("deprecation")
	private void iniPopupAreaWindow(){
		if (pwsel_area!=null) {
			pwsel_area=null;
		}
		 
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.popu_area_list,null);
		iv1=(ImageView)layout.findViewById(R.id.popu_area_item_line);
		lvprov=(ListView)layout.findViewById(R.id.popu_sel_area_list);
		lvcity=(ListView)layout.findViewById(R.id.popu_sel_area_list2);
		lvarea=(ListView)layout.findViewById(R.id.popu_sel_area_list3);
		pwsel_area = new PopupWindow(layout); 
		pwsel_area.setFocusable(true); 
		lvprov.setAdapter(new PopuWorkAdapter(WorkerListActivity.this, listProv));
		lvprov.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pro_position, long id) {
				// Id 0 is the "全部" entry: it clears all place ids, resets the label and reloads at
				// once.
				provCount=listProv.get(pro_position).getSelectid();
				if (provCount==0) {
					provCount=0;
					cityCount=0;
					areaCount=0;
					sel_place.setText("地区");
					pwsel_area.dismiss();
					pageIndex=1;
					if(type!=0){
						type=0;
						prov="";
						city="";
						area="";
					}
					loadlvGetWorkData(lvGetworkHandler,2);
					return;
				} 	 
				sel_place.setText(listProv.get(pro_position).getSname());
				// provCount was set above, so this fetches cities of the chosen province.
				getSel_arr(2, getSelHandler());
				iv1.setBackgroundResource(R.color.item_line);
				// Drops areas left from a previous city, since they don't belong to the new
				// province.
				if (listArea.size()>1) {
					listArea.removeAll(listArea);
					lvarea.setAdapter(new PopuWorkAdapter(WorkerListActivity.this, listArea));
				}
			}
		});
		lvcity.setAdapter(new PopuWorkAdapter(WorkerListActivity.this, listCity)); 
		lvcity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int city_position, long id) {
				cityCount=listCity.get(city_position).getSelectid();
				if (cityCount==0) {
					cityCount=0;
					areaCount=0;
					pwsel_area.dismiss();
					pageIndex=1;
					if(type!=0){
						type=0;
						prov="";
						city="";
						area="";
					}
					loadlvGetWorkData(lvGetworkHandler,2);
					return;
				} 
				sel_place.setText(listCity.get(city_position).getSname());
				// Fetches areas of the chosen city; the list is reloaded only when an area is
				// picked.
				getSel_arr(3, getSelHandler()); 
			}
		});
		lvarea.setAdapter(new PopuWorkAdapter(WorkerListActivity.this, listArea));
		lvarea.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int area_position, long id) { 
				// Choosing the area that is already active just closes the popup without a reload.
				// "全部" (id 0) always reloads, since a new province or city may have been picked.
				if (areaCount!=0 && areaCount==listArea.get(area_position).getSelectid()) {
					sel_place.setText(listArea.get(area_position).getSname());
					pwsel_area.dismiss();
					return; 
				}
				 
				areaCount=listArea.get(area_position).getSelectid();
				if (areaCount==0) {
					// With "全部" the label keeps the city or province name chosen before.
					areaCount=0;
				} else {
					sel_place.setText(listArea.get(area_position).getSname());
				}
				pageIndex=1;
				if(type!=0){
					type=0;
					prov="";
					city="";
					area="";
				}
				pwsel_area.dismiss(); 
				loadlvGetWorkData(lvGetworkHandler,2);
			}
		});
		lvprov.measure(ViewGroup.LayoutParams.MATCH_PARENT, 0);
		lvcity.measure(ViewGroup.LayoutParams.MATCH_PARENT, 0);
		lvarea.measure(ViewGroup.LayoutParams.MATCH_PARENT, 0);
		// 设置popup的宽度
		pwsel_area.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置popup的高度
		pwsel_area.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// 为popup设置背景
		pwsel_area.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_sel_popu1)); 
		pwsel_area.setOutsideTouchable(true);
		// Clears city and area options so the next opening shows provinces alone; a list holding
		// only its "全部" entry is kept.
		pwsel_area.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				sel_place.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.work_select_down, 0);
				if (listCity.size()>1) {
					listCity.removeAll(listCity);
				}
				if (listArea.size()>1) {
					listArea.removeAll(listArea);
				}
			}
		});
		pwsel_area.showAsDropDown(findViewById(R.id.getwork_seltop));//在底部显示 
		sel_place.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.work_select_up, 0);
	}
	
	@SuppressWarnings("deprecation")
	private void iniPopupWorkWindow(){
		if (pwsel_work!=null) {
			pwsel_work=null;
		}
		
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.popu_worktype_list,null); 
		lvworkclass=(ListView)layout.findViewById(R.id.popu_worktype_arrlist); 
		lvworktype=(ListView)layout.findViewById(R.id.popu_worktype_list);
		pwsel_work = new PopupWindow(layout); 
		pwsel_work.setFocusable(true); 
		lvworkclass.setAdapter(new PopuWorkAdapter(WorkerListActivity.this, listWorkclass));
		lvworkclass.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int workclass_position, long id) {
				// Picking "全部" while no class is chosen just closes the popup without a reload.
				if (workClassCount==listWorkclass.get(workclass_position).getSelectid()) {
					if (workClassCount==0) {
						workTypeCount=0;
						workClassCount=0;
						sel_worktype.setText("工种");
						pwsel_work.dismiss();
						return;
					}
				}
				 
				workClassCount=listWorkclass.get(workclass_position).getSelectid();
				if (workClassCount==0) {
					workTypeCount=0;
					workClassCount=0;
					sel_worktype.setText("工种");
					pwsel_work.dismiss();
					pageIndex=1;
					if(type!=0){
						type=0;
						prov="";
						city="";
						area="";
					}
				    loadlvGetWorkData(lvGetworkHandler,2);
				} else {
					// A real class fills the type column through getSelHandler; the list reloads
					// only when a type is picked.
					getSel_arr(4, getSelHandler());
				}
				
			}
		});
		lvworktype.setAdapter(new PopuWorkAdapter(WorkerListActivity.this, listWorktype));
		lvworktype.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int work_position, long id) {
				// Picking the type already in effect closes the popup without a reload.
				if (listWorktype.get(work_position).getSelectid()==workTypeCount) {
					pwsel_work.dismiss();
					return;
				}
				workTypeCount=listWorktype.get(work_position).getSelectid();
				sel_worktype.setText(listWorktype.get(work_position).getSname());
				pwsel_work.dismiss();
				pageIndex=1;
				if(type!=0){
					type=0;
					prov="";
					city="";
					area="";
				}
				loadlvGetWorkData(lvGetworkHandler,2);
			}
		});
		lvworkclass.measure(0, 0);
		lvworktype.measure(0, 0);
		// 设置popup的宽度
		pwsel_work.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置popup的高度
		pwsel_work.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// 为popup设置背景
		pwsel_work.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_sel_popu1)); 
		pwsel_work.setOutsideTouchable(true);
		pwsel_work.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				sel_worktype.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.work_select_down, 0);
				// Types are cleared on close, so reopening the popup needs a class to be picked
				// again.
				if (listWorktype.size()>0) {
					listWorktype.removeAll(listWorktype);
				}
			}
		});
		pwsel_work.showAsDropDown(findViewById(R.id.getwork_seltop));//在底部显示
		sel_worktype.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.work_select_up, 0);
	}
	
	@SuppressWarnings("deprecation")
	private void iniPopupWindow(final int type,final String[] arr){ 
		if (pwsel!=null) {
			pwsel=null;
		}
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.popu_spinner_list,null);
		lvspinner=(ListView)layout.findViewById(R.id.popu_spinner_list);
		pwsel = new PopupWindow(layout); 
		pwsel.setFocusable(true); 
		lvspinner.setAdapter(new ArrayAdapter<String>(WorkerListActivity.this, R.layout.popu_area_item,R.id.select_area_tv_text, arr));
		lvspinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int arr_position, long id) {
				if (type==1) {
					// Picking the position already in effect only closes the popup; otherwise the
					// list reloads from page 1 before the label is updated.
					if (workstatu!=arr_position) {
						workstatu=arr_position;
						pageIndex=1;
						loadlvGetWorkData(lvGetworkHandler,2);
						if (workstatu==0) {
							sel_workstatu.setText(getResources().getString(R.string.getwork_select_tab3));
						} else {
							sel_workstatu.setText(arr[arr_position]);
						} 
					}
					pwsel.dismiss();
				} else {
					if (age!=arr_position) {
						age=arr_position;
						pageIndex=1;
						loadlvGetWorkData(lvGetworkHandler,2);
						// Position 0 restores the tab's default label instead of the array text.
						if (age==0) {
							sel_age.setText(getResources().getString(R.string.getwork_select_tab4)); 
						} else {
							sel_age.setText(arr[arr_position]);
						}
					}
					pwsel.dismiss();
				}
			}
		});
		lvspinner.measure(0, 0);
		// 设置popup的宽度
		pwsel.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT); 
		// 设置popup的高度
		pwsel.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 为popup设置背景
		pwsel.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_white)); 
		pwsel.setOutsideTouchable(true);
		pwsel.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				// Both status and age arrows are reset, since one popup instance serves either
				// tab.
				sel_workstatu.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.work_select_down, 0);
				sel_age.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.work_select_down, 0);
			}
		});
		
	}
}
