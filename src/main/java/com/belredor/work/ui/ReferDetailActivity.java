/*
 * Shows the full page for one item chosen in ReferActivity. The item id and category come from the
 * launch Intent, and the category sets the title. The id is posted to the server, a reply with
 * resultcode 9 gives a URL, and that URL goes through a Handler into the WebView. Links tapped
 * inside the page open in the same WebView, and Back steps through the page history before it
 * closes the screen.
 */
package com.belredor.work.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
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

public class ReferDetailActivity extends BaseActivity {
	/**
	 * detailurl is set from the server reply; id and category are read from the Intent in
	 * onCreate.
	 */
	String id, detailurl, category;
	TextView title;
	ImageView back;
	WebView mWebView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail_refer);
		title = (TextView) findViewById(R.id.refer_detail_title);
		back = (ImageView) findViewById(R.id.refer_detail_goback);
		Intent intent = getIntent();
		id = intent.getStringExtra("id");
		category = intent.getStringExtra("category");
		Log.d("category", category);
		// The codes match those set by ReferActivity's tabs. Any other code leaves the title as
		// the layout gives it.
		if (category.equals("101")) {
			title.setText("新闻热点");
		} else if (category.equals("102")) {
			title.setText("安全卫士");
		} else if (category.equals("103")) {
			title.setText("工艺知识");
		} else if (category.equals("104")) {
			title.setText("建筑奇趣");
		} else if (category.equals("105")) {
			title.setText("质量通病");
		}

		findViewById(R.id.refer_detail_goback).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ReferDetailActivity.this.finish();
			}
		});

		mWebView = (WebView) findViewById(R.id.refer_detail);
		// Only the client set last is kept. Each one loads tapped links in this WebView and
		// returns true, so no browser is opened.
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});

		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		loadData(id, mHandler());
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first goes to the previous page in the WebView, and it leaves the screen only when
		// there is no page history left.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/***
	 * 加载详情地址
	 */
	private void loadData(String id, final Handler handler) {
		AjaxParams params = new AjaxParams();
		params.put("id", id);
		// A reply with a code other than 9, a parse error or a network failure shows only a toast,
		// and the WebView stays empty.
		FinalHttp.fp.post(URLs.getReferDetail, params, new AjaxCallBack<HttpResult>() {
			Message msg = Message.obtain();

			@Override
			public void onSuccess(HttpResult t) {
				try {
					JSONObject obj = new JSONObject(t.baseJson);
					Log.d("ReferDetailActivity", "数据加载成功");
					if (obj.optInt("resultcode") == 9) {
						detailurl = obj.optString("result");
						msg.obj = detailurl;
						handler.sendMessage(msg);
						Log.d("ReferDetailActivity", detailurl);
					} else {
						UIHelper.ToastMessage(ReferDetailActivity.this, obj.optString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					UIHelper.ToastMessage(ReferDetailActivity.this, "数据解析有误");
				}
			}

			@Override
			public void onFailure(int errorNo, Throwable t) {
				UIHelper.ToastMessage(ReferDetailActivity.this, "网络有误");
			}
		}, 0);
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler() {
		return new Handler() {
			public void handleMessage(Message msg) {
				// msg.obj holds the detail URL string sent from loadData.
				mWebView.loadUrl(msg.obj.toString());
			}
		};
	}
}
