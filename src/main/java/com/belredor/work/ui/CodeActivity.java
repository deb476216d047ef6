/*
 * Runs an SMS verification-code screen for the phone number passed in the intent. On creation it
 * either resumes a resend countdown saved in preferences or asks the server to send a new code. A
 * Handler with this activity as its callback posts message 0 every second to tick the countdown. A
 * submitted code goes to the verification URL, and a resultcode of 9 stores the phone and code,
 * then opens SetPwdActivity. isRequest keeps both buttons from starting overlapping requests, and
 * isgetcode must be true before a code can be checked.
 */
package com.belredor.work.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belredor.work.R;
import com.belredor.work.http.AjaxCallBack;
import com.belredor.work.http.AjaxParams;
import com.belredor.work.http.FinalHttp;
import com.belredor.work.http.entryhandler.HttpResult;
import com.belredor.work.utils.SPHelper;

import net.belmeria.app.bean.URLs;
import net.belmeria.app.common.UIHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送短信验证码界面
 */
public class CodeActivity extends BaseActivity implements View.OnClickListener , Handler.Callback {

	private ImageView goback;
	private TextView tvTitle;
	private String phone;
	private TextView[] tvStep = new TextView[3];
	private EditText etCode;

	private TextView tvText;
	private TextView tvReSend;

	/**
	 * Seconds left before a resend is allowed; resend clicks are accepted only when this is
	 * outside 1 to 59.
	 */
	private int second;

	private Handler handler;

