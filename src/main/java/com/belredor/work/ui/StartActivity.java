/*
 * Start screen that shows a layout, starts the push service and, after a 1.5-second animation,
 * opens MainActivity and finishes. In parallel, a Runnable on the shared handler polls
 * LocationUtil every five seconds. Once a province comes back, it stops location, copies province,
 * city, area, latitude and longitude into AppContext, shows them, and posts the coordinates to the
 * server through setPlace.
 */
package com.belredor.work.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.baidu.android.pushservice.PushManager;
import com.belredor.work.R;
import com.belredor.work.http.AjaxCallBack;
import com.belredor.work.http.AjaxParams;
import com.belredor.work.http.FinalHttp;
import com.belredor.work.http.entryhandler.HttpResult;

import java.util.HashMap;
import java.util.Map;

import net.belmeria.app.AppContext;
import net.belmeria.app.bean.URLs;
import net.belmeria.app.common.LocationUtil;
import net.belmeria.app.common.UIHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class StartActivity extends BaseActivity {
	private Handler	handler	= new Handler();
	private AppContext		ac;
	private LocationUtil	lc;
	/**
	 * Cleared after the first usable place, which ends the polling loop.
	 */
	private boolean	locating	= true;
	private Map<String, String> strPlace = new HashMap<String, String>();
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View contentViews = View.inflate(this, R.layout.activity_start, null);
		setContentView(contentViews);
		this.ac = ((AppContext) getApplication());
		lc = new LocationUtil(ac);
		// The first poll runs five seconds after creation, not immediately.
		handler.postDelayed(waitForPlace, 5 * 1000);
		 PushManager.startWork(getApplicationContext(),
	                0, 
	                "YOUR_BAIDU_PUSH_API_KEY");

		// Alpha runs from 1.0 to 1.0, so nothing visibly changes; the animation serves as a 1500
		// ms timer whose end calls redirectTo.
		AlphaAnimation aa = new AlphaAnimation(1.0f, 1.0f);
		aa.setDuration(1500);
		contentViews.startAnimation(aa);
		aa.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationEnd(Animation arg0) {
				redirectTo();
			}

			public void onAnimationRepeat(Animation animation) {
				// 重复执行时调用
			}

			public void onAnimationStart(Animation animation) {
			}

		});
	}

	private Runnable	waitForPlace	= new Runnable() {
								public void run() {
									if (locating) {
										strPlace = lc.getPlace();
										// A place counts as found only when "prov" is non-null and
										// non-empty; a map with city but no province keeps the
										// polling going.
										if (strPlace.get("prov") != null && !"".equals(strPlace.get("prov"))) {
											locating = false;
											lc.stopLocation();
											ac.setProv(strPlace.get("prov"));
											ac.setCity(strPlace.get("city"));
											ac.setArea(strPlace.get("area"));
											ac.setLat(strPlace.get("lat"));
											ac.setLon(strPlace.get("lon"));
											UIHelper.ToastMessage(StartActivity.this, strPlace.get("prov") + "/" + strPlace.get("city") + "/" + strPlace.get("area"));
											setPlace();
										}
										// Also reposts after success, but that next run sees
										// locating false and stops, so polling ends one round
										// later.
										handler.postDelayed(waitForPlace, 5 * 1000);
									}
								}
							};

	/**
	 * Sends the login uid with the coordinates just stored in AppContext. The result code is read
	 * and ignored; only a parse failure shows a toast.
	 */
	private void setPlace() {
		AjaxParams req = new AjaxParams();
		req.put("user_id", this.ac.getLoginUid() + "");
		req.put("lat", this.ac.getLat());
		req.put("lon", this.ac.getLon());
		FinalHttp.fp.post(URLs.LonAndLat, req, new AjaxCallBack<HttpResult>() {
			public void onSuccess(HttpResult data) {
				JSONObject json;
				try {
					json = new JSONObject(data.baseJson);
				} catch (JSONException e) {
					e.printStackTrace();
					UIHelper.ToastMessage(StartActivity.this, "数据解析有误");
					return;
				}
				json.optInt("resultcode");
			}

			public void onFailure(int which, Throwable throwable) {
			}

		}, 0);
	}

	/**
	 * 跳转到...
	 */
	private void redirectTo() {
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		finish();
	}
}
