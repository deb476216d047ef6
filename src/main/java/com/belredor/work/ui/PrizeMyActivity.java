/*
 * Lists the logged-in user's won prizes and opens the prize detail screen for a tapped row.
 * onCreate wires the views and calls getMyPrize, which posts the user id and, on resultcode 9,
 * parses the "result" array with Gson into WinPrize objects and sends them through a Handler. The
 * Handler replaces list_prize and either sets a ListViewPrizeAdapter over it or shows the
 * empty-state label. Parse, server and network failures show a toast and write the same text into
 * that label. onItemClick reads list_prize by row position, so the field must hold the same list
 * the adapter shows.
 */
package com.belredor.work.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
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

public class PrizeMyActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
	private TextView tv_noprize;
	private ListView lv_myprize;
	
	/**
	 * Replaced wholesale by the Handler; onItemClick indexes it by the tapped row's position.
	 */
	private List<WinPrize> list_prize = new ArrayList<WinPrize>();
	private AppContext ac;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_prize_my);
		ac = (AppContext) getApplication();
		
		findViewById(R.id.prize_my_goback).setOnClickListener(this);
		tv_noprize = (TextView) findViewById(R.id.prize_my_tv_noprize);
		lv_myprize = (ListView) findViewById(R.id.prize_my_lv);
		lv_myprize.setOnItemClickListener(this);
		
		getMyPrize();
	}
	
	private void getMyPrize(){
		final Handler handler = new Handler(){
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				if (msg.what ==1) {
					// Assigning the field, not just building the adapter, keeps onItemClick's
					// positions aligned with the rows shown.
					list_prize =  (List<WinPrize>) msg.obj;
					if (list_prize.size()>0) {
						// INVISIBLE hides the empty-state label but keeps its space in the layout.
						tv_noprize.setVisibility(View.INVISIBLE);
						lv_myprize.setAdapter(new ListViewPrizeAdapter(PrizeMyActivity.this,list_prize, R.layout.prize_my_item, 1));
					}else {
						tv_noprize.setVisibility(View.VISIBLE);
						tv_noprize.setText("您没有任何中奖信息");
					}
				}else {
					
					UIHelper.ToastMessage(PrizeMyActivity.this, msg.obj.toString());
				}
				
			}
			
		};
		
		AjaxParams params = new AjaxParams();
		// The numeric login uid from AppContext is turned into a string by concatenation, because
		// params are string pairs.
		params.put("user_id", ac.getLoginUid()+"");
		FinalHttp.fp.post(URLs.Winning, params, new AjaxCallBack<HttpResult>(){

			@Override
			public void onSuccess(HttpResult t) {
				JSONObject obj;
				try {
					obj = new JSONObject(t.baseJson);
				} catch (JSONException e) {
					e.printStackTrace();
					UIHelper.ToastMessage(PrizeMyActivity.this, "数据解析有误");
					// The label repeats the toast so the screen does not stay blank after the
					// toast disappears.
					tv_noprize.setVisibility(View.VISIBLE);
					tv_noprize.setText("数据解析有误");
					return;
				}
				if (obj.optInt("resultcode") == 9) {
					Gson gson = new Gson();
					// "result" is read as a string and parsed as a JSON array; the TypeToken keeps
					// the List<WinPrize> element type that generic erasure would otherwise lose.
					List<WinPrize> list = gson.fromJson(obj.optString("result"), new TypeToken<List<WinPrize>>() {}.getType());
					final Message msg = new Message();
					msg.what =1;
					msg.obj = list;
					
					handler.sendMessage(msg);
				}else {
					UIHelper.ToastMessage(PrizeMyActivity.this, obj.optString("msg"));
					tv_noprize.setVisibility(View.VISIBLE);
					tv_noprize.setText(obj.optString("msg"));
				}
			}

			@Override
			public void onFailure(int errorNo, Throwable t) {
				UIHelper.ToastMessage(PrizeMyActivity.this, "网络有误");
				tv_noprize.setVisibility(View.VISIBLE);
				tv_noprize.setText("网络有误");
			}
			
		},0);
		
		
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.prize_my_goback:
			finish();
			break;

		default:
			break;
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		intent.setClass(PrizeMyActivity.this, PrizeNewActivity.class);
		// Passed as a string because PrizeNewActivity reads it with getStringExtra and parses it
		// back to an int.
		intent.putExtra("win_id", list_prize.get(position).getWin_id()+"");
		startActivity(intent);
	}

}
