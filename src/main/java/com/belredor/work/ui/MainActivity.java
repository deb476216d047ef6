/*
 * Hosts the app's main screen: a bottom tab bar over three fragments, a user button that opens a
 * drop-down menu, and a broadcast receiver that redraws the tab icons. onCreate wires the views,
 * builds the tabs through initFrame, registers the receiver, writes the app id file and then loads
 * login info; onDestroy unregisters the receiver. initFrame and MyReceiver build the same icon
 * list from the two message counts on the application context, so the third tab shows its message
 * variant whenever either count is nonzero. Menu rows are rebuilt on each button click, so the
 * login/logout label follows the current login state.
 */
package com.belredor.work.ui;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;

import com.barcode.view.AbBottomTabView;
import com.belredor.work.R;
import com.belredor.work.http.AjaxCallBack;
import com.belredor.work.http.AjaxParams;
import com.belredor.work.http.FinalHttp;
import com.belredor.work.http.entryhandler.HttpResult;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.belmeria.app.AppContext;
import net.belmeria.app.AppManager;
import net.belmeria.app.bean.URLs;
import net.belmeria.app.common.DoubleClickExitHelper;
import net.belmeria.app.common.UIHelper;
import net.belmeria.app.fragment.GiveWorkFragment;
import net.belmeria.app.fragment.ReferFragment;
import net.belmeria.app.fragment.SettingFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FragmentActivity implements android.view.View.OnClickListener {
	
	private AbBottomTabView mBottomTabView=null;
	private List<Fragment> mFragments = null;
	private List<Drawable> tabDrawables = null;
	List<String> tabTexts ;
	private GiveWorkFragment givef;
	private ReferFragment referf;
	private SettingFragment settingf;
	private MyReceiver receiver;
	private ImageView btn_user;
	private AppContext ac;
	private DoubleClickExitHelper mDoubleClickExitHelper;

	//popupListviews
    List<Map<String, String>> moreList;
    private ListView lvPopupList;
    private PopupWindow pwMyPopWindow;
    /**
     * Multiplier for the popup height in iniPopupWindow; it scales the measured list height and
     * does not limit how many rows the adapter holds.
     */
    private int NUM_OF_VISIBLE_LIST_ROWS = 4;  // list的条目个数
	  
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mDoubleClickExitHelper = new DoubleClickExitHelper(this);
		ac = (AppContext)getApplication();
		if(!ac.isNetworkConnected())
			UIHelper.ToastMessage(this, R.string.network_not_connected);
		
		//用户相关点击
		btn_user = (ImageView)findViewById(R.id.btn_user);
		btn_user.setOnClickListener(this);
			
		mBottomTabView = (AbBottomTabView)findViewById(R.id.mBottomTabView);
		// Keeps up to four pages on each side of the current one alive; with three tabs, no
		// fragment is torn down while the user switches tabs.
		mBottomTabView.getViewPager().setOffscreenPageLimit(4);
		initFrame();
		//注册广播
		receiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.update");
		// Registered here and unregistered in onDestroy; any broadcast with this action rebuilds
		// the tab icons through MyReceiver.
		registerReceiver(receiver,filter);	
		
		//写入app_id,然后初始化用户信息
		setAppID();
		// Runs after setAppID, so the app id file is already written when login info is
		// initialised.
		ac.initLoginInfo();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}
	

	private void CleanUserid() {
		
		//向服务器发送通知，清除用户id值
		AjaxParams params = new AjaxParams();
		// The uid is sent as a string; concatenating an empty string turns a uid of 42 into "42".
		params.put("user_id", ac.getLoginUid()+"");
		FinalHttp.fp.post(URLs.Logout, params,
				new AjaxCallBack<HttpResult>() {
					@Override
					public void onSuccess(HttpResult t) {
						JSONObject  obj;
						try {
							 obj = new JSONObject(t.baseJson);
						} catch (JSONException e) {
							e.printStackTrace();
							UIHelper.ToastMessage(MainActivity.this, "数据解析有误");
							return;
						}
						// optInt yields 0 when resultcode is missing; neither branch of the switch
						// below changes what happens after the post.
						int resultcode_value = obj.optInt("resultcode");
						switch(resultcode_value)
						{
						case 9:
							break;
						default:
							break;
						}
						
					}

					@Override
					public void onFailure(int which,Throwable t) {
					}

				},0);
	}


	private void initFrame() {	
		//item页面初始化
		givef = new GiveWorkFragment();
		referf = new ReferFragment();
		settingf = new SettingFragment();
		mFragments = new ArrayList<Fragment>();
		// This order fixes the tab positions: index 0 is ReferFragment, 1 is GiveWorkFragment and
		// 2 is SettingFragment. It must match tabTexts and the index read from the "item" extra.
		mFragments.add(referf);
		mFragments.add(givef);
		mFragments.add(settingf);		
		//标题，文字，背景图片初始化
		tabTexts = new ArrayList<String>();
		tabTexts.add(getString(R.string.main_tab1));
		tabTexts.add(getString(R.string.main_tab2));
		tabTexts.add(getString(R.string.main_tab4));
		
		//设置默认tabBar视图
		mBottomTabView.setTabTextColor(getResources().getColor(R.color.text_bar_color));
		mBottomTabView.setTabSelectColor(getResources().getColor(R.color.base_blue));
		mBottomTabView.setTabBackgroundResource(R.color.white);
		tabDrawables = new ArrayList<Drawable>();
		// Icons are added two per tab in tab order, six in total for the three texts and
		// fragments.
		tabDrawables.add(getResources().getDrawable(R.drawable.main_icon1_n));
		tabDrawables.add(getResources().getDrawable(R.drawable.main_icon1_p));
		tabDrawables.add(getResources().getDrawable(R.drawable.main_icon2_n));
		tabDrawables.add(getResources().getDrawable(R.drawable.main_icon2_p));
		// The third tab gets its message variant when either count is nonzero; for example, counts
		// 0 and 3 select main_icon3_msg_n and main_icon3_msg_p.
		if(ac.getMsgCount1()==0&&ac.getMsgCount2()==0)
		{

			tabDrawables.add(getResources().getDrawable(R.drawable.main_icon3_n));//选项图片3
			tabDrawables.add(getResources().getDrawable(R.drawable.main_icon3_p));//选项图片3
		}
		else
		{

			tabDrawables.add(getResources().getDrawable(R.drawable.main_icon3_msg_n));
			tabDrawables.add(getResources().getDrawable(R.drawable.main_icon3_msg_p));//选中选项图片3
		}
		mBottomTabView.addItemViews(tabTexts, mFragments, tabDrawables);
		mBottomTabView.setTabPadding(2, 10, 2, 2);
		
		//处理调整至对应列表首页的情况
		Intent  intent = getIntent();
		// The extra must hold a decimal tab index, so "2" selects the third tab. Null or empty
		// keeps the default tab, and Integer.parseInt throws on any other non-numeric text.
		if(intent.getStringExtra("item")!=null&&!"".equals(intent.getStringExtra("item"))){
			mBottomTabView.setCurrentItem(Integer.parseInt(intent.getStringExtra("item")));
		}
	}

	 /*
     * 写入AppId到AppId.txt文件
     */
	public void setAppID() {
		// A directory under the app's private files dir, created together with any missing parents
		// on first run.
		File f = new File(this.getFilesDir(),"ganhoulou");
        if (!f.exists()) {//检查目录是否存在
            f.mkdirs();
        }
		JSONObject obj;
		try {
			obj = new JSONObject();
			obj.put("AppId", new AppContext().getAppId());
			File file= new File(f.getPath()+"/AppId.txt");
			if(!file.exists())
			{
				new File(f.getPath()+"/AppId.txt").createNewFile();//新建文件
			}
			if(file.isFile())
			{
				// FileOutputStream without append mode truncates the file, so each launch replaces
				// its contents with a single JSON object holding AppId.
				FileOutputStream out = new FileOutputStream(file); //覆盖写入
				out.write(obj.toString().getBytes());
				out.flush();
				out.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}	
	}
	
	//更多点击时的相关显示处理
	/*
	 * 初始化文本数据
	 */
	private void iniData() {
		moreList = new ArrayList<Map<String, String>>();
    	Map<String, String> map =new HashMap<String, String>();
    	// Row 0's label depends on the login state when the menu opens. Rows must keep this order
    	// because onItemClick dispatches by index.
    	if (ac.isLogin())
    		map.put("share_key",  getString(R.string.main_menu_logout));
    	else
    		map.put("share_key",  getString(R.string.main_menu_login));
    	moreList.add(map);
    	map = new HashMap<String, String>();
    	map.put("share_key", "完善简历");
    	moreList.add(map);

    	map = new HashMap<String, String>();
    	map.put("share_key", "意见反馈");
    	moreList.add(map);
    	map = new HashMap<String, String>();
    	map.put("share_key", "退出程序");
    	moreList.add(map);
	}
    
	private void iniPopupWindow() {
        if (pwMyPopWindow != null) {
        	pwMyPopWindow = null;
        }
        iniData();
        // PopupWindow浮动下拉框布局
        LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = mLayoutInflater.inflate(R.layout.popu_user_list, null);
        lvPopupList = (ListView)popupView.findViewById(R.id.popup_user_list);
        pwMyPopWindow = new PopupWindow(popupView);     
        pwMyPopWindow.setFocusable(true);//让popupwindow获取焦点
        
        lvPopupList.setAdapter(
        		new SimpleAdapter(
        				 this, moreList, R.layout.popu_user_item, new String[] { "share_key" }, new int[] { R.id.popu_user_item_tv })
        				);    
        
        //选择项对应的事件
        lvPopupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

    		@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int index, long id) {
    			pwMyPopWindow.dismiss();// 响应点击事件之后关闭弹窗
    			// Indexes follow the row order built in iniData: 0 is login/logout, 1 is resume, 2
    			// is feedback and 3 is exit.
    			if(index==0)
    			{				
    				CleanUserid();//清除服务器上的userid
    				UIHelper.loginOrLogout(MainActivity.this);
    				// Login state is read again after loginOrLogout, so the activity finishes only
    				// if the user is still logged in at that point.
    				if (((AppContext) getApplication()).isLogin()) 
    					finish();
    			}
    			else if(index==1){
    				if(ac.isHave_resume())//完善或浏览简历
    				{
    					// User type 1 opens FmResumeActivity and any other type opens
    					// WorkerResumeActivity; when a resume exists, the uid is passed so that
    					// resume is shown.
    					if(ac.getLoginInfo().getUser_type()==1)//招聘方
    					{
        					Intent intent = new Intent(MainActivity.this,FmResumeActivity.class);
        					intent.putExtra("user_id", ac.getLoginUid()+"");
        					startActivity(intent);
    					}
    					else //应聘方
    					{
    						Intent intent = new Intent(MainActivity.this,WorkerResumeActivity.class);
    						intent.putExtra("user_id", ac.getLoginUid()+"");
    						startActivity(intent);
    					}
    				}else
    				{
    					// With no resume yet, a logged-in user opens the same screens without a
    					// user_id extra, while a guest only sees a toast.
    					if(ac.isLogin())//第一次登陆，完善简历
    					{
    						if(ac.getLoginInfo().getUser_type()==1)//招聘方
    						{
    							Intent intent = new Intent(MainActivity.this,FmResumeActivity.class);
    							startActivity(intent);
    						}
    						else //应聘方
    						{
    							Intent intent = new Intent(MainActivity.this,WorkerResumeActivity.class);
    							startActivity(intent);
    						}
    					}
    					else
    					{
    						UIHelper.ToastMessage(MainActivity.this, "注册登录后的完善");
    					}

    				}
    			}
    			else if(index==2){//意见反馈
    				Intent intent  = new Intent(MainActivity.this,FeedbackActivity.class);
    				startActivity(intent);
    			}
    			else if(index==3){//退出程序
    				//关闭应用
    				AppManager.getAppManager().AppExit(MainActivity.this);
    				// Finishes this activity as well, after AppManager's exit call.
    				finish();
    			}
    		}
		});
        
        // Both measure specs are 0, meaning unspecified size, so the list reports its natural
        // width and height with no constraint from a parent.
        lvPopupList.measure(0, 0);  
        pwMyPopWindow.setWidth(lvPopupList.getMeasuredWidth());  
        // The height is the measured list height times four, minus 50 pixels; a measured height of
        // 60 px gives 60*4-50 = 190 px.
        pwMyPopWindow.setHeight(lvPopupList.getMeasuredHeight() * NUM_OF_VISIBLE_LIST_ROWS - 50);
        //背景 
        pwMyPopWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.popu_user_bg));
        // 点击弹窗外部区域可关闭
        pwMyPopWindow.setOutsideTouchable(true);
        //改变图片背景
        pwMyPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				// Restores the normal button image whenever the popup closes, whether through an
				// item click or an outside touch.
				btn_user.setBackgroundResource(R.drawable.btn_getuserinfo1);
			}
		});
        pwMyPopWindow.showAsDropDown(btn_user);
        // Set after showing, so the button looks pressed while the menu is open; onDismiss
        // switches it back.
        btn_user.setBackgroundResource(R.drawable.btn_getuserinfo2);		
	}
	
	//两次退出(返回键)//
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    boolean result;
      switch (keyCode) {
        case KeyEvent.KEYCODE_BACK: {
          // Back presses go to the helper, and its return value reports whether the key was
          // handled; all other keys get the default handling.
          result = mDoubleClickExitHelper.onKeyDown(keyCode, event);
          break;
        }
        default:
          result = super.onKeyDown(keyCode, event);
          break;
      }
      return result;
    }

    

	public class MyReceiver extends BroadcastReceiver{
		
		@Override
		public void onReceive(Context context, Intent intent) {
			 // Rebuilds the icon list with the same pairing and message-count rule as initFrame,
			 // reading the counts at the moment the broadcast arrives.
			 tabDrawables = new ArrayList<Drawable>();
			 tabDrawables.add(getResources().getDrawable(R.drawable.main_icon1_n));
			 tabDrawables.add(getResources().getDrawable(R.drawable.main_icon1_p));
			 tabDrawables.add(getResources().getDrawable(R.drawable.main_icon2_n));
			 tabDrawables.add(getResources().getDrawable(R.drawable.main_icon2_p));
			 if(ac.getMsgCount1()==0&&ac.getMsgCount2()==0){
				 tabDrawables.add(getResources().getDrawable(R.drawable.main_icon3_n));
				 tabDrawables.add(getResources().getDrawable(R.drawable.main_icon3_p));
			 }
			 else{
				 tabDrawables.add(getResources().getDrawable(R.drawable.main_icon3_msg_n));
				 tabDrawables.add(getResources().getDrawable(R.drawable.main_icon3_msg_p));
			 }
			 // All tab views are removed before re-adding, so the bar ends up with three tabs
			 // rather than six; texts and fragments are reused unchanged.
			 mBottomTabView.removeAllItemViews();
			 mBottomTabView.addItemViews(tabTexts, mFragments, tabDrawables);
			 mBottomTabView.setTabPadding(2, 10, 2, 2);

		}	
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_user://更多点击
			// Each click builds and shows a new popup, so row 0 reflects the current login state.
			iniPopupWindow();
			break;

		default:
			break;
		}
	}	
}
