package com.baidu.android.pushservice;

// Stand-in for the Baidu Push SDK's entry point: there is no push service here, so startWork
// only logs the call.

import android.content.Context;
import android.util.Log;

public class PushManager {

	public static void startWork(Context context, int loginType, String apiKey) {
		Log.i("PushManager", "startWork loginType=" + loginType + " apiKey=" + apiKey);
	}
}
