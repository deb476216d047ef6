/*
 * Shows one worker's profile loaded from the server and lets a logged-in user favourite, comment
 * on, invite or phone that worker, with favouriting and calling further limited by user type and
 * project state. onCreate reads the worker id from the intent, initview wires the views, and
 * getWorkerDetail posts the request; its handler fills the views and only then chains getworkType
 * to load the worker's trade list. Each request pairs a FinalHttp callback, which parses the JSON
 * body and treats resultcode 9 as success, with a Handler created on the UI thread that updates
 * views from a Message. Fields such as iscall, isCollect, phone and lvProjectData carry state from
 * the detail load and earlier clicks into later click handling.
 */
package com.belredor.work.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belredor.work.R;
import com.belredor.work.http.AjaxCallBack;
import com.belredor.work.http.AjaxParams;
import com.belredor.work.http.FinalHttp;
import com.belredor.work.http.entryhandler.HttpResult;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.belmeria.app.AppContext;
import net.belmeria.app.adapter.ListViewGiveworkAdapter1;
import net.belmeria.app.adapter.ProjectdetailWorktypeAdapter;
import net.belmeria.app.bean.ProjectInfo;
import net.belmeria.app.bean.SelectBean;
import net.belmeria.app.bean.URLs;
import net.belmeria.app.bean.Worker;
import net.belmeria.app.common.StringUtils;
import net.belmeria.app.common.UIHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工人信息详情
 *
 */
public class WorkerDetailActivity extends BaseActivity implements View.OnClickListener {
	private AppContext ac;
	private TextView tv_age, tv_paytype, tv_tretype, tv_name, tv_place, tv_statu, tv_phone;
	private Button btn_comment, btn_invite, btn_call;
	private ListView lvworktype;
	private ListViewGiveworkAdapter1 lvprojAdapter;
	/**
	 * Replaced wholesale by the list the trade-list handler receives; starts empty so nothing is
	 * shown before that reply.
	 */
	private List<SelectBean> listWorktype = new ArrayList<SelectBean>();
	/**
	 * Becomes true only when the viewer is logged in with a non-zero user type and ac.isPut_proj()
	 * holds; it controls both the call button's visibility and whether a tap on it opens the
	 * dialog.
	 */
	protected boolean iscall = false;
	private ImageView goback;
	private View collect;
	/**
	 * Set in getWorkerDetail before the request, and only for a logged-in viewer of user type 1;
	 * taps on the favourite icon are ignored while it is false.
	 */
	private boolean canCollect = false;
	/**
	 * Switched to 1 when the detail reply reports iscollect 1 or a favourite request succeeds, and
	 * back to 0 when an unfavourite succeeds; onClick reads it to send the opposite state.
	 */
	private int isCollect = 0;// 0,判断是否收藏，默认未收藏

