/*
 * Only 0 or 1 ever reach the listener; the Umeng SDK also reports 3 (UpdateStatus.Timeout) when
 * its check times out.
 */
package com.umeng.update;

// Stand-in for the Umeng update SDK's agent, standing in for the update service: the latest
// versionCode is the system property umeng.latest.versionCode (unset = no newer version), and
// forceUpdate tells the listener, on the main thread, 0 (newer than the installed one) or 1.

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {

	private static UmengUpdateListener updateListener;

	public static void setUpdateListener(UmengUpdateListener listener) {
		updateListener = listener;
	}

	public static void forceUpdate(Context context) {
		int installed = 0;
		try {
			installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String latest = System.getProperty("umeng.latest.versionCode");
		final boolean hasUpdate = latest != null && Integer.parseInt(latest) > installed;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (updateListener != null) {
					if (hasUpdate) {
						updateListener.onUpdateReturned(0, new UpdateResponse());
					} else {
						updateListener.onUpdateReturned(1, null);
					}
				}
			}
		});
	}
}
