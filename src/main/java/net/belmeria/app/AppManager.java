/*
 * Tracks every live Activity through lifecycle callbacks registered in AppContext.onCreate, so
 * AppExit can finish them all at once. An activity joins the list when created and leaves when
 * destroyed; the single instance is created on first use and shared.
 */
package net.belmeria.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用程序Activity管理类：用于Activity管理和应用程序退出
 */
public class AppManager implements Application.ActivityLifecycleCallbacks {

	private static AppManager instance;
	private List<Activity> activityList = new ArrayList<Activity>();

	private AppManager() {
	}

	/**
	 * 单一实例
	 */
	public static AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	/**
	 * 退出应用程序:结束所有Activity
	 */
	public void AppExit(Context context) {
		// Loops over a copy so that changes to activityList during finishing cannot disturb the
		// iteration.
		List<Activity> list = new ArrayList<Activity>(activityList);
		for (Activity activity : list) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		// The list is emptied at once, so the destroy callbacks that follow find nothing left to
		// remove.
		activityList.clear();
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		activityList.add(activity);
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		activityList.remove(activity);
	}

	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void onActivityResumed(Activity activity) {
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}
}
