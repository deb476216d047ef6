/*
 * Screen for choosing a work class, a work type from a grid and an exam level before opening
 * ExamFristActivity. Picking a class posts it to the server; the JSON reply is parsed in the
 * callback and handed through a Handler, which replaces the grid's list, selects its first item,
 * resizes the grid and clears the level. The fields work_class, work_type, exam_type and index
 * hold the current choice and are shared by all the click handlers. Level buttons are checked
 * against the item at index, and the send button moves on only when both type and level are
 * non-zero; otherwise it shows a hint popup.
 */
package com.belredor.work.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belredor.work.R;
import com.belredor.work.http.AjaxCallBack;
import com.belredor.work.http.AjaxParams;
import com.belredor.work.http.FinalHttp;
import com.belredor.work.http.entryhandler.HttpResult;

import java.util.ArrayList;
import java.util.List;

import net.belmeria.app.adapter.GridViewWorkerAdapter;
import net.belmeria.app.bean.SelectBean;
import net.belmeria.app.bean.URLs;
import net.belmeria.app.common.UIHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择工种
 */
public class ChooseWorktypeActivity extends BaseActivity 
implements View.OnClickListener,AdapterView.OnItemClickListener{
	private ImageView goback;
	private View v1,v2,v3;						//工种大类
	private TextView tv1,tv2,tv3;				//考题级别
	private GridView gv_worktype;				//选择工种
	private Button btn_send;	
	
	/**
	 * Replaced whole by each successful server reply; index points into it and its items supply
	 * the have_a, have_b and have_c flags checked before a level or type is accepted.
	 */
	private List<SelectBean> list_sel = new ArrayList<SelectBean>();
	/**
	 * work_class starts at 1 so class 1 loads as soon as the screen opens; work_type and exam_type
	 * use 0 for nothing chosen, which blocks the send button; height caches one row's height.
	 */
	private int work_class = 1 ,	//工种大类
				work_type = 0,		//工种
				exam_type = 0,		//考题级别
				height = 0;			//单行高度
	/**
	 * Position in list_sel of the selected grid item, reset to 0 whenever a new list arrives.
	 */
	private int index = 0;			//工种选中条目
	
	private Button btn_yes,btn_no,btn_close;
	private TextView tv_dialog;
	private PopupWindow pwhint;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_worktype);
		goback = (ImageView) findViewById(R.id.exam_sel_work_goback);
		v1 = findViewById(R.id.exam_sel_work_class1);
		v2 = findViewById(R.id.exam_sel_work_class2);
		v3 = findViewById(R.id.exam_sel_work_class3);
		tv1 = (TextView) findViewById(R.id.exam_sel_exam_type1);
		tv2 = (TextView) findViewById(R.id.exam_sel_exam_type2);
		tv3 = (TextView) findViewById(R.id.exam_sel_exam_type3);
		gv_worktype = (GridView) findViewById(R.id.exam_sel_work_gv);
		btn_send = (Button) findViewById(R.id.exam_sel_work_btn);
		
		goback.setOnClickListener(this);
		v1.setOnClickListener(this);
		v2.setOnClickListener(this);
		v3.setOnClickListener(this);
		tv1.setOnClickListener(this);
		tv2.setOnClickListener(this);
		tv3.setOnClickListener(this);
		btn_send.setOnClickListener(this);
		
		gv_worktype.setOnItemClickListener(this);
		
		// Runs after all views are found and listeners set, because it changes their backgrounds
		// and starts the first request.
		initCheckWorkClass();
	}
	
	/**
	 * Resets all three class images to the normal drawable, marks the one matching work_class,
	 * then reloads the work types for that class.
	 */
	private void initCheckWorkClass(){
		v1.setBackgroundResource(R.drawable.work_class_img1_n);
		v2.setBackgroundResource(R.drawable.work_class_img2_n);
		v3.setBackgroundResource(R.drawable.work_class_img3_n);
		if(work_class == 1){
			v1.setBackgroundResource(R.drawable.work_class_img1_p);
		}else if(work_class == 2){
			v2.setBackgroundResource(R.drawable.work_class_img2_p);
		}else if(work_class == 3){
			v3.setBackgroundResource(R.drawable.work_class_img3_p);
		}
		//获取工种
		getworkType();
	}
	/**
	 * Same reset-then-mark pattern for the level buttons; exam_type 0 leaves all three unmarked.
	 */
	private void initCheckExamType(){
		tv1.setBackgroundResource(R.drawable.work_type_sel_n);
		tv2.setBackgroundResource(R.drawable.work_type_sel_n);
		tv3.setBackgroundResource(R.drawable.work_type_sel_n);
		
		if (exam_type == 1) {
			tv1.setBackgroundResource(R.drawable.work_type_sel_p);
		}else if (exam_type == 2) {
			tv2.setBackgroundResource(R.drawable.work_type_sel_p);
		}else if (exam_type == 3) {
			tv3.setBackgroundResource(R.drawable.work_type_sel_p);
		}
	}
	
	private void getworkType(){
		// Created on the UI thread, so the grid and adapter changes made from the network reply
		// run there.
		final Handler handler = new Handler(){
			public void handleMessage(android.os.Message msg) {
				if (msg.what == 1) {
					if(list_sel.size()>0){
						list_sel.removeAll(list_sel);
					}
					// The new list replaces the old one, its first entry becomes the selected work
					// type, and any new list clears the level choice.
					list_sel = (List<SelectBean>) msg.obj;
					work_type = list_sel.get(0).getSelectid();
					index = 0;
					exam_type = 0;		//切换大等级,赋默认值
					
					// 按每行3个计算网格总高度
					ViewGroup.LayoutParams params = gv_worktype.getLayoutParams();
					// On the first reply the grid's layout height is taken as one row's height;
					// later replies reuse the cached value because params.height is overwritten
					// below.
					if(height == 0){
						height = params.height;
					}
					// Rows are rounded up at three items per row: with a row height of 100 and 7
					// items, 7/3 gives 200, then 7%3 = 1 raises it to 300.
					params.height = height * (list_sel.size()/3);
					if(list_sel.size()%3>0){
						params.height = height * ((list_sel.size()/3)+1);
					}
					gv_worktype.setLayoutParams(params);
					
					// A new adapter is built on each reply from the new list and the selected
					// work_type.
					gv_worktype.setAdapter(new GridViewWorkerAdapter(ChooseWorktypeActivity.this, list_sel, R.layout.exam_sel_item, work_type));
					//重置
					initCheckExamType();
				}
			};
		};
		
		AjaxParams params = new AjaxParams();
		params.put("work_class",work_class+"");
		
		// The reply body must be JSON; resultcode 9 takes the parse path for the "result" array,
		// any other code shows the "msg" field as a toast.
		FinalHttp.fp.post(URLs.AnswerOfWork, params, new AjaxCallBack<HttpResult>() {
			@Override
			public void onSuccess(HttpResult t) {
				JSONObject obj = null;
				try {
					// An unparsable body is printed and dropped, leaving the current grid and
					// choice unchanged.
					obj = new JSONObject(t.baseJson);
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
				if(obj.optInt("resultcode") == 9){
					Gson gson = new Gson();
					List<SelectBean> list = null;
					list = gson.fromJson(obj.optString("result"), 
							new TypeToken<List<SelectBean>>(){}.getType());
					// A missing or empty list sends no message, so the previous list, selection
					// and level stay as they were.
					if(list != null && list.size()>0){
						Message msg = new Message();
						msg.what = 1;
						msg.obj = list;
						handler.sendMessage(msg);
					}
					
				}else{
					UIHelper.ToastMessage(ChooseWorktypeActivity.this, obj.optString("msg"));
				}
			}

			@Override
			public void onFailure(int which, Throwable throwable) {
				// A failed request only shows a toast; no state changes.
				UIHelper.ToastMessage(ChooseWorktypeActivity.this, "网络有误");
			}
		},0);

	}

	/**
	 * Builds a new full-screen focusable popup on every call, prompting the user to choose a type
	 * and level; each of its three buttons only dismisses it.
	 */
	private void initHint(){
		if(pwhint != null){
			pwhint = null;
		}
		View layout = ((LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.hint_dialog, null);
		pwhint = new PopupWindow(layout);
		pwhint.setFocusable(true);
		tv_dialog = (TextView) layout.findViewById(R.id.hint_dailog_tv_hint);
		tv_dialog.setText("请选择工种和对应考题级别,我们为您查找合适的考题,谢谢!");
		btn_close = (Button) layout.findViewById(R.id.hint_dailog_close);
		btn_yes = (Button) layout.findViewById(R.id.hint_dailog_btn_yes);
		btn_no = (Button) layout.findViewById(R.id.hint_dailog_btn_no);
		
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.hint_dailog_close:
					pwhint.dismiss();
					break;
				case R.id.hint_dailog_btn_yes:
					pwhint.dismiss();
					break;
				case R.id.hint_dailog_btn_no:
					pwhint.dismiss();
					break;
				}
			}
		};
		btn_close.setOnClickListener(listener);
		btn_yes.setOnClickListener(listener);
		btn_no.setOnClickListener(listener);

		pwhint.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		pwhint.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// The popup is then shown anchored below the view with id exam_sel_work_rl1.
		pwhint.setOutsideTouchable(true);
		// 在父视图下的坐标显示
		pwhint.showAsDropDown(findViewById(R.id.exam_sel_work_rl1));
		
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.exam_sel_work_goback:
			finish();
			break;
		case R.id.exam_sel_work_class1:
			// Tapping the class already active does nothing, so the list is not reloaded and the
			// current choice survives.
			if(work_class != 1){
				work_class = 1;
				initCheckWorkClass();
			}
			break;
		case R.id.exam_sel_work_class2:
			if(work_class != 2){
				work_class = 2;
				initCheckWorkClass();
			}
			break;
		case R.id.exam_sel_work_class3:
			if(work_class != 3){
				work_class = 3;
				initCheckWorkClass();
			}
			break;
		case R.id.exam_sel_exam_type1:
			// A level is accepted only if the item at index has the matching flag non-zero; an
			// empty list gets the toast instead, which also keeps get(index) from running.
			if(list_sel.isEmpty() || list_sel.get(index).getHave_a() == 0){
				UIHelper.ToastMessage(ChooseWorktypeActivity.this, "该工种没有初级题目，我们会尽快更新");
			}else{
				exam_type = 1;
				initCheckExamType();
			}
			break;
		case R.id.exam_sel_exam_type2:
			if(list_sel.isEmpty() || list_sel.get(index).getHave_b() == 0){
				UIHelper.ToastMessage(ChooseWorktypeActivity.this, "该工种没有中级题目，我们会尽快更新");
			}else{
				exam_type = 2;
				initCheckExamType();
			}
			break;
		case R.id.exam_sel_exam_type3:
			if(list_sel.isEmpty() || list_sel.get(index).getHave_c() == 0){
				UIHelper.ToastMessage(ChooseWorktypeActivity.this, "该工种没有高级题目，我们会尽快更新");
			}else{
				exam_type = 3;
				initCheckExamType();
			}
			break;
		case R.id.exam_sel_work_btn:
			// The chosen values go to the next screen as strings together with the item's name,
			// and this screen finishes so going back does not return to it.
			if ((work_type != 0) && (exam_type != 0)) {
				//跳转到考题界面
				Intent intent = new Intent();
				intent.setClass(ChooseWorktypeActivity.this, ExamFristActivity.class);
				intent.putExtra("work_type", work_type+"");
				intent.putExtra("work_type_name", list_sel.get(index).getSname()+"");
				intent.putExtra("exam_type", exam_type+"");
				startActivity(intent);
				finish();
			} else {
				// Missing type or level shows the prompt instead of moving on.
				initHint();
			}
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		//选择工种名称
		if(list_sel.get(position).getSelectid() != work_type){
			if((list_sel.get(position).getHave_a() == 0) && (list_sel.get(position).getHave_b() == 0) 
					&& (list_sel.get(position).getHave_c() == 0)){
				UIHelper.ToastMessage(ChooseWorktypeActivity.this, "该工种没有题目，我们会尽快更新");
			}else{
				// The old cell is unhighlighted by its position among the grid's child views
				// before index moves, then the new cell is highlighted; the level is cleared since
				// each type has its own flags.
				RelativeLayout rl = (RelativeLayout) gv_worktype.getChildAt(index);
				((TextView)rl.findViewById(R.id.exam_sel_tv_work_type)).setBackgroundResource(R.drawable.work_type_sel_n);
				
				exam_type = 0;
				work_type = list_sel.get(position).getSelectid();
				index = position;
				
				RelativeLayout rl1 = (RelativeLayout) gv_worktype.getChildAt(index);
				((TextView)rl1.findViewById(R.id.exam_sel_tv_work_type)).setBackgroundResource(R.drawable.work_type_sel_p);
				
				initCheckExamType();
			}
		}
		
	}
}
