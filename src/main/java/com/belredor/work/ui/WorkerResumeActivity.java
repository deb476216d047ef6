/*
 * Collects and submits a worker's resume: name, work status, age band, pay type, treatment type,
 * location and up to five work types, each with a work age. On open it shows the logged-in phone
 * from AppContext. When the intent carries a user_id, getWorkerDetail loads the saved resume and
 * then calls getworkType to fill the work-age list. Choices are made in PopupWindows: a plain list
 * for four numbered fields, a checkable work-type list, and a province/city/area picker whose
 * columns getSel_arr fetches on demand. getSelHandler routes each reply by msg.what. Submit checks
 * every field, then posts them with the work types as a JSON array.
 */
package com.belredor.work.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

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
import net.belmeria.app.adapter.PopuWorkAdapter;
import net.belmeria.app.adapter.PopuWorkCheckAdapter;
import net.belmeria.app.adapter.WorkerResumeWorkageAdapter;
import net.belmeria.app.bean.SelectBean;
import net.belmeria.app.bean.URLs;
import net.belmeria.app.bean.User;
import net.belmeria.app.bean.Worker;
import net.belmeria.app.common.UIHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 工人简历填写
 */
public class WorkerResumeActivity extends BaseActivity implements
		View.OnClickListener {
	// getApplication
	private AppContext ac;
	// Pop
	private PopupWindow pwsel, pwsel_area, pwsel_work;
	// View
	private TextView tv_workstatu, tv_age, tv_worktype, tv_paytype, tv_tretype,
			tv_address, tv_phone;
	private EditText et_name;
	private Button btn_send;
	private ImageView goback;
	// Pop
	private ListView lvspinner, lvprov, lvcity, lvarea, lvWorktype, lvWorkage;
	private ImageView iv1;
	/**
	 * workstatu, age, paytype and tretype hold 1-based picker positions; 0 means nothing chosen,
	 * and submit refuses it. worktypeCount counts checked work types, is kept at most 5 by the
	 * picker, and bounds the loops that read work ages and build the request array.
	 */
	private int workstatu = 0, age = 0, paytype = 0, tretype = 0, worktypeCount = 0;
	// list
	private List<SelectBean> listWorktype = new ArrayList<SelectBean>();
	/**
	 * Checked work types shown in lvWorkage with a work-age input each; replaced when a saved
	 * resume loads and rebuilt each time the work-type picker closes.
	 */
	private List<SelectBean> listWorkage = new ArrayList<SelectBean>();
	/**
	 * Lists behind the three area picker columns. listWorktype is filled once from the server and
	 * reused, so later taps open the picker without fetching again.
	 */
	private List<SelectBean> listProv = new ArrayList<SelectBean>();
	private List<SelectBean> listCity = new ArrayList<SelectBean>();
	private List<SelectBean> listArea = new ArrayList<SelectBean>();

	/**
	 * provCount and cityCount hold the selectid of the chosen province and city, sent when the
	 * next column is fetched; areaCount is the chosen area's selectid, sent on submit, where 0
	 * means none chosen.
	 */
	private int provCount = 0, cityCount = 0, areaCount = 0;
	/**
	 * Built up as "province-city-area" across three taps in the area picker.
	 */
	private String address = "";
	private String phone = "";

	private int user_id = 0;
	/**
	 * Set only when an existing resume is loaded; lets submit skip the location check, because the
	 * loaded location never sets areaCount.
	 */
	private boolean isEdit = false;
	/**
	 * Base row height read once from lvWorkage's layout params (heightFlag guards the read), then
	 * multiplied by 40 and by the row count; with a base of 1 and three rows the list gets 1*40*3
	 * = 120.
	 */
	private int height = 0;
	private boolean heightFlag = true;

	/**
	 * Blocks a second submit while one is in flight; cleared on success, on an error reply when
	 * which is 0, and on a failure with errorNo 0.
	 */
	private boolean isRequest = false;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_worker_resume);
		ac = (AppContext) getApplication();
		User user = ac.getLoginInfo();
		// This phone, not the one a loaded resume later shows in tv_phone, is the value sent on
		// submit.
		phone = user.getPhone();
		initView();
	}

	private void initView() {
		et_name = (EditText) findViewById(R.id.worker_resume_et_name);
		tv_workstatu = (TextView) findViewById(R.id.worker_resume_tv_workstatu);
		tv_age = (TextView) findViewById(R.id.worker_resume_tv_age);
		tv_worktype = (TextView) findViewById(R.id.worker_resume_tv_worktype);
		tv_paytype = (TextView) findViewById(R.id.worker_resume_tv_paytype);
		tv_tretype = (TextView) findViewById(R.id.worker_resume_tv_tretype);
		tv_phone = (TextView) findViewById(R.id.worker_resume_tv_phone);
		tv_address = (TextView) findViewById(R.id.worker_resume_tv_address);
		lvWorkage = (ListView) findViewById(R.id.worker_resume_lv_worktype);
		btn_send = (Button) findViewById(R.id.worker_resume_btn_sub);

		tv_phone.setText(phone);
		tv_workstatu.setOnClickListener(this);
		tv_age.setOnClickListener(this);
		tv_worktype.setOnClickListener(this);
		tv_paytype.setOnClickListener(this);
		tv_tretype.setOnClickListener(this);
		tv_address.setOnClickListener(this);
		btn_send.setOnClickListener(this);
		findViewById(R.id.worker_resume_btn_update).setOnClickListener(this);

		Intent intent = getIntent();
		// Only a non-empty user_id extra switches to edit mode; parseInt throws
		// NumberFormatException on non-numeric text.
		if (intent.getStringExtra("user_id") != null
				&& !"".equals(intent.getStringExtra("user_id"))) {
			user_id = Integer.parseInt(intent.getStringExtra("user_id"));
			isEdit = true;
			getWorkerDetail();
		}

		goback = (ImageView) findViewById(R.id.worker_resume_goback);
		goback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
	}

	/**
	 * Fetches the saved resume for user_id and copies it into the form fields and the numeric
	 * choice fields, then starts getworkType.
	 */
	private void getWorkerDetail() {
		// Receives what 1 with the result JSONObject, or what 0 with the server's msg text to
		// toast.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					JSONObject detail = (JSONObject) msg.obj;
					Worker worker = new Worker();
					// A missing or mistyped key ends the copy at that field; the partly filled
					// worker is then dropped and the form stays as it is.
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
						worker.setId_card(detail.getString("id_card"));
						worker.setPhone(detail.getString("phone"));
					} catch (JSONException e) {
						e.printStackTrace();
						UIHelper.ToastMessage(WorkerResumeActivity.this, "数据解析有误");
						worker = null;
					}

					if (worker != null) {
						et_name.setText(worker.getUser_name());
						workstatu = worker.getWork_statu();
						String work_statutv;
						// Any work_statu other than 1 shows the second label, while workstatu
						// keeps the raw value.
						if (worker.getWork_statu() == 1) {
							work_statutv = "找活干";
						} else {
							work_statutv = "有活干";
						}
						tv_workstatu.setText(work_statutv);
						age = worker.getAge();

						// Codes 1 to 6 map to age band labels; any other code leaves tv_age empty,
						// yet age still holds it and passes the non-zero check.
						String agetv = "";
						if (worker.getAge() == 1) {
							agetv = "18-24岁";
						} else if (worker.getAge() == 2) {
							agetv = "24-29岁";
						} else if (worker.getAge() == 3) {
							agetv = "30-34岁";
						} else if (worker.getAge() == 4) {
							agetv = "35-39岁";
						} else if (worker.getAge() == 5) {
							agetv = "40-44岁";
						} else if (worker.getAge() == 6) {
							agetv = "45岁以上";
						}

						tv_age.setText(agetv);

						// The location is shown from the loaded names only; areaCount stays 0,
						// which submit accepts only because isEdit is true.
						tv_address.setText(worker.getProv() + "-"
								+ worker.getCity() + "-" + worker.getArea());

						// pay_type and tre_type arrive as strings; parseInt throws on non-numeric
						// text. "1" and "2" pick the first two pay labels, anything else the
						// third.
						paytype = Integer.parseInt(worker.getPay_type());
						String pay_type;
						if (worker.getPay_type().equals("1")) {
							pay_type = "按日";
						} else if (worker.getPay_type().equals("2")) {
							pay_type = "按量";
						} else {
							pay_type = "按台班";
						}
						tv_paytype.setText(pay_type);
						tretype = Integer.parseInt(worker.getTre_type());
						String tre_type;
						if (worker.getTre_type().equals("1")) {
							tre_type = "包吃住";
						} else {
							tre_type = "可商议";
						}
						tv_tretype.setText(tre_type);
						tv_phone.setText(worker.getPhone());

						// Work types are fetched only after the detail has been applied, so
						// getworkType runs in edit mode only.
						getworkType();

					}

				} else if (msg.what == 0) {
					UIHelper.ToastMessage(WorkerResumeActivity.this,
							msg.obj.toString());
				}
			}
		};

		AjaxParams params = new AjaxParams();
		// worker_id carries the resume being edited, while user_id is sent as "0".
		params.put("worker_id", user_id + "");
		params.put("user_id", "0");
		FinalHttp.fp.post(URLs.getWorkerDetail, params, new AjaxCallBack<HttpResult>() {
			// One Message per callback object, so it is sent at most once per request.
			Message msg = new Message();

			public void onSuccess(HttpResult t) {
				JSONObject obj;
				try {
					obj = new JSONObject(t.baseJson);
				} catch (JSONException e) {
					e.printStackTrace();
					// An unparseable body ends here with no toast and no handler message.
					return;
				}
				// A resultcode of 9 forwards the result object; any other code forwards msg, or an
				// empty string when the key is missing.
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

			public void onFailure(int errorNo, Throwable t) {
				// Only errorNo 0 produces a toast; other failures pass silently.
				if (errorNo == 0) {
					UIHelper.ToastMessage(WorkerResumeActivity.this, "网络有误");
				}

			}
		}, 0);

	}

	/**
	 * Loads the saved work types with their work ages, marks each checked, and shows them in
	 * tv_worktype and in lvWorkage.
	 */
	private void getworkType() {
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					String strwork = "";
					listWorkage = (List<SelectBean>) msg.obj;
					if (listWorkage.size() > 0) {
						// worktypeCount starts from the saved count, so the picker's five-item
						// limit includes these.
						worktypeCount = listWorkage.size();
						for (int i = 0; i < listWorkage.size(); i++) {

							listWorkage.get(i).setIscheck(1);

							strwork += "," + listWorkage.get(i).getSname();

						}
						// Each name is prefixed with a comma, so substring(1) drops only the
						// leading one: names a and b give ",a,b" and then "a,b".
						strwork = strwork.substring(1, strwork.length());
						tv_worktype.setText(strwork);

						ViewGroup.LayoutParams params = lvWorkage
								.getLayoutParams();
						if (heightFlag) {
							height = params.height;
							heightFlag = false;
						}
						params.height = height * 40 * listWorkage.size();
						lvWorkage.setLayoutParams(params);
						// The adapter's third argument is 1 here and 0 when the list is rebuilt
						// after the picker closes.
						lvWorkage
								.setAdapter(new WorkerResumeWorkageAdapter(
										WorkerResumeActivity.this,
										listWorkage, 1));

					}

				} else {
					UIHelper.ToastMessage(WorkerResumeActivity.this,
							msg.obj.toString());
				}
			}
		};

		AjaxParams params = new AjaxParams();
		params.put("user_id", user_id + "");
		FinalHttp.fp.post(URLs.getworktype_workage, params,
				new AjaxCallBack<HttpResult>() {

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
							List<SelectBean> list = gson.fromJson(obj
									.optString("result"),
									new TypeToken<List<SelectBean>>() {
									}.getType());

							Message msg = new Message();
							msg.what = 1;
							msg.obj = list;
							handler.sendMessage(msg);

						} else {
							// Non-success replies toast straight from the callback rather than
							// going through the handler.
							UIHelper.ToastMessage(WorkerResumeActivity.this,
									obj.optString("msg"));
						}
					}

					public void onFailure(int errorNo, Throwable t) {
						UIHelper.ToastMessage(WorkerResumeActivity.this,
								"网络有误");
					}

				}, 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.worker_resume_tv_workstatu:
			// The type argument, 1 to 4, decides which field and label the chosen row fills; the
			// same pwsel popup serves all four fields.
			iniPopupWindow(1, getResources().getStringArray(R.array.worker_statu));
			pwsel.showAsDropDown(findViewById(R.id.worker_resume_v_workstatu),
					-5, 20);
			tv_workstatu.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.update_pulldown, 0);
			break;
		case R.id.worker_resume_tv_age:
			iniPopupWindow(2, getResources().getStringArray(R.array.worker_age));
			pwsel.showAsDropDown(findViewById(R.id.worker_resume_v_age), -5, 20);
			tv_age.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.update_pulldown, 0);
			break;
		case R.id.worker_resume_tv_worktype:
			// The first tap fetches work types; the what 4 branch of getSelHandler then opens the
			// picker. Later taps reuse listWorktype.
			if (listWorktype.size() < 1) {
				getSel_arr(4, getSelHandler());

			} else {
				iniPopupWorkWindow();
			}
			break;
		case R.id.worker_resume_tv_address:
			// Same lazy fetch for provinces; the what 1 branch opens the area picker.
			if (listProv.size() < 1) {
				getSel_arr(1, getSelHandler());
			} else {
				iniPopupAreaWindow();
			}

			break;
		case R.id.worker_resume_tv_paytype:
			iniPopupWindow(3,
					getResources().getStringArray(R.array.worker_paytype));
			pwsel.showAsDropDown(findViewById(R.id.worker_resume_v_paytype),
					-5, 20);
			tv_paytype.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.update_pulldown, 0);
			break;
		case R.id.worker_resume_tv_tretype:
			iniPopupWindow(4,
					getResources().getStringArray(R.array.worker_tretype));
			pwsel.showAsDropDown(findViewById(R.id.worker_resume_v_tretype),
					-5, 20);
			tv_tretype.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.update_pulldown, 0);
			break;
		case R.id.worker_resume_btn_sub:

			String workername = et_name.getText().toString();
			// Each check stops at the first missing field and toasts its name, so only one problem
			// is reported per tap.
			if (workername == null || workername.equals("")) {
				UIHelper.ToastMessage(this, "请填写姓名");
				return;
			}
			if (workstatu == 0) {
				UIHelper.ToastMessage(this, "请选择工作状态");
				return;
			}

			if (age == 0) {

				UIHelper.ToastMessage(this, "请选择年龄区域");
				return;
			}

			if (paytype == 0) {
				UIHelper.ToastMessage(this, "请选择计价方式");
				return;
			}

			if (tretype == 0) {
				UIHelper.ToastMessage(this, "请选择食宿条件");
				return;
			}

			// In edit mode the location may stay un-picked and areaCount is then sent as 0.
			if (areaCount == 0 && !isEdit) {
				UIHelper.ToastMessage(this, "请选择目前所在地");
				return;

			}
			if (worktypeCount > 0) {
				for (int i = 0; i < worktypeCount; i++) {
					// Row i of lvWorkage is read by child index, which matches listWorkage index i
					// only while the list shows its first row at the top.
					View ll = lvWorkage.getChildAt(i);
					EditText et_workage = (EditText) ll
							.findViewById(R.id.workerresume_item_tv_workage);

					String workage = et_workage.getText().toString();

					if (workage == null || workage.equals("")) {
						UIHelper.ToastMessage(WorkerResumeActivity.this, "请填写"
								+ listWorkage.get(i).getSname() + "的工龄");
						return;
					}
					// Each work age is stored on the shared SelectBean before sending; parseInt
					// throws on non-numeric text.
					listWorkage.get(i).setWorkage(Integer.parseInt(workage));

				}

			} else {
				UIHelper.ToastMessage(WorkerResumeActivity.this, "请选择擅长工种");
				return;
			}

			// which 0 makes an error reply clear isRequest and show the server message; the
			// workage argument is not read.
			sendRequestForResume(workername, "0", 0);

			break;
		case R.id.worker_resume_btn_update:
			// Only the positive button calls toUpdateUsertype; the negative button just closes the
			// dialog.
			new AlertDialog.Builder(this)
					.setTitle("切换之后您工人简历将失效，确定切换?")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									toUpdateUsertype();
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create().show();
			break;
		}

	}

	/**
	 * Posts the logged-in uid; on a resultcode of 9 it stores user type 1 in the saved login info
	 * and closes the screen. Other replies only toast.
	 */
	private void toUpdateUsertype() {
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					UIHelper.ToastMessage(WorkerResumeActivity.this, "切换成功");

					User user = ac.getLoginInfo();
					user.setUser_type(1);
					ac.saveLoginInfo(user);
					finish();

				}
			}
		};

		AjaxParams params = new AjaxParams();
		params.put("user_id", ac.getLoginUid() + "");
		FinalHttp.fp.post(URLs.goUpdateType, params,
				new AjaxCallBack<HttpResult>() {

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
							UIHelper.ToastMessage(WorkerResumeActivity.this,
									obj.optString("msg"));
						}
					}

					public void onFailure(int errorNo, Throwable t) {
						UIHelper.ToastMessage(WorkerResumeActivity.this,
								"网络有误");
					}

				}, 0);
	}

	private void sendRequestForResume(String workername, String workage,
			final int which) {
		if (!isRequest) {
			isRequest = true;
			AjaxParams params = new AjaxParams();

			String url = URLs.addWorkerResume;
			// [{"work_type_id":1,"work_age":1},
			// {"work_type_id":2,"work_age":2}]
			JSONArray array = new JSONArray();
			// Builds [{"work_type_id":..,"work_age":..}] from the first worktypeCount entries of
			// listWorkage; a put that fails still appends the partly filled object.
			for (int i = 0; i < worktypeCount; i++) {
				JSONObject obj = new JSONObject();

				try {
					obj.put("work_type_id", listWorkage.get(i).getSelectid());
					obj.put("work_age", listWorkage.get(i).getWorkage());

				} catch (JSONException e) {
					e.printStackTrace();
				}
				array.put(obj);

			}
			params.put("user_id", ac.getLoginUid() + "");
			params.put("name", workername);
			params.put("workstatu", workstatu + "");
			params.put("age", age + "");
			params.put("paytype", paytype + "");
			params.put("tretype", tretype + "");
			// areaCount is sent as it stands, so an edit without re-picking the location sends 0;
			// idcard is always "0".
			params.put("areaCount", areaCount + "");
			params.put("idcard", "0");
			params.put("phone", phone);
			params.put("worktype", array.toString());

			FinalHttp.fp.post(url, params,
					new AjaxCallBack<HttpResult>() {

						public void onSuccess(HttpResult t) {
							System.out.println("result->" + t.baseJson);
							JSONObject obj;
							try {
								obj = new JSONObject(t.baseJson);
							} catch (JSONException e) {
								e.printStackTrace();
								return;
							}
							// On success the saved login info is marked as having a resume,
							// MainActivity is started and this screen finishes.
							if (obj.optInt("resultcode") == 9) {
								User user = ac.getLoginInfo();
								user.setHave_resume(1);
								ac.saveLoginInfo(user);

								isRequest = false;
								UIHelper.ToastMessage(WorkerResumeActivity.this,
										"修改成功");

								Intent intent = new Intent(
										WorkerResumeActivity.this,
										MainActivity.class);
								startActivity(intent);
								finish();

							} else {
								// For any which other than 0 an error reply leaves isRequest set
								// and shows nothing.
								if (which == 0) {
									isRequest = false;
									UIHelper.ToastMessage(
											WorkerResumeActivity.this,
											obj.optString("msg"));
								}

							}
						}

						public void onFailure(int errorNo, Throwable t) {
							if (errorNo == 0) {
								isRequest = false;
								Toast.makeText(WorkerResumeActivity.this,
										"网络有误", Toast.LENGTH_SHORT).show();
							}

						}

					}, which);
		}

	}

	/**
	 * Builds a fresh single-choice popup from arr on every call. The chosen position plus one is
	 * stored, so the first row is 1 and 0 keeps meaning unset: tapping the third row of the pay
	 * type list sets paytype to 3.
	 */
	@SuppressWarnings("deprecation")
	private void iniPopupWindow(final int type, final String[] arr) {

		if (pwsel != null) {

			pwsel = null;
		}

		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.popu_spinner_list, null);

		lvspinner = (ListView) layout.findViewById(R.id.popu_spinner_list);

		pwsel = new PopupWindow(layout);

		pwsel.setFocusable(true);// 加上这个popupwindow中的ListView才可以接收点击事件
		lvspinner
				.setAdapter(new ArrayAdapter<String>(this, R.layout.popu_area_item,
						R.id.select_area_tv_text, arr));
		lvspinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (type == 1) {
					workstatu = position + 1;
					tv_workstatu.setText(arr[position]);
				} else if (type == 2) {
					age = position + 1;
					tv_age.setText(arr[position]);

				} else if (type == 3) {
					paytype = position + 1;
					tv_paytype.setText(arr[position]);
				} else if (type == 4) {
					tretype = position + 1;
					tv_tretype.setText(arr[position]);
				}
				pwsel.dismiss();
			}
		});

		// Measures the list before the popup is sized to wrap its content.
		lvspinner.measure(View.MeasureSpec.UNSPECIFIED,
				View.MeasureSpec.UNSPECIFIED);
		pwsel.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		pwsel.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		pwsel.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.bg_white));
		pwsel.setOutsideTouchable(true);

		// Whichever field opened the popup, dismissal resets all four arrows to the closed icon.
		pwsel.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {

				tv_workstatu.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.mine_arrow, 0);
				tv_age.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.mine_arrow, 0);
				tv_paytype.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.mine_arrow, 0);
				tv_tretype.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.mine_arrow, 0);
			}

		});
	}

	/**
	 * Shows listWorktype with check marks and updates the check state, worktypeCount and the
	 * tv_worktype label on each tap. Closing it turns the checked items into the new listWorkage.
	 */
	@SuppressWarnings("deprecation")
	private void iniPopupWorkWindow() {
		if (pwsel_work != null) {
			pwsel_work = null;
		}

		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		final View layout = inflater
				.inflate(R.layout.popu_work_check_list, null);

		lvWorktype = (ListView) layout.findViewById(R.id.popu_workcheck_list);
		TextView worklist_btn = (TextView) layout
				.findViewById(R.id.fm_worklist_btn);
		pwsel_work = new PopupWindow(layout);

		pwsel_work.setFocusable(true);// 加上这个popupwindow中的ListView才可以接收点击事件
		lvWorktype.setAdapter(new PopuWorkCheckAdapter(WorkerResumeActivity.this,
				listWorktype));
		lvWorktype.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				View view = itemView.findViewById(R.id.fm_resume_item_check);
				// The check mark is drawn directly on the tapped row, and the bean's ischeck flag
				// keeps the state for the next adapter.
				if (listWorktype.get(position).getIscheck() == 0) {
					// at most five work types can be checked
					if(worktypeCount<5){
						listWorktype.get(position).setIscheck(1);
						view.setBackgroundResource(R.drawable.item_check_p);
						worktypeCount++;
					}
					
				} else if (listWorktype.get(position).getIscheck() == 1) {
					listWorktype.get(position).setIscheck(0);
					view.setBackgroundResource(R.drawable.item_check_n);
					// Unchecking frees a slot, so another type can then be checked under the
					// five-item limit.
					worktypeCount--;

				}

				// The label is rebuilt from every checked item; none checked shows the placeholder
				// text.
				String worktype = "";

				if (listWorktype.size() > 0) {
					for (int i = 0; i < listWorktype.size(); i++) {
						if (listWorktype.get(i).getIscheck() == 1) {
							worktype = worktype + ","
									+ listWorktype.get(i).getSname();

						}
					}
					if (worktype.length() > 0) {
						worktype = worktype
								.substring(1, worktype.length());
					} else {
						worktype = "请选择";
					}
				} else {
					worktype = "请选择";
				}
				tv_worktype.setText(worktype);

			}

		});

		worklist_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pwsel_work.dismiss();
			}

		});

		lvWorktype.measure(View.MeasureSpec.UNSPECIFIED,
				View.MeasureSpec.UNSPECIFIED);
		pwsel_work.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		pwsel_work.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		pwsel_work.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.bg_sel_popu1));
		pwsel_work.setOutsideTouchable(true);

		// The popup is shown at the end of this method, so the listeners below are set before it
		// can be dismissed.
		pwsel_work.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {

				tv_worktype.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.mine_arrow, 0);

				// listWorkage is emptied in place and refilled with the same SelectBean objects as
				// listWorktype, so work ages set on submit land on the picker's items too.
				if (listWorkage.size() > 0) {
					listWorkage.removeAll(listWorkage);

				}

				for (int i = 0; i < listWorktype.size(); i++) {
					if (listWorktype.get(i).getIscheck() == 1) {
						listWorkage.add(listWorktype.get(i));
					}
				}

				ViewGroup.LayoutParams params = lvWorkage.getLayoutParams();
				if (heightFlag) {
					height = params.height;
					heightFlag = false;
				}
				// Resizes lvWorkage to the new row count with the same base-height rule as
				// getworkType.
				params.height = height * 40 * listWorkage.size();
				lvWorkage.setLayoutParams(params);
				lvWorkage.setAdapter(new WorkerResumeWorkageAdapter(
						WorkerResumeActivity.this, listWorkage, 0));

			}

		});

		pwsel_work.showAsDropDown(findViewById(R.id.worker_resume_v_workage),
				-5, 20);

		tv_worktype.setCompoundDrawablesWithIntrinsicBounds(0, 0,
				R.drawable.update_pulldown, 0);

	}

	/**
	 * sel_type 1 asks for provinces, 2 for the cities of provCount, 3 for the areas of cityCount,
	 * and 4 for work types. The reply list goes to handler with msg.what set to sel_type, so one
	 * handler can tell the four apart.
	 */
	public void getSel_arr(final int sel_type, final Handler handler) {
		AjaxParams params = new AjaxParams();
		params.put("sel_type", sel_type + "");
		if (sel_type == 2) {
			params.put("prov_id", provCount + "");
		} else if (sel_type == 3) {
			params.put("city_id", cityCount + "");
		} else if (sel_type == 4) {
			params.put("work_calss", "0");
		}

		FinalHttp.fp.post(URLs.getSel_type, params,
				new AjaxCallBack<HttpResult>() {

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
							List<SelectBean> list = gson.fromJson(obj
									.optString("result"),
									new TypeToken<List<SelectBean>>() {
									}.getType());

							// Only a resultcode of 9 reaches the handler; other codes toast here,
							// and an unparseable body is dropped.
							Message msg = new Message();
							msg.what = sel_type;
							msg.obj = list;
							handler.sendMessage(msg);

						} else {
							UIHelper.ToastMessage(WorkerResumeActivity.this,
									obj.optString("msg"));
						}
					}

					public void onFailure(int errorNo, Throwable t) {
						UIHelper.ToastMessage(WorkerResumeActivity.this,
								"网络有误");
					}

				}, 0);
	}

	/**
	 * A new handler per request; every branch casts msg.obj to a list of SelectBean.
	 */
	private Handler getSelHandler() {
		return new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what > 0) {
					if (msg.what == 1) {

						// Provinces arrive only on the first address tap, and the area popup opens
						// once they are stored.
						listProv = (List<SelectBean>) msg.obj;
						iniPopupAreaWindow();

					} else if (msg.what == 2) {
						listCity = (List<SelectBean>) msg.obj;

						// Replaces the city column's adapter; lvcity exists because city requests
						// come only from a province tap inside the area popup.
						lvcity.setAdapter(new PopuWorkAdapter(
								WorkerResumeActivity.this, listCity));

					} else if (msg.what == 3) {
						listArea = (List<SelectBean>) msg.obj;

						lvarea.setAdapter(new PopuWorkAdapter(
								WorkerResumeActivity.this, listArea));

					} else if (msg.what == 4) {
						List<SelectBean> list = (List<SelectBean>) msg.obj;
						// Fetched types start unchecked and are appended to listWorktype. Any
						// whose selectid matches a saved work type is then checked again and takes
						// its workage, so the picker opens with the resume's existing choices.
						for (SelectBean bean : list) {

							bean.setIscheck(0);
							listWorktype.add(bean);

						}

						if (listWorkage.size() > 0) {
							for (int i = 0; i < listWorktype.size(); i++) {
								for (int j = 0; j < listWorkage.size(); j++) {
									if (listWorktype.get(i).getSelectid() == listWorkage
											.get(j).getSelectid()) {
										listWorktype.get(i).setIscheck(1);
										listWorktype.get(i).setWorkage(
												listWorkage.get(j)
														.getWorkage());
									}
								}
							}
						}

						iniPopupWorkWindow();

					}
				}
			}
		};
	}

	/**
	 * Builds the three-column location popup from listProv, listCity and listArea. A province tap
	 * fetches cities and a city tap fetches areas, each filling the next column through
	 * getSelHandler. An area tap completes the address text and closes the popup.
	 */
	@SuppressWarnings("deprecation")
	private void iniPopupAreaWindow() {
		if (pwsel_area != null) {

			pwsel_area = null;
		}

		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.popu_area_list, null);

		iv1 = (ImageView) layout.findViewById(R.id.popu_area_item_line);
		lvprov = (ListView) layout.findViewById(R.id.popu_sel_area_list);
		lvcity = (ListView) layout.findViewById(R.id.popu_sel_area_list2);
		lvarea = (ListView) layout.findViewById(R.id.popu_sel_area_list3);
		pwsel_area = new PopupWindow(layout);

		pwsel_area.setFocusable(true);// 加上这个popupwindow中的ListView才可以接收点击事件

		lvprov.setAdapter(new PopuWorkAdapter(WorkerResumeActivity.this,
				listProv));

		lvprov.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Stores the province id for the city request and restarts the address text from
				// this province's name.
				provCount = listProv.get(position).getSelectid();
				getSel_arr(2, getSelHandler());
				iv1.setBackgroundResource(R.color.item_line);
				address = listProv.get(position).getSname();

				if (listArea.size() > 1) {
					listArea.removeAll(listArea);
					lvarea.setAdapter(new PopuWorkAdapter(
							WorkerResumeActivity.this, listArea));
				}

			}
		});

		lvcity.setAdapter(new PopuWorkAdapter(WorkerResumeActivity.this,
				listCity));
		lvcity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				cityCount = listCity.get(position).getSelectid();
				getSel_arr(3, getSelHandler());

				// Keeps the text before the first "-" so a new city replaces the old one: "A-B"
				// after choosing city C becomes "A-C".
				address = address.split("-")[0] + "-" + listCity.get(position).getSname();

			}
		});

		lvarea.setAdapter(new PopuWorkAdapter(WorkerResumeActivity.this,
				listArea));

		lvarea.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				areaCount = listArea.get(position).getSelectid();

				// The area name is appended, for example "A-C" becomes "A-C-D", and that text goes
				// to tv_address.
				address = address + "-" + listArea.get(position).getSname();

				tv_address.setText(address);

				pwsel_area.dismiss();
			}
		});

		// Each column is measured before the popup is sized to fill the screen.
		lvprov.measure(ViewGroup.LayoutParams.MATCH_PARENT,
				View.MeasureSpec.UNSPECIFIED);
		lvcity.measure(ViewGroup.LayoutParams.MATCH_PARENT,
				View.MeasureSpec.UNSPECIFIED);
		lvarea.measure(ViewGroup.LayoutParams.MATCH_PARENT,
				View.MeasureSpec.UNSPECIFIED);
		pwsel_area.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		pwsel_area.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		pwsel_area.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.bg_sel_popu1));
		pwsel_area.setOutsideTouchable(true);

		// On close the city and area lists are emptied when they hold more than one entry;
		// listProv is kept for the next open.
		pwsel_area.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				tv_address.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.mine_arrow, 0);
				if (listCity.size() > 1) {
					listCity.removeAll(listCity);
				}

				if (listArea.size() > 1) {
					listArea.removeAll(listArea);
				}

			}

		});

		// Anchored under the address row with no offset, unlike the other popups.
		pwsel_area.showAsDropDown(findViewById(R.id.worker_resume_address_ll));

		tv_address.setCompoundDrawablesWithIntrinsicBounds(0, 0,
				R.drawable.update_pulldown, 0);
	}

}
