package com.baidu.mapapi.map;

// Stand-in for the Baidu Map SDK's marker: its position and the ImageView that shows it.

import android.widget.ImageView;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {

	LatLng position;
	ImageView view;

	Marker(LatLng position) {
		this.position = position;
	}
}
