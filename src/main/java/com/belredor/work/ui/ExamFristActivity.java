/*
 * Shows the pre-exam screen for one work type and level. onCreate reads the numeric work type and
 * exam level from the launching Intent, labels the level, then posts both with the login uid to
 * fetch the question rules. The HTTP callback passes the result object to a Handler, which stores
 * the question counts in fields and fills the hint views. The start button later forwards those
 * same fields to ExamingActivity, so what it sends depends on whether the fetch has completed.
 */
package com.belredor.work.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.belredor.work.R;
import com.belredor.work.http.AjaxCallBack;
import com.belredor.work.http.AjaxParams;
import com.belredor.work.http.FinalHttp;
import com.belredor.work.http.entryhandler.HttpResult;

import net.belmeria.app.AppContext;
import net.belmeria.app.bean.URLs;
import net.belmeria.app.common.UIHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class ExamFristActivity extends BaseActivity implements View.OnClickListener{
	private AppContext ac;
	private TextView type;
	/**
	 * work_type and exam_type are set from the Intent in onCreate; a value of 0 is what the start
	 * button treats as unset.
	 */
	private int work_type=0;
	private int exam_type=0;
	private String work_type_name="";
	private TextView tv_hint1;
	/**
	 * Single-choice, multiple-choice and true/false counts from the rules response; they stay 0
	 * until it arrives and are forwarded as-is to the exam.
	 */
	private int a_cnt=0;
	private int b_cnt=0;
	private int c_cnt=0;
	
	private TextView tv_hint2;
	private TextView tv_hint3;
	private int train_cnt=0;//已训练次数
	private int max_score=0;//最高分
	
	private TextView tv_hint4;
	private int person_cnt=0;//完成多少人考试
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exam_frist);
		ac=(AppContext)getApplication();
		type=(TextView)findViewById(R.id.exam_frist_tv_type);
		tv_hint1=(TextView)findViewById(R.id.exam_frist_tv_hint1);
		tv_hint2=(TextView)findViewById(R.id.exam_frist_tv_hint2);
		tv_hint3=(TextView)findViewById(R.id.exam_frist_tv_hint3);
		tv_hint4=(TextView)findViewById(R.id.exam_frist_tv_hint4);
		findViewById(R.id.exam_frist_goback).setOnClickListener(this);
		findViewById(R.id.exam_frist_btn).setOnClickListener(this);
		Intent intent=getIntent();
		// Both extras must be numeric strings; a missing or non-numeric value makes parseInt
		// throw, and the activity fails during onCreate.
		work_type=Integer.parseInt(intent.getStringExtra("work_type"));
		exam_type=Integer.parseInt(intent.getStringExtra("exam_type"));
		work_type_name=intent.getStringExtra("work_type_name");
		// Only levels 1, 2 and 3 get a label; any other value leaves the type text as laid out.
		if(exam_type==1){
			type.setText(work_type_name+"(初级)");
		}
		else if(exam_type==2){
			type.setText(work_type_name+"(中级)");
		}
		else if(exam_type==3){
			type.setText(work_type_name+"(高级)");
		}
		getPerson_cnt();
	}
	
	/**
	 * 根据类型获取相应试题的规则
	 */
	private void getPerson_cnt(){
		// Created while onCreate runs, so handleMessage runs on that thread and can touch the
		// TextViews whichever thread the HTTP callback uses.
		final Handler handler=new Handler(){

			@Override
			public void handleMessage(Message msg) {
				if(msg.what==1){
					if(msg.obj!=null){
						JSONObject object=(JSONObject)msg.obj;
						// Keys are read in order; a missing key throws and leaves that count and
						// every later one at its previous value, yet the hint is still built
						// below.
						try {
							a_cnt=object.getInt("a_cnt");
							b_cnt=object.getInt("b_cnt");
							c_cnt=object.getInt("c_cnt");
							train_cnt=object.getInt("train_cnt");
							max_score=object.getInt("max_score");
							person_cnt=object.getInt("person_cnt");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Only non-zero kinds are listed; for example a_cnt 10, b_cnt 5 and c_cnt
						// 0 give "共15题(单选:10\t\t多选:5)".
						String hint="共"+(a_cnt+b_cnt+c_cnt)+"题(";
						if(a_cnt>0){
							hint+=("单选:"+a_cnt);
						}
						if(b_cnt>0){
							hint+=("\t\t多选:"+b_cnt);
						}
						if(c_cnt>0){
							hint+=("\t\t判断:"+c_cnt);
						}
						hint+=")";
						tv_hint1.setText(hint);
						tv_hint3.setText("已练习次数:"+train_cnt+"\t\t最高分:"+max_score);
						tv_hint4.setText("已有"+person_cnt+"人完成考试");
					}
				}
			}
			
		};
		AjaxParams params=new AjaxParams();
		params.put("user_id", ac.getLoginUid()+"");
		params.put("type_of_work", work_type+"");
		params.put("subject_level", exam_type+"");
		FinalHttp.fp.post(URLs.AnswerRule, params, new AjaxCallBack<HttpResult>() {
			Message msg=new Message();
			@Override
			public void onSuccess(HttpResult t) {
				JSONObject object;
				try {
					object = new JSONObject(t.baseJson);
				} catch (JSONException e) {
					e.printStackTrace();
					UIHelper.ToastMessage(ExamFristActivity.this, "数据解析有误");
					return;
				}
				// resultcode 9 is the only success code; otherwise the server's msg text is
				// toasted and the fields keep their defaults.
				if(object.optInt("resultcode")==9){
					msg.what=1;
					msg.obj=object.optJSONObject("result");
					handler.sendMessage(msg);
				}
				else{
					UIHelper.ToastMessage(ExamFristActivity.this, object.optString("msg"));
				}
			}

			@Override
			public void onFailure(int which, Throwable throwable) {
				UIHelper.ToastMessage(ExamFristActivity.this, "网络有误");
			}
		}, 0);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.exam_frist_goback:
			finish();
			break;
		case R.id.exam_frist_btn:
			// Starting needs both types set, but the counts may still be 0 if the rules have not
			// arrived. The extras are passed as strings, the same way this screen receives them,
			// and finish() removes this screen from the back stack.
			if(work_type!=0&&exam_type!=0){
				Intent intent=new Intent();
				intent.setClass(ExamFristActivity.this, ExamingActivity.class);
				intent.putExtra("work_type", work_type+"");
				intent.putExtra("exam_type", exam_type+"");
				intent.putExtra("a_cnt", a_cnt+"");
				intent.putExtra("b_cnt", b_cnt+"");
				intent.putExtra("c_cnt", c_cnt+"");
				startActivity(intent);
				finish();
			}
			break;
		default:
			break;
		}
	}

}
