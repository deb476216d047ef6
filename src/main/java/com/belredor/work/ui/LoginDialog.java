/*
 * Login screen: checks that phone and password are not empty, swaps the ViewSwitcher to an
 * animated loading view and posts both to URLs.loginUrl. The HTTP callback turns the reply into a
 * Message whose what is 1 for success, 0 for a rejection from the server or -1 for a network or
 * parse error. The Handler built in login then acts on it. On success it builds and saves a User,
 * posts the user id with a second id, and opens MainActivity only when started from the intro.
 * Register and password-reset links leave this screen; reset first validates the phone.
 */
package com.belredor.work.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.belredor.work.R;
import com.belredor.work.http.AjaxCallBack;
import com.belredor.work.http.AjaxParams;
import com.belredor.work.http.FinalHttp;
import com.belredor.work.http.entryhandler.HttpResult;
import com.belredor.work.utils.PatternUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.belmeria.app.AppContext;
import net.belmeria.app.api.ApiClient;
import net.belmeria.app.bean.URLs;
import net.belmeria.app.bean.User;
import net.belmeria.app.common.StringUtils;
import net.belmeria.app.common.UIHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginDialog extends BaseActivity implements View.OnClickListener {

	public final static int LOGIN_OTHER = 0;
	public final static int LOGIN_MAIN = 1;
	public final static int LOGIN_SETTING = 2;
	/**
	 * Application object that supplies the saved login for prefilling and stores the new one on
	 * success.
	 */
	private AppContext ac;
	private TextView register;
	private TextView forget;
	private EditText mPwd;
	private AutoCompleteTextView mPhone;
	private Button btn_login;
	private ImageButton btn_close;
	/**
	 * The form shows first; showNext and showPrevious move between the form and the loading view.
	 */
	private ViewSwitcher mViewSwitcher;
	private InputMethodManager imm;
	private View loginLoading;
	private AnimationDrawable loadingAnimation;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_dialog);

		ac = (AppContext) getApplication();
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mViewSwitcher = (ViewSwitcher) findViewById(R.id.logindialog_view_switcher);
		loginLoading = findViewById(R.id.login_loading);
		mPhone = (AutoCompleteTextView) findViewById(R.id.login_phone);
		mPwd = (EditText) findViewById(R.id.login_password);
		btn_close = (ImageButton) findViewById(R.id.login_close_button);
		// 添加关闭事件
		btn_close.setOnClickListener(UIHelper.finish(this));
		// 去注册界面设置
		register = (TextView) findViewById(R.id.login_register);
		// 找回密码界面
		forget = (TextView) findViewById(R.id.login_forget);

		register.setOnClickListener(this);
		forget.setOnClickListener(this);

		btn_login = (Button) findViewById(R.id.login_btn_login);
		btn_login.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 隐藏软键盘
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				String account = mPhone.getText().toString();
				String pwd = mPwd.getText().toString();
				// The phone is checked first, so with both fields empty only the phone message
				// appears, and no request is sent.
				if (StringUtils.isEmpty(account)) {
					UIHelper.ToastMessage(v.getContext(),
							getString(R.string.msg_login_phone_null));
					return;
				} else if (StringUtils.isEmpty(pwd)) {
					UIHelper.ToastMessage(v.getContext(),
							getString(R.string.msg_login_pwd_null));
					return;
				}
				// Hides the close button and switches to the loading view while the request runs.
				// The failure branches call showPrevious to switch back and show the button again.
				btn_close.setVisibility(View.GONE);
				// The background of login_loading must be an AnimationDrawable or this cast fails.
				loadingAnimation = (AnimationDrawable) loginLoading
						.getBackground();
				loadingAnimation.start();
				mViewSwitcher.showNext();

				// login returns at once; the result arrives later through the Handler.
				login(account, pwd);
			}
		});

		// 界面初始化时
		// The phone is filled in only for a saved user who chose remember-me and has a non-empty
		// phone.
		User user = ac.getLoginInfo();
		if (user != null && user.isRememberMe()
				&& !StringUtils.isEmpty(user.getPhone())) {
			mPhone.setText(user.getPhone());
			mPhone.selectAll();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			onDestroy();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_register:
			Intent reg = new Intent(LoginDialog.this, RegisterActivity.class);
			startActivity(reg);
			finish();
			break;
		case R.id.login_forget:
			String name = mPhone.getText().toString();
			// Reset needs a non-empty phone that passes PatternUtil.isPhone; CodeActivity gets
			// from as the int 1, unlike the "load" string sent by the intro.
			if (StringUtils.isEmpty(name)) {
				UIHelper.ToastMessage(v.getContext(),
						getString(R.string.msg_login_phone_null));
				return;
			} else if (!PatternUtil.isPhone(name)) {
				UIHelper.ToastMessage(v.getContext(),
						getString(R.string.msg_login_phone_error));
				return;
			} else {
				Intent forget = new Intent(LoginDialog.this, CodeActivity.class);
				forget.putExtra("from", 1);
				forget.putExtra("phone", name);
				startActivity(forget);
				finish();
			}
			break;
		}
	}

	/**
	 * 登录验证
	 * 
	 * @param name
	 * @param pass
	 */
	private void login(final String name, final String pass) {
		// The what code picks the branch: 1 carries the result JSONObject, 0 the server text, -1 a
		// local error text; any other code does nothing.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					JSONObject login = (JSONObject) msg.obj;
					User user = new User();
					// A missing or mistyped field throws, nulls user and restores the form without
					// a toast.
					try {
						user.setUser_id(login.getInt("user_id"));
						user.setUser_name(login.getString("user_name"));
						user.setPassword(login.getString("password"));
						user.setPhone(login.getString("phone"));
						user.setUser_type(login.getInt("user_type"));
						user.setHave_resume(login.getInt("have_resume"));
						user.setPut_proj(login.getInt("put_proj"));
						// Remember-me is always set, so the next onCreate refills the phone field.
						user.setRememberMe(true);
						// Local time of this login, formatted as year-month-day
						// hour:minute:second.
						user.setJointime(new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss").format(new Date()));
					} catch (JSONException e) {
						e.printStackTrace();
						user = null;
						mViewSwitcher.showPrevious();
						btn_close.setVisibility(View.VISIBLE);
					}
					if (user != null) {
						ApiClient.cleanCookie();
						// SetUserid reads the uid through ac, so it must run after this save.
						ac.saveLoginInfo(user);
						// 设置用户的baiduid
						SetUserid();
						UIHelper.ToastMessage(LoginDialog.this,
								R.string.msg_login_success);
						// 判断是否从第一次加载界面跳转
						Intent intent = getIntent();
						// Only a start from the intro opens MainActivity, with LOGIN=true;
						// otherwise the dialog just finishes.
						if (intent.getStringExtra("from") != null
								&& "load".equals(intent.getStringExtra("from"))) {
							Intent intent_l = new Intent(LoginDialog.this,
									MainActivity.class);
							intent_l.putExtra("LOGIN", true);
							LoginDialog.this.startActivity(intent_l);
						}
						finish();
					}
				} else if (msg.what == 0) {
					// The form and close button come back, and the toast joins the failure string
					// with the server message.
					mViewSwitcher.showPrevious();
					btn_close.setVisibility(View.VISIBLE);
					UIHelper.ToastMessage(LoginDialog.this,
							getString(R.string.msg_login_fail) + "," + msg.obj);
				} else if (msg.what == -1) {
					mViewSwitcher.showPrevious();
					btn_close.setVisibility(View.VISIBLE);
					UIHelper.ToastMessage(LoginDialog.this, msg.obj.toString());
				}
			}
		};

		AjaxParams params = new AjaxParams();// 存放请求参数
		params.put("phone", name);
		params.put("password", pass);
		String url = URLs.loginUrl;
		FinalHttp.fp.post(url, params, new AjaxCallBack<HttpResult>() {
			// One Message per callback object; each path below sends it at most once.
			Message msg = new Message();

			@Override
			public void onSuccess(HttpResult t) {
				JSONObject obj = null;
				try {
					obj = new JSONObject(t.baseJson);
				} catch (JSONException e) {
					e.printStackTrace();
					// A body that is not JSON is reported like a network failure.
					msg.what = -1;
					msg.obj = "数据解析有误";
					handler.sendMessage(msg);
					return;
				}
				// Code 9 is success; optInt gives 0 when the key is missing, so such a reply
				// counts as a failure.
				if (obj.optInt("resultcode") == 9) {
					msg.what = 1;
					msg.obj = obj.optJSONObject("result");
				} else {
					// A rejected login also clears the previously saved login info.
					ac.cleanLoginInfo();
					msg.what = 0;
					try {
						msg.obj = obj.getString("msg");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				handler.sendMessage(msg);
			}

			@Override
			public void onFailure(int which, Throwable throwable) {
				// A failure with which equal to 0 is reported as code -1 with a network-error
				// text.
				if (which == 0) {
					msg.what = -1;
					msg.obj = "网络有误";
					handler.sendMessage(msg);
				}
			}

		}, 0);
	}

	/**
	 * 初始化用户的baiduid
	 */
	private void SetUserid() {
		// Posts the logged-in user id and the id from ac.getBaiduId() to URLs.Movement; a non-JSON
		// reply shows a toast, the resultcode is read but not acted on, and onFailure does
		// nothing.
		AjaxParams params = new AjaxParams();
		params.put("user_id", String.valueOf(ac.getLoginUid()));
		params.put("baidu_id", ac.getBaiduId());
		FinalHttp.fp.post(URLs.Movement, params,
				new AjaxCallBack<HttpResult>() {

					@Override
					public void onSuccess(HttpResult t) {
						JSONObject object = null;
						try {
							object = new JSONObject(t.baseJson);
						} catch (JSONException e) {
							e.printStackTrace();
							UIHelper.ToastMessage(LoginDialog.this, "数据解析有误");
							return;
						}
						object.optInt("resultcode");
					}

					@Override
					public void onFailure(int which, Throwable throwable) {
					}

				}, 0);
	}

}
