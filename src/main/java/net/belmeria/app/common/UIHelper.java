/*
 * Static UI shortcuts: short toasts, opening LoginDialog, switching login state, and a click
 * listener that finishes an activity.
 */
package net.belmeria.app.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.belredor.work.ui.LoginDialog;

import net.belmeria.app.AppContext;

/**
 * 应用程序UI工具包：封装UI相关的一些操作
 */
public class UIHelper {

	/**
	 * 弹出Toast消息
	 */
	public static void ToastMessage(Context cont, String msg) {
		Toast.makeText(cont, msg, Toast.LENGTH_SHORT).show();
	}

	public static void ToastMessage(Context cont, int msg) {
		Toast.makeText(cont, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 显示登录页面
	 */
	public static void showLoginDialog(Context context) {
		// No new-task flag is added, so context is expected to be an Activity.
		Intent intent = new Intent(context, LoginDialog.class);
		context.startActivity(intent);
	}

	/**
	 * 用户登录或注销
	 */
	public static void loginOrLogout(Activity activity) {
		// The cast requires AppContext to be the application class.
		AppContext ac = (AppContext) activity.getApplication();
		// When logged in, this logs out locally through cleanLoginInfo and shows a toast;
		// otherwise it only opens the login screen and leaves any state change to it.
		if (ac.isLogin()) {
			ac.cleanLoginInfo();
			ToastMessage(activity, "已退出登录");
		} else {
			showLoginDialog(activity);
		}
	}

	/**
	 * 点击返回监听事件
	 */
	public static View.OnClickListener finish(final Activity activity) {
		return new View.OnClickListener() {
			public void onClick(View v) {
				activity.finish();
			}
		};
	}
}
