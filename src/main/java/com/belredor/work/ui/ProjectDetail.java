/*
 * Shows one project's details, loaded by the id passed in the launching intent, and lets a
 * logged-in worker favourite it, comment on it, apply to it and call its contact. onCreate binds
 * the views, and getProjectDetail posts a request whose reply is handed to a main-thread Handler.
 * Only after that handler has filled the fields does it call getworkType to load the trade list.
 * The detail reply sets the shared flags iscall and isCollect, while canCollect is set from the
 * login state before the request; onClick reads all three. Every request goes through FinalHttp.fp
 * and treats a "resultcode" of 9 as success.
 */
package com.belredor.work.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import net.belmeria.app.adapter.ProjectdetailWorktypeAdapter;
import net.belmeria.app.bean.ProjectInfo;
import net.belmeria.app.bean.SelectBean;
import net.belmeria.app.bean.URLs;
import net.belmeria.app.common.StringUtils;
import net.belmeria.app.common.UIHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class ProjectDetail extends BaseActivity implements View.OnClickListener{

	private ImageView goback;
	private AppContext ac;
	private TextView tv_place;
	private TextView tv_paytype;
	private TextView tv_proj_end_dt;
	private TextView tv_work_start_dt;
	private TextView tv_work_end_dt;
	private TextView tv_address;
	private TextView tv_phone;
	private View collect;
	private TextView tv_proj_type;
	private ListView lvworktype;
	/**
	 * Replaced wholesale by the list the trade-count request returns; the initial empty list only
	 * covers the time before that reply.
	 */
	private List<SelectBean> listWorktype=new ArrayList<SelectBean>();
	private Button btn_comment;
	private Button btn_apply;
	/**
	 * Holds either the real contact number or the same placeholder text shown in the address
	 * field; it is dialled only when iscall is true, which happens only when it holds the real
	 * number.
	 */
	private String phone;
	private int proj_id;
	
	/**
	 * Raised once the detail reply shows the viewer is a logged-in user of a type other than 1 who
	 * has a resume; it controls both the call button's visibility and whether tapping it does
	 * anything.
	 */
	protected boolean iscall=false;
	private Button btn_call;
	/**
	 * True only for a logged-in user of type 0, decided in getProjectDetail before the request is
	 * sent; otherwise the favourite view ignores taps.
	 */
	private boolean canCollect=false;
	/**
	 * 1 when the project is currently favourited, 0 otherwise; it picks the next toggle direction
	 * in onClick and changes only after the server confirms a change.
	 */
	private int isCollect=0;
	/**
	 * The intent must carry "proj_id" as a numeric string; a missing or non-numeric extra makes
	 * parseInt throw before any view is set up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_project_detail);
		ac = (AppContext) getApplication();
		proj_id=Integer.parseInt(getIntent().getStringExtra("proj_id"));
		initview();
	}
	/**
	 * Registers this activity as the click listener for the back, favourite, call, comment and
	 * apply controls before starting the detail load.
	 */
	private void initview() {
		tv_place=(TextView) findViewById(R.id.project_detail_tv_city);
		tv_paytype=(TextView) findViewById(R.id.project_detail_tv_paytype);
		tv_proj_end_dt=(TextView) findViewById(R.id.project_detail_proj_end_dt);
		tv_work_start_dt=(TextView) findViewById(R.id.project_detail_work_start_dt);
		tv_work_end_dt=(TextView) findViewById(R.id.project_detail_work_end_dt);
		tv_address=(TextView) findViewById(R.id.project_detail_tv_address);
		tv_phone=(TextView) findViewById(R.id.project_detail_tv_phone);
		tv_proj_type=(TextView) findViewById(R.id.project_detail_tv_projtype);
		btn_comment=(Button) findViewById(R.id.proj_detail_btn_comment);
		btn_apply=(Button) findViewById(R.id.proj_detail_btn_apply);
		btn_call=(Button) findViewById(R.id.project_detail_v_callphone);
		btn_call.setOnClickListener(this);
		collect=findViewById(R.id.project_detail_v_collect);
		collect.setOnClickListener(this);
		goback=(ImageView) findViewById(R.id.project_detail_goback);
		goback.setOnClickListener(this);
		btn_comment.setOnClickListener(this);
		btn_apply.setOnClickListener(this);
		lvworktype=(ListView) findViewById(R.id.project_detail_lv_worktype);
		getProjectDetail();
	}
	private void getProjectDetail() {
		// Runs on the thread that created it, the UI thread here, so the view updates below happen
		// there. A what of 1 carries the detail JSONObject; any other value carries a message
		// string to toast.
		@SuppressLint("HandlerLeak")
		final Handler handler =new Handler(){
			public void handleMessage(Message msg){
				if(msg.what==1){
					JSONObject detail=(JSONObject) msg.obj;
					ProjectInfo proj=new ProjectInfo();
					// A missing or mistyped key stops the setters at that point; fields set before
					// it keep their values and the views are still filled from the partly set
					// object.
					try {
						proj.setProj_id(detail.getInt("proj_id"));
						proj.setProv(detail.getString("prov"));
						proj.setCity(detail.getString("city"));
						proj.setArea(detail.getString("area"));
						proj.setProj_pub_start_dt(detail.getInt("proj_pub_start_dt"));
						proj.setProj_pub_end_dt(detail.getInt("proj_pub_end_dt"));
						proj.setWork_start_dt(detail.getInt("work_start_dt"));
						proj.setWork_end_dt(detail.getInt("work_end_dt"));
						proj.setIscollect(detail.getInt("iscollect"));
						proj.setContact_phone(detail.getString("contact_phone"));
						proj.setWork_address(detail.getString("work_address"));
						proj.setProj_type(detail.getString("proj_type"));
						proj.setPay_type(detail.getString("pay_type"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if(proj!=null){
						tv_place.setText(proj.getProv()+"-"+proj.getCity()+"-"+proj.getArea());
						tv_paytype.setText(proj.getPay_type());
						tv_proj_end_dt.setText(StringUtils.toDate(proj.getProj_pub_end_dt()));
						tv_work_start_dt.setText(StringUtils.toDate(proj.getWork_start_dt()));
						tv_work_end_dt.setText(StringUtils.toDate(proj.getWork_end_dt()));
						// Address and phone stay behind placeholder text unless the viewer is
						// logged in, is not user type 1 and has a resume; only then are the real
						// values shown and iscall raised.
						String address;
						if(ac.isLogin()){
							if(ac.getLoginInfo().getUser_type()==1){
								address="只有工人能查看";
								phone=address;
							}else if(!ac.isHave_resume()){
								address="完善简历后可查看";
								phone=address;
							}else{
									address=proj.getWork_address();
									phone=proj.getContact_phone();
									iscall=true;
							}
						}else{
							address="登录,完善简历后可查看";
							phone=address;
						}
						tv_address.setText(address);
						tv_phone.setText(phone);
						tv_proj_type.setText(proj.getProj_type());
						// Only the filled icon is applied here; the outline icon and canCollect
						// were already set before the request for eligible users.
						if(proj.getIscollect()==1){
							isCollect=1;
							collect.setBackgroundResource(R.drawable.work_collect_p);
						}
						if(iscall){
							btn_call.setVisibility(View.VISIBLE);
						}
						// The trade list is requested only after a successful detail reply, so a
						// failed detail load leaves the list empty.
						getworkType();
					}
					
				}else{
					UIHelper.ToastMessage(ProjectDetail.this, msg.obj.toString());
				}
			}
		};
		AjaxParams params=new AjaxParams();
		params.put("proj_id", proj_id+"");
		// Only a logged-in type-0 user sends a real user_id, which lets the server report that
		// user's favourite state; everyone else sends "0" and cannot favourite.
		if(ac.isLogin()&&ac.getLoginInfo().getUser_type()==0){
			collect.setBackgroundResource(R.drawable.work_collect);
			canCollect=true;
			params.put("user_id", ac.getLoginUid()+"");
		}else{
			params.put("user_id", "0");
		}
		FinalHttp.fp.post(URLs.getProjDetail, params, new AjaxCallBack<HttpResult>() {
			 // One Message is created per request and filled once by whichever callback fires.
			 Message msg=new Message();
			@Override
			public void onSuccess(HttpResult t) {
				JSONObject result;
				try {
					result = new JSONObject(t.baseJson);
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
				// Any code other than 9, including a missing one that optInt reads as 0, sends the
				// server's "msg" text as what 0.
				if(result.optInt("resultcode")==9){
					msg.what=1;
					msg.obj=result.optJSONObject("result");
				}else{
					msg.what=0;
					try {
						msg.obj=result.getString("msg");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				handler.sendMessage(msg);
			}
			@Override
			public void onFailure(int errorNo, Throwable t) {
				// Only errorNo 0 produces a toast; other failure codes are dropped without a
				// message.
				if(errorNo==0){
					msg.what=-1;
					msg.obj="网络有误";
					handler.sendMessage(msg);
				}
			}
		},0);
	}
	private void getworkType() {
		@SuppressLint("HandlerLeak")
		final Handler handler=new Handler(){
			public void handleMessage(Message msg){
				if(msg.what==1){
					listWorktype=(List<SelectBean>) msg.obj;
					if(listWorktype.size()>0){
						ProjectdetailWorktypeAdapter adapter=new ProjectdetailWorktypeAdapter(ProjectDetail.this, listWorktype, 1);
						lvworktype.setAdapter(adapter);
						ViewGroup.LayoutParams params = lvworktype.getLayoutParams();
						// The height is scaled from the layout height by the row count: a layout
						// height of 1 with three rows gives 1*40*3 = 120 pixels.
						params.height=params.height*40*listWorktype.size();
						lvworktype.setLayoutParams(params); 
					}
				}else if(msg.what==0){
					UIHelper.ToastMessage(ProjectDetail.this, msg.obj.toString());
				}else if(msg.what==-1){
					UIHelper.ToastMessage(ProjectDetail.this, msg.obj.toString());
				}
			}
		};
		AjaxParams params=new AjaxParams();
		params.put("proj_id", proj_id+"");
		FinalHttp.fp.post(URLs.getworktype_personcnt, params, new AjaxCallBack<HttpResult>() {
			@Override
			public void onSuccess(HttpResult t) {
				JSONObject result;
				try {
					result = new JSONObject(t.baseJson);
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
				if(result.optInt("resultcode")==9){
					Gson gson=new Gson();
					// Gson maps the "result" JSON array onto SelectBean objects; the TypeToken is
					// needed because the generic List type is erased at runtime.
					List<SelectBean> list=gson.fromJson(result.optString("result"), new TypeToken<List<SelectBean>>(){}.getType());
					Message msg=new Message();
					msg.what=1;
					msg.obj=list;
					handler.sendMessage(msg);
				}else{
					// Non-success replies are toasted straight from the callback rather than
					// through the handler.
					UIHelper.ToastMessage(ProjectDetail.this, result.optString("msg"));
				}
			}
			@Override
			public void onFailure(int errorNo, Throwable t) {
				UIHelper.ToastMessage(ProjectDetail.this, "网络有误");
				
			}
		},0);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.project_detail_goback:
			finish();
			break;
		// A project marked 1 is sent with iscollect 0 to remove it, otherwise with 1 to add it.
		// Users without canCollect get no feedback.
		case R.id.project_detail_v_collect:
			if(canCollect){
				if (isCollect==1) {
					toCollect(0);
				}else{
					toCollect(1);
				}
			}
			break;
		// CommentActivity receives type "1", the project id and the user id, all as strings.
		case R.id.proj_detail_btn_comment:
			if(ac.isLogin()){
				if(ac.getLoginInfo().getUser_type()==1){
					UIHelper.ToastMessage(this, "只有工人可以评论");
					return;
				}
				Intent intent=new Intent(this, CommentActivity.class);
				intent.putExtra("type", "1");
				intent.putExtra("id", proj_id+"");
				intent.putExtra("user_id", ac.getLoginUid()+"");
				startActivity(intent);
			}else{
				UIHelper.ToastMessage(this, "登录后可评论");
			}
			break;
		// Applying uses the same gate that decides whether contact details are shown: login, a
		// user type other than 1, and a resume.
		case R.id.proj_detail_btn_apply:
			if(ac.isLogin()){
				if(ac.getLoginInfo().getUser_type()==1){
					UIHelper.ToastMessage(this, "只有工人可以申请");
				}else if(ac.isHave_resume()!=true){
					UIHelper.ToastMessage(this, "填写简历后可申请");
				}else{
						toApply();	
				}
				
			}else{
				UIHelper.ToastMessage(this, "登录后可申请");
			}
			break;
		case R.id.project_detail_v_callphone:
			if(iscall){
				// After confirmation the call is reported with toCall and the dialler opens at
				// once, without waiting for that report's reply; ACTION_DIAL only fills in the
				// number and does not place the call.
				new AlertDialog.Builder(this).setTitle("确定联系该工程？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						toCall();
						Intent intent = new Intent(Intent.ACTION_DIAL, Uri  
						        .parse("tel:"+phone));
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
						startActivity(intent);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).create().show();
			}
			break;
		}
	}
	/**
	 * A success reply shows a toast through the handler, a non-9 reply shows the server's message
	 * and a network failure shows a fixed one.
	 */
	private void toApply() {
		@SuppressLint("HandlerLeak")
		final Handler handler=new Handler(){
			public void handleMessage(Message msg){
				if(msg.what==1){
					UIHelper.ToastMessage(ProjectDetail.this, "申请成功");
				}
			}
		};
		AjaxParams params=new AjaxParams();
		params.put("proj_id", proj_id+"");
		params.put("user_id", ac.getLoginUid()+"");
		FinalHttp.fp.post(URLs.goApplyProj, params, new AjaxCallBack<HttpResult>() {
			@Override
			public void onSuccess(HttpResult t) {
				JSONObject result;
				try {
					result = new JSONObject(t.baseJson);
					System.out.println();
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
				if(result.optInt("resultcode")==9){
					Message msg=new Message();
					msg.what=1;
					handler.sendMessage(msg);
				}else{
					UIHelper.ToastMessage(ProjectDetail.this, result.optString("msg"));
				}
			}
			@Override
			public void onFailure(int errorNo, Throwable t) {
				UIHelper.ToastMessage(ProjectDetail.this, "网络有误");
			}
		},0);
	}
	/**
	 * Reports to the server that this user called the project's contact; only a rejected or failed
	 * report is shown to the user.
	 */
	private void toCall(){
		AjaxParams params=new AjaxParams();
		params.put("proj_id", proj_id+"");
		params.put("user_id", ac.getLoginUid()+"");
		FinalHttp.fp.post(URLs.goWorkerCall, params, new AjaxCallBack<HttpResult>() {
			@Override
			public void onSuccess(HttpResult t) {
				JSONObject result;
				try {
					result = new JSONObject(t.baseJson);
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
				if(result.optInt("resultcode")!=9){
					UIHelper.ToastMessage(ProjectDetail.this, result.optString("msg"));
				}
			}
			@Override
			public void onFailure(int errorNo, Throwable t) {
				UIHelper.ToastMessage(ProjectDetail.this, "网络有误");
			}
		},0);
	}
	/**
	 * type is 1 to favourite and 0 to unfavourite; it is sent as "iscollect" and echoed back as
	 * the Message's what, so the handler sets the icon and isCollect to match once the server
	 * accepts. A rejected request changes neither.
	 */
	private void toCollect(final int type) {
		@SuppressLint("HandlerLeak")
		final Handler handler=new Handler(){
			public void handleMessage(Message msg){
				if(msg.what==1){
					collect.setBackgroundResource(R.drawable.work_collect_p);
					UIHelper.ToastMessage(ProjectDetail.this, "收藏成功");
					isCollect=1;
				}else {
					collect.setBackgroundResource(R.drawable.work_collect);
					UIHelper.ToastMessage(ProjectDetail.this, "取消收藏成功");
					isCollect=0;
				}
			}
		};
		AjaxParams params=new AjaxParams();
		params.put("proj_id", proj_id+"");
		params.put("user_id", ac.getLoginUid()+"");
		params.put("iscollect",type+"");
		FinalHttp.fp.post(URLs.goCollectProj, params, new AjaxCallBack<HttpResult>() {
			@Override
			public void onSuccess(HttpResult t) {
				JSONObject result;
				try {
					result = new JSONObject(t.baseJson);
					System.out.println();
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
				if(result.optInt("resultcode")==9){
					Message msg=new Message();
					msg.what=type;
					handler.sendMessage(msg);
				}else{
					UIHelper.ToastMessage(ProjectDetail.this, result.optString("msg"));
				}
			}
			@Override
			public void onFailure(int errorNo, Throwable t) {
				UIHelper.ToastMessage(ProjectDetail.this, "网络有误");
				
			}
		},0);
	}
}
