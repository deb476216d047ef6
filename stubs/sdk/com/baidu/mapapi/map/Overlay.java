package com.baidu.mapapi.map;

// Stand-in for the Baidu Map SDK's overlay base class: what BaiduMap.addOverlay returns.

public abstract class Overlay {
}
