/*
 * Fetches one list of training items at startup and splits it by train type into four list views
 * for types 4 to 7; items of any other type are dropped. loadTrainData posts the request, and on a
 * non-empty successful result its callback hands the list to a Handler, which sorts it and sets
 * one adapter per list view. Tapping one of the four headings opens SafeListActivity for that
 * type. Tapping an item opens TrainDetailActivity with the same type and the item's train_id,
 * taken from the list that backs the tapped view.
 */
package com.belredor.work.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belredor.work.R;
import com.belredor.work.http.AjaxCallBack;
import com.belredor.work.http.AjaxParams;
import com.belredor.work.http.FinalHttp;
import com.belredor.work.http.entryhandler.HttpResult;

import java.util.ArrayList;
import java.util.List;

import net.belmeria.app.adapter.ListViewTrainAdapter;
import net.belmeria.app.bean.Train;
import net.belmeria.app.bean.URLs;
import net.belmeria.app.common.UIHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class SchoolListActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * lv1 to lv4 show types 4, 5, 6 and 7 in that order. The same mapping is repeated in the
	 * handler, onClick and onItemClick, so all of them must change together.
	 */
	private ListView lv1, lv2, lv3, lv4;
	/**
	 * Holds the raw response; the four lists below are filled from it and back the adapters
	 * directly.
	 */
	private List<Train> list_train = new ArrayList<Train>();
	private List<Train> list_train1 = new ArrayList<Train>();
	private List<Train> list_train2 = new ArrayList<Train>();
	private List<Train> list_train3 = new ArrayList<Train>();
	private List<Train> list_train4 = new ArrayList<Train>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_school_list);
		lv1 = (ListView) findViewById(R.id.train_school_lv1);
		lv2 = (ListView) findViewById(R.id.train_school_lv2);
		lv3 = (ListView) findViewById(R.id.train_school_lv3);
		lv4 = (ListView) findViewById(R.id.train_school_lv4);
		findViewById(R.id.school_list_goback).setOnClickListener(this);
		findViewById(R.id.train_school_tv1).setOnClickListener(this);
		findViewById(R.id.train_school_tv2).setOnClickListener(this);
		findViewById(R.id.train_school_tv3).setOnClickListener(this);
		findViewById(R.id.train_school_tv4).setOnClickListener(this);
		lv1.setOnItemClickListener(this);
		lv2.setOnItemClickListener(this);
		lv3.setOnItemClickListener(this);
		lv4.setOnItemClickListener(this);
		// Runs once per creation while the four lists are still empty, so sorting appends to empty
		// lists.
		loadTrainData();
	}

	// 初始化种类数据
	private void loadTrainData() {
		// Built on the main thread, so handleMessage runs there and may set adapters; the network
		// callback only sends it a message.
		final Handler mhandler = new Handler() {
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					// The whole response is sorted once into the four lists. Types other than 4 to
					// 7 are dropped. The four lists are only appended to, which is correct because
					// loadTrainData runs only from onCreate.
					list_train = (List<Train>) msg.obj;
					// 按培训类型 4~7 分到四个列表
					for (int i = 0; i < list_train.size(); i++) {
						// Example: a response with types 4, 6, 9, 4 puts two items in list_train1
						// and one in list_train3, and drops the type 9 item.
						if (list_train.get(i).getTrain_type() == 4) {
							list_train1.add(list_train.get(i));
						} else if (list_train.get(i).getTrain_type() == 5) {
							list_train2.add(list_train.get(i));
						} else if (list_train.get(i).getTrain_type() == 6) {
							list_train3.add(list_train.get(i));
						} else if (list_train.get(i).getTrain_type() == 7) {
							list_train4.add(list_train.get(i));
						}
					}
					// Adapters are set only after sorting, so each view first appears with its
					// list complete.
					lv1.setAdapter(new ListViewTrainAdapter(
							SchoolListActivity.this, list_train1,
							R.layout.train_listitem));
					lv2.setAdapter(new ListViewTrainAdapter(
							SchoolListActivity.this, list_train2,
							R.layout.train_listitem));
					lv3.setAdapter(new ListViewTrainAdapter(
							SchoolListActivity.this, list_train3,
							R.layout.train_listitem));
					lv4.setAdapter(new ListViewTrainAdapter(
							SchoolListActivity.this, list_train4,
							R.layout.train_listitem));
				}
			}
		};
		AjaxParams params=new AjaxParams();
		// No parameters are sent, so the server alone decides which items come back.
		FinalHttp.fp.post(URLs.TrainNew, params,
				new AjaxCallBack<HttpResult>() {
					Message msg = new Message();

					@Override
					public void onSuccess(HttpResult t) {
						JSONObject obj;
						try {
							// Unparsable text only shows a toast and returns, leaving the lists
							// empty.
							obj = new JSONObject(t.baseJson);
						} catch (JSONException e) {
							e.printStackTrace();
							UIHelper.ToastMessage(SchoolListActivity.this, "数据解析有误");
							return;
						}
						// Only result code 9 counts as success. Empty, null or failing results
						// show a toast and send nothing, so all four views stay without adapters.
						if (obj.optInt("resultcode") == 9) {
							Gson sbgson = new Gson();
							List<Train> cp = sbgson.fromJson(
									obj.optString("result"),
									new TypeToken<List<Train>>() {
									}.getType());
							if (cp != null) {
								if (cp.size() == 0) {
									UIHelper.ToastMessage(
											SchoolListActivity.this, "无满足条件的项目");
								} else {
									msg.what = 1;
									msg.obj = cp;
									mhandler.sendMessage(msg);
								}
							} else {
								UIHelper.ToastMessage(SchoolListActivity.this,
										"无满足条件的项目");
							}
						} else {
							UIHelper.ToastMessage(SchoolListActivity.this,
									obj.optString("msg"));
						}
					}

					@Override
					public void onFailure(int errorNo, Throwable t) {
						// A network failure replaces this screen with NoNetActivity.
						UIHelper.ToastMessage(SchoolListActivity.this, "网络有误");
						startActivity(new Intent(SchoolListActivity.this,
								NoNetActivity.class));
						finish();
					}
				}, 0);

	}

	@Override
	public void onClick(View view) {
		// Built before the switch but only used for the four headings; ids not listed fall through
		// and do nothing.
		Intent intent = new Intent();
		switch (view.getId()) {
		case R.id.school_list_goback:
			finish();
			break;
		case R.id.train_school_tv1:
			intent.setClass(SchoolListActivity.this, SafeListActivity.class);
			// SafeListActivity parses this string as its category and uses type minus one as the
			// index into train_array for its title.
			intent.putExtra("type", "4");
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.train_school_tv2:
			intent.setClass(SchoolListActivity.this, SafeListActivity.class);
			intent.putExtra("type", "5");
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.train_school_tv3:
			intent.setClass(SchoolListActivity.this, SafeListActivity.class);
			intent.putExtra("type", "6");
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.train_school_tv4:
			intent.setClass(SchoolListActivity.this, SafeListActivity.class);
			intent.putExtra("type", "7");
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(SchoolListActivity.this,
				TrainDetailActivity.class);
		// The parent's id picks the backing list, and position indexes it directly because nothing
		// is added above the items in these ListViews.
		switch (parent.getId()) {
		case R.id.train_school_lv1:
			intent.putExtra("type", "4");
			// train_id goes as a string, the same form SafeListActivity uses when it opens
			// TrainDetailActivity.
			intent.putExtra("train_id", list_train1.get(position).getTrain_id() + "");
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.train_school_lv2:
			intent.putExtra("type", "5");
			intent.putExtra("train_id", list_train2.get(position).getTrain_id() + "");
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.train_school_lv3:
			intent.putExtra("type", "6");
			intent.putExtra("train_id", list_train3.get(position).getTrain_id() + "");
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.train_school_lv4:
			intent.putExtra("type", "7");
			intent.putExtra("train_id", list_train4.get(position).getTrain_id() + "");
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		}
	}
}
