/*
 * Collects a feedback message and posts it together with the logged-in user's phone. The click
 * handler rejects empty text, and feed_back checks isRequest so repeated taps don't send
 * overlapping posts. The HTTP callback fills a Message and hands it to a Handler, which toasts the
 * outcome and closes the screen on success.
 */
package com.belredor.work.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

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

public class FeedbackActivity extends BaseActivity implements View.OnClickListener{
	private EditText feed_msg;
	/**
	 * Stays empty when nobody is logged in, and is sent that way.
	 */
	String phone="";
	private AppContext ac;
	/**
	 * Set while a post is in flight; cleared on success, on an unparseable body, and on failure
	 * when which is 0.
	 */
	private boolean isRequest=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		ac=(AppContext)getApplication();
		if(ac.isLogin()){
			phone=ac.getLoginInfo().getPhone();
		}
		feed_msg=(EditText)findViewById(R.id.feed_back_et_msg);
		findViewById(R.id.feed_back_goback).setOnClickListener(this);
		findViewById(R.id.feed_back_btn_send).setOnClickListener(this);
		
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.feed_back_goback:
			finish();
			break;
		case R.id.feed_back_btn_send:
			String str_msg=feed_msg.getText().toString();
			// Only an exactly empty string is rejected; text made only of whitespace is still
			// sent.
			if (str_msg == null || "".equals(str_msg)) {
				UIHelper.ToastMessage(FeedbackActivity.this, "");
			}else{
				feed_back(str_msg,phone);
			}
			break;
		default:
			break;
		}
	}

	
	private void feed_back(String str_msg,String phone){
		// Only what 1 counts as success. A value of 0, from a non-9 resultcode or a parse error,
		// and -1, from a network failure, all show the retry toast, and msg.obj is never read.
		final Handler handler=new Handler(){

			@Override
			public void handleMessage(Message msg) {
				if(msg.what==1){
					UIHelper.ToastMessage(FeedbackActivity.this, "反馈成功");
					finish();
				}
				else{
					UIHelper.ToastMessage(FeedbackActivity.this, "反馈失败，您可以稍后重新提交");
				}
			}
			
		};
		// If a post is already pending, the tap does nothing and the Handler built above goes
		// unused.
		if (!isRequest) {
			isRequest=true;
		AjaxParams params =new AjaxParams();
		params.put("msg",str_msg);
		params.put("phone",phone);
		String url = URLs.Feedback;
		FinalHttp.fp.post(url, params, new AjaxCallBack<HttpResult>() {
			// One Message per request, filled by whichever callback runs and sent once.
			Message msg = new Message();

			@Override
			public void onSuccess(HttpResult t) {
				JSONObject object;
				try {
					object = new JSONObject(t.baseJson);
				} catch (JSONException e) {
					e.printStackTrace();
					isRequest=false;
					handler.sendMessage(msg);
					return;
				}
				if (object.optInt("resultcode")==9) {
					msg.what=1;
				} else {
					msg.what=0;
					try {
						msg.obj=object.getString("msg");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				isRequest=false;
				handler.sendMessage(msg);
			}

			@Override
			public void onFailure(int which, Throwable throwable) {
				if (which == 0) {
					isRequest=false;
					msg.what = -1;
					msg.obj="网络有误";
					handler.sendMessage(msg);
				}
			}
				}, 0);
		}
	}


}
