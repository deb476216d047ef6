/*
 * Shows a Baidu map centred on the user's position with a marker for each nearby result: workers
 * when the logged-in user_type is 1, projects otherwise. getNearWorker or getNearProj posts the
 * position and the chosen work-type ids, and its Handler draws one marker per result. list_marker
 * stays in the same order as list_worker or list_proj, so a tapped marker maps back to its record
 * by index. Tapping a marker puts that one record in the list below, and tapping the list item
 * opens its detail screen. The work-type popup edits SelectBean check flags; on dismiss it
 * rebuilds worktype_id, removes the result markers and queries again.
 */
package com.belredor.work.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belredor.work.R;
import com.belredor.work.http.AjaxCallBack;
import com.belredor.work.http.AjaxParams;
import com.belredor.work.http.FinalHttp;
import com.belredor.work.http.entryhandler.HttpResult;

import java.util.ArrayList;
import java.util.List;

import net.belmeria.app.AppContext;
import net.belmeria.app.adapter.ListViewGetworkAdapter2;
import net.belmeria.app.adapter.ListViewGiveworkAdapter2;
import net.belmeria.app.adapter.PopuWorkCheckAdapter;
import net.belmeria.app.bean.ProjectInfo;
import net.belmeria.app.bean.SelectBean;
import net.belmeria.app.bean.URLs;
import net.belmeria.app.bean.Worker;
import net.belmeria.app.common.UIHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：找活儿或找人地图界面
 */
public class ProjMapActivity extends BaseActivity {

	/**
	 * 1 selects worker mode and any other value selects project mode; it is set from the login
	 * info in onCreate and read by the list, marker and popup handlers.
	 */
	private int type = 0;
	private TextView title;
	private ListView lv_near;
	MapView mMapView;
	BaiduMap mBaiduMap;
	private AppContext ac;
	
	private List<SelectBean> listWorktype = new ArrayList<>();
	private List<ProjectInfo> list_proj = new ArrayList<>();
	private List<Worker> list_worker = new ArrayList<>();
	/**
	 * These hold only the record of the last tapped marker and back the list adapter, so the
	 * list's positions index into them.
	 */
	private List<ProjectInfo> list_proj1 = new ArrayList<>();
	private List<Worker> list_worker1 = new ArrayList<>();
	/**
	 * Result markers in the order they were added, so index i matches index i of list_worker or
	 * list_proj; the user's own location marker is not in it.
	 */
	private List<Marker> list_marker = new ArrayList<>();
	/**
	 * The marker icon for the i-th result of each query.
	 */
	private int[] icons = new int[]{R.drawable.icon_marka,R.drawable.icon_markb,R.drawable.icon_markc,R.drawable.icon_markd,R.drawable.icon_marke,
			R.drawable.icon_markf,R.drawable.icon_markg,R.drawable.icon_markh,R.drawable.icon_marki,R.drawable.icon_markj};
	
