/*
 * Lets the user publish a new project, or edit an existing one when the activity is started with a
 * non-empty "proj_id" extra, in which case getProjectDetail and then getworkType prefill the form.
 * The place, work type and project type rows fetch their option lists once through getSel_arr; the
 * handler from getSelHandler stores each list by message code and opens the matching popup. Pay
 * type and the three dates come from a string-array popup and DatePickerUtil. Every choice lands
 * in fields of this activity (areaCount, paytype, proj_typeCount, the date strings, and
 * listPersonCnt with worktypeCount). The submit branch of onClick checks those fields and
 * sendRequestForProject posts them.
 */
package com.belredor.work.ui;

import android.app.DatePickerDialog;
import android.content.Context;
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
import android.widget.DatePicker;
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
import com.belredor.work.utils.DatePickerUtil;

import java.util.ArrayList;
import java.util.List;

import net.belmeria.app.AppContext;
import net.belmeria.app.adapter.PopuSelectAdapter;
import net.belmeria.app.adapter.PopuWorkAdapter;
import net.belmeria.app.adapter.PopuWorkCheckAdapter;
import net.belmeria.app.adapter.PutworkPersonCntAdapter;
import net.belmeria.app.bean.ProjectInfo;
import net.belmeria.app.bean.SelectBean;
import net.belmeria.app.bean.URLs;
import net.belmeria.app.bean.User;
import net.belmeria.app.common.StringUtils;
import net.belmeria.app.common.UIHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布工程页面
 */
