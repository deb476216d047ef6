package com.baidu.mapapi;

// Stand-in for the Baidu Map SDK's initializer: the renderer stand-in needs no engine, so there
// is nothing to set up.

import android.content.Context;

public class SDKInitializer {

	public static void initialize(Context context) {
	}
}
