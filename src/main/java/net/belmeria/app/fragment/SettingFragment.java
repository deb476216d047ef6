package net.belmeria.app.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belredor.work.R;
import com.belredor.work.ui.FeedbackActivity;
import com.belredor.work.ui.FmResumeActivity;
import com.belredor.work.ui.MyCollectActivity;
import com.belredor.work.ui.MyProjectActivity;
import com.belredor.work.ui.MyRecordActivity;
import com.belredor.work.ui.NoticeActivity;
import com.belredor.work.ui.OurselvesActivity;
import com.belredor.work.ui.WorkerResumeActivity;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import net.belmeria.app.AppContext;
import net.belmeria.app.common.UIHelper;

/**
 * 设置界面
 * 
 */
@SuppressLint("NewApi")
public class SettingFragment extends Fragment implements View.OnClickListener{
	
	private LinearLayout ll_put_proj; 	 //发布工程
	private LinearLayout ll_mine; 		 //我的简历
	private LinearLayout ll_collect; 	 //我的收藏
	private RelativeLayout rl_noti; 	//系统通知设置
	private LinearLayout ll_update; 	 //版本更新
	private LinearLayout ll_about; 		//关于我们
	private LinearLayout ll_wifi; 	    //连接WIFI
	private RelativeLayout rl_record;    //面试记录 工作记录
	private LinearLayout ll_feedback; 	//用户反馈
	private View view;
	private AppContext ac;
	private TextView msg_record;         //记录消息
	private TextView msg_noti;            //通知消息
	private MyReceiver1 receiver;
	private TextView tv_record;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated with attachToRoot false, so the system adds the returned view to
		// the container itself.
		view = inflater.inflate(R.layout.frame_setting, container, false);
		ac = (AppContext) getActivity().getApplication();
		initView();
		receiver = new MyReceiver1();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.update");
		// The receiver refreshes both badges whenever an "android.intent.action.update" broadcast
		// arrives, so counts changed elsewhere show up without rebuilding the view.
		getActivity().registerReceiver(receiver, filter);
		return view;
	}

	private void initView() {
		ll_put_proj = (LinearLayout) view.findViewById(R.id.setting_frame_ll_put_proj);
		ll_mine = (LinearLayout) view.findViewById(R.id.setting_frame_ll_mine);
		rl_record = (RelativeLayout) view.findViewById(R.id.setting_frame_rl_record);
		ll_collect = (LinearLayout) view.findViewById(R.id.setting_frame_ll_collect);
		rl_noti = (RelativeLayout) view.findViewById(R.id.setting_frame_rl_noti);
		ll_update = (LinearLayout) view.findViewById(R.id.setting_frame_ll_update);
		ll_about = (LinearLayout) view.findViewById(R.id.setting_frame_ll_aboutourselves);
		ll_wifi = (LinearLayout) view.findViewById(R.id.setting_frame_ll_wifi);
		ll_feedback = (LinearLayout) view.findViewById(R.id.setting_frame_ll_feedback);
		msg_record=(TextView)view.findViewById(R.id.setting_frame_record_tv_msg);
		msg_noti=(TextView)view.findViewById(R.id.setting_frame_noti_tv_msg);
		// Count 2 drives the record badge and count 1 the notification badge. A negative count
		// matches neither branch and leaves the badge as the layout set it.
		if(ac.getMsgCount2()>0){
			msg_record.setVisibility(View.VISIBLE);
			msg_record.setBackgroundResource(R.drawable.new_msg);
			msg_record.setText(ac.getMsgCount2()+"");
		}else if(ac.getMsgCount2()==0){
			msg_record.setVisibility(View.INVISIBLE);
		}
		if(ac.getMsgCount1()>0){
			msg_noti.setVisibility(View.VISIBLE);
			msg_noti.setBackgroundResource(R.drawable.new_msg);
			msg_noti.setText(ac.getMsgCount1()+"");
		}else if(ac.getMsgCount1()==0){
			msg_noti.setVisibility(View.INVISIBLE);
		}
		ll_put_proj.setOnClickListener(this);
		ll_mine.setOnClickListener(this);
		rl_record.setOnClickListener(this);
		ll_collect.setOnClickListener(this);
		rl_noti.setOnClickListener(this);
		ll_update.setOnClickListener(this);
		ll_about.setOnClickListener(this);
		ll_wifi.setOnClickListener(this);
		ll_feedback.setOnClickListener(this);
		tv_record = (TextView)view.findViewById(R.id.setting_frame_tv_record);
		// When not logged in, the label keeps the text from the layout. User type 1 gets the
		// interview-record label, every other type the work-record label.
		if(ac.isLogin()){
			if(ac.getLoginInfo().getUser_type()==1){  //表示为甲方
				tv_record.setText(R.string.setting_tv_fmRecord);  //面试记录
			}else{
				tv_record.setText(R.string.setting_tv_workerRecord);  //工作记录
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_frame_ll_put_proj:  //发布工程
			if (ac.isLogin()) {
				if(ac.getLoginInfo().getUser_type() == 1){
						startActivity(new Intent(getActivity(),
								MyProjectActivity.class));
				}else{
					UIHelper.ToastMessage(getActivity(), "只有工头能发布工程信息");
				}
			} else {
				UIHelper.ToastMessage(getActivity(), "登录后查看");
			}
			break;
		case R.id.setting_frame_ll_mine:  //我的简历
			// Only the resume-exists path passes user_id and from "1". The logged-in path with no
			// resume opens the same screens without extras.
			if (ac.isHave_resume()) {
				Intent intent;
				if (ac.getLoginInfo().getUser_type() == 1) {
					intent = new Intent(getActivity(), FmResumeActivity.class);
				} else {
					intent = new Intent(getActivity(), WorkerResumeActivity.class);
				}
				intent.putExtra("user_id", ac.getLoginUid() + "");
				intent.putExtra("from", "1");
				startActivity(intent);
			} else {
				if (ac.isLogin()) {
					if (ac.getLoginInfo().getUser_type() == 1) { // 表示为甲方
						startActivity(new Intent(getActivity(),
								FmResumeActivity.class));
					} else {
						startActivity(new Intent(getActivity(),
								WorkerResumeActivity.class));
					}
				} else
					UIHelper.ToastMessage(getActivity(), "注册登录后可查看");
			}
			break;
		case R.id.setting_frame_ll_collect:  //我的收藏
			if(ac.isLogin()){
				startActivity(new Intent(getActivity(), MyCollectActivity.class));
			}else{
				UIHelper.ToastMessage(getActivity(), "登录后查看收藏");
			}
			break;
		case R.id.setting_frame_rl_noti:  //消息
			if(ac.isLogin()){
				// Request code 1000 marks results coming back from the notice screen, and 2000
				// marks those from the record screen.
				startActivityForResult(new Intent(getActivity(), NoticeActivity.class), 1000);
			}else{
				UIHelper.ToastMessage(getActivity(), "登录后查看通知");
			}
			break;
		case R.id.setting_frame_ll_update:  //版本更新
			setUpdate();
			break;
		case R.id.setting_frame_ll_aboutourselves:  //关于我们
			startActivity(new Intent(getActivity(), OurselvesActivity.class));
			break;
		case R.id.setting_frame_ll_wifi:  //连接WIFI
			if(ac.isLogin()){
				ConnectivityManager connMgr = (ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo[] networkInfos=connMgr.getAllNetworkInfo(); 
				WifiManager wifiManager = (WifiManager)getActivity().getSystemService(getActivity().WIFI_SERVICE) ;
				// Every connected network is checked, so a toast can appear once per connected
				// entry. If nothing is connected, no message is shown at all.
				for(int i=0;i<networkInfos.length;i++){
					if(networkInfos[i].getState()== NetworkInfo.State.CONNECTED){//判断是否在网
						if(networkInfos[i].getType()==ConnectivityManager.TYPE_MOBILE){ //判断是否为数据连接
							UIHelper.ToastMessage(getActivity(), "请切换到咱们‘工人有力量’WIFI");
						}else if (networkInfos[i].getType()==ConnectivityManager.TYPE_WIFI){  //判断是否为WIFI
							WifiInfo wifiInfo=wifiManager.getConnectionInfo();
							// Android reports a readable SSID wrapped in double quotes, so the
							// quotes are part of the compared value.
							if(wifiInfo.getSSID().equals("\"ZMGRYLL\"")){ //判断是否为指定WIFI
								Intent intent= new Intent(Intent.ACTION_VIEW);  //打开浏览器
								Uri uri= Uri.parse("http://192.168.5.254/index1.php");
								intent.setData(uri);
								startActivity(intent);
							}else{
								UIHelper.ToastMessage(getActivity(), "请切换到咱们‘工人有力量’WIFI");
							}
						
						}
					}
				}
			}else{
				UIHelper.ToastMessage(getActivity(), "登录后查看");
			}
			break;
		case R.id.setting_frame_rl_record:  //面试记录
			if(ac.isLogin()){
				startActivityForResult(
						new Intent(getActivity(), MyRecordActivity.class), 2000);
			}else{
				UIHelper.ToastMessage(getActivity(), "注册登录后可查看");
			}
			break;
		case R.id.setting_frame_ll_feedback: //用户反馈
			Intent intent=new Intent();
			intent.setClass(getActivity(), FeedbackActivity.class);
			startActivity(intent);
			break;
		}
		
	}
	

	
	/**
	 * 自行检查更新
	 */
	private void setUpdate(){
		// The listener is registered before the check starts so that this check's result reaches
		// it. Status 0 is silent; any other status, failures included, shows the no-update toast.
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
						switch (updateStatus) {
						case 0: 
								break;
						default:
							Toast.makeText(getActivity(), "没有版本更新", Toast.LENGTH_SHORT).show();
						}
						
					}
					});
		UmengUpdateAgent.forceUpdate(getActivity());
	}

	@Override
	public void onDestroyView() {
		getActivity().unregisterReceiver(receiver);
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		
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
	 * This does the same badge refresh as initView, reading the current counts from the
	 * application context.
	 */
	public class MyReceiver1 extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if(ac.getMsgCount2()>0){
				msg_record.setVisibility(View.VISIBLE);
				msg_record.setBackgroundResource(R.drawable.new_msg);
				msg_record.setText(ac.getMsgCount2()+"");
			}else if(ac.getMsgCount2()==0){
				msg_record.setVisibility(View.INVISIBLE);
			}
			if(ac.getMsgCount1()>0){
				msg_noti.setVisibility(View.VISIBLE);
				msg_noti.setBackgroundResource(R.drawable.new_msg);
				msg_noti.setText(ac.getMsgCount1()+"");
			}else if(ac.getMsgCount1()==0){
				msg_noti.setVisibility(View.INVISIBLE);
			}
		}
		
	}
}
