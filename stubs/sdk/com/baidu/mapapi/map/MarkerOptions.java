package com.baidu.mapapi.map;

// Stand-in for the Baidu Map SDK's marker options: position and icon of a marker to add.

import com.baidu.mapapi.model.LatLng;

public class MarkerOptions extends OverlayOptions {

	LatLng position;
	BitmapDescriptor icon;

	public MarkerOptions() {
	}

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}
}
