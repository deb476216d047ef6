package com.baidu.mapapi.map;

// Stand-in for the Baidu Map SDK's map view: a plain FrameLayout with no tiles; the markers of
// its BaiduMap are ImageView children placed around its centre.

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

	private BaiduMap mMap;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mMap = new BaiduMap(this);
	}

	public BaiduMap getMap() {
		return mMap;
	}

	/**
	 * Empty here; the Baidu SDK pauses and resumes map rendering.
	 */
	public void onPause() {
	}

	public void onResume() {
	}

	public void onDestroy() {
		mMap.clear();
	}
}
