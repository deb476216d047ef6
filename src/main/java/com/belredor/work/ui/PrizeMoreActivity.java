/*
 * Shows the rule, prize type and shop text for one lottery activity, fetched from the server with
 * the id passed in the "active_id" extra. onCreate binds three labels and calls getPrizeMore on
 * both branches, sending "0" when the extra is missing or empty. The network callback parses the
 * reply and, on resultcode 9, passes the "result" object through a Handler, which appends each
 * field to the label's existing layout text.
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

import net.belmeria.app.bean.URLs;
import net.belmeria.app.common.UIHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class PrizeMoreActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Sent as the only request parameter; "0" when the intent carries no usable id.
	 */
	private String active_id;
	private TextView tv_rule,tv_type,tv_shop;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_prize_more);
		findViewById(R.id.prize_more_goback).setOnClickListener(this);
		tv_rule = (TextView) findViewById(R.id.prize_more_rule);
		tv_type = (TextView) findViewById(R.id.prize_more_prize_type);
		tv_shop = (TextView) findViewById(R.id.prize_more_shop);
		
		Intent intent = getIntent();
		// Both branches fetch; only the id differs, so a missing or empty extra still loads the
		// default rules for id "0".
		if (intent.getStringExtra("active_id")!=null&&!"".equals(intent.getStringExtra("active_id"))) {
			active_id = intent.getStringExtra("active_id");
			getPrizeMore();
		}else {
			active_id = "0";
			getPrizeMore();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.prize_more_goback:
			finish();
			break;
		default:
			break;
		}
	}
	
	private void getPrizeMore(){
		// The no-argument Handler binds to the looper of the thread running onCreate, so
		// handleMessage updates the labels on that thread rather than in the network callback.
		final Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if (msg.what ==1) {
					final JSONObject obj = (JSONObject) msg.obj;
					try {
						// Appends rather than replaces, so each label's layout text acts as a
						// prefix; getString throws on a missing key, which skips the remaining
						// appends.
						tv_rule.setText(tv_rule.getText().toString() + obj.getString("prize_rule"));
						tv_type.setText(tv_type.getText().toString() + obj.getString("prize_type"));
						tv_shop.setText(tv_shop.getText().toString() + obj.getString("shop"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
			}
			
		};
		
		AjaxParams params = new AjaxParams();
		params.put("active_id", active_id);//0为默认
		FinalHttp.fp.post(URLs.LotteryRules, params, new AjaxCallBack<HttpResult>(){
			Message msg = new Message();
			@Override
			public void onFailure(int errorNo, Throwable t) {
				UIHelper.ToastMessage(PrizeMoreActivity.this, "网络有误");
				
			}

			@Override
			public void onSuccess(HttpResult t) {
				JSONObject obj;
				try {
					obj = new JSONObject(t.baseJson);
				} catch (JSONException e) {
					e.printStackTrace();
					UIHelper.ToastMessage(PrizeMoreActivity.this, "数据解析有误");
					return;
				}
				// Only resultcode 9 is treated as success; any other value, including a missing
				// code that optInt reads as 0, shows the server's "msg" as a toast.
				if (obj.optInt("resultcode") == 9) {
					msg.what = 1;
					msg.obj = obj.optJSONObject("result");
					
					handler.sendMessage(msg);
				}else {
					UIHelper.ToastMessage(PrizeMoreActivity.this, obj.optString("msg"));
				}
			}
			
		},0);
		
	}
}
