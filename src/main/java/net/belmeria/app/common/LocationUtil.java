/*
 * Starts Baidu location updates as soon as it is constructed and keeps the latest province, city,
 * district, latitude and longitude in a string map. The inner listener overwrites that map on each
 * non-null fix, and getPlace hands out the same map object, so callers see later changes;
 * stopLocation ends the updates.
 */
package net.belmeria.app.common;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.util.HashMap;
import java.util.Map;

public class LocationUtil {
	public LocationClient locationClient = null;
	public MyLocationListener mMyLocationListener = null;
	private Map<String, String> place = new HashMap<String, String>();

	public LocationUtil(Context context) {
		locationClient = new LocationClient(context); // 声明LocationClient类
		mMyLocationListener = new MyLocationListener();
		locationClient.registerLocationListener(mMyLocationListener); // 注册监听函数
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
		option.setCoorType("gcj02");// 返回的定位结果坐标系为gcj02
		option.setScanSpan(10000);// 设置发起定位请求的间隔时间为10000ms
		option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
		locationClient.setLocOption(option);
		// Updates begin here, so getPlace returns an empty map until the first fix arrives.
		locationClient.start();
	}

	public Map<String, String> getPlace() {
		return place;
	}

	public void stopLocation() {
		locationClient.stop();
	}

	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null fix is ignored, leaving earlier values in place.
			if (location != null) {
				place.put("prov", location.getProvince());
				place.put("city", location.getCity());
				place.put("area", location.getDistrict());
				place.put("lat", location.getLatitude() + "");
				place.put("lon", location.getLongitude() + "");
			}
		}

	}
}
