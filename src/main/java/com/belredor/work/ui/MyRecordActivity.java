/*
 * Shows the user's record history, choosing the data by user type: type 1 users see worker
 * invitation records, and every other type sees project application records from a different
 * endpoint. On creation it clears a message counter and notifications in AppContext, builds the
 * view, and sends an update broadcast from a new thread. Both fetches post the user id, parse a
 * JSON reply with Gson and pass the list through a main-thread Handler that installs an adapter or
 * shows an empty-state text. user_type is set in initView and read by the item-click listener, so
 * taps index the list that matches the adapter shown.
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
import net.belmeria.app.adapter.ListViewmyApplyAdapter;
import net.belmeria.app.adapter.ListViewmyInviteAdapter;
import net.belmeria.app.bean.ProjectInfo;
import net.belmeria.app.bean.URLs;
import net.belmeria.app.bean.User;
import net.belmeria.app.bean.Worker;
import net.belmeria.app.common.UIHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class MyRecordActivity extends BaseActivity{

	private TextView tv_title;
	private TextView tv_noRecord;
	private ImageView goback;
	private ListView lvRecord;
	private ListViewmyApplyAdapter lvprojAdapter;
	private ListViewmyInviteAdapter lvWorkerAdapter;
	private List<ProjectInfo> lvProjectData=new ArrayList<ProjectInfo>();
	private List<Worker> lvWorkerData=new ArrayList<Worker>();
	private AppContext ac;
	/**
	 * Stays 0 until initView reads the logged-in user's type; only 1 selects the worker list and
	 * worker detail screen.
	 */
	private int user_type=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_record);
		ac=(AppContext)getApplication();
		// Zeroed and notifications cleared on every creation of this screen, before the records
		// load.
		ac.setMsgCount2(0);
		ac.CleanNoti();
		initView();
		 // initView has already started the fetch by now; sendBroadcast does not wait for
		 // receivers.
		 new Thread(){
				public void run() {
					Intent intent = new Intent();
					intent.setAction("android.intent.action.update");
					sendBroadcast(intent); // 发送 自定义广播
				};
			}.start();
		
	}
	private void initView(){
		
		tv_title=(TextView)findViewById(R.id.my_record_title);
		goback=(ImageView)findViewById(R.id.my_record_goback);
		goback.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		lvRecord=(ListView)findViewById(R.id.my_record_lv);
		tv_noRecord=(TextView)findViewById(R.id.my_record_tv_norecord);
		lvRecord.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Must agree with the branch taken in initView: for user_type 1 rows come from
				// lvWorkerData, otherwise from lvProjectData.
				if(user_type!=1){
					Intent it=new Intent(MyRecordActivity.this,ProjectDetail.class);
					it.putExtra("proj_id", lvProjectData.get(position).getProj_id()+"");
					startActivity(it);
				}else{
					Intent it=new Intent(MyRecordActivity.this,WorkerDetailActivity.class);
					it.putExtra("user_id", lvWorkerData.get(position).getUser_id()+"");
					startActivity(it);
				}
				
			}
		});
		// When no one is logged in, no title is set and no fetch starts, so the list stays empty.
		if(ac.isLogin()){
			User user=ac.getLoginInfo();
			user_type=user.getUser_type();
			if(user_type==1){//父母：记录为邀请记录
				tv_title.setText(R.string.setting_tv_fmRecord);
				getWorker();
				
			}else{
				tv_title.setText(R.string.setting_tv_workerRecord);
				getProject();
			}
			
		}
		
	}
	private void getProject(){
		 // what 1 installs the apply adapter; any other what, which only comes from a null parsed
		 // list, shows my_record_tv_no.
		 final Handler handler=new Handler(){

			@Override
			public void handleMessage(Message msg) {
				if(msg.what==1){
					lvProjectData=(List<ProjectInfo>) msg.obj;
					// Keeps an empty list from replacing the adapter; onSuccess already returns on
					// empty lists before sending.
					if(lvProjectData.size()>0){
						lvprojAdapter=new ListViewmyApplyAdapter(MyRecordActivity.this, lvProjectData,R.layout.myapply_listitem);
						lvRecord.setAdapter(lvprojAdapter);
					}

				}else{
					tv_noRecord.setText(R.string.my_record_tv_no);
				}
			}
			
		};
		AjaxParams params=new AjaxParams();
		params.put("user_id", ac.getLoginUid()+"");
		FinalHttp.fp.post(URLs.gofmApply, params, new AjaxCallBack<HttpResult>(){

			Message msg=new Message();
			@Override
			public void onSuccess(HttpResult t) {
				JSONObject obj;
				try {
					obj = new JSONObject(t.baseJson);
				} catch (JSONException e) {
					e.printStackTrace();
					UIHelper.ToastMessage(MyRecordActivity.this, "数据解析有误");
					return ;
				}
				// 9 means success; any other code puts the server's msg text in both a toast and
				// the empty-state view.
				if(obj.optInt("resultcode")==9){
					Gson gson=new Gson();
					List<ProjectInfo> list = gson.fromJson(obj.optString("result"), new TypeToken<List<ProjectInfo>>(){}.getType());
					if(list!=null){
						// An empty array only toasts and returns, so the empty-state text is not
						// set and the list stays blank.
						if(list.size()==0){
							UIHelper.ToastMessage(MyRecordActivity.this, "无满足条件的项目");
							return;
						}
						msg.what=1;
						msg.obj=list;
						
					}else{
						UIHelper.ToastMessage(MyRecordActivity.this, "无满足条件的项目");
						// what 0 makes the handler show my_record_tv_no.
						msg.what=0;
					}
					handler.sendMessage(msg);
				}else{
					UIHelper.ToastMessage(MyRecordActivity.this,obj.optString("msg"));
					tv_noRecord.setText(obj.optString("msg"));
				}
			}
			@Override
			public void onFailure(int errorNo, Throwable t) {
				UIHelper.ToastMessage(MyRecordActivity.this,"网络有误");
				// The failure text goes to the empty-state view as well as the toast; the handler
				// is not used.
				tv_noRecord.setText("网络有误");
				
			}
			
		},0);
		
		
		
	}
	
	private void getWorker(){
		// Same contract as the project handler but for Worker records and without a size check; a
		// what 1 list is never empty because onSuccess returns first.
		final Handler handler=new Handler(){

			@Override
			public void handleMessage(Message msg) {
				if(msg.what==1){
					lvWorkerData=(List<Worker>) msg.obj;
					lvWorkerAdapter=new ListViewmyInviteAdapter(MyRecordActivity.this, lvWorkerData,R.layout.myinvite_listitem);
					lvRecord.setAdapter(lvWorkerAdapter);

				}else{
					
					tv_noRecord.setText(R.string.my_record_tv_no1);
				}
			}
			
		};
		AjaxParams params=new AjaxParams();
		params.put("user_id", ac.getLoginUid()+"");
		FinalHttp.fp.post(URLs.goWorkerInvite, params, new AjaxCallBack<HttpResult>(){

			Message msg=new Message();
			@Override
			public void onSuccess(HttpResult t) {
				JSONObject obj;
				try {
					obj = new JSONObject(t.baseJson);
				} catch (JSONException e) {
					e.printStackTrace();
					UIHelper.ToastMessage(MyRecordActivity.this, "数据解析有误");
					return ;
				}
				if(obj.optInt("resultcode")==9){
					Gson gson=new Gson();
					// Same parsing as getProject, with rows read as Worker records; the empty and
					// null toasts reuse the project wording.
					List<Worker> list = gson.fromJson(obj.optString("result"), new TypeToken<List<Worker>>(){}.getType());
					if(list!=null){
						if(list.size()==0){
							UIHelper.ToastMessage(MyRecordActivity.this, "无满足条件的项目");
							return;
						}
						msg.what=1;
						msg.obj=list;
						
					}else{
						UIHelper.ToastMessage(MyRecordActivity.this, "无满足条件的项目");
						// With a null list the handler shows my_record_tv_no1.
						msg.what=0;
					}
					handler.sendMessage(msg);
				}else{
					UIHelper.ToastMessage(MyRecordActivity.this,obj.optString("msg"));
					tv_noRecord.setText(obj.optString("msg"));
				}
			}
			@Override
			public void onFailure(int errorNo, Throwable t) {
				UIHelper.ToastMessage(MyRecordActivity.this,"网络有误");
				// As in getProject, the network error is shown in the empty-state view, not only
				// as a toast.
				tv_noRecord.setText("网络有误");
				
			}
			
		},0);
		
	}
}
