/*
 * Application subclass holding process-wide state: the login session mirrored from the login_info
 * preferences file, list filter and location values, and two unread counters. onCreate sets up the
 * image loader, registers AppManager to track activities, then loads the saved session.
 * saveLoginInfo writes a User to the file and to memory; cleanLoginInfo removes the session keys
 * and reloads through initLoginInfo, so the fields and the file stay in step. Filter, location and
 * counter fields live only in memory and reset with the process.
 */
package net.belmeria.app;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.UUID;

import net.belmeria.app.bean.User;

/**
 * 全局应用程序类：保存登录信息、定位信息和未读消息数
 */
public class AppContext extends Application {

	private static final String PREF_LOGIN = "login_info";

	/**
	 * login, loginUid and loginUser change only together, in initLoginInfo and saveLoginInfo;
	 * whenever login is true, loginUser is non-null.
	 */
	private boolean login = false; // 登录状态
	private int loginUid = 0; // 登录用户的id
	private User loginUser; // 登录用户信息

	private int type; // 列表筛选类型
	private String prov;
	private String city;
	private String area;
	private String lat;
	private String lon;

	private int msgCount1; // 未读通知数
	private int msgCount2; // 未读记录数

	@Override
	public void onCreate() {
		super.onCreate();
		// 图片加载初始化
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		// 记录打开的界面,退出时关闭
		registerActivityLifecycleCallbacks(AppManager.getAppManager());
		// Runs at startup so isLogin and getLoginInfo already reflect the saved session when the
		// first activity reads them.
		initLoginInfo();
	}

	/**
	 * 检测网络是否可用
	 */
	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// A null active network means offline; a network that is still connecting counts as
		// available.
		return ni != null && ni.isConnectedOrConnecting();
	}

	/**
	 * 应用标识(不使用Context)
	 */
	public String getAppId() {
		return UUID.randomUUID().toString();
	}

	/**
	 * 推送的channel id,没有时为""
	 */
	public String getBaiduId() {
		// This class only reads the baidu_id key, so the result is "" until something stores it.
		return getSharedPreferences(PREF_LOGIN, Context.MODE_PRIVATE).getString("baidu_id", "");
	}

	/**
	 * 初始化用户登录信息
	 */
	public void initLoginInfo() {
		SharedPreferences sp = getSharedPreferences(PREF_LOGIN, Context.MODE_PRIVATE);
		login = sp.getBoolean("login", false);
		// A remembered phone alone is enough to rebuild a User, so after logout with rememberMe
		// set, getLoginInfo still returns a user holding that phone while isLogin is false and the
		// other fields take their defaults.
		if (login || sp.contains("phone")) {
			User user = new User();
			user.setUser_id(sp.getInt("user_id", 0));
			user.setUser_name(sp.getString("user_name", null));
			user.setPassword(sp.getString("password", null));
			user.setPhone(sp.getString("phone", null));
			user.setUser_type(sp.getInt("user_type", 0));
			user.setHave_resume(sp.getInt("have_resume", 0));
			user.setPut_proj(sp.getInt("put_proj", 0));
			user.setRememberMe(sp.getBoolean("rememberMe", false));
			user.setJointime(sp.getString("jointime", null));
			user.setReg_date(sp.getInt("reg_date", 0));
			user.setLogin_cnt(sp.getString("login_cnt", null));
			loginUser = user;
		} else {
			loginUser = null;
		}
		// The uid comes from the rebuilt user only when logged in; a user rebuilt from a
		// remembered phone leaves it at 0.
		loginUid = login ? loginUser.getUser_id() : 0;
	}

	/**
	 * 保存登录信息
	 */
	public void saveLoginInfo(User user) {
		SharedPreferences.Editor ed = getSharedPreferences(PREF_LOGIN, Context.MODE_PRIVATE).edit();
		// All keys go into one editor and commit synchronously before the fields change, so a
		// later initLoginInfo reads back this same user.
		ed.putBoolean("login", true);
		ed.putInt("user_id", user.getUser_id());
		ed.putString("user_name", user.getUser_name());
		ed.putString("password", user.getPassword());
		ed.putString("phone", user.getPhone());
		ed.putInt("user_type", user.getUser_type());
		ed.putInt("have_resume", user.getHave_resume());
		ed.putInt("put_proj", user.getPut_proj());
		ed.putBoolean("rememberMe", user.isRememberMe());
		ed.putString("jointime", user.getJointime());
		ed.putInt("reg_date", user.getReg_date());
		ed.putString("login_cnt", user.getLogin_cnt());
		ed.commit();
		login = true;
		loginUid = user.getUser_id();
		loginUser = user;
	}

	/**
	 * 清除登录信息(记住的手机号保留)
	 */
	public void cleanLoginInfo() {
		SharedPreferences sp = getSharedPreferences(PREF_LOGIN, Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		ed.putBoolean("login", false);
		ed.remove("user_id");
		ed.remove("user_name");
		ed.remove("password");
		ed.remove("user_type");
		ed.remove("have_resume");
		ed.remove("put_proj");
		ed.remove("jointime");
		ed.remove("reg_date");
		ed.remove("login_cnt");
		// The flag is read from the file before the commit, so it still holds its stored value
		// here. When it is true, phone and rememberMe stay and initLoginInfo rebuilds a phone-only
		// user; when false, both go and loginUser becomes null.
		if (!sp.getBoolean("rememberMe", false)) {
			ed.remove("phone");
			ed.remove("rememberMe");
		}
		ed.commit();
		// Reloading from the file, rather than resetting fields by hand, derives memory state by
		// the same rule used at startup.
		initLoginInfo();
	}

	/**
	 * 用户是否登录
	 */
	public boolean isLogin() {
		return login;
	}

	/**
	 * 获取登录用户id
	 */
	public int getLoginUid() {
		return loginUid;
	}

	/**
	 * 获取登录信息
	 */
	public User getLoginInfo() {
		return loginUser;
	}

	/**
	 * 是否已填写简历
	 */
	public boolean isHave_resume() {
		// login is checked first because loginUser can be null when logged out; only the value 1
		// counts as true.
		return login && loginUser.getHave_resume() == 1;
	}

	/**
	 * 是否已发布项目
	 */
	public boolean isPut_proj() {
		return login && loginUser.getPut_proj() == 1;
	}

	/**
	 * 清空通知栏消息
	 */
	public void CleanNoti() {
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancelAll();
	}

	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getProv() {
		return prov;
	}
	public void setProv(String prov) {
		this.prov = prov;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getArea() {
		return area;
	}
	public void setArea(String area) {
		this.area = area;
	}
	public String getLat() {
		return lat;
	}
	public void setLat(String lat) {
		this.lat = lat;
	}
	public String getLon() {
		return lon;
	}
	public void setLon(String lon) {
		this.lon = lon;
	}
	public int getMsgCount1() {
		return msgCount1;
	}
	public void setMsgCount1(int msgCount1) {
		this.msgCount1 = msgCount1;
	}
	public int getMsgCount2() {
		return msgCount2;
	}
	public void setMsgCount2(int msgCount2) {
		this.msgCount2 = msgCount2;
	}
}
