/*
 * Shows a paged, pull-to-refresh list of projects from the server, filtered by area, work type and
 * project type and ordered by a time toggle, and opens a project's detail on tap.
 * loadlvGiveWorkData posts the current filter fields and page number. Its callback sends a Message
 * to the handler built by getLvHandler, which merges the page through handleLvData and keeps the
 * list's load state in the ListView tag. Each filter popup is filled by getSel_arr, whose replies
 * reach a getSelHandler handler that puts a "全部" entry with id 0 first and opens or refills the
 * popup lists. The filter ids, page number and lists are fields shared by all these callbacks, so
 * each filter change that reloads first resets pageIndex to 1 and reloads with action 2.
 */
package net.belmeria.app.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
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
import com.belredor.work.ui.FmResumeActivity;
import com.belredor.work.ui.ProjectDetail;
import com.belredor.work.ui.WorkerResumeActivity;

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
 * Handles clicks for the four filter labels and the two banner views wired in onCreateView.
 */
@SuppressLint("NewApi")
public class GiveWorkFragment extends Fragment implements OnClickListener{

	/**
	 * view is the inflated root layout. The popups use it to find their anchor, givework_seltop,
	 * each time they open.
	 */
	private View view,bg_close;
	private AppContext ac;
	
	private TextView sel_place,sel_worktype,sel_proj_type,sel_time;
	private LinearLayout llplace,llworktype,llproj_type;
	/**
	 * Each popup is built again on every open, and its field then points at the new window.
	 */
	private PopupWindow pwsel_area,pwsel_work,pwsel;
	private ListView lvprov,lvcity,lvarea,lvworktype,lvworkclass,gvPopupList;
	private ListViewGiveworkAdapter lvGiveWorkAdapter;
	/**
	 * The tag on this list holds the load state: 1 means more pages can load, 2 means a next page
	 * is loading, 3 means all pages are loaded and 4 means the list is empty.
	 */
	private PullToRefreshListView lvGiveWork;
	private View lvProject_footer;
	private TextView lvProject_foot_more;
	private ProgressBar lvProject_foot_progress;
	private Handler lvGiveworkHandler;
	private RelativeLayout view_ll;
	private View title_bg;

	
	/**
	 * Popup source lists. getSelHandler replaces listProv, listCity, listArea, listWorktype and
	 * listProjtype with new lists, so adapters built on an older list must be set again.
	 */
	private List<SelectBean> listProv = new ArrayList<SelectBean>();
	private List<SelectBean> listCity = new ArrayList<SelectBean>();
	private List<SelectBean> listArea = new ArrayList<SelectBean>();
	private List<SelectBean> listWorkclass=new ArrayList<SelectBean>();
	private List<SelectBean> listWorktype=new ArrayList<SelectBean>();
	private List<SelectBean> listProjtype=new ArrayList<SelectBean>();
	/**
	 * Shared with lvGiveWorkAdapter, so edits here show only after notifyDataSetChanged.
	 */
	private List<ProjectInfo> lvProjectData = new ArrayList<ProjectInfo>();
	private ImageView iv1;
	
	/**
	 * One-based page number sent to the server. It goes up before a next-page load and back to 1
	 * on a refresh or a reloading filter change.
	 */
	private int pageIndex=1;
	/**
	 * Selected ids for each filter, sent with every project query. Id 0 is the start value and
	 * also the id of each "全部" entry.
	 */
	private int provCount=0;
	private int cityCount=0;
	private int areaCount=0;
	private int workClassCount=0;
	private int workTypeCount=0;
	private int proj_typeCount=0;
	/**
	 * Time order flag sent as byTime. It starts at 1, and the time label switches it between 1 and
	 * 0.
	 */
	private int byTime=1;
	
