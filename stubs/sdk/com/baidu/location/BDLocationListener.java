package com.baidu.location;

// Stand-in for the Baidu Location SDK's listener for location fixes.

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