	private PopupWindow pwsel_work;
    /**
     * Number of work types currently checked; the popup's item handler caps it at 10.
     */
    private int worktypeCount = 0;
    /**
     * Comma-separated selectid values of the checked work types, sent with each near query; it is
     * empty when none is checked.
     */
    private String worktype_id = "";
    private ListView lvWorktype;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//在使用SDK各组件之前初始化context信息，传入ApplicationContext
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.activity_proj_map);
		// Supplies the lat and lon strings, the login uid and the user type used throughout this
		// screen.
		ac = (AppContext) getApplication();
		
		findViewById(R.id.proj_map_goback).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		title = (TextView) findViewById(R.id.proj_map_title);
		lv_near = (ListView) findViewById(R.id.proj_map_near_lv);
		//获取地图控件引用
		mMapView = (MapView) findViewById(R.id.proj_map);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMyLocationEnabled(true);
		
		// The zoom is set first, then the map animates to the user's position; lat and lon are
		// kept as strings and parsed here.
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(14.0f);
		mBaiduMap.setMapStatus(msu);
		LatLng ll = new LatLng(Double.parseDouble(ac.getLat()),
				Double.parseDouble(ac.getLon()));
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
		mBaiduMap.animateMapStatus(u);
		BitmapDescriptor bd = BitmapDescriptorFactory
				.fromResource(R.drawable.icon_gcoding);
		OverlayOptions oo = new MarkerOptions()
        		.position(ll)
        		.icon(bd);
		mBaiduMap.addOverlay(oo);
		
		type = ac.getLoginInfo().getUser_type();
		if(type == 1) {
			title.setText(R.string.proj_map_title);
			getNearWorker();
		} else {
			title.setText(R.string.proj_map_title1);
			getNearProj();
		}
		
		lv_near.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if(type == 1) {
					Intent intent = new Intent(ProjMapActivity.this,WorkerDetailActivity.class);
					// The position is always 0 here, because the adapter's list holds the single
					// tapped record.
					intent.putExtra("user_id", list_worker1.get(position).getUser_id()+"");
					startActivity(intent);
				} else {
					Intent intent = new Intent(ProjMapActivity.this,ProjectDetail.class);
					intent.putExtra("proj_id", list_proj1.get(position).getProj_id()+"");
					startActivity(intent);
				}				
			}
		});
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				// Markers are matched by identity against list_marker, and the index found picks
				// the record at the same index in list_worker or list_proj.
				for(int i=0;i<list_marker.size();i++) {
					if(marker == list_marker.get(i)) {
						if(type == 1) {
							// Calling removeAll with the list itself empties it before the single
							// tapped record is added.
							list_worker1.removeAll(list_worker1);
							list_worker1.add(list_worker.get(i));
							lv_near.setAdapter(new ListViewGetworkAdapter2(ProjMapActivity.this, list_worker1, R.layout.getwork_listitem));
						} else {
							list_proj1.removeAll(list_proj1);
							list_proj1.add(list_proj.get(i));
							lv_near.setAdapter(new ListViewGiveworkAdapter2(ProjMapActivity.this, list_proj1, R.layout.givework_listitem));
						}						
					}
				}
				return true;
			}
		});
		
		findViewById(R.id.proj_map_worktype).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The first tap only starts loading the work types; the popup opens on a later
				// tap, once the list has arrived.
				if(listWorktype.size() < 1) {
					getSel_arr();
				} else {
					iniPopupWorkWindow();
				}
			}
		});
	}
	
	//获取类型数组
		public void getSel_arr() {
			// This Handler only stores the list; it does not open the popup.
			Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if(msg.what == 1) {
						listWorktype = (List<SelectBean>) msg.obj;
					}
				}
			};
			
			AjaxParams p = new AjaxParams();
			p.put("work_calss", "0");
			p.put("sel_type", "4");
			FinalHttp.fp.post(URLs.getSel_type, p, new AjaxCallBack<HttpResult>() {
				@Override
				public void onSuccess(HttpResult t) {
					JSONObject json_main = null;
					try {
						json_main = new JSONObject(t.baseJson);
					} catch (JSONException e) {
						e.printStackTrace();
						return;
					}
					int resultcode = json_main.optInt("resultcode");
					// Only resultcode 9 is treated as success; any other code toasts the server's
					// msg and leaves listWorktype empty.
					if(resultcode == 9) {
						Gson gson = new Gson();
						List<SelectBean> list = gson.fromJson(json_main.optString("result"), new TypeToken<List<SelectBean>>(){}.getType());
						Message msg = new Message();
						msg.what = 1;
						msg.obj = list;
						handler.sendMessage(msg);
					} else {
						UIHelper.ToastMessage(ProjMapActivity.this, json_main.optString("msg"));
					}
				}
				
				@Override
				public void onFailure(int errorNo, Throwable t) {
					UIHelper.ToastMessage(ProjMapActivity.this, "网络有误");
				}
			}, 0);
		}
		
		private void iniPopupWorkWindow() {

	        // A new PopupWindow is built on each open; the check flags carry over between opens
	        // because they live in the shared listWorktype beans, not in the popup.
	        if (pwsel_work != null) {

	            pwsel_work = null;
	        }

	        LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	        View mView = mLayoutInflater.inflate(R.layout.popu_work_check_list1,

	                null);

	        lvWorktype = (ListView) mView.findViewById(R.id.map_workcheck_list);
	        TextView worklist_btn = (TextView) mView.findViewById(R.id.map_worklist_btn);
	        pwsel_work = new PopupWindow(mView);

	        pwsel_work.setFocusable(true);
	        
	        lvWorktype.setAdapter(new PopuWorkCheckAdapter(ProjMapActivity.this,listWorktype));
	        lvWorktype.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					View check = view.findViewById(R.id.fm_resume_item_check);
					// A tap on an unchecked item checks it only while fewer than 10 are checked.
					// With worktypeCount at 10, an eleventh tap changes nothing; unchecking one
					// drops the count to 9, so another can then be checked.
					if(listWorktype.get(position).getIscheck() == 0) {
						if(worktypeCount < 10) {
							listWorktype.get(position).setIscheck(1);
							check.setBackgroundResource(R.drawable.item_check_p);
							worktypeCount += 1;
						}
					} else if(listWorktype.get(position).getIscheck() == 1) {
						listWorktype.get(position).setIscheck(0);
						check.setBackgroundResource(R.drawable.item_check_n);
						worktypeCount -= 1;
					}
				}
			});
	        
	        worklist_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pwsel_work.dismiss();
				}
			});

	        lvWorktype.measure(0, 0);
	        
	        pwsel_work.setWidth(LayoutParams.MATCH_PARENT);
	        pwsel_work.setHeight(LayoutParams.MATCH_PARENT);
	        pwsel_work.setBackgroundDrawable(getResources().getDrawable(

	                R.drawable.bg_sel_popu1));
	        pwsel_work.setOutsideTouchable(true);
	        
	        pwsel_work.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					// Rebuilds the filter from all checked beans: with ids 3 and 7 checked the
					// loop gives ",3,7", and the substring drops the leading comma to give "3,7";
					// with none checked it stays empty.
					if(listWorktype.size() > 0) {
						worktype_id = "";
						for(int i=0;i<listWorktype.size();i++) {
							if(listWorktype.get(i).getIscheck() == 1) {
								worktype_id += ","+listWorktype.get(i).getSelectid();
							}
						}
						if(worktype_id.length() > 0) {
							worktype_id = worktype_id.substring(1, worktype_id.length());
						}
					}
					// 重新查询前清除上次的标注，新标注与list_marker重新一一对应
					for(int i=0;i<list_marker.size();i++) {
						list_marker.get(i).remove();
					}
					list_marker.clear();
					// Every dismiss re-runs the query for the current mode with the new
					// worktype_id.
					if(type == 1) {
						title.setText(R.string.proj_map_title);
						getNearWorker();
					} else {
						title.setText(R.string.proj_map_title1);
						getNearProj();
					}
				}
			});

	        pwsel_work.showAsDropDown(findViewById(R.id.proj_map_rl1));
	    }
	
	/**
	 * Posts the user id, position and worktype_id to URLs.getNearProj; on success its Handler adds
	 * one marker per project and appends each one to list_marker.
	 */
	private void getNearProj() {
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if(msg.what == 1) {
					list_proj = (List<ProjectInfo>) msg.obj;
					for(int i=0;i<list_proj.size();i++) {
						// icons[i] gives the i-th project the i-th icon, so the markers and
						// list_proj share positions.
						BitmapDescriptor bd = BitmapDescriptorFactory.fromResource(icons[i]);
						LatLng ll = new LatLng(Double.parseDouble(list_proj.get(i).getLat()),
								Double.parseDouble(list_proj.get(i).getLon()));
						OverlayOptions oo = new MarkerOptions().position(ll).icon(bd);
						Marker m = (Marker) mBaiduMap.addOverlay(oo);
						list_marker.add(m);
					}
				}
			}
		};
		
		AjaxParams p = new AjaxParams();
		p.put("user_id", ac.getLoginUid()+"");
		p.put("lat", ac.getLat());
		p.put("lon", ac.getLon());
		p.put("worktype_id", worktype_id);
		FinalHttp.fp.post(URLs.getNearProj, p, new AjaxCallBack<HttpResult>() {
			// One Message per callback object; it is sent at most once, and only after a
			// resultcode-9 response whose list is non-empty or null.
			Message msg = new Message();
			@Override
			public void onSuccess(HttpResult t) {
				JSONObject json_main = null;
				try {
					json_main = new JSONObject(t.baseJson);
				} catch (JSONException e) {
					e.printStackTrace();
					UIHelper.ToastMessage(ProjMapActivity.this, "数据解析有误");
					return;
				}
				int resultcode = json_main.optInt("resultcode");
				if(resultcode == 9) {
					Gson gson = new Gson();
					List<ProjectInfo> list = gson.fromJson(json_main.optString("result"), new TypeToken<List<ProjectInfo>>(){}.getType());
					if(list != null) {
						// An empty result only shows a toast and returns, so no message is sent;
						// after a popup-triggered requery the map then shows no result markers.
						if(list.size() == 0) {
							UIHelper.ToastMessage(ProjMapActivity.this, "无满足条件的项目");
							return;
						} else {
							msg.what = 1;
							msg.obj = list;
						}
					} else {
						UIHelper.ToastMessage(ProjMapActivity.this, "无满足条件的项目");
						// A null list sends what 0, which the Handler ignores.
						msg.what = 0;
					}
					
					handler.sendMessage(msg);
				} else {
					UIHelper.ToastMessage(ProjMapActivity.this, json_main.optString("msg"));
				}
			}
			
			@Override
			public void onFailure(int errorNo, Throwable t) {
				UIHelper.ToastMessage(ProjMapActivity.this, "网络有误");
			}
		}, 0);
	}
	
	/**
	 * Follows the same flow as getNearProj but for workers, posting to URLs.getNearWorker and
	 * filling list_worker instead.
	 */
	private void getNearWorker() {
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if(msg.what == 1) {
					list_worker = (List<Worker>) msg.obj;
					for(int i=0;i<list_worker.size();i++) {
						BitmapDescriptor bd = BitmapDescriptorFactory.fromResource(icons[i]);
						LatLng ll = new LatLng(Double.parseDouble(list_worker.get(i).getLat()),
								Double.parseDouble(list_worker.get(i).getLon()));
						OverlayOptions oo = new MarkerOptions().position(ll).icon(bd);
						Marker m = (Marker) mBaiduMap.addOverlay(oo);
						list_marker.add(m);
					}
				}
			}
		};
		
		AjaxParams p = new AjaxParams();
		p.put("user_id", ac.getLoginUid()+"");
		p.put("lat", ac.getLat());
		p.put("lon", ac.getLon());
		p.put("worktype_id", worktype_id);
		FinalHttp.fp.post(URLs.getNearWorker, p, new AjaxCallBack<HttpResult>() {
			Message msg = new Message();
			@Override
			public void onSuccess(HttpResult t) {
				JSONObject json_main = null;
				try {
					json_main = new JSONObject(t.baseJson);
				} catch (JSONException e) {
					e.printStackTrace();
					UIHelper.ToastMessage(ProjMapActivity.this, "数据解析有误");
					return;
				}
				int resultcode = json_main.optInt("resultcode");
				if(resultcode == 9) {
					Gson gson = new Gson();
					List<Worker> list = gson.fromJson(json_main.optString("result"), new TypeToken<List<Worker>>(){}.getType());
					if(list != null) {
						if(list.size() == 0) {
							UIHelper.ToastMessage(ProjMapActivity.this, "无满足条件的项目");
							return;
						} else {
							msg.what = 1;
							msg.obj = list;
						}
					} else {
						UIHelper.ToastMessage(ProjMapActivity.this, "无满足条件的项目");
						msg.what = 0;
					}
					
					handler.sendMessage(msg);
				} else {
					UIHelper.ToastMessage(ProjMapActivity.this, json_main.optString("msg"));
				}
			}
			
			@Override
			public void onFailure(int errorNo, Throwable t) {
				UIHelper.ToastMessage(ProjMapActivity.this, "网络有误");
			}
		}, 0);
	}
	
	/**
	 * 清除所有Overlay
	 * 
	 * @param view
	 */
	public void clearOverlay(View view) {
	    // Removes all overlays added to the map, the user's location marker included.
	    mBaiduMap.clear();
	}

	public void resetOverlay(View view) {
	    // Passes null because clearOverlay does not use its view argument.
	    clearOverlay(null);
	}

	@Override
	protected void onPause() {
	    // The MapView is paused and resumed together with the activity, before the superclass
	    // call.
	    mMapView.onPause();
	    super.onPause();
	}

	@Override
	protected void onResume() {
	    mMapView.onResume();
	    super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Turns off the location layer enabled in onCreate before the map view is destroyed.
		mBaiduMap.setMyLocationEnabled(false);
		// 在activity执行onDestroy时执行mMapView.onDestroy()
		mMapView.onDestroy();
		mMapView =null;
	    super.onDestroy();
	}

}
