/*
 * Runs the registration screen. Every edit to any of the five inputs re-checks all fields, colours
 * their indicators and sets the flags that gate the two buttons. The code button requests an SMS
 * code and starts a 60-second countdown that the activity's own Handler callback drives. The
 * submit button posts the registration. On success, loginHandler builds a User from the response,
 * saves the login, reports the push id and opens a resume screen chosen by user type. The text_*
 * fields cached by the watcher are what both requests send.
 */
package com.belredor.work.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.belredor.work.R;
import com.belredor.work.http.AjaxCallBack;
import com.belredor.work.http.AjaxParams;
import com.belredor.work.http.FinalHttp;
import com.belredor.work.http.entryhandler.HttpResult;
import com.belredor.work.utils.PatternUtil;
import com.belredor.work.utils.SPHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.belmeria.app.AppContext;
import net.belmeria.app.api.ApiClient;
import net.belmeria.app.bean.URLs;
import net.belmeria.app.bean.User;
import net.belmeria.app.common.UIHelper;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi") public class RegisterActivity extends BaseActivity implements View.OnClickListener,Handler.Callback {
	private ImageView goback;
	private EditText et_phone;
	private EditText et_code;
	private EditText et_pass1;
	private EditText et_pass2;
	private EditText et_recom_per;
	private RadioGroup rg_type;
	private RadioButton rg_type_foreman;
	private RadioButton rg_type_worker;
	private TextView btn_getcode;
	private Handler handler;
	private TextView tvTitle;
	private View phone_rig;
	private View code_rig;
	private View pass1_rig;
	private View pass2_rig;
	private SPHelper sp;
	/**
	 * Seconds left in the resend countdown; handleMessage lowers it by one per tick.
	 */
	private int second;
	private int usertype = 0;//用户类型：1 班组长，0 工人
	private String text_phone;
	private String text_code;
	private String text_pass1;
	private String text_pass2;
	private String text_recom_per;
	/**
	 * Reset to 0 on every edit and set to 1 only when phone, code and both passwords all pass;
	 * onClick ignores submit otherwise.
	 */
	private int sub_type = 0;//1可以提交
	private Button btn_sub;
	/**
	 * True only while the phone field passes PatternUtil.isPhone.
	 */
	private boolean canGetcode = false;
	/**
	 * True from the first countdown tick until the count runs out, blocking further code requests
	 * meanwhile.
	 */
	private boolean isgetcode = false;
	/**
	 * Stops a second registration post while one is pending; response paths for which 0 clear it.
	 */
	private boolean isRequest = false;
	private AppContext ac;
	/**
	 * Shared code fetched at startup; it stays as initialised unless that request returns
	 * resultcode 9.
	 */
	private String anycode="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initView();
	}
	
	private void initView(){
		sp = SPHelper.make(getApplicationContext());
		ac = (AppContext)getApplication();
		// Handler(this) sends its messages to handleMessage at the bottom, which runs the
		// countdown ticks.
		handler = new Handler(this);
		tvTitle = (TextView) findViewById(R.id.register_title_view_tv_text);
		goback = (ImageView) findViewById(R.id.register_title_view_iv_left);
		tvTitle.setText("注册");
		
		goback.setOnClickListener(this);
		
		et_phone = (EditText) findViewById(R.id.register_et_phone);
		et_code = (EditText) findViewById(R.id.register_et_code);
		et_pass1 = (EditText) findViewById(R.id.register_et_pass1);
		et_pass2 = (EditText) findViewById(R.id.register_et_pass2);
		et_recom_per=(EditText) findViewById(R.id.register_et_recom_per);
		btn_getcode = (TextView) findViewById(R.id.register_btn_getcode);
		btn_sub = (Button) findViewById(R.id.reg_btn_sub);
		phone_rig = findViewById(R.id.reg_phone_rig);
		code_rig = findViewById(R.id.reg_code_rig);
		pass1_rig = findViewById(R.id.reg_pass1_rig);
		pass2_rig = findViewById(R.id.reg_pass2_rig);
		rg_type_foreman = (RadioButton) findViewById(R.id.reg_usertype_foreman);
		rg_type_worker = (RadioButton) findViewById(R.id.reg_usertype_worker);
		
		// setCompoundDrawables draws with the bounds already on the drawable, so both icons get
		// their own size as bounds first.
		final Drawable img = getResources().getDrawable(R.drawable.reg_user_type_p);
		img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
		final Drawable img1 = getResources().getDrawable(R.drawable.reg_user_type_n);
		img1.setBounds(0, 0, img1.getMinimumWidth(), img1.getMinimumHeight());

		rg_type = (RadioGroup)findViewById(R.id.reg_rg_usertype);
		// Swaps the selected and unselected icons between the two buttons and sets usertype to
		// match the checked one.
		rg_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					switch (checkedId) {
					case R.id.reg_usertype_foreman:
						usertype = 1;
						rg_type_foreman.setCompoundDrawables(img, null, null, null);
						rg_type_worker.setCompoundDrawables(img1, null, null, null);
						break;
					case R.id.reg_usertype_worker:
						usertype = 0;
						rg_type_foreman.setCompoundDrawables(img1, null, null, null);
						rg_type_worker.setCompoundDrawables(img, null, null, null);
						break;

					default:
						break;
					}
				}
			});
		
		btn_getcode.setOnClickListener(this);
		btn_sub.setOnClickListener(this);
		et_phone.addTextChangedListener(textWatcher);
		et_code.addTextChangedListener(textWatcher);
		et_pass1.addTextChangedListener(textWatcher);
		et_pass2.addTextChangedListener(textWatcher);
		et_recom_per.addTextChangedListener(textWatcher);
		getAnyCode();
	}
	private void getAnyCode(){
		// Created on the UI thread, so anycode is assigned there whatever thread runs the HTTP
		// callback.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					anycode=msg.obj.toString();
				}
			}
		};
		AjaxParams params = new AjaxParams();
		FinalHttp.fp.post(URLs.CommonCode, params,
				new AjaxCallBack<HttpResult>() {
					JSONObject object;

					@Override
					public void onSuccess(HttpResult t) {
						try {
							object = new JSONObject(t.baseJson);
						} catch (JSONException e) {
							e.printStackTrace();
							UIHelper.ToastMessage(RegisterActivity.this,
									"数据解析有误");
							return;
						}
						int resultcode = object.optInt("resultcode");
						// Throughout this class, resultcode 9 means success; any other code, and
						// any network failure, leaves anycode unchanged here.
						if (resultcode == 9) {
							Message msg = new Message();
							msg.what = 1;
							msg.obj = object.optString("result");
							handler.sendMessage(msg);
						}
					}

					@Override
					public void onFailure(int which, Throwable throwable) {

					}

				}, 0);
	
	}
	/**
	 * 获取验证码
	 */
	private void sendRequest(final int which,String phone) {
		AjaxParams params = new AjaxParams();
		String url = URLs.getcodeUrl;

		params.put("phone", phone);
		params.put("from", "0");
		FinalHttp.fp.post(url, params, new AjaxCallBack<HttpResult>() {
			JSONObject obj;

			@Override
			public void onSuccess(HttpResult t) {
				try {
					obj = new JSONObject(t.baseJson);
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
				// On success, the countdown starts at 60 and the first tick is scheduled one
				// second later; codeTime stores the send time in whole seconds and is reset to 0
				// when the countdown ends.
				if (obj.optInt("resultcode") == 9) {
					second = 60;
					btn_getcode.setText("重新发送(" + second + ")");
					handler.sendEmptyMessageDelayed(0, 1000);
					sp.setIntData("codeTime",
							(int) (System.currentTimeMillis() / 1000));// 记录当前获取验证码的时间
				} else if(obj.optInt("resultcode")==0){
					new AlertDialog.Builder(RegisterActivity.this)
					.setTitle("该用户已注册过,请返回登录或选择忘记密码")
					.setPositiveButton(
							"确定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									Intent intent = new Intent(RegisterActivity.this, LoginDialog.class);
									startActivity(intent);
									RegisterActivity.this.finish();
								}
							}).create().show();
				}else{
					// which is passed through from the caller, and onClick always passes 0.
					if (which == 0) {
						UIHelper.ToastMessage(RegisterActivity.this, "获取验证码失败！");
					}
				}
			}

			@Override
			public void onFailure(int which, Throwable throwable) {
				if (which == 0) {
					Toast.makeText(RegisterActivity.this, "网络有误",
							Toast.LENGTH_SHORT).show();
				}
			}

		}, which);
	}

	/**
	 * 发送注册请求
	 */
	private void sendRequestForReg(final int which) {
		// The flag is set before posting, so repeated taps while the request is in flight do
		// nothing.
		if (!isRequest) {
			isRequest = true;
			AjaxParams params = new AjaxParams();
			String url = URLs.register;
			params.put("phone", text_phone);
			if (et_code.getText().toString().equals(anycode)) {
				// 输入与通用验证码相同时提交通用验证码
				params.put("code", anycode);
			} else {
				params.put("code", text_code);
			}

			params.put("pass", text_pass1);
			params.put("recom_per", text_recom_per);
			params.put("usertype", usertype + "");
			FinalHttp.fp.post(url, params, new AjaxCallBack<HttpResult>() {
				JSONObject obj;

				@Override
				public void onSuccess(HttpResult t) {
					try {
						obj = new JSONObject(t.baseJson);
					} catch (JSONException e) {
						e.printStackTrace();
						isRequest = false;
						return;
					}
					// The result object goes to loginHandler as msg.obj, with the guard cleared
					// first so the user can retry if building the User fails.
					if (obj.optInt("resultcode") == 9) {
						Message msg = new Message();
						msg.what = 1;
						msg.obj = obj.optJSONObject("result");
						isRequest = false;
						loginHandler.sendMessage(msg);
					} else {
						if (which == 0) {
							isRequest = false;
							// The server's msg text is appended to the failure notice.
							UIHelper.ToastMessage(RegisterActivity.this,
									("注册失败" + obj.optString("msg")));
						}
					}
				}

				@Override
				public void onFailure(int which, Throwable throwable) {
					if (which == 0) {
						isRequest = false;
						Toast.makeText(RegisterActivity.this, "网络有误",
								Toast.LENGTH_SHORT).show();
					}
				}

			}, which);
		}
	}

	/**
	 * 上报用户 ID 与百度推送 ID
	 */
	private void SetUserid() {
		// Reads the uid that loginHandler has just saved with saveLoginInfo, so this call must
		// come after the save.
		AjaxParams params = new AjaxParams();
		params.put("user_id", ac.getLoginUid() + "");
		params.put("baidu_id", ac.getBaiduId());
		FinalHttp.fp.post(URLs.Movement, params, new AjaxCallBack<HttpResult>() {
			JSONObject object;

			@Override
			public void onSuccess(HttpResult t) {
				try {
					object = new JSONObject(t.baseJson);
				} catch (JSONException e) {
					e.printStackTrace();
					UIHelper.ToastMessage(RegisterActivity.this,
							"数据解析有误");
					return;
				}
				object.optInt("resultcode");
			}

			@Override
			public void onFailure(int which, Throwable throwable) {

			}

		}, 0);
	}

	/**
	 * Copies each required key into a User. Any missing or mistyped key throws JSONException,
	 * which nulls the user, so the screen stays open with no message.
	 */
	private Handler loginHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				JSONObject object = (JSONObject) msg.obj;
				User user = new User();
				try {
					user.setUser_id(object.getInt("user_id"));
					user.setUser_name(object.getString("user_name"));
					user.setPassword(object.getString("password"));
					user.setPhone(object.getString("phone"));
					user.setUser_type(object.getInt("user_type"));
					user.setHave_resume(object.getInt("have_resume"));
					user.setPut_proj(object.getInt("put_proj"));
					user.setRememberMe(true);
					// Join time is the device's local time when registration succeeds, formatted
					// with the default locale.
					user.setJointime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
							.format(new Date()));
				} catch (JSONException e) {
					e.printStackTrace();
					user = null;
				}
				if (user != null) {
					// Order matters: the cookie clear and login save come before SetUserid, which
					// depends on the saved uid.
					ApiClient.cleanCookie();
					ac.saveLoginInfo(user);
					SetUserid();
					UIHelper.ToastMessage(RegisterActivity.this,
							R.string.msg_login_success);
					Intent intent;
					// usertype 1 opens FmResumeActivity; anything else opens WorkerResumeActivity.
					if (usertype == 1/*用户类型为班组长*/) {
						intent = new Intent(RegisterActivity.this,
								FmResumeActivity.class);
					} else {
						intent = new Intent(RegisterActivity.this,
								WorkerResumeActivity.class);
					}
					startActivity(intent);
					finish();
				}
			}
		};
	};
	/**
	 * One watcher serves all five fields and rereads all of them on any change, so the cached
	 * text_* values always reflect the whole form.
	 */
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			text_phone = et_phone.getText().toString();
			text_code = et_code.getText().toString();
			text_pass1 = et_pass1.getText().toString();
			text_pass2 = et_pass2.getText().toString();
			text_recom_per=et_recom_per.getText().toString();
			// Checks are nested, so a field is only judged once the ones before it pass; later
			// indicators keep their previous look otherwise.
			sub_type = 0;
			// 电话号码判断
			if (!"".equals(text_phone) && PatternUtil.isPhone(text_phone)) {
				phone_rig.setBackgroundResource(R.drawable.reg_et_right);
				canGetcode = true;
				// 验证码判断
				if (!"".equals(text_code) && text_code.length() == 5) {
					code_rig.setBackgroundResource(R.drawable.reg_et_right);
					// 密码1判断
					if (!"".equals(text_pass1) && text_pass1.length() > 5) {
						pass1_rig.setBackgroundResource(R.drawable.reg_et_right);
						// 密码2判断
						if (!"".equals(text_pass2)
								&& text_pass1.equals(text_pass2)) {
							pass2_rig
									.setBackgroundResource(R.drawable.reg_et_right);
							sub_type = 1;
							if (sub_type == 1) {
								btn_sub
										.setBackgroundResource(R.drawable.btn_sure_selector);
							}
						} else {
							pass2_rig
									.setBackgroundResource(R.drawable.msg_state_fail_resend);
						}
					} else {
						pass1_rig
								.setBackgroundResource(R.drawable.msg_state_fail_resend);
					}
				} else {
					code_rig.setBackgroundResource(R.drawable.msg_state_fail_resend);
				}
			} else {
				phone_rig
						.setBackgroundResource(R.drawable.msg_state_fail_resend);
				canGetcode = false;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_title_view_iv_left:
			finish();
			break;
		case R.id.register_btn_getcode:
			// A code can be requested only for a valid phone and only while no countdown is
			// running.
			if (canGetcode&&!isgetcode) {
				sendRequest(0, text_phone);
			}
			break;
		case R.id.reg_btn_sub:
			if (sub_type == 1) {
				// The referrer is optional: it may be empty or a valid phone number. sub_type 1
				// means the watcher has run, so text_recom_per is set by this point.
				if ("".equals(text_recom_per)||PatternUtil.isPhone(text_recom_per)) {
					// Reads the radio state again so usertype matches what is checked even if the
					// change listener never fired; the default stays 0.
					if (rg_type_worker.isChecked()) {
						usertype = 0;
					}
					if (rg_type_foreman.isChecked()) {
						usertype = 1;
					}
					sendRequestForReg(0);
				}else{
					
					UIHelper.ToastMessage(RegisterActivity.this,"推荐人号码请填写正确！");
				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Trace from 60: each tick lowers the count and schedules the next one, so the button
		// reads 59 down to 0. The tick after 0 resets the label and flags, about 61 seconds after
		// the code was sent.
		if (second > 0) {
			second--;
			btn_getcode.setText("重新发送(" + second + ")");
			isgetcode = true;
			handler.sendEmptyMessageDelayed(0, 1000);
		} else {
			sp.setIntData("codeTime", 0);
			isgetcode = false;
			btn_getcode.setText("获取验证码");
			handler.removeMessages(0);
		}
		// Returning false lets the Handler's own handleMessage run after this callback.
		return false;
	}


}
