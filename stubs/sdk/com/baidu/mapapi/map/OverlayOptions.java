package com.baidu.mapapi.map;

// Stand-in for the Baidu Map SDK's overlay options base class.

public abstract class OverlayOptions {
}