	/**
	 * Optional filter taken from AppContext in onCreateView. It is sent while type is non-zero and
	 * is cleared by a refresh or by any filter change except the time toggle.
	 */
	private int type=0;
	private String prov="";
	private String city="";
	private String area="";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.frame_givework, container, false);
		// The application object carries login state, resume state and the filter handoff used
		// below.
		ac = (AppContext)getActivity().getApplication();
		
		sel_place = (TextView) view.findViewById(R.id.givework_tv_place);
		sel_worktype = (TextView) view.findViewById(R.id.givework_tv_worktype);
		sel_proj_type = (TextView) view.findViewById(R.id.givework_tv_proj_type);
		sel_time = (TextView) view.findViewById(R.id.givework_tv_time);
		llplace = (LinearLayout) view.findViewById(R.id.givework_select_place);
		llworktype = (LinearLayout) view.findViewById(R.id.givework_select_worktype);
		llproj_type = (LinearLayout) view.findViewById(R.id.givework_select_proj_type);
		
		view_ll =  (RelativeLayout) view.findViewById(R.id.givework_view_ll);
		title_bg = view.findViewById(R.id.givework_view_bg);
		bg_close = view.findViewById(R.id.givework_view_bg_close);
	
		sel_place.setOnClickListener(this);
		sel_worktype.setOnClickListener(this);
		sel_proj_type.setOnClickListener(this);
		sel_time.setOnClickListener(this);
		title_bg.setOnClickListener(this);
		bg_close.setOnClickListener(this);
	
		// A non-zero type in AppContext is copied here and cleared there at once, so the handoff
		// filter applies to this one fragment view only.
		if(ac.getType()!=0)
		{
			type = ac.getType();
			prov = ac.getProv();
			city = ac.getCity();
			area = ac.getArea();
			ac.setType(0);
			ac.setProv("");
			ac.setCity("");
			ac.setArea("");
		}
		// The list must be set up first, because initFrameListViewData builds the handler from
		// lvGiveWork, the adapter and the footer views.
		initGiveWorkListView();
		initFrameListViewData();
		return view;
	}
	
	/**
	 * 初始化给工作界面
	 */
	private void initGiveWorkListView() {
		
		// The adapter wraps lvProjectData itself, so handleLvData changes it in place rather than
		// replacing it.
		lvGiveWorkAdapter=new ListViewGiveworkAdapter(getActivity(), lvProjectData,  R.layout.givework_listitem);
		
		lvProject_footer = getActivity().getLayoutInflater().inflate(R.layout.listview_footer, null);
		lvProject_foot_more = (TextView)lvProject_footer.findViewById(R.id.listview_foot_more);
		lvProject_foot_progress = (ProgressBar)lvProject_footer.findViewById(R.id.listview_foot_progress);
		
		lvGiveWork = (PullToRefreshListView) view.findViewById(R.id.frame_listview_givework);
		// The footer is added before setAdapter, which older platform versions require for a
		// footer to show.
		lvGiveWork.addFooterView(lvProject_footer);
		lvGiveWork.setAdapter(lvGiveWorkAdapter);
		lvGiveWork.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//点击头部、底部栏无效
				if(position == 0 || view == lvProject_footer) return;
				
				ProjectInfo pro = lvProjectData.get(position - 1);
				
				if(pro == null) return;
				Intent intent=new Intent(getActivity(),ProjectDetail.class);
			    // proj_id goes as a String extra, built by adding an empty string.
			    intent.putExtra("proj_id",pro.getProj_id()+"");
			    startActivity(intent);
			}
		});
		lvGiveWork.setOnScrollListener(new OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				//数据为空--不用继续下面代码了
				lvGiveWork.onScrollStateChanged(view, scrollState);
				if(lvProjectData.isEmpty()) return;
				
				//判断是否滚动到底部
				boolean scrollEnd = false;
				try {
					// The footer is the last visible row only when the list is scrolled to its
					// end. If getPositionForView throws, scrollEnd stays false and no page loads.
					if(view.getPositionForView(lvProject_footer) == view.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {}
				
				int lvDataState = StringUtils.toInt(lvGiveWork.getTag());
				// Only state 1 starts a next page. Setting 2 at once stops further scroll events
				// from asking for the same page while the request is in flight.
				if(scrollEnd && lvDataState == 1){		
					lvGiveWork.setTag(2);
					lvProject_foot_more.setText(R.string.load_ing);
					lvProject_foot_progress.setVisibility(View.VISIBLE);
					// pageIndex is raised before the request. onFailure lowers it again for action
					// 3, so a failed page is asked for again.
					pageIndex++;
					loadlvGiveWorkData(lvGiveworkHandler,3);
				}
			}			
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lvGiveWork.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		});
		lvGiveWork.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				// A pull refresh goes back to page 1 and drops the handoff filter. Action 2 makes
				// the handler replace the data and finish the refresh header.
				pageIndex=1;
				if (type!=0) {
					type=0;
					prov="";
					city="";
					area="";
				}
				loadlvGiveWorkData(lvGiveworkHandler,2);
			}
		});
		
	
	}
	
	
	/**
	 * 初始化给工作数据
	 */
	private void initFrameListViewData() {
	
		// The pageSize of 20 here must match the "pageSize" value that loadlvGiveWorkData sends,
		// or full pages would not be told apart from the last page.
		lvGiveworkHandler = this.getLvHandler(lvGiveWork, lvGiveWorkAdapter,
				lvProject_foot_more, lvProject_foot_progress,20);
		// Data is loaded only when the list is empty. Rows already in lvProjectData are kept when
		// the view is built again.
		if(lvProjectData.isEmpty()){
			loadlvGiveWorkData(lvGiveworkHandler,1);	
		}
		
	}
	
	/**
	 * 线程处理
	 */
	private Handler getLvHandler(final PullToRefreshListView lv,final BaseAdapter adapter,final TextView more,
			final ProgressBar progress,final int pageSize){
		return new Handler(){
			public void handleMessage(Message msg) {
				// A value of what that is 0 or more is the number of items received. Example with
				// pageSize 20: a page of 20 sets state 1 and shows "load more", while a page of 7
				// sets state 3 and shows "load full".
				if(msg.what >= 0){					
					handleLvData(msg.what, msg.obj, msg.arg2,msg.arg1);					
					if(msg.what <pageSize){                      
						lv.setTag(3);
						adapter.notifyDataSetChanged();
						more.setText(R.string.load_full);
					}else if(msg.what == pageSize){
						lv.setTag(1);
						adapter.notifyDataSetChanged();
						more.setText(R.string.load_more);
					}
				}else if(msg.what == -1){
					//有问题
					lv.setTag(1);
					more.setText(R.string.load_error);
				}else if(msg.what == -2){
					//无满足数据且需要判断是否是下拉刷新
					if(msg.arg1 == 2){
						lv.setTag(3);
						lvProjectData.removeAll(lvProjectData);
						adapter.notifyDataSetChanged();
						more.setText(R.string.load_empty);
					}else{
						more.setText(R.string.load_full);
					}
				}
				// An empty adapter after any branch sets state 4, which the scroll listener does
				// not load from.
				if(adapter.getCount()==0){
					lv.setTag(4);
					more.setText(R.string.load_empty);
				}				
				progress.setVisibility(ProgressBar.GONE);		
				// Actions 2 and 4 end the pull header's refreshing state and scroll back to the
				// top. Action 2 also stamps the header with the current time.
				if(msg.arg1==2){
					lv.onRefreshComplete(getString(R.string.pull_to_refresh_update)+new Date().toLocaleString());
					lv.setSelection(0);
				}else if(msg.arg1 == 4){
					lv.onRefreshComplete();
					lv.setSelection(0);
				}		
			}
		};
	}
	
	/**
	 * 给工作处理方法
	 */
	private void handleLvData(int what,Object obj,int objtype,int actiontype){
		// actiontype is the action from loadlvGiveWorkData, and objtype 1 marks obj as a List of
		// ProjectInfo. Actions 1, 2 and 4 replace the data, and action 3 appends.
		switch (actiontype) {
		case 1:
		case 2:
		case 4:
			if(objtype==1){
				int givedata=0;
				@SuppressWarnings("unchecked")
				List<ProjectInfo> list = (List<ProjectInfo>)obj;
				// On a refresh over existing rows, givedata counts the incoming projects whose
				// proj_id is not already shown.
				if(actiontype==2){
					if (lvProjectData.size()>0) {
						for(ProjectInfo pro1 : list){
							boolean b = false;
							for(ProjectInfo pro2 : lvProjectData){
								if(pro1.getProj_id() == pro2.getProj_id()){
									b = true;
									break;
								}
							}
							if(b == false)
								givedata++;
						}
					}
				}
				// The old rows are dropped and the new page takes their place, so a refresh always
				// shows page 1 only.
				lvProjectData.clear();
				lvProjectData.addAll(list);
			}
		// Cases 1, 2 and 4 have no break and fall into this case. It then checks the same list
		// again, against rows that now hold those same items.
		case 3:
			if(objtype==1){
				@SuppressWarnings("unchecked")
				List<ProjectInfo> list = (List<ProjectInfo>)obj;
				// Appended projects are matched by proj_id against every current row with two
				// nested loops, and a project already shown is skipped. This guards against
				// overlap between pages when the server data shifts.
				if(lvProjectData.size()>0){
					for(ProjectInfo pro1 : list){
						boolean b = false;
						for(ProjectInfo pro2 : lvProjectData){							
							if(pro1.getProj_id() == pro2.getProj_id()){
								b = true;
								break;
							}
						}
						if(b == false)
							lvProjectData.add(pro1);
					}
				}else{
					lvProjectData.addAll(list);
				}
			}
			break;
		}		
	}
	
	/**
	 * 给工作加载数据
	 */
	private void loadlvGiveWorkData(final Handler handler,final int action){
		// Every query sends the full filter state, including the ids that are 0, so the server
		// gets the current selection each time.
		AjaxParams params=new AjaxParams();
		params.put("pageIndex", String.valueOf(pageIndex));
		params.put("pageSize", "20");
		params.put("provCount", provCount+"");
		params.put("cityCount", cityCount+"");
		params.put("areaCount", areaCount+"");
		params.put("workTypeCount", workTypeCount+"");
		params.put("proj_typeCount", proj_typeCount+"");
		params.put("byTime", byTime+"");
		
		params.put("type", String.valueOf(type));
		params.put("prov", prov);
		params.put("city", city);
		params.put("area", area);
		// All callbacks for this request share msg. It carries what as the item count or error
		// code, arg1 as the action and arg2 = 1 when obj holds the list.
		FinalHttp.fp.post(URLs.getProject,params, new AjaxCallBack<HttpResult> (){
			Message msg = new Message();
			@Override
			public void onSuccess(HttpResult t) {
				// A reply that comes after the fragment has left its activity is dropped.
				if(getActivity() == null) return;
				JSONObject obj=null;
				try {
					obj = new JSONObject(t.baseJson);
				} catch (JSONException e) 
				{
					e.printStackTrace();
					UIHelper.ToastMessage(getActivity(), "数据解析有误");
					return;
				}
				// Result code 9 means success. Any other code sends -2 with the server's "msg"
				// text shown as a toast.
				if(obj.optInt("resultcode") == 9){
					Gson gson=new Gson();
					List<ProjectInfo> list= gson.fromJson(obj.optString("result"),new  TypeToken<List<ProjectInfo>>(){}.getType())	;
					if(list!=null){
						if (list.size()==0) {
							UIHelper.ToastMessage(getActivity(), "无满足条件的项目");
						}
						// what carries the item count that the handler compares with pageSize, so
						// an empty page ends the load like a short one. arg2 = 1 marks obj as the
						// list.
						msg.what = list.size();
						msg.obj = list;
					}else
					{
						UIHelper.ToastMessage(getActivity(), "无满足条件的项目");
						msg.what =0;
					}

				}else{
					UIHelper.ToastMessage(getActivity(), obj.optString("msg"));
					msg.what = -2;	
				}
				msg.arg1=action;
				msg.arg2=1;
				handler.sendMessage(msg);
			}

			@Override
			public void onFailure(int errorNo, Throwable t) {
				if(getActivity() == null) return;
				UIHelper.ToastMessage(getActivity(),"网络有误");
				// A failed next page is asked for again on the next scroll to the footer.
				if(action == 3) pageIndex--;
				msg.what = -1;
				msg.arg1=action;
				handler.sendMessage(msg);
			}
		},0);

	}
	
	/**
	 * popuwindow选择项目类型
	 */
	private void iniPopupWindow()
	{
		
		// The old popup reference is only dropped. A new window is built below on every open.
		if (pwsel!=null) {
			pwsel=null;
		}
		
		LayoutInflater layoutInflater = (LayoutInflater)getActivity().
	              getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    View layout = layoutInflater.inflate(R.layout.proj_spinner_list,null);
	
	     gvPopupList=(ListView)layout.findViewById(R.id.popu_spinner_list);
	    
	    pwsel = new PopupWindow(layout);
	    pwsel.setFocusable(true);
	    gvPopupList.setAdapter(new PopuProjSelectAdapter(getActivity(), listProjtype));
	    
	    gvPopupList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Picking the type already in use just closes the popup without a reload.
				if(listProjtype.get(position).getSelectid()!=proj_typeCount){
					proj_typeCount=listProjtype.get(position).getSelectid();
					// Id 0 is the "全部" entry and brings back the default tab label.
					if (proj_typeCount==0) {
						sel_proj_type.setText(R.string.work_select_tab3);
					}else
					{
						sel_proj_type.setText(listProjtype.get(position).getSname());
					}
					pageIndex=1;
					if (type!=0) {
						type=0;
						prov="";
						city="";
						area="";
					}
					loadlvGiveWorkData(lvGiveworkHandler, 2);
					pwsel.dismiss();
				}else
				{
					pwsel.dismiss();
				}
			}
		});
	    // The list is measured before the window size is set. The window then takes the full width
	    // and wraps its height to the list.
	    gvPopupList.measure(LayoutParams.FILL_PARENT, 0);
	    pwsel.setWidth(LayoutParams.FILL_PARENT);
        pwsel.setHeight(LayoutParams.WRAP_CONTENT);
        pwsel.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.bg_white));
        pwsel.setOutsideTouchable(true);  //设置点击PopupWindow外收起（）
        // Closing the popup in any way turns the label arrow back down. The arrow is turned up
        // just after showAsDropDown.
        pwsel.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss() {
				sel_proj_type.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.work_select_down, 0);
			}
		});
        pwsel.showAsDropDown(view.findViewById(R.id.givework_seltop));
        sel_proj_type.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.work_select_up, 0);
	
	}
	

	/**
	 * popuwindow选择工作类别
	 */
	   private void iniPopupWorkWindow(){

		   // Dropping the old reference does not close a window that is still shown. The new
		   // window built below replaces the reference.
		   if (pwsel_work!=null) {
			   pwsel_work=null;
		}
		   
		    LayoutInflater layoutInflater = (LayoutInflater)getActivity().
                   getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    View layout = layoutInflater.inflate(R.layout.popu_worktype_list,null);
		
		    lvworkclass = (ListView) layout.findViewById(R.id.popu_worktype_arrlist);
		    lvworktype = (ListView)layout.findViewById(R.id.popu_worktype_list);
		   
		    pwsel_work = new PopupWindow(layout);
		    pwsel_work.setFocusable(true);
		    lvworkclass.setAdapter(new PopuWorkAdapter(getActivity(), listWorkclass));
		    lvworkclass.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					
			
					// Picking "全部" while no work class is set only closes the popup.
					if(workClassCount==listWorkclass.get(position).getSelectid()&&workClassCount==0){
						workClassCount=0;
						workTypeCount=0;
						sel_worktype.setText("工种");
						pwsel_work.dismiss();
					}else
					{
						// A class other than 0 fetches its work types (sel_type 4) into the
						// right-hand list without reloading. The project query changes only when a
						// type is picked.
						workClassCount=listWorkclass.get(position).getSelectid();
						if (workClassCount==0) {
							workClassCount=0;
							workTypeCount=0;
							sel_worktype.setText("工种");
							pwsel_work.dismiss();
						

							pageIndex=1;
							if (type!=0) {
								type=0;
								prov="";
								city="";
								area="";
							}
							loadlvGiveWorkData(lvGiveworkHandler, 2);
						}else
						{
							getSel_arr(4, getSelHandler());
						}
						
					}
				}
			});
		    lvworktype.setAdapter(new PopuWorkAdapter(getActivity(), listWorktype));
		    lvworktype.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
				
					// Picking the work type already in use only closes the popup. A different type
					// sets workTypeCount, the label text, and reloads from page 1.
					if(listWorktype.get(position).getSelectid()!=workTypeCount){
						workTypeCount=listWorktype.get(position).getSelectid();
						sel_worktype.setText(listWorktype.get(position).getSname());
						pwsel_work.dismiss();
						pageIndex=1;
						if (type!=0) {
							type=0;
							prov="";
							city="";
							area="";
						}
						loadlvGiveWorkData(lvGiveworkHandler, 2);
					}else
					{
						pwsel_work.dismiss();
					}
					
				}
			});
			
		    lvworkclass.measure(0, 0);
		    lvworktype.measure(0, 0);
		    pwsel_work.setWidth(LayoutParams.FILL_PARENT);
	        pwsel_work.setHeight(LayoutParams.FILL_PARENT);
	        pwsel_work.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.bg_sel_popu1));
	        pwsel_work.setOutsideTouchable(true);  //设置点击PopupWindow外收起（）
	        // Closing empties listWorktype, so the next open shows no work types until a class is
	        // picked again. workClassCount keeps its value.
	        pwsel_work.setOnDismissListener(new OnDismissListener() {
				
				@Override
				public void onDismiss() {
					sel_worktype.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.work_select_down, 0);
					if (listWorktype.size()>0) {
						listWorktype.removeAll(listWorktype);
						}
				}
			});
		    
	        pwsel_work.showAsDropDown(view.findViewById(R.id.givework_seltop));
	        sel_worktype.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.work_select_up, 0);
	  
	    }
	
	/**
	 * popuwindow选择工作地区
	 */
	   private void iniPopupAreaWindow(){
		   // Area popup with three columns: province, then city, then area. Each pick with a
		   // non-zero id fetches the next column through getSel_arr.
		   if (pwsel_area!=null) {
			   pwsel_area=null;
			}
		   
		    LayoutInflater layoutInflater = (LayoutInflater)getActivity().
                   getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    View layout = layoutInflater.inflate(R.layout.popu_area_list,null);
		
		    iv1 = (ImageView) layout.findViewById(R.id.popu_area_item_line);
		    lvprov = (ListView) layout.findViewById(R.id.popu_sel_area_list);
		    lvcity =  (ListView) layout.findViewById(R.id.popu_sel_area_list2);
		    lvarea = (ListView) layout.findViewById(R.id.popu_sel_area_list3);
		    
		    pwsel_area = new PopupWindow(layout);
		    pwsel_area.setFocusable(true);
		    
		    // The adapters are built on the current lists. getSelHandler later sets new adapters
		    // on lvcity and lvarea when their lists are fetched.
		    lvprov.setAdapter(new PopuWorkAdapter(getActivity(), listProv));
		    lvprov.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {												
					// Picking a province does not reload the projects. It fetches cities and drops
					// the earlier city and area, and the query changes on a later city or area
					// choice or on the next load.
					provCount =listProv.get(position).getSelectid();
					// Province 0 ("全部") clears city and area, sets the label to "地区" and reloads
					// with no area filter.
					if (provCount==0) {
						provCount=0;
						cityCount=0;
						areaCount=0;
						sel_place.setText("地区");
						pwsel_area.dismiss();
						pageIndex=1;
						if (type!=0) {
							type=0;
							prov="";
							city="";
							area="";
						}
						loadlvGiveWorkData(lvGiveworkHandler, 2);
					}else
					{
						cityCount=0;
						areaCount=0;
						sel_place.setText(listProv.get(position).getSname());
						getSel_arr(2,getSelHandler());
						iv1.setBackgroundResource(R.color.item_line);
						// An area column with more than one entry belongs to the old province, so
						// it is emptied and its adapter is set again.
						if (listArea.size()>1) {
							listArea.removeAll(listArea);
							lvarea.setAdapter(new PopuWorkAdapter(getActivity(), listArea));
						}
					}
					
				}
			});
		    lvcity.setAdapter(new PopuWorkAdapter(getActivity(), listCity));
		    lvcity.setOnItemClickListener(new OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					
					cityCount=listCity.get(position).getSelectid();
					// City 0 drops the city and area ids and reloads by province alone. The label
					// keeps the province name set earlier.
					if (cityCount==0) {
						cityCount=0;
						areaCount=0;
						pwsel_area.dismiss();
						pageIndex=1;
						if (type!=0) {
							type=0;
							prov="";
							city="";
							area="";
						}
						loadlvGiveWorkData(lvGiveworkHandler, 2);
					}else
					{
						sel_place.setText(listCity.get(position).getSname());
						// A real city fetches its areas (sel_type 3) and does not reload. The list
						// changes on an area pick.
						getSel_arr(3, getSelHandler());

					}
				
				}
			});
		    lvarea.setAdapter(new PopuWorkAdapter(getActivity(), listArea));
		    lvarea.setOnItemClickListener(new OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					//如果选择的地区和已选的一样
					// Picking the same area again only closes the popup. "全部" reloads, as the
					// city picked before it has not been loaded yet.
					if(areaCount!=0 && areaCount==listArea.get(position).getSelectid()){
						sel_place.setText(listArea.get(position).getSname());
						pwsel_area.dismiss();
					}else
					{
						areaCount =listArea.get(position).getSelectid();											
						if (areaCount==0) {
							areaCount=0;
						}else
						{
							sel_place.setText(listArea.get(position).getSname());
						}
						pageIndex=1;
						if (type!=0) {
							type=0;
							prov="";
							city="";
							area="";
						}
						pwsel_area.dismiss();
						loadlvGiveWorkData(lvGiveworkHandler, 2);
					}
					
				}
			});
		    // The three columns are measured before the window is sized to fill its parent.
		    lvprov.measure(LayoutParams.FILL_PARENT, 0);
		    lvcity.measure(LayoutParams.FILL_PARENT, 0);
		    lvarea.measure(LayoutParams.FILL_PARENT, 0);
		    pwsel_area.setWidth(LayoutParams.FILL_PARENT);
	        pwsel_area.setHeight(LayoutParams.FILL_PARENT);
	        pwsel_area.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.bg_sel_popu1));
	        pwsel_area.setOutsideTouchable(true);  //设置点击PopupWindow外收起（）
	        // On close, a city or area list with more than one entry is emptied, so the next open
	        // starts from the province column. The province and city ids stay as they were.
	        pwsel_area.setOnDismissListener(new OnDismissListener() {
				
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

	        pwsel_area.showAsDropDown(view.findViewById(R.id.givework_seltop));
	        sel_place.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.work_select_up, 0);
	  
	    }
	

	   /**
	    * These lifecycle overrides only call through to the Fragment superclass.
	    */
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
	 * 加载下拉数据
	 */
	public void getSel_arr(final int sel_type,final  Handler handler) {

		AjaxParams params=new AjaxParams();
		params.put("sel_type", sel_type+"");
		// sel_type picks the list: 1 provinces, 2 cities of provCount, 3 areas of cityCount, 4
		// work types of workClassCount, 5 project types. Types 1 and 5 send no parent id.
		if(sel_type==2)
			params.put("prov_id", provCount+"");
		else if(sel_type==3)
			params.put("city_id", cityCount+"");
		else if(sel_type==4)
			params.put("work_class", workClassCount+"");
		FinalHttp.fp.post(URLs.getSel_type,params, new AjaxCallBack<HttpResult> (){
		@Override
		public void onSuccess(HttpResult t) {
			JSONObject obj=null;
			try {
				obj = new JSONObject(t.baseJson);
			} catch (JSONException e) 
			{
				e.printStackTrace();
				return;
			}
			// A message is sent only for result code 9. A parse error, another code or a network
			// failure sends nothing, so no popup opens or refills.
			if(obj.optInt("resultcode") == 9){
				Gson gson=new Gson();
				List<SelectBean> list= gson.fromJson(obj.optString("result"),new  TypeToken<List<SelectBean>>(){}.getType())	;
				Message msg = new Message();
				// what is set to sel_type so the handler can tell which list the reply fills.
				msg.what=sel_type;
				msg.obj=list;
				handler.sendMessage(msg);	
				
			}
		}

		@Override
		public void onFailure(int errorNo, Throwable t) {
		}
	},0);

	}
	/**
	 * 下拉数据处理
	 */
	private Handler getSelHandler(){
		return new Handler(){
			public void handleMessage(Message msg) {
		
					// Every branch builds a new list and assigns it to the field instead of
					// filling the old list in place.
					if(msg.what > 0){
						List<SelectBean> list = new ArrayList<SelectBean>();
						SelectBean model=new SelectBean();
						model.setSelectid(0);
						model.setSname("全部");
						// Provinces (1) and project types (5) open their popups once the data
						// arrives. Cities (2) and areas (3) refill columns of the area popup
						// already open.
						if (msg.what==1) 
						{
							list.add(model);
							list.addAll((List<SelectBean>) msg.obj);
							listProv =list;
							iniPopupAreaWindow();
						}else if (msg.what==2) 
						{
							list.add(model);
							list.addAll((List<SelectBean>) msg.obj);
							listCity =list;
							lvcity.setAdapter(new PopuWorkAdapter(getActivity(), listCity));
						}else if (msg.what==3) 
						{
							list.add(model);
							list.addAll((List<SelectBean>) msg.obj);
							listArea =list;
							lvarea.setAdapter(new PopuWorkAdapter(getActivity(), listArea));
						}else if (msg.what==4) 
						{
							// Work types get no "全部" entry, unlike the other lists, because class
							// 0 already serves as "all" in the class column.
							list.addAll((List<SelectBean>) msg.obj);
							listWorktype =list;
							lvworktype.setAdapter(new PopuWorkAdapter(getActivity(), listWorktype));
						}else if (msg.what==5) 
						{
							// The project type list gets a longer "全部" label but keeps id 0.
							model.setSname("全部（点击进行条件筛选，更详细分类）");
							list.add(model);
							list.addAll((List<SelectBean>) msg.obj);
							listProjtype =list;
							iniPopupWindow();
						}
					}
						}
		};
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.givework_view_bg:		
						// With a resume on file, the resume screen opens for the logged-in user
						// id. User type 1 gets FmResumeActivity and every other type gets
						// WorkerResumeActivity.
						if (ac.isHave_resume()) 
						{
							Intent intent;
							if(ac.getLoginInfo().getUser_type()==1)
							{
								intent=new Intent(getActivity(),FmResumeActivity.class);
							}else
							{
								intent=new Intent(getActivity(),WorkerResumeActivity.class);
							}
							intent.putExtra("user_id", ac.getLoginUid()+"");
							startActivity(intent);
							
						}else
						{
							// Without a resume, a logged-in user opens the same screen with no
							// user_id extra, and a guest is shown the login dialog instead.
							if (ac.isLogin()) {
								if(ac.getLoginInfo().getUser_type()==1)
								{
									startActivity(new Intent(getActivity(),FmResumeActivity.class));
								}else
								{
									startActivity(new Intent(getActivity(),WorkerResumeActivity.class));
								}
							}else
							{
								UIHelper.showLoginDialog(getActivity());
							}
							
						}
						break;
			case R.id.givework_view_bg_close:		
							// The banner is made invisible and its height set to 0, so it no
							// longer takes up layout space.
							view_ll.setVisibility(View.INVISIBLE);
							LayoutParams param =  view_ll.getLayoutParams();
							param.height = 0;
							view_ll.setLayoutParams(param);
				break;
			case R.id.givework_tv_place:
	                     // Provinces are fetched only once, while listProv is empty. The popup
	                     // then opens from getSelHandler, and later clicks open it straight away.
	                     if (listProv.size()<1) {
	                    	 getSel_arr(1, getSelHandler());
						}else
						{
							  iniPopupAreaWindow();
						}
					
						break;
			case R.id.givework_tv_worktype:
					      // The four work classes are fixed entries with ids 0 to 3, built on the
					      // first click only. No server request is made for them.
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
			case R.id.givework_tv_proj_type:
						// Project types are fetched once (sel_type 5). The popup then opens from
						// getSelHandler.
						if (listProjtype.size()<1) {
							getSel_arr(5, getSelHandler());
						}else
						{
							iniPopupWindow();
						}
				
						break;
			case R.id.givework_tv_time:
						
						// Each tap flips byTime. Value 0 shows the up arrow and value 1 the down
						// arrow.
						if (byTime==1) {
							byTime=0;
							sel_time.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.work_select_up, 0);
						}else
						{
							byTime=1;
							sel_time.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.work_select_down, 0);
						}
						// Unlike the other filters, the time toggle keeps the handoff filter
						// (type, prov, city, area) while it reloads from page 1.
						pageIndex=1;
						loadlvGiveWorkData(lvGiveworkHandler, 2);
						break;
	
			default:
				break;
		}
	}
}
