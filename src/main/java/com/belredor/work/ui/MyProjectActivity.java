/*
 * Lists the projects of the logged-in user and lets them pick one or add a new one. On creation
 * the back and add buttons are wired, then the user id is posted to a server endpoint. The JSON
 * reply is parsed with Gson into project records, and the list is passed through a Handler that
 * installs a fresh adapter. Tapping a row opens PutWorkActivity with that project's id, and the
 * add button opens it with no id. lvProjectData is shared: the handler replaces it, and the
 * item-click listener indexes it by row position.
 */
package com.belredor.work.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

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
import net.belmeria.app.adapter.ListViewGiveworkAdapter1;
import net.belmeria.app.bean.ProjectInfo;
import net.belmeria.app.bean.URLs;
import net.belmeria.app.common.UIHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class MyProjectActivity extends BaseActivity implements View.OnClickListener {

	private ImageView goback;
	private Button add;
	private ListView lvproj;
	private ListViewGiveworkAdapter1 lvprojAdapter;
	/**
	 * Replaced as a whole by the handler when a non-empty list arrives, so row positions from the
	 * ListView always index the list that the current adapter shows.
	 */
	private List<ProjectInfo> lvProjectData=new ArrayList<ProjectInfo>();
	private AppContext ac;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_project);
		initView();
		
	}
	private void initView(){
		goback=(ImageView)findViewById(R.id.my_proj_goback);
		add=(Button)findViewById(R.id.my_proj_btn_add);
		// Supplies the login id that getProject sends as user_id.
		ac=(AppContext)getApplication();
		goback.setOnClickListener(this);
		add.setOnClickListener(this);
		lvproj=(ListView)findViewById(R.id.my_proj_lv);
		lvproj.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent it=new Intent(MyProjectActivity.this,PutWorkActivity.class);
				// Appending to an empty string sends the id as text, e.g. 42 becomes "42".
				it.putExtra("proj_id", lvProjectData.get(position).getProj_id()+"");
				startActivity(it);
				
			}
		});
		// Started last so every view and listener exists before a reply can fill the list.
		getProject();
		
	}
	private void getProject(){
		 // Built on the main thread through onCreate, so handleMessage runs where the views live.
		 // what 1 carries a List<ProjectInfo> in obj; any other what shows obj as a toast only
		 // when obj is set.
		 final Handler handler=new Handler(){

			@Override
			public void handleMessage(Message msg) {
				if(msg.what==1){
					lvProjectData=(List<ProjectInfo>) msg.obj;
					lvprojAdapter=new ListViewGiveworkAdapter1(MyProjectActivity.this, lvProjectData,R.layout.givework_listitem);
					lvproj.setAdapter(lvprojAdapter);
					
				}else if(msg.obj!=null){
					UIHelper.ToastMessage(MyProjectActivity.this, msg.obj.toString());
				}
			}
			
		};
		AjaxParams params=new AjaxParams();
		params.put("user_id", ac.getLoginUid()+"");
		FinalHttp.fp.post(URLs.getmyPorj, params, new AjaxCallBack<HttpResult>(){
			// One Message per request is kept as a field, filled in by the callbacks and then
			// sent.
			Message msg=new Message();
			@Override
			public void onSuccess(HttpResult t) {
				JSONObject obj;
				try {
					obj = new JSONObject(t.baseJson);
				} catch (JSONException e) {
					e.printStackTrace();
					UIHelper.ToastMessage(MyProjectActivity.this, "数据解析有误");
					return;
				}
				// 9 is the only result code treated as success; any other code toasts the server's
				// msg text and sends nothing to the handler.
				if(obj.optInt("resultcode")==9){
					Gson gson=new Gson();
					List<ProjectInfo> list = gson.fromJson(obj.optString("result"), new TypeToken<List<ProjectInfo>>(){}.getType());
					if(list!=null){
						// An empty array toasts and returns before sending, so an earlier adapter,
						// if any, stays in place.
						if(list.size()==0){
							UIHelper.ToastMessage(MyProjectActivity.this, "无满足条件的项目");
							return;
						}
						msg.what=1;
						msg.obj=list;
						
					}else{
						UIHelper.ToastMessage(MyProjectActivity.this, "无满足条件的项目");
						// Sent with obj left null, so the handler ignores it after the toast
						// already shown.
						msg.what=0;
					}
					handler.sendMessage(msg);
				}else{
					UIHelper.ToastMessage(MyProjectActivity.this,obj.optString("msg"));
				}
			}
			@Override
			public void onFailure(int errorNo, Throwable t) {
				// Only toasts; the Message is never sent, so the list is left as it was.
				UIHelper.ToastMessage(MyProjectActivity.this,"网络有误");
				msg.what=-1;
				
			}
			
		},0);
		
		
		
	}

	@Override
	public void onClick(View v) {
		// Both buttons share this activity as listener, so the view id picks the action.
		switch(v.getId()){
		case R.id.my_proj_goback:
			finish();
			break;
		case R.id.my_proj_btn_add:
			// No proj_id extra here, unlike a row tap.
			startActivity(new Intent(this,PutWorkActivity.class));
			break;
		}
	}

}
