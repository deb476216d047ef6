/*
 * Shows today's prize winners: onCreate binds the back button and the views, then getPrize posts a
 * request with no parameters to URLs.todayWin. A successful response is parsed into a WinPrize
 * list and passed through a Handler. The Handler fills the ListView, or shows the no-winners text
 * when the list is empty. Error codes and network failures show their message as a toast and in
 * the same text view.
 */
package com.belredor.work.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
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
import net.belmeria.app.adapter.ListViewPrizeAdapter;
import net.belmeria.app.bean.URLs;
import net.belmeria.app.bean.WinPrize;
import net.belmeria.app.common.UIHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：今日中奖名单界面
 */
public class PrizeTodayActivity extends BaseActivity implements View.OnClickListener {

	private AppContext ac;
	private TextView tv_noprize;
	private ListView lv_todayprize;
	private List<WinPrize> list_prize = new ArrayList<>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_prize_today);
		
		findViewById(R.id.prize_today_goback).setOnClickListener(this);
		
		tv_noprize = (TextView) findViewById(R.id.prize_today_tv_noprize);
		lv_todayprize = (ListView) findViewById(R.id.prize_today_lv);
		
		getPrize();
	}
	
	private void getPrize() {
		// Created with no Looper argument, so it is tied to the thread that calls getPrize (the
		// main thread, via onCreate) and runs handleMessage there; the code below only sends it
		// messages with what set to 1.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if(msg.what == 1) {
					list_prize = (List<WinPrize>) msg.obj;
					// An empty array from the server lands in the else branch, so the list view is
					// left without an adapter and only the text is shown.
					if(list_prize.size() > 0) {
						tv_noprize.setVisibility(View.INVISIBLE);
						lv_todayprize.setAdapter(new ListViewPrizeAdapter(PrizeTodayActivity.this,list_prize,R.layout.prize_my_item,2));
					} else {
						tv_noprize.setVisibility(View.VISIBLE);
						tv_noprize.setText("今日还没人中奖，您还有机会");
					}
				} else {
					UIHelper.ToastMessage(PrizeTodayActivity.this, msg.obj.toString());
				}
			}
		};
		
		AjaxParams p = new AjaxParams();
		FinalHttp.fp.post(URLs.todayWin, p, new AjaxCallBack<HttpResult>() {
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
				// 9 is the only resultcode treated as success, and then result holds a JSON array
				// that Gson turns into the list; any other value shows the server's msg both as a
				// toast and in the text view.
				if(resultcode == 9) {
					Gson gson = new Gson();
					List<WinPrize> list = gson.fromJson(json_main.optString("result"), new TypeToken<List<WinPrize>>(){}.getType());
					Message msg = new Message();
					msg.what = 1;
					msg.obj = list;
					handler.sendMessage(msg);
				} else {
					UIHelper.ToastMessage(PrizeTodayActivity.this, json_main.optString("msg"));
					tv_noprize.setVisibility(View.VISIBLE);
					tv_noprize.setText(json_main.optString("msg"));
				}
			}
			
			@Override
			public void onFailure(int errorNo, Throwable t) {
				UIHelper.ToastMessage(PrizeTodayActivity.this, "网络有误");
				tv_noprize.setVisibility(View.VISIBLE);
				tv_noprize.setText("网络有误");
			}
		}, 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.prize_today_goback:
			finish();
			break;

		default:
			break;
		}
	}

}
