/*
 * Builds a home screen of tiles that open list, training and school screens, plus a rotating
 * banner and text rows filled from the server. onCreateView wires the tiles and calls getMateNum.
 * Its reply stores the new-worker and new-project counts and then calls loadTitleDate. That reply
 * sorts titles by type_id into three lists and starts the changeImage timer. Each tick of the
 * timer turns the banner, cycles the text rows and, once the user is logged in, uploads the id and
 * location one time each. The timer keeps posting itself until onDestroy removes it.
 */
package net.belmeria.app.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belredor.work.R;
import com.belredor.work.http.AjaxCallBack;
import com.belredor.work.http.AjaxParams;
import com.belredor.work.http.FinalHttp;
import com.belredor.work.http.entryhandler.HttpResult;
import com.belredor.work.ui.ChooseWorktypeActivity;
import com.belredor.work.ui.ProjListActivity;
import com.belredor.work.ui.ReferActivity;
import com.belredor.work.ui.SafeListActivity;
import com.belredor.work.ui.SchoolListActivity;
import com.belredor.work.ui.WorkerListActivity;

import java.util.ArrayList;
import java.util.List;

import net.belmeria.app.AppContext;
import net.belmeria.app.bean.Title;
import net.belmeria.app.bean.URLs;
import net.belmeria.app.common.UIHelper;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi") 
public class ReferFragment extends Fragment implements View.OnClickListener {
	private View view;
	private AppContext ac;
	private Animation mAnimationRight;
	/**
	 * Banner position 0 to 2, used both to pick the selected dot and as the index into imgs.
	 */
	private int index = 0;
	/**
	 * Tick counter that only grows: its parity picks what row 4 shows, and its remainders pick the
	 * title for rows 1 to 3.
	 */
	private int index1 =0;
	private int index2 =0;
	private int index3 =0;
	private int index4 =0;
	private View fouce_img, fouce1, fouce2, fouce3;
	private int[] imgs = { R.drawable.fouceimg1, R.drawable.fouceimg2, R.drawable.fouceimg3 };
	/**
	 * Created on the thread that builds the fragment, so changeImage runs there and may touch
	 * views.
	 */
	private Handler imghandler = new Handler();
	private TextView tv_title1,tv_title2,tv_title3,tv_title4,tv_type1,tv_type2,tv_type3,tv_type4,tv_num,tv_title4_hint;
	/**
	 * Each flag turns true right after its upload is sent, so SetUserid and setPlace run at most
	 * once per fragment instance, whatever the reply.
	 */
	private boolean isSetbaiduid = false,isSetPlace=false;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.frame_refer, container, false);
		// The cast assumes the application object is an AppContext; every login and user check
		// below reads it.
		ac = (AppContext) getActivity().getApplication();
		mAnimationRight = AnimationUtils.loadAnimation(getActivity(), R.anim.text_left_in);
		fouce_img = view.findViewById(R.id.frame_refer_fouceimg);
		fouce1 = view.findViewById(R.id.frame_refer_fouce1);
		fouce2 = view.findViewById(R.id.frame_refer_fouce2);
		fouce3 = view.findViewById(R.id.frame_refer_fouce3);
		view.findViewById(R.id.frame_refer_training_view1).setOnClickListener(this);
		view.findViewById(R.id.frame_refer_training_view2).setOnClickListener(this);
		view.findViewById(R.id.frame_refer_training_view3).setOnClickListener(this);
		view.findViewById(R.id.frame_refer_training_view4).setOnClickListener(this);
		view.findViewById(R.id.frame_refer_school_rl).setOnClickListener(this);
		view.findViewById(R.id.frame_refer_refer_rl).setOnClickListener(this);
		view.findViewById(R.id.frame_refer_proj_rl).setOnClickListener(this);
		tv_title1 = (TextView) view.findViewById(R.id.refer_frame_tv_title1);
		tv_title2 = (TextView) view.findViewById(R.id.refer_frame_tv_title2);
		tv_title3 = (TextView) view.findViewById(R.id.refer_frame_tv_title3);
		tv_title4 = (TextView) view.findViewById(R.id.refer_frame_tv_title4);
		tv_type1 = (TextView) view.findViewById(R.id.refer_frame_tv_type1);
		tv_type2 = (TextView) view.findViewById(R.id.refer_frame_tv_type2);
		tv_type3 = (TextView) view.findViewById(R.id.refer_frame_tv_type3);
		tv_type4 = (TextView) view.findViewById(R.id.refer_frame_tv_type4);
		tv_num = (TextView) view.findViewById(R.id.refer_frame_tv_num);
		tv_title4_hint = (TextView) view.findViewById(R.id.refer_frame_tv_title4_hint);
		icon_proj = view.findViewById(R.id.frame_fefer_v_icon_proj);
		proj_bg = (ImageView) view.findViewById(R.id.frame_refer_proj_iv1);
		// A logged-in user of type 1 gets worker images on the project tile, which matches onClick
		// opening WorkerListActivity for that user type.
		if(ac.isLogin()){
			if(ac.getLoginInfo().getUser_type()==1){
				icon_proj.setBackgroundResource(R.drawable.frist_icon_worker);
				proj_bg.setImageResource(R.drawable.frist_view_worker);
			}
		}
		// Starts the chain of counts, then titles, then the timer; the timer only starts if both
		// requests succeed.
		getMateNum();//获取新简历和新工程的数量
		return view;
	}
	private View icon_proj;
	private ImageView proj_bg;
	/**
	 * 获取下面文本的内容  
	 */
	private int new_worker=0,new_proj=0;
	private void getMateNum(){
		/** 消息提示处理  */
		final Handler handler = new Handler(){  
			public void handleMessage(Message msg) {  
				switch (msg.what) {  
				case 1:
					JSONObject result = (JSONObject) msg.obj;
					try {
						new_worker =result.getInt("new_worker");
						new_proj =result.getInt("new_proj");
						loadTitleDate();
					} catch (JSONException e) { 
						e.printStackTrace();
					} 
					break;
				default:
					break;  
				}  
			}  
		};


		AjaxParams params = new AjaxParams();
		// Sends an empty parameter set.
		FinalHttp.fp.post(URLs.RequestAndApply, params, new AjaxCallBack<HttpResult>() {
			@Override
			public void onSuccess(HttpResult t) {
				// A reply that comes after the fragment has left its activity is dropped.
				if(getActivity()==null) return;
				JSONObject obj = null;
				try {
					obj = new JSONObject(t.baseJson);
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				} 
				
				// In this code a resultcode of 9 counts as success; any other code shows the
				// server's msg field as a toast.
				if (obj.optInt("resultcode") == 9) {
					Message msg = new Message();
					msg.what=1;
					msg.obj=obj.optJSONObject("result");
					handler.sendMessage(msg);
				}else{
					UIHelper.ToastMessage(getActivity(), obj.optString("msg"));
				}
			}

			@Override
			public void onFailure(int errorNo, Throwable t) {
				if(getActivity()==null) return;
				UIHelper.ToastMessage(getActivity(), "网络有误");
			}
		}, 0);
	}
	/**
	 * list_title holds the last reply. list_title1 to list_title3 hold the titles whose type_id is
	 * 1, 2 or 3. The three lists are only ever appended to.
	 */
	private List<Title> list_title=new ArrayList<Title>();
	private List<Title> list_title1=new ArrayList<Title>();
	private List<Title> list_title2=new ArrayList<Title>();
	private List<Title> list_title3=new ArrayList<Title>();
	/**
	 * 加载文本数据的消息列表
	 */
	private void loadTitleDate(){
		/** 消息提示处理  */
		final Handler handler = new Handler(){  
			public void handleMessage(Message msg) {  
				switch (msg.what) {  
				case 1:
					// A title whose type_id is outside 1 to 3 goes into no list, so it is never
					// shown.
					list_title = (List<Title>) msg.obj;
					for(int i =0 ; i<list_title.size();i++){
						if(list_title.get(i).getType_id()==1){
							list_title1.add(list_title.get(i));
						}else if(list_title.get(i).getType_id()==2){
							list_title2.add(list_title.get(i));
						}else if(list_title.get(i).getType_id()==3){
							list_title3.add(list_title.get(i));
						}
					}
					// The first tick comes 5000 ms after the titles are sorted.
					imghandler.postDelayed(changeImage, 5000);
					break;
				default:
					break;  
				}  
			}  
		};


		AjaxParams params = new AjaxParams();
		FinalHttp.fp.post(URLs.IndexNewData, params, new AjaxCallBack<HttpResult>() {
			// One Message per callback object, filled only on a non-empty success.
			Message msg = new Message();

			@Override
			public void onSuccess(HttpResult t) {
				if(getActivity()==null) return;
				JSONObject obj = null;
				try {
					obj = new JSONObject(t.baseJson);
				} catch (JSONException e) {
					e.printStackTrace();
					UIHelper.ToastMessage(getActivity(), "数据解析有误");
					return;
				} 
				if (obj.optInt("resultcode") == 9) {
					Gson gson = new Gson();
					System.out.println("--------------------"+obj.optString("result"));
					// Gson maps the result array onto Title objects; the TypeToken keeps the List
					// element type.
					List<Title> list = gson.fromJson(obj.optString("result"),
							new TypeToken<List<Title>>() {
					}.getType());

					// A null or empty list shows a toast and sends no message, so the timer is not
					// started.
					if (list != null) {
						if (list.size() == 0) {
							UIHelper.ToastMessage(getActivity(), "无满足条件的项目");
						} else {
							msg.what = 1;
							msg.obj = list;
							handler.sendMessage(msg);
						}
					} else {
						UIHelper.ToastMessage(getActivity(), "无满足条件的项目");
					}
				}else{
					UIHelper.ToastMessage(getActivity(), obj.optString("msg"));
				}
			}

			@Override
			public void onFailure(int errorNo, Throwable t) {
				if(getActivity()==null) return;
				UIHelper.ToastMessage(getActivity(), "网络有误");
			}
		}, 0);
	}
	//设置标识
	private void SetUserid() {
		AjaxParams params = new AjaxParams();
		params.put("user_id", ac.getLoginUid()+"");
		params.put("baidu_id", ac.getBaiduId());
		FinalHttp.fp.post(URLs.Movement, params, new AjaxCallBack<HttpResult>() {
			@Override
			public void onSuccess(HttpResult t) {
				JSONObject obj = null;
				try {
					obj = new JSONObject(t.baseJson);
				} catch (JSONException e) {
					e.printStackTrace();
					UIHelper.ToastMessage(getActivity(), "数据解析有误");
					return;
				} 

			}
			@Override
			public void onFailure(int errorNo, Throwable t) {
			}
		}, 0);
	}

	/**
	 * Posts the login uid with ac.getLat() and ac.getLon() to URLs.LonAndLat. As with SetUserid,
	 * the reply is not used and a failure is ignored.
	 */
	private void setPlace(){
		AjaxParams params = new AjaxParams();
		params.put("user_id", ac.getLoginUid()+"");
		params.put("lat", ac.getLat());
		params.put("lon", ac.getLon());
		FinalHttp.fp.post(URLs.LonAndLat, params, new AjaxCallBack<HttpResult>() {
			Message msg = new Message();

			@Override
			public void onSuccess(HttpResult t) {
				JSONObject obj = null;
				try {
					obj = new JSONObject(t.baseJson);
				} catch (JSONException e) {
					e.printStackTrace();
					UIHelper.ToastMessage(getActivity(), "数据解析有误");
					return;
				} 

			}

			@Override
			public void onFailure(int errorNo, Throwable t) {
			}
		}, 0);
		
	}
	/**
	 * Clears all three dots so that the caller can mark exactly one as selected.
	 */
	private void changeFouceDef() {
		fouce1.setBackgroundResource(R.drawable.loadpage_sel_n);
		fouce2.setBackgroundResource(R.drawable.loadpage_sel_n);
		fouce3.setBackgroundResource(R.drawable.loadpage_sel_n);
	}
	@Override
	public void onClick(View v) {
		// Every navigation below uses the same push-left enter and exit animations.
		Intent intent = new Intent();
		switch (v.getId()) {
		// Training tiles 1 to 3 all open SafeListActivity and differ only in the type extra, "1"
		// to "3", passed as a string.
		case R.id.frame_refer_training_view1:
			intent.setClass(getActivity(), SafeListActivity.class);
			intent.putExtra("type", "1");
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.frame_refer_training_view2:
			intent.setClass(getActivity(), SafeListActivity.class);
			intent.putExtra("type", "2");
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.frame_refer_training_view3:
			intent.setClass(getActivity(), SafeListActivity.class);
			intent.putExtra("type", "3");
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		// Tile 4 needs a login. A type-0 user also needs a resume, and any other type needs a
		// posted project; otherwise a toast is shown and nothing opens.
		case R.id.frame_refer_training_view4:
			if (ac.isLogin()) {
				if (ac.getLoginInfo().getUser_type()==0) {
					if (ac.isHave_resume()) {
						intent.setClass(getActivity(), ChooseWorktypeActivity.class);
						startActivity(intent);
						getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}else{
						UIHelper.ToastMessage(getActivity(), "完善简历后答题");
					}
				}else{
					if (ac.isPut_proj()) {
						intent.setClass(getActivity(), ChooseWorktypeActivity.class);
						startActivity(intent);
						getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}else{
						UIHelper.ToastMessage(getActivity(), "发布工程后答题");
					}
				}
			}else{
				UIHelper.ToastMessage(getActivity(), "登录后答题");
			}
			break;
		case R.id.frame_refer_school_rl:
			intent.setClass(getActivity(), SchoolListActivity.class);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.frame_refer_refer_rl:
			intent.setClass(getActivity(), ReferActivity.class);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.frame_refer_proj_rl:
			if(ac.isLogin()){
				// Sets the app-wide type to 1 before either list screen opens.
				ac.setType(1);
				if(ac.getLoginInfo().getUser_type()==1){
					intent.setClass(getActivity(), WorkerListActivity.class);
				}else{
					intent.setClass(getActivity(), ProjListActivity.class);
				}
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}else{
				UIHelper.ToastMessage(getActivity(), "注册登录后为您优选");
			}
			
			break;
		default:
			break;
		}

	}

	@Override
	public void onDestroy() {
		// changeImage reposts itself on every run, so without this removal it would keep running
		// and changing views after the fragment is destroyed.
		imghandler.removeCallbacks(changeImage);
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	/**
	 * Posts itself again every 5000 ms once started, so it keeps running until onDestroy removes
	 * it from the handler.
	 */
	private Runnable changeImage = new Runnable() {
		@Override
		public void run() {
			// From index 0 the ticks give 1 (dot 2, imgs[1]), then 2 (dot 3, imgs[2]), then 3,
			// which resets to 0 (dot 1, imgs[0]).
			index++;
			if (index == 1) {
				changeFouceDef();
				fouce2.setBackgroundResource(R.drawable.loadpage_sel_p);
			} else if (index == 2) {
				changeFouceDef();
				fouce3.setBackgroundResource(R.drawable.loadpage_sel_p);
			} else if (index == 3) {
				changeFouceDef();
				fouce1.setBackgroundResource(R.drawable.loadpage_sel_p);
				index = 0;
			}
			fouce_img.setBackgroundResource(imgs[index]);
			// Even ticks show new_proj with the project wording and odd ticks show new_worker with
			// the resume wording.
			if(index1%2==0){
				tv_type4.setText("找工");
				tv_num.setText(new_proj+"");
				tv_title4.setText("份工程");
			}else if(index1%2==1){
				tv_type4.setText("招工");
				tv_num.setText(new_worker+"");
				tv_title4.setText("份简历");
			}
			// Attaches the slide-in animation to the changed views.
			tv_num.setAnimation(mAnimationRight);
			tv_title4.setAnimation(mAnimationRight);
			tv_title4_hint.setAnimation(mAnimationRight);
			// The rows cycle through the first 3, 4 and 5 titles of their type. For example, index1
			// = 7 picks entries 7%3=1, 7%4=3 and 7%5=2. A row whose type has no title at that place
			// keeps its text for this tick.
			if(index1%3<list_title1.size()){
				tv_type1.setText(list_title1.get(index1%3).getType_name());
				tv_title1.setText(list_title1.get(index1%3).getTitle());
				tv_title1.setAnimation(mAnimationRight);
			}
			if(index1%4<list_title2.size()){
				tv_type2.setText(list_title2.get(index1%4).getType_name());
				tv_title2.setText(list_title2.get(index1%4).getTitle());
				tv_title2.setAnimation(mAnimationRight);
			}
			if(index1%5<list_title3.size()){
				tv_type3.setText(list_title3.get(index1%5).getType_name());
				tv_title3.setText(list_title3.get(index1%5).getTitle());
				tv_title3.setAnimation(mAnimationRight);
			}
			index1++;
			// The uploads wait until the user is logged in and the value is non-null and
			// non-empty, so a value that appears later is still sent on a later tick.
			if(ac.isLogin()){
				if(!isSetbaiduid){//上传baiduid
					if(ac.getBaiduId()!=null&&!"".equals(ac.getBaiduId())){
						SetUserid();
						isSetbaiduid=true;
					}
				}
				if(!isSetPlace){
					if(ac.getLon()!=null&&ac.getLat()!=null&&!"".equals(ac.getLon())&&!"".equals(ac.getLat())){
						setPlace();
						isSetPlace=true;
					}
				}
			}
			// Schedules the next tick; onDestroy removes it.
			imghandler.postDelayed(changeImage, 5000);
		}
	};
}