	private SPHelper sp;
	private String code;
	/**
	 * Set by onClick before a request; onSuccess always clears it, onFailure only when which is 0.
	 */
	private boolean isRequest;
	/**
	 * Read from the "from" extra, default 0. A value of 1 shows the step labels and the user name
	 * instead of the masked phone. The value is also sent to the server and used as the request
	 * code for SetPwdActivity.
	 */
	private int from;
	private boolean isgetcode = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_code);
		sp = SPHelper.make(getApplicationContext());
		handler = new Handler(this);
		from = getIntent().getIntExtra("from", 0);
		goback = (ImageView) findViewById(R.id.code_title_view_iv_left);
		tvTitle = (TextView) findViewById(R.id.code_title_view_tv_text);
		tvTitle.setText("验证码");
		if(from==1){
			tvStep[0] = (TextView) findViewById(R.id.code_tv_step1);
			tvStep[1] = (TextView) findViewById(R.id.code_tv_step2);
			tvStep[2] = (TextView) findViewById(R.id.code_tv_step3);
			tvStep[0].setText("1输入验证码    >");
			tvStep[0].setTextColor(getResources().getColor(R.color.color_text_blue));
			tvStep[1].setText("2设置密码   >");
			tvStep[1].setTextColor(getResources().getColor(R.color.color_666666));
			tvStep[2].setText("");
		}
		etCode = (EditText) findViewById(R.id.code_et_code);
		tvText = (TextView) findViewById(R.id.code_tv_text);
		tvReSend = (TextView) findViewById(R.id.code_tv_get);
		findViewById(R.id.code_btn_send).setOnClickListener(this);
		tvReSend.setOnClickListener(this);
		goback.setOnClickListener(this);
		phone = getIntent().getStringExtra("phone");
		if(from==0){
			tvText.setText("验证码已发送到你的号码:" + maskPhone(phone));
		}else{
			tvText.setText("用户名称:"+phone);
		}
		int codeTime = sp.getIntData("codeTime", 0);
		// Example: a codeTime saved 20 s ago gives 60 - 20 = 40, so the label resumes at 40.
		second = 60 - ((int) (System.currentTimeMillis() / 1000) - codeTime);
		// A codeTime of 0 means no countdown is saved. A time saved in this same second gives 60,
		// and one older than a minute gives 0 or less. All three cases request a fresh code
		// instead.
		if (codeTime != 0 && second <= 59 && second > 0) {
			tvReSend.setText("重新发送(" + second + ")");
			// Resumes the countdown without a request; the code sent then can still be verified.
			isgetcode = true;
			handler.sendEmptyMessageDelayed(0, 1000);
			code = sp.getStringData("code", "");
		} else {
			tvReSend.setText("获取验证码");
			sendRequest(0, phone);
		}
	}

	private String maskPhone(String phone) {
		// Keeps the first three characters and everything from index 7, putting four stars in
		// between. For example, 13812345678 becomes 138****5678. The phone must have at least 7
		// characters, or substring throws.
		return phone.substring(0, 3) + "****" + phone.substring(7);
	}
	
	/**
	 * Posts phone and from to the code-request URL. which is passed through to FinalHttp and comes
	 * back in onFailure, and only which 0 shows the failure toasts.
	 */
	private void sendRequest(final int which,final String phone) {
		AjaxParams params = new AjaxParams();
		String url = URLs.getcodeUrl;
		params.put("phone", phone);
		params.put("from", from + "");
		FinalHttp.fp.post(url, params, new AjaxCallBack<HttpResult>() {

			@Override
			public void onSuccess(HttpResult t) {
				
				// Cleared before parsing, so a reply that isn't JSON still releases the click
				// guard.
				isRequest = false;
				JSONObject object;
				try {
					object = new JSONObject(t.baseJson);
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
				if (object.optInt("resultcode") == 9) {
					isgetcode = true;
					second = 60;
					tvReSend.setText("重新发送(" + second + ")");
					handler.sendEmptyMessageDelayed(0, 1000);
					// Stores the current epoch second so a reopened screen can compute how much of
					// the 60 s remains.
					sp.setIntData("codeTime",
							(int) (System.currentTimeMillis() / 1000));
				} else {
					if (which == 0) {
						UIHelper.ToastMessage(CodeActivity.this, "获取验证码失败！");
					} 
				}
			}

			@Override
			public void onFailure(int which, Throwable throwable) {
				if(which==0){
					isRequest = false;
					Toast.makeText(CodeActivity.this, "网络有误", Toast.LENGTH_SHORT).show();
				}
			}
		}, which);
	}

	/**
	 * Only the code is posted. phone is used locally, saved on success and handed to the next
	 * screen.
	 */
	private void sendRequestForCode(final int which, final String phone, final String code) {
		AjaxParams params = new AjaxParams();
		String url = URLs.sendcodeUrl;
		params.put("code", code);
		FinalHttp.fp.post(url, params, new AjaxCallBack<HttpResult>() {

			@Override
			public void onSuccess(HttpResult t) {
				isRequest = false;
				JSONObject obj;
				try {
					obj = new JSONObject(t.baseJson);
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
				if (obj.optInt("resultcode") == 9) {
					sp.setStringData("phone", phone);
					// The saved code is what onCreate reads back when it resumes a countdown.
					sp.setStringData("code", code);
					Intent in = new Intent(CodeActivity.this,
							SetPwdActivity.class);
					in.putExtra("from", from);
					in.putExtra("code",code);
					in.putExtra("phone",phone);
					startActivityForResult(in, from);

				}else if(obj.optInt("resultcode")==0){
					UIHelper.ToastMessage(CodeActivity.this,"验证码已过期，请重新获取！");
				}else {
					if (which == 0) {
						UIHelper.ToastMessage(CodeActivity.this, "验证码匹配失败！");
					}
				}

			}

			@Override
			public void onFailure(int which, Throwable throwable) {
				if(which==0){
					isRequest = false;
					Toast.makeText(CodeActivity.this, "网络有误", Toast.LENGTH_SHORT).show();
				}
			} 
		}, which);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.code_title_view_iv_left:
			finish();// 返回
			break;
		case R.id.code_btn_send:// 验证码
			if (!isRequest) {
				// Verifying is refused until a code was sent (or its countdown resumed) here.
				if(!isgetcode){
					UIHelper.ToastMessage(this, "请获取验证码！");
					return;
				}
				String codestr = etCode.getText().toString().trim();
				if ("".equals(codestr)) {
					UIHelper.ToastMessage(this, "验证码不能为空");
					return;
				}
				isRequest = true;
				sendRequestForCode(0, phone, codestr);
			}
			break;
		case R.id.code_tv_get:// 获取验证码
			// Example: with second at 35 a click does nothing; once handleMessage has brought it
			// to 0, a click requests a new code.
			if (second >= 60 || second <= 0) {
				if (!isRequest) {
					isRequest = true;
					sendRequest(0, phone);
				}
			}
			break;
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Each message takes one second off and schedules the next. At 0 it clears the saved
		// codeTime so the next onCreate requests a fresh code.
		if (second > 0) {
			second = second - 1;
			tvReSend.setText("重新发送(" + second + ")");
			handler.sendEmptyMessageDelayed(0, 1000);
		} else {
			sp.setIntData("codeTime", 0);
			tvReSend.setText("获取验证码");
			handler.removeMessages(0);
		}
		// Returning false lets the Handler also run its own handleMessage, which a plain Handler
		// leaves empty.
		return false;
	}

	@Override
	protected void onDestroy() {
		if (handler != null) {
			// Drops the pending tick so the countdown stops touching views after the activity is
			// gone.
			handler.removeMessages(0);
		}
		super.onDestroy();
	}
}
