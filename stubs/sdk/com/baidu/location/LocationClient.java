package com.baidu.location;

// Stand-in for the Baidu Location SDK's client, standing in for the device: after start() it
// delivers a fix on the main thread at once and then every scan span until stop(). The fix is
// read at each delivery from the system properties baidu.location.province, .city, .district,
// .latitude and .longitude; while latitude or longitude is unset, nothing is delivered.

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private Handler handler = new Handler(Looper.getMainLooper());
	private boolean started = false;

	private Runnable scan = new Runnable() {
		public void run() {
			if (!started) {
				return;
			}
			String lat = System.getProperty("baidu.location.latitude");
			String lon = System.getProperty("baidu.location.longitude");
			if (lat != null && lon != null) {
				BDLocation location = new BDLocation();
				location.province = System.getProperty("baidu.location.province");
				location.city = System.getProperty("baidu.location.city");
				location.district = System.getProperty("baidu.location.district");
				location.latitude = Double.parseDouble(lat);
				location.longitude = Double.parseDouble(lon);
				for (int i = 0; i < listeners.size(); i++) {
					listeners.get(i).onReceiveLocation(location);
				}
			}
			//scanSpan为0时只定位一次
			if (started && option.scanSpan > 0) {
				handler.postDelayed(scan, option.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (started) {
			return;
		}
		started = true;
		handler.post(scan);
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(scan);
	}
}
