/*
 * Shows the score passed in from the exam and submits it. onCreate reads the work type, level and
 * score as strings, posts them with the login uid through SetScore, then picks an encouragement
 * line by score band. The outcome of the submission is only reported by toast; nothing on screen
 * depends on it.
 */
package com.belredor.work.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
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

public class ExamResultActivity extends BaseActivity implements View.OnClickListener{
	private String score="";
	private TextView tv_hint;
	private TextView tv_score;
	private AppContext ac;
	private String work_type="";
	private String exam_type="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exam_result);
		ac=(AppContext)getApplication();
		Intent intent=getIntent();
		work_type=intent.getStringExtra("work_type");
		exam_type=intent.getStringExtra("exam_type");
		score=intent.getStringExtra("score");
		// SetScore only uses the fields just read, so it can run before the views are looked up.
		SetScore();
		findViewById(R.id.exam_result_goback).setOnClickListener(this);
		findViewById(R.id.exam_result_btn).setOnClickListener(this);
		tv_hint=(TextView)findViewById(R.id.exam_result_tv_hint);
		tv_score=(TextView)findViewById(R.id.exam_result_tv_score);
		String hint="";
		// score must be an integer string, or parseInt throws here. The bands are below 60, 60–89,
		// 90–99 and exactly 100; for example, 75 falls in the second. A value above 100 matches
		// none and leaves the hint empty.
		if(Integer.parseInt(score)<60){
			hint="不理想,别灰心,继续加油!";
		}
		else if(Integer.parseInt(score)>=60&&Integer.parseInt(score)<90){
			hint="及格了,继续努力,更上一层!";
		}
		else if(Integer.parseInt(score)>=90&&Integer.parseInt(score)<100){
			hint="真厉害,继续加油,争取全部答对!";
		}
		else if(Integer.parseInt(score)==100){
			hint="太棒了,您全部答对了,再接再厉!";
		}
		tv_hint.setText(hint);
		tv_score.setText(score+"分");
	}
	
	
	private void SetScore(){
		AjaxParams params=new AjaxParams();
		params.put("user_id", ac.getLoginUid()+"");
		params.put("type_of_work", work_type);
		params.put("subject_level", exam_type);
		// score is sent exactly as received, without the range checks applied in onCreate.
		params.put("score", score);
		FinalHttp.fp.post(URLs.AnswersResults, params, new AjaxCallBack<HttpResult>() {
			Message msg=new Message();
			@Override
			public void onSuccess(HttpResult t) {
				JSONObject object;
				try {
					// An unparseable body returns without any toast.
					object = new JSONObject(t.baseJson);
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
				if(object.optInt("resultcode")==9){
					UIHelper.ToastMessage(ExamResultActivity.this, "您的训练结果提交成功");
				}
				else{
					UIHelper.ToastMessage(ExamResultActivity.this, "您的训练结果提交失败");
				}
			}

			@Override
			public void onFailure(int which, Throwable throwable) {
				// Failures are only reported when which is 0; other values are ignored.
				if(which==0){
					UIHelper.ToastMessage(ExamResultActivity.this, "您的训练结果提交失败");
				}
			}
		}, 0);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.exam_result_goback:
			finish();
			break;
		case R.id.exam_result_btn://再进行考试
			// Retaking the exam goes back to work type selection and closes this screen.
			startActivity(new Intent(ExamResultActivity.this,ChooseWorktypeActivity.class));
			finish();
			break;

		default:
			break;
		}
	}

}
