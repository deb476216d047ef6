/*
 * Shows one notice. The title comes from the launching intent's title extra, and the body is
 * fetched by posting the item_id extra to the server. A successful result string is passed through
 * a main-thread Handler that fills both text views, so the title appears together with the
 * content. Other result codes, parse errors and network failures only show a toast.
 */
package com.belredor.work.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.belredor.work.R;
import com.belredor.work.http.AjaxCallBack;
import com.belredor.work.http.AjaxParams;
import com.belredor.work.http.FinalHttp;
import com.belredor.work.http.entryhandler.HttpResult;

import net.belmeria.app.bean.URLs;
import net.belmeria.app.common.UIHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeDetailActivity extends BaseActivity {
	private String item_id;
	private String title;
	private TextView tv_title, tv_content;
	private String content;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.notice_detail);
		
		Intent intent = getIntent();
		item_id = intent.getStringExtra("item_id");
		title = intent.getStringExtra("title");
		
		tv_title = (TextView)findViewById(R.id.notice_detail_tv_title);
		tv_content = (TextView)findViewById(R.id.notice_detail_tv_content);
		
		findViewById(R.id.notice_detail_goback).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// The handler is created here on the main thread, so its handleMessage can update the
		// views.
		loadData(item_id, mHandler());
		
	}
	
	private void loadData(String item_id, final Handler handler){
		AjaxParams params = new AjaxParams();
		params.put("item_id", item_id);
		
		FinalHttp.fp.post(URLs.getsysNoticeDetail, params, new AjaxCallBack<HttpResult>(){
			
			Message msg = Message.obtain();
			
			@Override
			public void onSuccess(HttpResult t) {
				try {
					JSONObject obj = new JSONObject(t.baseJson);
					Log.d("ReferDetailActivity", "数据加载成功");
					// Only result code 9 sends the message; otherwise both text views keep their
					// layout text.
					if (obj.optInt("resultcode") == 9) {
						content = obj.optString("result");
						msg.obj = content;
						handler.sendMessage(msg);
					}else{
						UIHelper.ToastMessage(NoticeDetailActivity.this, obj.optString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					UIHelper.ToastMessage(NoticeDetailActivity.this, "数据解析有误");
				}
			}

			@Override
			public void onFailure(int which, Throwable throwable) {
				UIHelper.ToastMessage(NoticeDetailActivity.this, "网络有误");
			}
			
		}, 0);
	}
	
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler(){
		return new Handler(){

			@Override
			public void handleMessage(Message msg) {
				tv_title.setText(title);
				tv_content.setText(msg.obj.toString());
			}
		};
	}
	
}
