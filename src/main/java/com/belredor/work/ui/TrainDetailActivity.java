/*
 * Shows one training item: onCreate reads "type" and "train_id" from the intent, sets the title
 * from the train_array resource, and loads the detail page into the WebView with train_id as a
 * query parameter. getTrainDetail posts train_id to the same URL instead, and on resultcode 9
 * loads the returned "result" string as a URL through a main-thread handler. The back arrow
 * finishes the activity.
 */
package com.belredor.work.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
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

public class TrainDetailActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * list_type 0 means no title is set; train_id stays 0 when the extras are absent.
	 */
	private int list_type = 0, train_id;
	private AppContext ac;
	private WebView wv_train;
	private TextView tv_title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_train_detail);
		ac = (AppContext) getApplication();
		findViewById(R.id.train_detail_goback).setOnClickListener(this);;
		tv_title = (TextView) findViewById(R.id.train_detail_tv_titile);
		wv_train = (WebView) findViewById(R.id.train_detail_wv);
		Intent intent = getIntent();
		// train_id is parsed only when type is present and non-empty, and parseInt throws on
		// non-numeric text.
		if (intent.getStringExtra("type") != null && !"".equals(intent.getStringExtra("type"))) {
			list_type = Integer.parseInt(intent.getStringExtra("type"));
			train_id = Integer.parseInt(intent.getStringExtra("train_id"));
		}
		if (list_type > 0) {
			// type is 1-based, so type "2" picks index 1 of train_array.
			tv_title.setText(getResources().getStringArray(R.array.train_array)[list_type - 1]);
		}
		// With no extras the page is requested with train_id=0.
		wv_train.loadUrl(URLs.TrainDetail + "?train_id=" + train_id);
	}
	private void getTrainDetail() {

		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					wv_train.loadUrl(msg.obj.toString());
					UIHelper.ToastMessage(TrainDetailActivity.this, msg.obj.toString());
				}
			}
		};
		AjaxParams req = new AjaxParams();
		req.put("train_id", train_id + "");
		FinalHttp.fp.post(URLs.TrainDetail, req, new AjaxCallBack<HttpResult>() {
			@Override
			public void onSuccess(HttpResult data) {
				JSONObject json;
				try {
					json = new JSONObject(data.baseJson);
					if (json.optInt("resultcode") == 9) {
						Message msg = new Message();
						msg.what = 1;
						// The result is used as a page address when the handler receives it.
						msg.obj = json.optString("result");
						handler.sendMessage(msg);
					} else {
						UIHelper.ToastMessage(TrainDetailActivity.this, json.optString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					UIHelper.ToastMessage(TrainDetailActivity.this, "数据解析有误");
					return;
				}
			}

			public void onFailure(int which, Throwable throwable) {
				UIHelper.ToastMessage(TrainDetailActivity.this, "网络有误");
			}

		}, 0);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.train_detail_goback:
			finish();
			break;

		default:
			break;
		}
	}

	
}
