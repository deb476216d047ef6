package com.umeng.update;

// Stand-in for the Umeng update SDK's result listener: 0 a newer version exists, 1 none.

public interface UmengUpdateListener {

	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