public class PutWorkActivity extends BaseActivity implements
		android.view.View.OnClickListener, DatePickerDialog.OnDateSetListener {

	/**
	 * iv1 is the divider image inside the area popup; it is reassigned each time that popup is
	 * built.
	 */
	private ImageView goback, iv1;
	private EditText et_phone, et_address;
	private TextView tv_place, tv_proj_end_dt, tv_work_start_dt, tv_title,
			tv_work_end_dt, tv_proj_type;
	private Button btn_send;

	/**
	 * These hold the selectid of the chosen province, city and area, not counts. Zero means
	 * nothing is chosen yet, and only areaCount is checked and sent on submit.
	 */
	private int provCount = 0;
	private int cityCount = 0;
	private int areaCount = 0;
	/**
	 * paytype is a 1-based position in the worker_paytype array, set by iniPopupWindow; for
	 * example, the second entry gives 2, so 0 can mean "not chosen".
	 */
	private int paytype = 0;
	/**
	 * Each date string is empty until set. It becomes year-MM-dd through setDate, or is converted
	 * by StringUtils.toDate from the loaded project in edit mode.
	 */
	private String proj_pub_end_dt = "";
	private String work_start_dt = "";
	private String work_end_dt = "";

	/**
	 * select records which date row opened the picker (1 publish end, 2 work start, 3 work end),
	 * so onDateSet knows which field to fill.
	 */
	private int select = 0;
	/**
	 * The first time the person-count list is resized, its original layout height is captured into
	 * height and heightFlag is cleared. Later resizes then scale that stored value instead of the
	 * already-scaled one.
	 */
	private boolean heightFlag = true;
	private int height = 0;
	/**
	 * place accumulates the "province-city-area" label while the area popup is open.
	 */
	private String place = "";
	/**
	 * proj_id stays 0 for a new project; flag is true only in edit mode. flag relaxes three submit
	 * checks and changes what a successful submit does.
	 */
	private int proj_id = 0;
	private boolean flag = false;
	private boolean isRequest = false;
	private AppContext ac;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_put_work);
		initView();
		
	}

	private void initView() {
		// The application object supplies the login state and user record used to prefill the
		// phone and to tag the user after a successful submit.
		ac = (AppContext) getApplication();
		goback = (ImageView) findViewById(R.id.put_work_goback);
		et_phone = (EditText) findViewById(R.id.put_work_et_phone);
		et_address = (EditText) findViewById(R.id.put_work_et_address);
		tv_title = (TextView) findViewById(R.id.put_work_titile);
		tv_place = (TextView) findViewById(R.id.put_work_tv_place);
		tv_worktype = (TextView) findViewById(R.id.put_work_tv_worktype);
		tv_paytype = (TextView) findViewById(R.id.put_work_tv_paytype);
		tv_proj_end_dt = (TextView) findViewById(R.id.put_work_tv_proj_end_dt);
		tv_work_start_dt = (TextView) findViewById(R.id.put_work_tv_work_start_dt);
		tv_work_end_dt = (TextView) findViewById(R.id.put_work_tv_work_end_dt);
		tv_proj_type = (TextView) findViewById(R.id.put_work_tv_proj_type);
		btn_send = (Button) findViewById(R.id.put_work_btn_sub);
		
		// The logged-in user's phone is the default contact number; in edit mode it is later
		// overwritten by the project's contact phone.
		if (ac.isLogin()) {
			User user = ac.getLoginInfo();
			et_phone.setText(user.getPhone());
		}
		
		lvPerson_cnt = (ListView) findViewById(R.id.put_work_lv_pernum);
		
		goback.setOnClickListener(this);
		tv_place.setOnClickListener(this);
		tv_worktype.setOnClickListener(this);
		tv_paytype.setOnClickListener(this);
		tv_proj_end_dt.setOnClickListener(this);
		tv_work_start_dt.setOnClickListener(this);
		tv_work_end_dt.setOnClickListener(this);
		tv_proj_type.setOnClickListener(this);
		btn_send.setOnClickListener(this);
		Intent intent = getIntent();
		// Only a non-empty extra switches to edit mode: the id is parsed, flag is set, and the
		// detail request starts, which later chains into the work-type request.
		if (intent.getStringExtra("proj_id")!=null&&!"".equals(intent.getStringExtra("proj_id"))){
			proj_id = Integer.parseInt(intent.getStringExtra("proj_id"));
			flag = true;
			getProjectDetail();
		}
		
	}
	
	private void getProjectDetail(){
		// This Handler is bound to the main thread's looper because initView runs from onCreate.
		// The network callbacks below only build a Message and hand the view updates to it.
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					ProjectInfo proj = new ProjectInfo();
					JSONObject detail = (JSONObject)msg.obj;
					// If a key is missing, getString or getInt throws and the remaining setters
					// are skipped. proj keeps whatever was set before that key, and the views
					// below are still filled from it.
					try {
						proj.setProj_id(detail.getInt("proj_id"));
						proj.setProv(detail.getString("prov"));
						proj.setCity(detail.getString("city"));
						proj.setArea(detail.getString("area"));
						proj.setPay_type(detail.getString("pay_type"));
						proj.setProj_pub_start_dt(detail
								.getInt("proj_pub_start_dt"));
						proj.setProj_pub_end_dt(detail.getInt("proj_pub_end_dt"));
						proj.setWork_start_dt(detail.getInt("work_start_dt"));
						proj.setWork_end_dt(detail.getInt("work_end_dt"));
						proj.setWork_address(detail.getString("work_address"));
						proj.setContact_phone(detail.getString("contact_phone"));
						proj.setProj_type(detail.getString("proj_type"));
						proj.setIscollect(detail.getInt("iscollect"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if(proj != null){
						tv_place.setText(proj.getProv()+"-"+proj.getCity()+"-"+proj.getArea());
						tv_paytype.setText(proj.getPay_type());
						// Filling the three date strings here, not only the text views, lets a
						// submit pass the date checks without picking the dates again.
						proj_pub_end_dt = StringUtils.toDate(proj.getProj_pub_end_dt());
						work_start_dt = StringUtils.toDate(proj.getWork_start_dt());
						work_end_dt = StringUtils.toDate(proj.getWork_end_dt());
						tv_proj_end_dt.setText(proj_pub_end_dt);
						tv_work_start_dt.setText(work_start_dt);
						tv_work_end_dt.setText(work_end_dt);
						et_address.setText(proj.getWork_address());
						et_phone.setText(proj.getContact_phone());
						tv_proj_type.setText(proj.getProj_type());
						tv_title.setText(R.string.update_work_tv_title);
						
						// The work-type request starts only after the details arrive, so the two
						// requests run one after the other.
						getworkType();
					}
				} else{
					UIHelper.ToastMessage(PutWorkActivity.this, msg.obj.toString());
				}
			}
		};
		
		AjaxParams params = new AjaxParams();
		params.put("proj_id", proj_id+"");
		params.put("user_id", "0");
		
		FinalHttp.fp.post(URLs.getProjDetail, params, new AjaxCallBack<HttpResult>() {
			// One Message belongs to each callback object, and each path sends it at most once.
			Message msg = new Message();
			@Override
			public void onSuccess(HttpResult t) {
				JSONObject obj = null;
				try {
					obj = new JSONObject(t.baseJson);
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
				// Result code 9 is the only code treated as success. Any other code sends what 0
				// with the server's "msg" text, which the handler shows as a toast.
				if (obj.optInt("resultcode") == 9) {
					msg.what = 1;
					msg.obj = obj.optJSONObject("result");
				} else {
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
			public void onFailure(int errorNo, Throwable t) {
				// Only errorNo 0 produces a message; any other failure sends nothing, and the form
				// stays empty.
				if (errorNo == 0) {
					msg.what = -1;
					msg.obj = "网络有误";
					handler.sendMessage(msg);
				}
			}

		}, 0);
	}
	
	/**
	 * 根据 项目id获取项目的工种和人数
	 */
	private void getworkType(){
		// On arrival, every returned type is marked checked and becomes listPersonCnt, and
		// worktypeCount is set to its size. The label and the person-count list are then built
		// from it.
		Handler handler = new Handler() {
			@SuppressWarnings("unchecked")
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					String strwork = "";
					listPersonCnt = (List<SelectBean>)msg.obj;
					if(listPersonCnt.size()>0){
						worktypeCount = listPersonCnt.size();
						for (int i = 0; i < listPersonCnt.size(); i++) {
							listPersonCnt.get(i).setIscheck(1);
							strwork+=","+listPersonCnt.get(i).getSname();
						}
						// For names A and B the loop builds ",A,B", and substring(1) leaves "A,B".
						strwork = strwork.substring(1,strwork.length());  //去掉第一个逗号
						tv_worktype.setText(strwork);
						lvPerson_cnt.setAdapter(new PutworkPersonCntAdapter(PutWorkActivity.this, listPersonCnt));
						//设置高度
						ViewGroup.LayoutParams params = lvPerson_cnt.getLayoutParams();
						if(heightFlag){
							height = params.height;
							heightFlag = false;
						}
						// For example, a stored height of 1 with three work types gives 1*40*3 =
						// 120 pixels. Zero types would give 0, but this branch runs only when the
						// list is non-empty.
						params.height = height*40*listPersonCnt.size();
						lvPerson_cnt.setLayoutParams(params);
					}
				} else {
					UIHelper.ToastMessage(PutWorkActivity.this, msg.obj.toString());
				}
			}
		};
		AjaxParams params = new AjaxParams();
		params.put("proj_id", proj_id+"");
		FinalHttp.fp.post(URLs.getworktype_personcnt, params, new AjaxCallBack<HttpResult>() {

			@Override
			public void onSuccess(HttpResult t) {
				JSONObject obj = null;
				try {
					obj = new JSONObject(t.baseJson);
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
				// The "result" field is a JSON array that Gson turns into SelectBean objects. A
				// non-9 code shows the server message directly and sends nothing to the handler.
				if (obj.optInt("resultcode") == 9) {
					Gson gson = new Gson();
					List<SelectBean> list = gson.fromJson(
							obj.optString("result"),
							new TypeToken<List<SelectBean>>() {
							}.getType());
					Message msg = new Message();
					msg.what = 1;
					msg.obj = list;
					handler.sendMessage(msg);
	
				} else {
					UIHelper.ToastMessage(PutWorkActivity.this, obj.optString("msg"));
				}
			}
			
			@Override
			public void onFailure(int errorNo, Throwable t) {
				UIHelper.ToastMessage(PutWorkActivity.this, "网络有误");
			}
			
		}, 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.put_work_goback: {
			finish();
			break;
		}
		case R.id.put_work_tv_place: {
			// Each option list is fetched only while its cache is empty. When the data arrives,
			// the handler opens the popup; later taps reuse the cached list without a request.
			if (listProv.size() < 1) {
				getSel_arr(1, getSelHandler());
			} else {
				iniPopupAreaWindow();
			}
			break;
		}
		case R.id.put_work_tv_worktype: {
			if (listWorktype.size() < 1) {
				getSel_arr(4, getSelHandler());
			} else {
				iniPopupWorkWindow();
			}
			break;
		}
		case R.id.put_work_tv_proj_type: {
			if (listProjtype.size() < 1) {
				getSel_arr(5, getSelHandler());
			} else {
				iniPopupProjtypeWindow();
			}
			break;
		}
		case R.id.put_work_tv_paytype: {
			// The pay-type popup is rebuilt from the string array on each tap and shown here,
			// because iniPopupWindow does not show it itself.
			iniPopupWindow(getResources().getStringArray(R.array.worker_paytype));
			pwsel.showAsDropDown(findViewById(R.id.put_work_v_paytype), -5, 20);
			tv_paytype.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.update_pulldown, 0);
			break;
		}
		case R.id.put_work_tv_proj_end_dt: {
			// Each date row records its target in select before opening the shared picker, which
			// calls onDateSet on this activity.
			select = 1;
			DatePickerUtil.showDatePicker(this, this);
			break;
		}
		case R.id.put_work_tv_work_start_dt: {
			select = 2;
			DatePickerUtil.showDatePicker(this, this);
			break;
		}
		case R.id.put_work_tv_work_end_dt: {
			select = 3;
			DatePickerUtil.showDatePicker(this, this);
			break;
		}
		case R.id.put_work_btn_sub: {
			String phone = et_phone.getText().toString();
			String address = et_address.getText().toString();
			if (phone == null || phone.equals("")) {
				UIHelper.ToastMessage(this, "请填写电话号码");
				break;
			}
			// Loading a project never sets areaCount, paytype or proj_typeCount, so they stay 0 in
			// edit mode unless the user picks again. These three checks are therefore skipped when
			// flag is set.
			if( !flag && areaCount == 0 ){
				UIHelper.ToastMessage(this, "请选择工程所在地区");
				break;
			}
			if( !flag && paytype == 0 ){
				UIHelper.ToastMessage(this, "请选择支付方式");
				break;
			}
			if( !flag && proj_typeCount == 0 ){
				UIHelper.ToastMessage(this, "请选择工程类型");
				break;
			}
			if (address == null || address.equals("")) {
				UIHelper.ToastMessage(this, "请填写详细地址");
				break;
			}
			// The three date strings are set by onDateSet, or from the loaded project in edit mode.
			if (proj_pub_end_dt == null || proj_pub_end_dt.equals("")) {
				UIHelper.ToastMessage(this, "请选择信息截止日期");
				break;
			}
			if (work_start_dt == null || work_start_dt.equals("")) {
				UIHelper.ToastMessage(this, "请选择项目开始日期");
				break;
			}
			if (work_end_dt == null || work_end_dt.equals("")) {
				UIHelper.ToastMessage(this, "请选择项目结束日期");
				break;
			}
			// Row i of lvPerson_cnt is read as the count for listPersonCnt entry i, for the first
			// worktypeCount rows. The first empty row shows a toast naming its work type and
			// returns; otherwise the parsed count is stored on the bean.
			if (worktypeCount > 0) {
				for (int i = 0; i < worktypeCount; i++) {
					EditText et_person_cnt = (EditText)lvPerson_cnt.getChildAt(i).findViewById(R.id.putwork_item_tv_person_cnt);
					String person_cnt = et_person_cnt.getText().toString();
					if(person_cnt==null||person_cnt.equals("")){
						UIHelper.ToastMessage(this, "请填写"+listPersonCnt.get(i).getSname()+"需要的人数");
						return;
					}else{
						listPersonCnt.get(i).setPerson_cnt(Integer.parseInt(person_cnt));
					}
				}
			} else {
				UIHelper.ToastMessage(this, "请选择擅长工种");
				break;
			}
			
			// Validation order matters: the request is sent only after every check above has
			// passed and every head count has been copied onto listPersonCnt.
			sendRequestForProject(phone, address, 0);
			
			break;
		}
		default:
			break;
		}
	}
	
	/**
	 * isRequest blocks a second submit while one is in flight. Every reply clears it.
	 */
	private void sendRequestForProject(final String phone, final String address,final int which){
		if(!isRequest){
			isRequest = true;
		}else{
			return;
		}
		
		// New and edited projects use the same URL; the server receives proj_id, which is 0 for a
		// new project.
		AjaxParams params = new AjaxParams();
		String url = URLs.putproj;
		JSONArray array = new JSONArray();
		// Each selected work type becomes one object. For example, ids 3 and 7 with counts 2 and 5
		// give [{"work_type_id":3,"person_cnt":2},{"work_type_id":7,"person_cnt":5}].
		for(int i = 0; i < worktypeCount; i++){
			JSONObject obj = new JSONObject();
			try {
				obj.put("work_type_id", listPersonCnt.get(i).getSelectid());
				obj.put("person_cnt", listPersonCnt.get(i).getPerson_cnt());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			array.put(obj);
		}
		
		params.put("proj_id", proj_id+"");
		params.put("user_id",ac.getLoginUid()+"");
		params.put("areaCount", areaCount + "");
		params.put("paytype", paytype + "");
		params.put("proj_type_id", proj_typeCount + "");
		params.put("phone", phone);
		params.put("address", address);
		params.put("proj_pub_end_dt", proj_pub_end_dt);
		params.put("work_start_dt", work_start_dt);
		params.put("work_end_dt", work_end_dt);
		params.put("worktype", array.toString());
		FinalHttp.fp.post(url, params,
				new AjaxCallBack<HttpResult>() {
					@Override
					public void onSuccess(HttpResult result) {
						JSONObject obj = null;
						try {
							obj = new JSONObject(result.baseJson);
						} catch (JSONException e) {
							e.printStackTrace();
							isRequest = false;
							return;
						}
						// After a success in edit mode the activity stays open, and the form can
						// be submitted again.
						if (obj.optInt("resultcode") == 9) {
							//标记用户已发布过工程
							User user = ac.getLoginInfo();
							user.setPut_proj(1);
							ac.saveLoginInfo(user);
							
							isRequest = false;	
							//修改时只提示成功，新发布则进入我发布的项目页面
							if(flag){
								UIHelper.ToastMessage(PutWorkActivity.this, "修改成功");
							}else{
								Intent intent = new Intent(PutWorkActivity.this,MyProjectActivity.class);
								startActivity(intent);
								finish();
							}
						} else {
							// "which" also goes to FinalHttp.post. Only which == 0 shows the server
							// message, and every call in this class passes 0.
							isRequest = false;	
							if( which == 0 ){
								UIHelper.ToastMessage(PutWorkActivity.this,
									obj.optString("msg"));
							}
						}
					}
					@Override
					public void onFailure(int errorNo, Throwable t) {
						isRequest = false;	
						// isRequest is cleared before the check, so any failure allows another
						// submit; only errorNo 0 shows a toast.
						if( errorNo == 0 ){
							Toast.makeText(PutWorkActivity.this,"网络有误", Toast.LENGTH_SHORT).show();
						}
					}
				} , which);
	}
	
	/**
	 * 获取选择列表处理程序
	 */
	private Handler getSelHandler() {
		// Each call returns a new Handler that routes a list by msg.what, which getSel_arr sets to
		// the requested sel_type: 1 provinces, 2 cities, 3 areas, 4 work types, 5 project types.
		// Messages whose what is not positive are ignored.
		return new Handler() {
			@SuppressWarnings("unchecked")
			public void handleMessage(Message msg) {
				if (msg.what > 0) {
					if (msg.what == 1) {									//省份列表
						listProv = (List<SelectBean>)msg.obj;
						iniPopupAreaWindow();
					} else if (msg.what == 2) {								//城市列表
						listCity = (List<SelectBean>)msg.obj;
						// lvcity and lvarea exist only after iniPopupAreaWindow has run. City and
						// area requests are made from inside that popup, after the province list
						// has built it.
						lvcity.setAdapter(new PopuWorkAdapter(PutWorkActivity.this, listCity));
					} else if(msg.what == 3){								//三级分类列表
						listArea = (List<SelectBean>)msg.obj;
						lvarea.setAdapter(new PopuWorkAdapter(PutWorkActivity.this, listArea));
					}else if(msg.what == 4){								//工种列表
						List<SelectBean> list = (List<SelectBean>)msg.obj;
						// New work types are appended rather than replacing the list; onClick
						// requests them only while listWorktype is empty, so the list is filled
						// once.
						for(SelectBean bean : list){
							bean.setIscheck(0);
							listWorktype.add(bean);
						}

						if(listPersonCnt.size()>0){							//标记项目中已选的工种
							// In edit mode, this check marks the catalogue entries that match the
							// project's loaded types, so the popup opens with them already
							// selected.
							for(int i=0; i<listWorktype.size(); i++){
								for(int j=0; j<listPersonCnt.size(); j++){
									if(listWorktype.get(i).getSelectid() == listPersonCnt.get(j).getSelectid()){
										
										listWorktype.get(i).setIscheck(1);//设为已选
										listWorktype.get(i).setPerson_cnt(listPersonCnt.get(j).getPerson_cnt());			//设置人数
									}
								}
							}
						}
						iniPopupWorkWindow();
					}else if(msg.what == 5){    									//工程类型列表
						// Project types are likewise appended once and then reused by later taps.
						listProjtype.addAll((List<SelectBean>)msg.obj);    
						iniPopupProjtypeWindow();
					}
				}
			}
		};
	}
	/**
	 * 获取选择列表
	 * @param sel_type 列表类型
	 * @param handler 接收结果的处理程序
	 */
	public void getSel_arr(final int sel_type, final Handler handler) {
		AjaxParams params = new AjaxParams();
		params.put("sel_type", sel_type + "");				//1:省;2:市;3:地区;4:工种;5:工程类型
		// City and area requests send the province or city id stored by the previous tap in the
		// area popup, so the province must be chosen before cities are requested.
		if (sel_type == 2) {
			params.put("prov_id", provCount + "");
		} else if (sel_type == 3){
			params.put("city_id", cityCount + "");
		} else if (sel_type == 4){
			params.put("work_calss", "0");
		}
		FinalHttp.fp.post(URLs.getSel_type, params, new AjaxCallBack<HttpResult>() {

			@Override
			public void onSuccess(HttpResult t) {
				JSONObject obj = null;
				try {
					obj = new JSONObject(t.baseJson);
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
				// A non-9 result, a JSON error or a failure sends no message, so no popup opens
				// and the cache stays empty; the next tap on the row requests the list again.
				if (obj.optInt("resultcode") == 9) {
					Gson gson = new Gson();
					List<SelectBean> list = gson.fromJson(
							obj.optString("result"),
							new TypeToken<List<SelectBean>>() {
							}.getType());
					Message msg = new Message();
					msg.what = sel_type;
					msg.obj = list;
					handler.sendMessage(msg);
	
				}
			}

			@Override
			public void onFailure(int errorNo, Throwable t) {
				
			}

		}, 0);

	}
	private PopupWindow pwsel,pwsel_area,pwsel_work;
	private ListView lvprov, lvcity, lvarea, lvspinner, lvWorktype;
	private ListView lvPerson_cnt;
	private ListView gvPopupList;
	private List<SelectBean> listWorktype = new ArrayList<SelectBean>();
	private List<SelectBean> listPersonCnt = new ArrayList<SelectBean>();
	private List<SelectBean> listProv = new ArrayList<SelectBean>();
	private List<SelectBean> listCity = new ArrayList<SelectBean>();
	private List<SelectBean> listArea = new ArrayList<SelectBean>();
	private int worktypeCount = 0;
	private TextView tv_paytype;
	private TextView tv_worktype;
	private int proj_typeCount = 0;
	private List<SelectBean> listProjtype = new ArrayList<SelectBean>();
	
	/**
	 * 地点选择
	 */
	private void iniPopupAreaWindow() {
		// Clearing the field drops only the old reference; a fresh popup, with new list views and
		// listeners, is built below on every call.
		if (pwsel_area != null) {
			pwsel_area = null;
		}
		View layout = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popu_area_list, null);
		iv1 = (ImageView)layout.findViewById(R.id.popu_area_item_line);
		lvprov = (ListView) layout.findViewById(R.id.popu_sel_area_list);
		lvcity = (ListView) layout.findViewById(R.id.popu_sel_area_list2);
		lvarea = (ListView) layout.findViewById(R.id.popu_sel_area_list3);
		pwsel_area = new PopupWindow(layout);
		pwsel_area.setFocusable(true);
		lvprov.setAdapter(new PopuWorkAdapter(this, listProv));
		lvprov.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A province tap stores its id, requests that province's cities, and restarts
				// place from the province name. It also empties the area column, which belonged to
				// the previous city.
				provCount = listProv.get(position).getSelectid();
				getSel_arr(2, getSelHandler()); 
				iv1.setBackgroundResource(R.color.item_line);
				place = listProv.get(position).getSname();
				if(listArea.size() > 0){
					listArea.removeAll(listArea);
					lvarea.setAdapter(new PopuWorkAdapter(PutWorkActivity.this, listArea));
				}
			}
		});
		
		lvcity.setAdapter(new PopuWorkAdapter(this, listCity));
		lvcity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A city tap stores its id for the area request that follows.
				cityCount = listCity.get(position).getSelectid();
				getSel_arr(3, getSelHandler());
				// "place" grows as "province-city-area", and a city tap starts again after the
				// province. The text view is updated only when an area is picked.
				place = place.split("-")[0]+"-"+listCity.get(position).getSname();
			}
		});
		
		lvarea.setAdapter(new PopuWorkAdapter(this, listArea));
		lvarea.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				areaCount = listArea.get(position).getSelectid();
				
				// After a city tap place is "P-C", so picking area A makes it "P-C-A". That text
				// goes to tv_place, and areaCount becomes the value checked and sent on submit.
				place += "-"+listArea.get(position).getSname();
				
				tv_place.setText(place);
				pwsel_area.dismiss();
			}
		});
		lvprov.measure(ViewGroup.LayoutParams.MATCH_PARENT, 0);
		lvcity.measure(ViewGroup.LayoutParams.MATCH_PARENT, 0);
		lvarea.measure(ViewGroup.LayoutParams.MATCH_PARENT, 0);
		pwsel_area.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		pwsel_area.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		pwsel_area.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_sel_popu1));
		pwsel_area.setOutsideTouchable(true);
		pwsel_area.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				tv_place.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.mine_arrow, 0);
				// Dismissing empties the city and area caches. Reopening therefore starts from the
				// province column, while listProv stays cached.
				if(listCity.size() > 0){
					listCity.removeAll(listCity);
				}
				if(listArea.size() > 0){
					listArea.removeAll(listArea);
				}
			}
		});
		pwsel_area.showAsDropDown(findViewById(R.id.put_work_address_ll));
		tv_place.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.update_pulldown, 0);
	}
	
	/**
	 * 工种选择
	 */
	private void iniPopupWorkWindow() {
		if (pwsel_work != null) {
			pwsel_work = null;
		}
		View layout = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popu_work_check_list, null);
		lvWorktype = (ListView) layout.findViewById(R.id.popu_workcheck_list);
		TextView worklist_btn = (TextView) layout.findViewById(R.id.fm_worklist_btn);
		pwsel_work = new PopupWindow(layout);
		pwsel_work.setFocusable(true);
		lvWorktype.setAdapter(new PopuWorkCheckAdapter(this, listWorktype));
		lvWorktype.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				View check = view.findViewById(R.id.fm_resume_item_check);
				
				// When 10 types are already checked, tapping an unchecked type changes nothing,
				// but the label below is still rebuilt.
				if(listWorktype.get(position).getIscheck() == 0){
					if(worktypeCount < 10){			//最多选10种工种
						listWorktype.get(position).setIscheck(1);
						check.setBackgroundResource(R.drawable.item_check_p);
						worktypeCount+=1;			//所选工种个数+1
					}
				} else if(listWorktype.get(position).getIscheck() == 1){
					listWorktype.get(position).setIscheck(0);
					check.setBackgroundResource(R.drawable.item_check_n);
					worktypeCount-=1;			//所选工种个数-1
				}
				String worktype = "";
				if(listWorktype.size() > 0){
					for(int i = 0; i < listWorktype.size(); i++){
						if(listWorktype.get(i).getIscheck() == 1){
							worktype += ","+listWorktype.get(i).getSname();
						}
					}
					// With nothing checked, the label falls back to the placeholder text;
					// otherwise the leading comma is removed as in getworkType.
					if(worktype.length()>0){
						worktype = worktype.substring(1,worktype.length());
					}else{
						worktype = "请选择";
					}
				}else{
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
		lvWorktype.measure(0, 0);
		pwsel_work.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		pwsel_work.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		pwsel_work.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_sel_popu1));
		pwsel_work.setOutsideTouchable(true);
		pwsel_work.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				tv_worktype.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.mine_arrow, 0);
				// listPersonCnt is emptied and refilled with the same bean objects held in
				// listWorktype, in catalogue order. Head counts typed at submit are therefore
				// stored on those shared beans.
				if(listPersonCnt.size()>0){
					listPersonCnt.removeAll(listPersonCnt);
				}
				for(int i = 0; i < listWorktype.size(); i++){
					if(listWorktype.get(i).getIscheck() == 1){
						listPersonCnt.add(listWorktype.get(i));
					}
				}
				//设置高度
				ViewGroup.LayoutParams params = lvPerson_cnt.getLayoutParams();
				if(heightFlag){
					height = params.height;
					heightFlag = false;
				}
				// The same height formula as in getworkType applies, using the height captured the
				// first time either path ran.
				params.height = height*40*listPersonCnt.size();
				lvPerson_cnt.setLayoutParams(params);
				
				lvPerson_cnt.setAdapter(new PutworkPersonCntAdapter(PutWorkActivity.this, listPersonCnt));
			}
		});
		pwsel_work.showAsDropDown(findViewById(R.id.put_work_tv_worktype), -5, 20);
		tv_worktype.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.update_pulldown, 0);
	}
	
	/**
	 * 支付方式Spinner
	 */
	private void iniPopupWindow(final String[] arr) {
		if (pwsel != null) {
			pwsel = null;
		}
		View layout = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popu_spinner_list, null);
		lvspinner = (ListView) layout.findViewById(R.id.popu_spinner_list);
		pwsel = new PopupWindow(layout);
		pwsel.setFocusable(true);
		lvspinner.setAdapter(new ArrayAdapter<String>(this, R.layout.popu_area_item, R.id.select_area_tv_text,arr));
		lvspinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions start at 0, so the first option gives paytype 1, and 0 stays the "not
				// chosen" value that submit rejects.
				paytype = position+1;
				tv_paytype.setText(arr[position]);
				pwsel.dismiss();
			}
		});
		lvspinner.measure(0, 0);
		pwsel.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		pwsel.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		pwsel.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_white));
		pwsel.setOutsideTouchable(true);
		pwsel.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				tv_paytype.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.mine_arrow, 0);
			}
		});
	}
	
	/**
	 * 工程类型
	 */
	private void iniPopupProjtypeWindow() {
		if (pwsel != null) {
			pwsel = null;
		}
		View layout = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popu_spinner_list, null);
		gvPopupList = (ListView) layout.findViewById(R.id.popu_spinner_list);
		pwsel = new PopupWindow(layout);
		pwsel.setFocusable(true);
		gvPopupList.setAdapter(new PopuSelectAdapter(PutWorkActivity.this, listProjtype));
		
		gvPopupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping the type already chosen only dismisses the popup. A different type
				// updates proj_typeCount, and a type whose selectid is 0 shows the default tab
				// text instead of its name.
				if(listProjtype.get(position).getSelectid() != proj_typeCount){
					proj_typeCount = listProjtype.get(position).getSelectid();
					if(proj_typeCount == 0){
						tv_proj_type.setText(R.string.work_select_tab3);
					}else{
						tv_proj_type.setText(listProjtype.get(position).getSname());
					}
					pwsel.dismiss();
				}else {
					pwsel.dismiss();
				}
			}
		});
		gvPopupList.measure(0, 0);
		pwsel.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		pwsel.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		pwsel.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_white));
		pwsel.setOutsideTouchable(true);
		pwsel.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				tv_proj_type.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.mine_arrow, 0);
			}
		});
		pwsel.showAsDropDown(findViewById(R.id.put_work_v_proj_type), -5, 25);
		tv_proj_type.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.update_pulldown, 0);
	}

	/**
	 * 日期选择完成
	 */
	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		// select was set by the date row that opened the picker; any other value ignores the
		// result.
		switch (select) {
		case 1:
			proj_pub_end_dt = setDate(year, month, day);
			tv_proj_end_dt.setText(proj_pub_end_dt);
			break;
		case 2:
			work_start_dt = setDate(year, month, day);
			tv_work_start_dt.setText(work_start_dt);
			break;
		case 3:
			work_end_dt = setDate(year, month, day);
			tv_work_end_dt.setText(work_end_dt);
			break;

		default:
			break;
		}
		
	}

	/**
	 * DatePicker months are 0-based, so month+1 is written and padded when month is below 9. For
	 * example, month 0 and day 5 give "01" and "05", and month 9 gives "10". The result is
	 * year-MM-dd.
	 */
	private String setDate(int year,int month,int day){
		String m,d;
		if(month < 9){
			m = "0"+(month + 1);
		}else{
			m = ""+(month + 1);
		}
		if(day < 10){
			d = "0"+day;
		}else{
			d = ""+day;
		}
		// Prints the parts to standard output only; the returned string is built separately on the
		// next line.
		System.out.println(year+"-year"+m+"-"+d);
		return year + "-" + m + "-" + d;
	}
	
}
