/*
 * Runs a shake-to-draw lottery. On creation it asks the server whether an event is active, and a
 * positive event id enables shaking. isRequest is the shared gate: while it is true, accelerometer
 * events are ignored. It starts true, so nothing happens before that answer. A strong enough shake
 * vibrates and posts a draw. The numeric result picks an image and message, and a win opens
 * PrizeNewActivity with the winning id.
 */
package com.belredor.work.ui;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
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

public class PrizeActivity extends BaseActivity implements View.OnClickListener {
	private AppContext ac;
	private SensorManager sensorManager;
	private Vibrator vibrator;
	private TextView tv_msg;

	private View view;
	/**
	 * Starts true so shakes are ignored until havePrize reports an active event; it is also set
	 * while a draw is in flight.
	 */
	private boolean isRequest = true;
	/**
	 * Event id from havePrize, sent with each draw and passed to the more and mine screens; 0
	 * until the server answers.
	 */
	private int active_id = 0;
	/**
	 * Seconds left in the retry countdown run by cutTime.
	 */
	private int count = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_prize);

		ac = (AppContext) getApplication();

		view = findViewById(R.id.prize_v_view);
		tv_msg = (TextView) findViewById(R.id.prize_tv_msg);

		findViewById(R.id.prize_goback).setOnClickListener(this);
		findViewById(R.id.prize_tv_more).setOnClickListener(this);
		findViewById(R.id.prize_tv_my).setOnClickListener(this);

		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

		havePrize();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (sensorManager != null) {
			// The listener is registered only while the activity is in front, paired with the
			// unregister in onPause.
			sensorManager.registerListener(sensorEventListener, sensorManager
					.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (sensorManager != null) {
			sensorManager.unregisterListener(sensorEventListener);
		}
	}

	private void havePrize() {
		// 是否能够参与抽奖
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					// The result must be a decimal integer string; an id of 0 or below leaves
					// shaking disabled and shows the no-event message.
					active_id = Integer.parseInt(msg.obj.toString());
					if (active_id > 0) {
						isRequest = false;
						tv_msg.setText(R.string.prize_tv_msg);
					} else {
						isRequest = true;
						tv_msg.setText(R.string.prize_tv_msg5);
					}
				}
			}
		};
		AjaxParams params = new AjaxParams();
		FinalHttp.fp.post(URLs.HaveActive, params,
				new AjaxCallBack<HttpResult>() {
					Message msg = new Message();

					@Override
					public void onSuccess(HttpResult t) {
						JSONObject obj = null;
						try {
							obj = new JSONObject(t.baseJson);
						} catch (JSONException e) {
							e.printStackTrace();
							UIHelper.ToastMessage(PrizeActivity.this, "数据解析有误");
							return;
						}

						if (obj.optInt("resultcode") == 9) {
							msg.what = 1;
							msg.obj = obj.optString("result");
							handler.sendMessage(msg);
						} else {
							UIHelper.ToastMessage(PrizeActivity.this,
									obj.optString("msg"));
							// Keeps shaking disabled, since no event id was received.
							isRequest = true;
						}
					}

					@Override
					public void onFailure(int which, Throwable throwable) {
						UIHelper.ToastMessage(PrizeActivity.this, "网络有误");
						isRequest = true;
					}

				}, 0);
	}

	private void getPrize() {
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					// For 0, shaking is re-enabled after changeone's countdown. For -1, -2
					// and any winning id of 1 or more, isRequest stays true and shaking remains
					// off. A winning id is passed on as "win_id".
					int type = Integer.parseInt(msg.obj.toString());
					if (type == 0) { // 不中奖
						view.setBackgroundResource(R.drawable.prize2);
						tv_msg.setText(R.string.prize_tv_msg3);
						// The unqualified postDelayed belongs to this Handler, so changeone runs
						// one second later on the main thread.
						postDelayed(changeone, 1000);
					} else if (type == -1) {
						view.setBackgroundResource(R.drawable.prize2);
						tv_msg.setText(R.string.prize_tv_msg1);
					} else if (type == -2) {
						view.setBackgroundResource(R.drawable.prize1);
						tv_msg.setText(R.string.prize_tv_msg4);
					} else if (type >= 1) { // 中奖
						tv_msg.setText(R.string.prize_tv_msg2);
						view.setBackgroundResource(R.drawable.prize3);
						Intent intent = new Intent();
						intent.setClass(PrizeActivity.this,
								PrizeNewActivity.class);
						intent.putExtra("win_id", type + "");
						startActivity(intent);
					}
				}
			}
		};

		AjaxParams params = new AjaxParams();
		params.put("user_id", ac.getLoginUid() + "");// 用户id
		params.put("active_id", active_id + "");// 活动id
		FinalHttp.fp.post(URLs.LotteryDraw, params,
				new AjaxCallBack<HttpResult>() {
					Message msg = new Message();

					@Override
					public void onSuccess(HttpResult t) {
						JSONObject obj = null;
						try {
							obj = new JSONObject(t.baseJson);
						} catch (JSONException e) {
							e.printStackTrace();
							UIHelper.ToastMessage(PrizeActivity.this, "数据解析有误");
							// Unlike in havePrize, a failed draw re-enables shaking so the user
							// can try again at once.
							isRequest = false;
							return;
						}

						if (obj.optInt("resultcode") == 9) {
							msg.what = 1;
							msg.obj = obj.optString("result");
							handler.sendMessage(msg);
						} else {
							UIHelper.ToastMessage(PrizeActivity.this,
									obj.optString("msg"));
							isRequest = false;
						}
					}

					@Override
					public void onFailure(int which, Throwable throwable) {
						UIHelper.ToastMessage(PrizeActivity.this, "网络有误");
						isRequest = false;
					}

				}, 0);
	}

	private SensorEventListener sensorEventListener = new SensorEventListener() {
		public void onAccuracyChanged(Sensor arg0, int arg1) {
		}

		public void onSensorChanged(SensorEvent event) {
			if (isRequest == true) {
				return;
			}
			// Set before the threshold test so further sensor events are ignored while this one is
			// handled or its draw is in flight; it is restored below when the shake is too weak.
			isRequest = true;
			float[] values = event.values;
			float x = values[0];
			float y = values[1];
			float z = values[2];

			// Threshold in m/s² per axis. A device at rest reads about 9.8 on one axis from
			// gravity, below 14, so only a sharp movement on any axis starts a draw.
			int medumValue = 14;

			if (Math.abs(x) > medumValue || Math.abs(y) > medumValue
					|| Math.abs(z) > medumValue) {
				vibrator.vibrate(200);
				getPrize();
			} else {
				isRequest = false;
			}
		}

	};

	private Handler changehandler = new Handler();
	/**
	 * Shows the reset image, then starts the countdown at 10.
	 */
	private Runnable changeone = new Runnable() {
		@Override
		public void run() {
			view.setBackgroundResource(R.drawable.prize1);
			count = 10;
			changehandler.post(cutTime);
		}
	};

	private Runnable cutTime = new Runnable() {
		@Override
		public void run() {
			// Runs once per second. Starting from count 10 it shows 10, 9 … 1 over ten runs. The
			// eleventh run restores the prompt and re-enables shaking, about 11 seconds after the
			// losing result.
			if (count > 0) {
				tv_msg.setText(count + "秒后，重新摇奖");
				count--;
				changehandler.postDelayed(cutTime, 1000);
			} else {
				tv_msg.setText(R.string.prize_tv_msg);
				isRequest = false;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.prize_goback: {
			finish();
			break;
		}
		case R.id.prize_tv_more: {
			// Both list screens receive the current event id as a string extra, which is 0 if
			// havePrize has not yet succeeded.
			Intent intent = new Intent(this, PrizeMoreActivity.class);
			intent.putExtra("active_id", active_id + "");
			startActivity(intent);
			break;
		}
		case R.id.prize_tv_my: {
			Intent intent = new Intent(this, PrizeMyActivity.class);
			intent.putExtra("active_id", active_id + "");
			startActivity(intent);
			break;
		}
		}
	}

}
