package com.baidu.mapapi.map;

// Stand-in for the Baidu Map SDK's map status change: a new centre and/or a new zoom level.

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {

	LatLng target;
	float zoom; //0表示不改变缩放

	MapStatusUpdate(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
