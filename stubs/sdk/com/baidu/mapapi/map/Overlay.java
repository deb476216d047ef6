package com.baidu.mapapi.map;

// Stand-in for the Baidu Map SDK's overlay base class: what BaiduMap.addOverlay returns; remove()
// takes it off its map.

public abstract class Overlay {

	BaiduMap map;

	public void remove() {
		if (map != null) {
			map.remove(this);
		}
	}
}
