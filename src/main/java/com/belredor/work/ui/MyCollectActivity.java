/*
 * Shows the logged-in user's collected items in one list: user type 1 loads collected workers, and
 * any other type loads collected projects. Each loader posts the uid and, on result code 9, parses
 * the reply with Gson and hands a non-empty list to a Handler. The Handler installs the adapter
 * and replaces the data list; empty or unusable replies set the empty-state text instead. The item
 * click listener reads user_type and the list the Handler stored, so a clicked position maps to
 * the list the adapter shows.
 */
package com.belredor.work.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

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
import net.belmeria.app.adapter.ListViewGetworkAdapter;
import net.belmeria.app.adapter.ListViewGiveworkAdapter;
import net.belmeria.app.bean.ProjectInfo;
import net.belmeria.app.bean.URLs;
import net.belmeria.app.bean.User;
import net.belmeria.app.bean.Worker;
import net.belmeria.app.common.UIHelper;

import org.json.JSONException;
import org.json.JSONObject;

//我的收藏界面
public class MyCollectActivity extends BaseActivity {
	private ImageView goback;
	private AppContext ac;
	private ListView lvCollect;
	private TextView tv_nocollect;
	private ListViewGiveworkAdapter lvprojAdapter;
	private ListViewGetworkAdapter lvWorkerAdapter;
	private List<ProjectInfo> lvProjectData = new ArrayList<ProjectInfo>();
	private List<Worker> lvWorkerData = new ArrayList<Worker>();
	/**
	 * Defaults to 0, so with no login the click listener takes the project branch; it is set
	 * before any request starts.
	 */
	private int user_type=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_collect);
		initView();
	}
	private void initView() {
		ac = (AppContext)getApplication();
		//返回
		goback = (ImageView) findViewById(R.id.my_collect_goback);
		goback.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				MyCollectActivity.this.finish();
			}
		});
		lvCollect = (ListView)findViewById(R.id.my_collect_lv);
		tv_nocollect = (TextView)findViewById(R.id.my_collect_tv_nocollect);
		// Without a login, no request is made and the list stays empty.
		if(ac.isLogin())
		{
			User user = ac.getLoginInfo();
			user_type =user.getUser_type() ;
			if(user_type == 1)
			{
				getWorker();	
			}
			else
			{
				getProject();
			}
		}
		lvCollect.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// This branch must match the one chosen in initView, since positions index the
				// list that the matching Handler stored.
				if(user_type==1){
					Intent intent = new Intent(MyCollectActivity.this,WorkerDetailActivity.class);
					intent.putExtra("user_id", lvWorkerData.get(position).getUser_id()+"");
					startActivity(intent);
				}
				else{
					Intent intent_proj = new Intent(MyCollectActivity.this,ProjectDetail.class);
					intent_proj.putExtra("proj_id", lvProjectData.get(position).getProj_id()+"");
					startActivity(intent_proj);
				}
			}
		});
	}
	
	//获取收藏的项目
	private void getProject() {
		// Created on the calling thread, which is the UI thread because initView runs from
		// onCreate, so handleMessage can update views.
		final Handler handler = new Handler(){
			  @Override
			  public void handleMessage(Message msg) {
				  if(msg.what==1){
					  // Replacing the field keeps click positions aligned with the adapter built
					  // from the same list.
					  lvProjectData = (List<ProjectInfo>) msg.obj;
					  lvprojAdapter = new ListViewGiveworkAdapter(MyCollectActivity.this,lvProjectData,R.layout.givework_listitem);
					  lvCollect.setAdapter(lvprojAdapter);
				  }
				  else
				  {
					  tv_nocollect.setText(R.string.my_collect_tv_no);
				  }
			  };	
		};
		
		AjaxParams params = new AjaxParams();
		params.put("user_id", ac.getLoginUid()+"");
		FinalHttp.fp.post(URLs.getCollectProj, params,
				new AjaxCallBack<HttpResult>() {
					// One Message per request; it is filled in onSuccess and sent at most once.
					Message msg = new Message();
					@Override
					public void onSuccess(HttpResult t) {
						JSONObject  obj;
						try {
							 obj = new JSONObject(t.baseJson);
						} catch (JSONException e) {
							e.printStackTrace();
							UIHelper.ToastMessage(MyCollectActivity.this, "数据解析有误");
							return;
						}
						// Only result code 9 leads to parsing; any other value, including 0 for a
						// missing field, shows 无法获取.
						int resultcode_value = obj.optInt("resultcode");
						switch(resultcode_value)
						{
						case 9:
							Gson gson = new Gson();
							List<ProjectInfo> list_proj = gson.fromJson(obj.optString("result"), new TypeToken<List<ProjectInfo>>(){}.getType());
							if(list_proj!=null){
								// An empty list shows a toast and sets the empty text directly,
								// and the break skips sendMessage, so the Handler never runs.
								if(list_proj.size()==0){
									UIHelper.ToastMessage(MyCollectActivity.this, "无满足条件的项目");
									tv_nocollect.setText(R.string.my_collect_tv_no);
									break;
								}else{
								msg.what = 1;
								msg.obj = list_proj;
								}
							}else {
								UIHelper.ToastMessage(MyCollectActivity.this, "无满足条件的项目");
								// A null parse result sends what=0, so the Handler shows the
								// empty-state string.
								msg.what = 0;
								
							}
							handler.sendMessage(msg);
							break;
						default:
							tv_nocollect.setText("无法获取");
							break;
						}
					}
					
					@Override
					public void onFailure(int errNo,Throwable t) {	
						// A network failure sets the empty-state text and shows a toast directly,
						// without going through the Handler.
						tv_nocollect.setText("网络有误");
						UIHelper.ToastMessage(MyCollectActivity.this, "网络有误");
						msg.what = -1;
					}

				},0);
	}
	
	
	//获取收藏的工人
	private void getWorker() {
		// Same flow as getProject, but for workers, using ListViewGetworkAdapter and its row
		// layout.
		final Handler handler = new Handler(){
			  @Override
			  public void handleMessage(Message msg) {
				  if(msg.what==1){
					  lvWorkerData = (List<Worker>) msg.obj;
					  lvWorkerAdapter = new ListViewGetworkAdapter(MyCollectActivity.this,lvWorkerData,R.layout.getwork_listitem);
					  lvCollect.setAdapter(lvWorkerAdapter);
					  
				  }
				  else
				  {
					  tv_nocollect.setText(R.string.my_collect_tv_no);
				  }
			  };	
		};
		
		AjaxParams params = new AjaxParams();
		params.put("user_id", ac.getLoginUid()+"");
		FinalHttp.fp.post(URLs.getCollectWorker, params,
				new AjaxCallBack<HttpResult>() {
					Message msg = new Message();
					@Override
					public void onSuccess(HttpResult t) {
						JSONObject  obj;
						try {
							 obj = new JSONObject(t.baseJson);
						} catch (JSONException e) {
							e.printStackTrace();
							UIHelper.ToastMessage(MyCollectActivity.this, "数据解析有误");
							return;
						}
						int resultcode_value = obj.optInt("resultcode");
						switch(resultcode_value)
						{
						case 9:
							Gson gson = new Gson();
							List<Worker> list_worker = gson.fromJson(obj.optString("result"), new TypeToken<List<Worker>>(){}.getType());
							if(list_worker!=null){
								// As in getProject, an empty list stops here and never reaches the
								// Handler.
								if(list_worker.size()==0){
									UIHelper.ToastMessage(MyCollectActivity.this, "无满足条件的项目");
									tv_nocollect.setText(R.string.my_collect_tv_no);
									break;
								}else{
								msg.what = 1;
								msg.obj = list_worker;
								}
							}else {
								UIHelper.ToastMessage(MyCollectActivity.this, "无满足条件的项目");
								msg.what = 0;
							}
							handler.sendMessage(msg);
							break;
						default:
							tv_nocollect.setText("无法获取");
							break;
						}
						
					}
					
					
					@Override
					public void onFailure(int errNo,Throwable t) {
						tv_nocollect.setText("网络有误");
						UIHelper.ToastMessage(MyCollectActivity.this, "网络有误");
						msg.what = -1;
					}

				},0);
	}
}
