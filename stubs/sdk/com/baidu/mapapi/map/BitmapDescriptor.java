package com.baidu.mapapi.map;

// Stand-in for the Baidu Map SDK's marker image: only the drawable resource id it came from.

public class BitmapDescriptor {

	int resId;

	BitmapDescriptor(int resId) {
		this.resId = resId;
	}
}