	/**
	 * Holds only projects that pass the end-date filter in getProject; nothing here clears it, so
	 * later invite taps reuse it instead of fetching again.
	 */
	private List<ProjectInfo> lvProjectData = new ArrayList<ProjectInfo>();
	private PopupWindow pwsel;
	private ListView lvproj;
	/**
	 * proj_id is the project passed to toInvite; user_id is the shown worker's id from the intent,
	 * not the logged-in user's id.
	 */
	private int proj_id = 0, user_id;
	private Worker worker;
	/**
	 * Holds either the worker's real number or a hint text; it is only put into a tel: URI when
	 * iscall is true, i.e. when it is the real number.
	 */
	private String phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_woker_detail);
		ac = (AppContext) getApplication();
		// The extra must be a numeric string; a missing or non-numeric value makes parseInt throw
		// here.
		user_id = Integer.parseInt(getIntent().getStringExtra("user_id"));
		initview();
	}

	private void initview() {
		tv_name = (TextView) findViewById(R.id.worker_detail_tv_name);
		tv_statu = (TextView) findViewById(R.id.worker_detail_tv_statu);
		tv_age = (TextView) findViewById(R.id.worker_detail_tv_age);
		tv_place = (TextView) findViewById(R.id.worker_detail_tv_place);
		tv_paytype = (TextView) findViewById(R.id.worker_detail_tv_paytype);
		tv_tretype = (TextView) findViewById(R.id.worker_detail_tv_tretype);
		tv_phone = (TextView) findViewById(R.id.worker_detail_tv_phone);

		btn_comment = (Button) findViewById(R.id.worker_detail_btn_comment);
		btn_invite = (Button) findViewById(R.id.worker_detail_btn_invite);
		lvworktype = (ListView) findViewById(R.id.worker_detail_lv_worktype);
		btn_call = (Button) findViewById(R.id.worker_detail_v_callphone);
		btn_call.setOnClickListener(this);
		collect = findViewById(R.id.worker_detail_v_collect);
		collect.setOnClickListener(this);
		goback = (ImageView) findViewById(R.id.worker_detail_goback);
		goback.setOnClickListener(this);
		btn_comment.setOnClickListener(this);
		btn_invite.setOnClickListener(this);
		// Runs last so every view field the reply handler touches is already bound.
		getWorkerDetail();
	}

	private void getWorkerDetail() {
		// Message codes: what 1 carries the result JSONObject, 0 the server's msg text, -1 a
		// network error text.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					JSONObject detail = (JSONObject) msg.obj;
					worker = new Worker();
					// A missing key throws at that field; the partly filled worker is then dropped
					// and nothing is shown.
					try {
						worker.setUser_id(detail.getInt("user_id"));
						worker.setUser_name(detail.getString("user_name"));
						worker.setWork_statu(detail.getInt("work_statu"));
						worker.setAge(detail.getInt("age"));
						worker.setProv(detail.getString("prov"));
						worker.setCity(detail.getString("city"));
						worker.setArea(detail.getString("area"));
						worker.setPay_type(detail.getString("pay_type"));
						worker.setTre_type(detail.getString("tre_type"));
						worker.setPhone(detail.getString("phone"));
						worker.setIscollect(detail.getInt("iscollect"));
					} catch (JSONException e) {
						e.printStackTrace();
						UIHelper.ToastMessage(WorkerDetailActivity.this, "数据解析有误");
						worker = null;
					}
					if (worker != null) {
						tv_name.setText(worker.getUser_name());
						// Status code 1 gives the job-seeking label; any other value gives the
						// other label.
						String work_statu = worker.getWork_statu() == 1 ? "找活干" : "有活干";
						tv_statu.setText(work_statu);
						String age = "";
						// Age arrives as a bracket code from 1 to 6; any other code leaves the age
						// text blank.
						if (worker.getAge() == 1) {
							age = "18-24岁";
						} else if (worker.getAge() == 2) {
							age = "24-29岁";
						} else if (worker.getAge() == 3) {
							age = "30-34岁";
						} else if (worker.getAge() == 4) {
							age = "35-39岁";
						} else if (worker.getAge() == 5) {
							age = "40-44岁";
						} else if (worker.getAge() == 6) {
							age = "45岁以上";
						}
						tv_age.setText(age);
						tv_place.setText(worker.getProv()+"-"+worker.getCity()+"-"+worker.getArea());
						tv_paytype.setText(worker.getPay_type());

						String pay_type = "";
						// Compared as strings: "1" and "2" each get their own label, and every
						// other value falls through to the third label.
						if (worker.getPay_type().equals("1")) {
							pay_type = "按日";
						} else if (worker.getPay_type().equals("2")) {
							pay_type = "按量";
						} else {
							pay_type = "按台班";
						}
						tv_paytype.setText(pay_type);

						String tre_type = "";
						if (worker.getTre_type().equals("1")) {
							tre_type = "包吃住";
						} else {
							tre_type = "可商议";
						}
						tv_tretype.setText(tre_type);
						
						// Phone rules: not logged in gives a login hint; user type 0 gives the
						// foreman-only hint; otherwise the real number is shown only if
						// ac.isPut_proj(). Example: logged in, no resume, no project gives the
						// resume prefix joined to the publish hint; with a project the real number
						// wins whatever the resume state.
						String p = "";
						if (ac.isLogin()) {
							if(ac.getLoginInfo().getUser_type() == 0){
								p = "只有工头能查看";
								phone = p;
							}else{
								if (!ac.isHave_resume()) {
									p = p + "填写简历，";
								}
								if (!ac.isPut_proj()) {
									p = p + "发布项目工程后可查看";
									phone = p;
								}else{
									phone = worker.getPhone();
									iscall = true;	
								}
							}								
						} else {
							p = "登录,发布项目工程后可查看";
							phone = p;
						}
						tv_phone.setText(phone);
						
						// A value of 1 switches to the filled icon; otherwise the icon stays as
						// set before the request.
						if (worker.getIscollect() == 1) {
							isCollect = 1;
							collect.setBackgroundResource(R.drawable.work_collect_p);
						}
						if (iscall) {
							btn_call.setVisibility(View.VISIBLE);
						}
						// The trade list is requested only after the detail parsed, so a parse
						// error skips it too.
						getworkType();
					}
				} else if (msg.what == 0) {
					UIHelper.ToastMessage(WorkerDetailActivity.this, msg.obj.toString());
				} else if (msg.what == -1) {
					UIHelper.ToastMessage(WorkerDetailActivity.this, msg.obj.toString());
				}
			}

		};
		AjaxParams params = new AjaxParams();
		params.put("worker_id", user_id + "");
		// Only a type 1 viewer sends their own uid, which lets the server report iscollect for
		// them; everyone else sends "0".
		if (ac.isLogin() && ac.getLoginInfo().getUser_type() == 1) {
			collect.setBackgroundResource(R.drawable.work_collect);
			canCollect = true;
			params.put("user_id", ac.getLoginUid() + "");
		} else {
			params.put("user_id", "0");
		}
		FinalHttp.fp.post(URLs.getWorkerDetail, params, new AjaxCallBack<HttpResult>() {
			// One Message per callback instance, sent at most once.
			Message msg = new Message();

			@Override
			public void onSuccess(HttpResult t) {
				JSONObject obj;
				try {
					obj = new JSONObject(t.baseJson);
				} catch (JSONException e) {
					e.printStackTrace();
					// An unparseable body returns here without any message, so the screen stays
					// empty.
					return;
				}
				if (obj.optInt("resultcode") == 9) {
					msg.what = 1;
					msg.obj = obj.optJSONObject("result");
				} else {
					msg.what = 0;
					try {
						msg.obj = obj.getString("msg");
					} catch (JSONException e) {
						e.printStackTrace();
						msg.obj = "";
					}
				}
				handler.sendMessage(msg);
			}

			@Override
			public void onFailure(int errorNo, Throwable t) {
				// Only errorNo 0 produces the network toast; other failure codes send nothing.
				if (errorNo == 0) {
					msg.what = -1;
					msg.obj = "网络有误";
					handler.sendMessage(msg);
				}
			}

		}, 0);
	}

	private void getworkType() {
		Handler handler = new Handler() {
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					listWorktype = (List<SelectBean>) msg.obj;
					// An empty list leaves the ListView without an adapter.
					if (listWorktype.size() > 0) {
						lvworktype.setAdapter(new ProjectdetailWorktypeAdapter(WorkerDetailActivity.this, listWorktype,
								2));
						ViewGroup.LayoutParams params = lvworktype.getLayoutParams();
						params.height = params.height * 40 * listWorktype.size();
						lvworktype.setLayoutParams(params);
					}
				} else if (msg.what == 0) {
					UIHelper.ToastMessage(WorkerDetailActivity.this, msg.obj.toString());
				} else if (msg.what == -1) {
					UIHelper.ToastMessage(WorkerDetailActivity.this, msg.obj.toString());
				}
			}

		};
		AjaxParams params = new AjaxParams();
		params.put("user_id", user_id + "");
		FinalHttp.fp.post(URLs.getworktype_workage, params, new AjaxCallBack<HttpResult>() {

			@Override
			public void onSuccess(HttpResult t) {
				JSONObject obj;
				try {
					obj = new JSONObject(t.baseJson);
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
				if (obj.optInt("resultcode") == 9) {
					Gson gson = new Gson();
					// Gson maps the "result" array straight into SelectBean objects.
					List<SelectBean> list = gson.fromJson(obj.optString("result"), new TypeToken<List<SelectBean>>() {
					}.getType());
					Message msg = new Message();
					msg.what = 1;
					msg.obj = list;
					handler.sendMessage(msg);
				} else {
					UIHelper.ToastMessage(WorkerDetailActivity.this, obj.optString("msg"));
				}
			}

			@Override
			public void onFailure(int errorNo, Throwable t) {
				UIHelper.ToastMessage(WorkerDetailActivity.this, "网络有误");
			}

		}, 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.worker_detail_goback:
			finish();
			break;
		case R.id.worker_detail_v_collect:
			// A favourited worker (isCollect 1) gets a request for 0, otherwise 1; the icon and
			// flag change only after the server confirms.
			if (canCollect) {
				if (isCollect == 1) {
					toCollect(0);
				} else {
					toCollect(1);
				}
			} 
			break;
		case R.id.worker_detail_btn_comment:
			// Comments are open only to logged-in users of a non-zero type; the worker id and the
			// viewer's uid are passed as strings.
			if (ac.isLogin()) {
				if(ac.getLoginInfo().getUser_type() == 0){
					UIHelper.ToastMessage(WorkerDetailActivity.this, "只有工头可以评论");
				}else{
					Intent intent = new Intent(this, CommentActivity.class);
					intent.putExtra("type", "2");
					intent.putExtra("id", user_id + "");
					intent.putExtra("user_id", ac.getLoginUid() + "");
					startActivity(intent);
				}															
			} else {
				UIHelper.ToastMessage(WorkerDetailActivity.this, "登录后可评论");
			}
			
			break;
		case R.id.worker_detail_btn_invite:
			if (ac.isLogin()) {
				if (ac.getLoginInfo().getUser_type() == 0) {
					UIHelper.ToastMessage(this, "只有工头可以邀请");
				} else {
					// Order matters: no published project ends with a toast, a cached eligible
					// list opens the picker directly, and only an empty cache triggers a fetch.
					if(!ac.isPut_proj()){
						UIHelper.ToastMessage(this, "您没有工程可邀请他");
					}else if (lvProjectData.size() > 0) {
						iniPopupWindow();
					} else {
						getProject();
					}
				}
			} else {
				UIHelper.ToastMessage(this, "登录后可邀请");
			}
			break;
		case R.id.worker_detail_v_callphone:
			// While iscall is false a tap does nothing, so phone never reaches the dialer as hint
			// text.
			if (iscall) {
				new AlertDialog.Builder(this).setTitle("确定联系该工人？")// 设置对话框标题

						.setPositiveButton("确定", new DialogInterface.OnClickListener() {// 确定按钮的响应事件
							@Override
							public void onClick(DialogInterface dialog, int which) {
								
								// The contact is logged on the server before the dialer opens;
								// ACTION_DIAL only fills in the number and leaves placing the call
								// to the user.
								toCall();
								Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(intent);
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {// 响应事件
							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						}).create().show();
			}

			break;
		default:
			break;
		}
	}

	

	/**
	 * type is the wanted state, 1 to favourite and 0 to remove; it is echoed back as msg.what so
	 * the handler picks the matching icon and toast.
	 */
	private void toCollect(final int type) {

		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Any what other than 1 is taken as a successful removal, since the handler
				// receives only type 1 or 0.
				if (msg.what == 1) {
					collect.setBackgroundResource(R.drawable.work_collect_p);
					UIHelper.ToastMessage(WorkerDetailActivity.this, "收藏成功");
					isCollect = 1; 
				} else {
					collect.setBackgroundResource(R.drawable.work_collect);
					UIHelper.ToastMessage(WorkerDetailActivity.this, "取消收藏成功");
					isCollect = 0;
				} 
			}

		};
		AjaxParams params = new AjaxParams();
		params.put("worker_id", user_id + "");
		params.put("user_id", ac.getLoginUid() + "");
		params.put("iscollect", type + "");
		FinalHttp.fp.post(URLs.goCollectWorker, params, new AjaxCallBack<HttpResult>() {

			@Override
			public void onSuccess(HttpResult t) {
				JSONObject obj;
				try {
					obj = new JSONObject(t.baseJson);
					System.out.println();
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
				if (obj.optInt("resultcode") == 9) {
					Message msg = new Message();
					msg.what = type;
					handler.sendMessage(msg);
				} else {
					UIHelper.ToastMessage(WorkerDetailActivity.this, obj.optString("msg"));
				}
			}

			@Override
			public void onFailure(int errorNo, Throwable t) {
				UIHelper.ToastMessage(WorkerDetailActivity.this, "网络有误");
			}

		}, 0);
	}
	/**
	 * 获取招聘中的工程 post
	 */
	private void getProject() {
		Handler handler = new Handler() {
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					List<ProjectInfo> lvProjectData1 = (List<ProjectInfo>) msg.obj;
					// Keeps projects whose end date is today or later. Example: same year and
					// month, end day 10 and today 11 marks it expired and drops it; end day 11
					// keeps it.
					for (int i = 0; i < lvProjectData1.size(); i++) {
						boolean flag = false;
						// StringUtils.toDate must yield a year-month-day string split by "-", read
						// as year, month and day.
						int year = Integer.parseInt(StringUtils.toDate(lvProjectData1.get(i).getProj_pub_end_dt())
								.split("-")[0]);
						int month = Integer.parseInt(StringUtils.toDate(lvProjectData1.get(i).getProj_pub_end_dt())
								.split("-")[1]);
						int day = Integer.parseInt(StringUtils.toDate(lvProjectData1.get(i).getProj_pub_end_dt())
								.split("-")[2]);
						// Date.getYear counts from 1900 and getMonth from 0, hence the +1900 and
						// +1 to match the parsed values.
						int year1 = new Date().getYear() + 1900;
						int month1 = new Date().getMonth() + 1;
						int day1 = new Date().getDate();

						if (year < year1) {
							flag = true;
						} else if (year == year1) {
							if (month < month1) {
								flag = true;
							} else if (month == month1) {
								if (day < day1) {
									flag = true;
								}
							}
						}
						if (!flag) {
							lvProjectData.add(lvProjectData1.get(i));
						}
					}
					// No eligible project gives a toast, exactly one is invited without a picker,
					// and more open the popup.
					if (lvProjectData.size() == 0) {
						UIHelper.ToastMessage(WorkerDetailActivity.this, "您没有项目可申请");
					}  else if (lvProjectData.size() == 1) {
						proj_id = lvProjectData.get(0).getProj_id();
						toInvite();
					}else{								
						iniPopupWindow();
					}
				} else {
					UIHelper.ToastMessage(WorkerDetailActivity.this, msg.obj.toString());
				}
			}
		};
		AjaxParams params = new AjaxParams();

		params.put("user_id", ac.getLoginUid() + "");
		FinalHttp.fp.post(URLs.getmyPorj, params, new AjaxCallBack<HttpResult>() {
			Message msg = new Message();

			@Override
			public void onSuccess(HttpResult t) {
				JSONObject obj;
				try {
					obj = new JSONObject(t.baseJson);
				} catch (JSONException e) {
					e.printStackTrace();
					UIHelper.ToastMessage(WorkerDetailActivity.this, "数据解析有误");
					return;
				}
				if (obj.optInt("resultcode") == 9) {
					Gson gson = new Gson();
					List<ProjectInfo> list = gson.fromJson(obj.optString("result"), new TypeToken<List<ProjectInfo>>() {
					}.getType());
					// An empty list toasts and returns without reaching the handler; a null list
					// toasts and sends what 0.
					if (list != null) {
						if (list.size() == 0) {
							UIHelper.ToastMessage(WorkerDetailActivity.this, "无满足条件的项目");
							return;
						}
						msg.what = 1;
						msg.obj = list;
					} else {
						UIHelper.ToastMessage(WorkerDetailActivity.this, "无满足条件的项目");
						msg.what = 0;
					}
					handler.sendMessage(msg);
				} else {
					UIHelper.ToastMessage(WorkerDetailActivity.this, obj.optString("msg"));
				}
			}

			@Override
			public void onFailure(int errorNo, Throwable t) {
				UIHelper.ToastMessage(WorkerDetailActivity.this, "网络有误");
				// Only what is set here; the message is not sent, so the handler never runs on
				// failure.
				msg.what = -1;
			}

		}, 0);
	}

	private void iniPopupWindow() {
		// The old popup reference is dropped and a new one is built each time from the current
		// lvProjectData.
		if (pwsel != null) {
			pwsel = null;
		}
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View root = layoutInflater.inflate(R.layout.popu_proj_list, null);
		lvproj = (ListView) root.findViewById(R.id.popu_listview_givework);

		root.findViewById(R.id.popu_proj_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				pwsel.dismiss();
			}
		});

		pwsel = new PopupWindow(root);
		pwsel.setFocusable(true);
		lvprojAdapter = new ListViewGiveworkAdapter1(this, lvProjectData, R.layout.givework_listitem);
		lvproj.setAdapter(lvprojAdapter);
		lvproj.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
				// The adapter wraps the same list, so the row index picks the project directly.
				proj_id = lvProjectData.get(index).getProj_id();
				toInvite();
				pwsel.dismiss();
			}
		});

		lvproj.measure(0, 0);

		// MATCH_PARENT for both sizes makes the popup cover the screen below its anchor.
		pwsel.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		pwsel.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

		pwsel.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_sel_popu1));
		pwsel.setOutsideTouchable(true);
		// Anchored below worker_detail_rl1; setFocusable and setOutsideTouchable let a tap outside
		// close it.
		pwsel.showAsDropDown(findViewById(R.id.worker_detail_rl1));
	}

	private void toInvite() {
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Only success shows a toast here; failures are toasted directly in the callback.
				if (msg.what == 1) {
					UIHelper.ToastMessage(WorkerDetailActivity.this, "邀请成功");
				}
			}
		};
		AjaxParams params = new AjaxParams();
		params.put("proj_id", proj_id + "");
		// The invitee is the worker this screen was opened for, so the invite does not wait for
		// the detail to load.
		params.put("user_id", user_id + "");
		FinalHttp.fp.post(URLs.goInviteWorker, params, new AjaxCallBack<HttpResult>() {

			@Override
			public void onSuccess(HttpResult t) {
				JSONObject obj;
				try {
					obj = new JSONObject(t.baseJson);
					System.out.println();
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
				if (obj.optInt("resultcode") == 9) {
					Message msg = new Message();
					msg.what = 1;
					handler.sendMessage(msg);
				} else {
					UIHelper.ToastMessage(WorkerDetailActivity.this, obj.optString("msg"));
				}
			}

			@Override
			public void onFailure(int errorNo, Throwable t) {
				UIHelper.ToastMessage(WorkerDetailActivity.this, "网络有误");
			}

		}, 0);
	}
	private void toCall() {
		// Messages are ignored; the call record is sent without updating the screen.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
			}
		};
		AjaxParams params = new AjaxParams();
		// worker is set by this point, since toCall runs only from the dialog, which needs iscall,
		// and iscall is set only after worker is filled.
		params.put("worker_id", worker.getUser_id() + "");
		params.put("user_id", ac.getLoginUid() + "");
		FinalHttp.fp.post(URLs.goFmCall, params, new AjaxCallBack<HttpResult>() {

			@Override
			public void onSuccess(HttpResult t) {
				JSONObject obj;
				try {
					obj = new JSONObject(t.baseJson);
					System.out.println();
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
				if (obj.optInt("resultcode") == 9) {
					Message msg = new Message();
					msg.what = 1;
					handler.sendMessage(msg);
				} else {
					UIHelper.ToastMessage(WorkerDetailActivity.this, obj.optString("msg"));
				}
			}

			@Override
			public void onFailure(int errorNo, Throwable t) {
				UIHelper.ToastMessage(WorkerDetailActivity.this, "网络有误");
			}

		}, 0);
	}
}
