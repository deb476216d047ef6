/*
 * Implements press-back-twice-to-exit for an Activity. The first back press shows a toast and sets
 * a flag, which a Runnable on the main looper clears after 2000 ms. A second press inside that
 * window cancels the reset and finishes every tracked activity through AppManager, then the host.
 * Other keys return false, so the Activity handles them as usual.
 */
package net.belmeria.app.common;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;

import net.belmeria.app.AppManager;

/**
 * 双击返回键退出程序
 */
public class DoubleClickExitHelper {

	private final Activity mActivity;
	private boolean isOnKeyBacking;
	private Handler mHandler;

	public DoubleClickExitHelper(Activity activity) {
		mActivity = activity;
		mHandler = new Handler(Looper.getMainLooper());
	}

	/**
	 * Activity onKeyDown事件
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return false;
		}
		if (isOnKeyBacking) {
			// Removing the pending reset keeps it from running after the exit.
			mHandler.removeCallbacks(onBackTimeRunnable);
			// 退出
			AppManager.getAppManager().AppExit(mActivity);
			mActivity.finish();
			return true;
		} else {
			isOnKeyBacking = true;
			UIHelper.ToastMessage(mActivity, "再按一次退出程序");
			mHandler.postDelayed(onBackTimeRunnable, 2000);
			return true;
		}
	}

	private Runnable onBackTimeRunnable = new Runnable() {
		@Override
		public void run() {
			isOnKeyBacking = false;
		}
	};
}
