/*
 * Lets the user set a password for the phone number passed in the intent, either to finish
 * registering (extra "from" is 0) or to change an existing password (any other value). A button
 * click checks that both entries match, then sendRequest posts to one of two URLs, and a
 * resultcode of 9 means success. After registering, the reply is turned into a User, saved and
 * sent to the field handler, which opens MainActivity. After a password change, login posts the
 * same phone and new password, and its own handler saves the User, may call SetUserid, and opens
 * MainActivity. isRequest makes clicks do nothing while a request is pending.
 */
package com.belredor.work.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belredor.work.R;
import com.belredor.work.http.AjaxCallBack;
import com.belredor.work.http.AjaxParams;
import com.belredor.work.http.FinalHttp;
import com.belredor.work.http.entryhandler.HttpResult;
import com.belredor.work.utils.SPHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.belmeria.app.AppContext;
import net.belmeria.app.api.ApiClient;
import net.belmeria.app.bean.URLs;
import net.belmeria.app.bean.User;
import net.belmeria.app.common.UIHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class SetPwdActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Filled only in change mode; in register mode all three entries stay null.
	 */
	private TextView[]				tvStep	= new TextView[3];
	private EditText				etPwd, etAgain;
	private Button					btn;
	private SPHelper				sp;
	private AppContext				ac;
	private ImageView				goback;
	private int						from;
	private TextView				tvTitle;
	/**
	 * Set before each post and cleared in the callbacks, so onClick ignores taps while a reply is
	 * outstanding.
	 */
	private boolean					isRequest;
	/**
	 * Built during activity construction with no looper argument, so it runs on the main thread.
	 * It receives only the registration success message, whose obj is the parsed User, or null
	 * when a field was missing, in which case nothing happens and the screen stays open.
	 */
	Handler							handler	= new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				User user = (User) msg.obj;
				if (user != null) {
					ApiClient.cleanCookie();
					// 登录成功
					UIHelper.ToastMessage(SetPwdActivity.this, R.string.msg_login_success);
					// Writes the phone number as the stored username before leaving for
					// MainActivity.
					setUserInfo(user.getPhone());

					Intent intent = new Intent(SetPwdActivity.this, MainActivity.class);
					intent.putExtra("LOGIN", true);
					startActivity(intent);
					finish();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_pwd);
		ac = (AppContext) getApplication();
		sp = SPHelper.make(getApplicationContext());
		// A missing extra gives 0, which selects registration.
		from = getIntent().getIntExtra("from", 0);
		btn = ((Button) findViewById(R.id.setpwd_btn_send));
		tvTitle = ((TextView) findViewById(R.id.setpwd_title_view_tv_text));
		goback = ((ImageView) findViewById(R.id.setpwd_title_view_iv_left));
		if (from == 0) {
			btn.setText("注册");
			tvTitle.setText("注册");
		} else {
			btn.setText("确定");
			tvTitle.setText("修改密码");

			tvStep[0] = ((TextView) findViewById(R.id.setpwd_tv_step1));
			tvStep[1] = ((TextView) findViewById(R.id.setpwd_tv_step2));
			tvStep[2] = ((TextView) findViewById(R.id.setpwd_tv_step3));

			tvStep[0].setText("1输入验证码    >");
			tvStep[1].setText("2设置密码   >");
			tvStep[2].setText("");
		}

		etPwd = ((EditText) findViewById(R.id.setpwd_et_pwd));
		etAgain = ((EditText) findViewById(R.id.setpwd_et_again));

		btn.setOnClickListener(this);
		goback.setOnClickListener(this);
	}

	/**
	 * Stores {"username": value} as JSON in userinfo.txt inside the "ganhoulou" folder under the
	 * app files directory, creating both if needed. FileOutputStream without append replaces any
	 * earlier content. Exceptions are only printed, so the caller always continues.
	 */
	public void setUserInfo(String username) {
		File file = new File(this.getFilesDir(), "ganhoulou");
		if (!file.exists()) {
			file.mkdirs();
		}
		try {
			JSONObject obj = new JSONObject();
			obj.put("username", username);
			File file1 = new File(file.getPath() + "/userinfo.txt");
			if (!file1.exists()) {
				(new File(file.getPath() + "/userinfo.txt")).createNewFile();
			}
			// Skips the write if the path exists but is a directory.
			if (file1.isFile()) {
				FileOutputStream fos = new FileOutputStream(file1);
				fos.write(obj.toString().getBytes());
				fos.flush();
				fos.close();

			}
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void sendRequest(int which, final String name, final String pwd) {
		AjaxParams req = new AjaxParams();
		String url = null;
		req.put("phone", name);
		// which 0 sends the password under "password" to the registration URL, and 1 sends it
		// under "newpassword" to the change URL. Any other value leaves url null.
		switch (which) {
		case 0:
			req.put("password", pwd);
			url = URLs.sendPassUrl;
			break;
		case 1:
			req.put("newpassword", pwd);
			url = URLs.sendNewPassUrl;
			break;
		}

		isRequest = true;
		FinalHttp.fp.post(url, req, new AjaxCallBack<HttpResult>() {
			public void onSuccess(HttpResult data) {
				isRequest = false;
				JSONObject json;
				try {
					json = new JSONObject(data.baseJson);

				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
				// Any code other than 9 shows the server's msg, and because isRequest is already
				// false the user can tap again.
				if (json.optInt("resultcode") == 9) {
					if (data.which == 0) {
						Message msg = new Message();
						JSONObject loginjson = json.optJSONObject("result");
						User user = new User();
						try {
							// getInt and getString throw when a key is missing, which lands in the
							// catch and sends a null user, so the handler does nothing.
							user.setUser_id(loginjson.getInt("user_id"));
							user.setUser_name(loginjson.getString("user_name"));
							user.setPassword(loginjson.getString("password"));
							user.setPhone(loginjson.getString("phone"));
							user.setReg_date(loginjson.getInt("reg_date"));
							user.setUser_type(loginjson.getInt("user_type"));
							user.setLogin_cnt(loginjson.getString("login_cnt"));
							// 密码勾选状态
							user.setRememberMe(true);
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							user.setJointime(sdf.format(new Date()));
							ac.saveLoginInfo(user);
						} catch (JSONException e) {
							e.printStackTrace();
							user = null;
						}

						// Stays true from here, so further taps are ignored while the handler
						// opens MainActivity and finishes.
						isRequest = true;
						msg.what = 1;
						msg.obj = user;
						handler.sendMessage(msg);

					} else {
						UIHelper.ToastMessage(SetPwdActivity.this, "修改密码成功");
						// Set before login so that the caller receives RESULT_OK when this
						// activity finishes.
						setResult(RESULT_OK);
						login(name, pwd);
					}
				} else {
					UIHelper.ToastMessage(SetPwdActivity.this, json.optString("msg"));

				}
			}

			public void onFailure(int which, Throwable throwable) {
				isRequest = false;
				UIHelper.ToastMessage(SetPwdActivity.this, "网络有误");
			}

		}, which);
	}

	/**
	 * 异步登录
	 * 
	 * @param phone
	 * @param password
	 */
	private void login(final String phone, final String password) {

		// A separate handler from the field one. It reads what as 1 for a result JSON object in
		// obj, 0 for a server message, and -1 for a network error text.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					// 登录成功
					JSONObject loginjson = (JSONObject) msg.obj;

					User user = new User();
					try {
						user.setUser_id(loginjson.getInt("user_id"));
						user.setUser_name(loginjson.getString("user_name"));
						user.setPassword(loginjson.getString("password"));
						user.setPhone(loginjson.getString("phone"));

						user.setUser_type(loginjson.getInt("user_type"));

						user.setHave_resume(loginjson.getInt("have_resume"));
						user.setPut_proj(loginjson.getInt("put_proj"));

						// 密码勾选状态
						user.setRememberMe(true);
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						user.setJointime(sdf.format(new Date()));
					} catch (JSONException e) {
						e.printStackTrace();
						user = null;
					}

					if (user != null) {
						ApiClient.cleanCookie();
						ac.saveLoginInfo(user);
						// Registers the push id with the server only when AppContext holds a
						// non-empty one.
						if (!"".equals(ac.getBaiduId())) {
							SetUserid();
						}

						// 登录成功
						UIHelper.ToastMessage(SetPwdActivity.this, R.string.msg_login_success);

						Intent intent = new Intent(SetPwdActivity.this, MainActivity.class);
						intent.putExtra("LOGIN", true);
						startActivity(intent);
						finish();
					}
				} else if (msg.what == 0) {
					UIHelper.ToastMessage(SetPwdActivity.this, getString(R.string.msg_login_fail) + "," + msg.obj);
				} else if (msg.what == -1) {
					// 网络异常
					UIHelper.ToastMessage(SetPwdActivity.this, msg.obj.toString());
				}
			}
		};

		// 异步获取登录信息
		AjaxParams req = new AjaxParams();
		req.put("phone", phone);
		req.put("password", password);
		String url = URLs.loginUrl;
		FinalHttp.fp.post(url, req, new AjaxCallBack<HttpResult>() {
			// One Message per login request, filled in by whichever callback runs and then sent
			// once.
			Message msg = new Message();

			public void onSuccess(HttpResult data) {
				JSONObject json;
				try {
					json = new JSONObject(data.baseJson);
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
				if (json.optInt("resultcode") == 9) {
					msg.what = 1;
					msg.obj = json.optJSONObject("result");
				} else {
					// A failed login clears any stored login info before the error is shown.
					ac.cleanLoginInfo();
					msg.what = 0;
					try {
						msg.obj = json.getString("msg");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				handler.sendMessage(msg);
			}

			public void onFailure(int which, Throwable throwable) {
				// Only a failure reported with which 0 reaches the handler; any other value is
				// dropped silently.
				if (which == 0) {
					msg.what = -1;
					msg.obj = "网络有误";
					handler.sendMessage(msg);
					return;
				}

			}

		}, 0);
	}

	/**
	 * Posts the logged-in uid and the push id to URLs.Movement. The reply only triggers a toast if
	 * it cannot be parsed; its resultcode is read and then discarded.
	 */
	private void SetUserid() {
		AjaxParams req = new AjaxParams();
		req.put("user_id", this.ac.getLoginUid() + "");
		req.put("baidu_id", this.ac.getBaiduId());
		FinalHttp.fp.post(URLs.Movement, req, new AjaxCallBack<HttpResult>() {
			public void onSuccess(HttpResult data) {
				JSONObject json;
				try {
					json = new JSONObject(data.baseJson);
				} catch (JSONException e) {
					e.printStackTrace();
					UIHelper.ToastMessage(SetPwdActivity.this, "数据解析有误");
					return;
				}
				json.optInt("resultcode");
			}

			public void onFailure(int which, Throwable throwable) {
			}

		}, 0);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setpwd_title_view_iv_left:
			finish();
			break;
		case R.id.setpwd_btn_send:
			// Both fields are trimmed, so input made only of spaces counts as empty; for example,
			// "  " and "" are both rejected before the match check.
			if (!isRequest) {
				String pwd = etPwd.getText().toString().trim();
				String again = etAgain.getText().toString().trim();
				if (("".equals(pwd)) || ("".equals(again))) {
					UIHelper.ToastMessage(this, "密码不能为空");
					return;
				}
				if (!pwd.equals(again)) {
					UIHelper.ToastMessage(this, "两次密码输入不一致");
					return;
				}
				// Both branches send the phone from the launching intent; only the request kind
				// differs.
				if (from == 0) {
					sendRequest(0, getIntent().getStringExtra("phone"), pwd);
				} else
					sendRequest(1, getIntent().getStringExtra("phone"), pwd);
			}
			break;
		}
	}
}
