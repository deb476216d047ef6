/*
 * Shows a map centred on the stored user position and marks nearby points fetched from the server,
 * and offers a button that moves the device onto one specific saved Wi‑Fi network and opens a
 * fixed local web page. onCreate sets up the map and the user marker, then calls getNearwifi. That
 * method posts a request whose success callback parses the JSON into Plant objects and passes them
 * to a Handler, which adds one marker per item. onClick and changeConn use the same target network
 * name and page, and both finish the activity once the page is launched.
 */
package com.belredor.work.ui;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belredor.work.R;
import com.belredor.work.http.AjaxCallBack;
import com.belredor.work.http.AjaxParams;
import com.belredor.work.http.FinalHttp;
import com.belredor.work.http.entryhandler.HttpResult;

import java.util.ArrayList;
import java.util.List;

import net.belmeria.app.AppContext;
import net.belmeria.app.bean.Plant;
import net.belmeria.app.bean.URLs;
import net.belmeria.app.common.UIHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 周边WiFi地图
 */
public class WifiMapActivity extends BaseActivity implements View.OnClickListener{

	MapView mMapView ;
	BaiduMap mBaiduMap;


	private AppContext ac;

	private List<Plant> list_wifi = new ArrayList<Plant>();

	 List<Marker> list_marker = new ArrayList<Marker>();

	 ConnectivityManager connMgr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The SDK is initialized before setContentView because the layout inflates the MapView.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.activity_wifi_map);

		ac = (AppContext) getApplication();
		connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		findViewById(R.id.wifi_map_goback).setOnClickListener(this);
		findViewById(R.id.wifi_map_btn).setOnClickListener(this);



		mMapView = (MapView) findViewById(R.id.wifi_map_view);

		mBaiduMap = mMapView.getMap();

		mBaiduMap.setMyLocationEnabled(true);

		// Zoom is set first, so the later centring animation keeps level 14.
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(14.0f);
		mBaiduMap.setMapStatus(msu);


		// The user is centred and marked only when both stored coordinates are non-null and
		// non-empty, and they must parse as doubles. Otherwise the map keeps its default centre,
		// but nearby points are still requested.
		if (ac.getLat() != null && ac.getLon() != null
				&& !ac.getLat().equals("") && !ac.getLon().equals("")) {
			LatLng ll = new LatLng(Double.parseDouble(ac.getLat()),Double.parseDouble(ac.getLon()));// 当前经纬度
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
			mBaiduMap.animateMapStatus(u);
			BitmapDescriptor bd = BitmapDescriptorFactory
					.fromResource(R.drawable.icon_gcoding);
			OverlayOptions oo = new MarkerOptions().position(ll).icon(bd);
			mBaiduMap.addOverlay(oo);
		}
		getNearwifi();
	}
	/**
	 * 描述：获取数据
	 */
	private void getNearwifi() {
		 // The Handler is created on the main thread, so handleMessage runs there and can touch
		 // the map. The network callback hands its results over through it.
		 Handler handler = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					// Only what == 1 carries a non-empty list; a message with what == 0 adds
					// nothing.
					if (msg.what == 1) {
						// The received list replaces the field. Its markers are added on top of
						// any earlier overlays, and each returned Marker is kept in list_marker.
						list_wifi = (List<Plant>) msg.obj;
						for (int i = 0; i < list_wifi.size(); i++) {
							BitmapDescriptor bd = BitmapDescriptorFactory
									.fromResource(R.drawable.icon_gcoding1);
							LatLng ll = new LatLng(Double.parseDouble(list_wifi.get(i).getLat()),Double.parseDouble(list_wifi.get(i).getLon()));
							OverlayOptions oo = new MarkerOptions().position(ll).icon(bd);
							Marker m = (Marker) (mBaiduMap.addOverlay(oo));
							list_marker.add(m);
						}
					}
				}
			};

			AjaxParams params = new AjaxParams();
			FinalHttp.fp.post(URLs.WifiLayout,
					params, new AjaxCallBack<HttpResult>() {

						// Each callback instance has one Message, which onSuccess fills in before
						// sending it.
						Message msg = new Message();

						@Override
						public void onSuccess(HttpResult t) {
							JSONObject obj = null;
							try {
								obj = new JSONObject(t.baseJson);
							} catch (JSONException e) {
								e.printStackTrace();
								UIHelper.ToastMessage(WifiMapActivity.this, "数据解析有误");
								return;
							}
							// Result code 9 means the result field holds the list. Any other code
							// shows the server's msg text instead.
							int resultCode = obj.optInt("resultcode");
							if (resultCode == 9) {
								Gson gson = new Gson();
								List<Plant> list = gson.fromJson(obj.optString("result"), new TypeToken<List<Plant>>() {
								}.getType());

								if (list != null) {
									// An empty list shows a toast and returns without sending
									// anything. A null list shows a toast and sends what = 0.
									if (list.size() == 0) {
										UIHelper.ToastMessage(WifiMapActivity.this, "无满足条件的项目");
										return;
									} else {
										msg.what = 1;
										msg.obj = list;
									}
								} else {
									UIHelper.ToastMessage(WifiMapActivity.this, "无满足条件的项目");
									msg.what = 0;
								}
								handler.sendMessage(msg);
							} else {
								UIHelper.ToastMessage(WifiMapActivity.this, obj.optString("msg"));
							}
						}

						@Override
						public void onFailure(int errorNo, Throwable t) {
							UIHelper.ToastMessage(WifiMapActivity.this, "网络有误");
						}
					}, 0);
	}


	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.wifi_map_goback:
			finish();
			break;
		case R.id.wifi_map_btn:
			WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			// The snapshot of networks is taken before Wi‑Fi is switched on, so a radio enabled in
			// this same click is not yet seen as connected.
			NetworkInfo[] networkInfos = connMgr.getAllNetworkInfo();
			if (!wifiManager.isWifiEnabled()) {
				wifiManager.setWifiEnabled(true);
			}
			// With no scan results yet, nothing is attempted and the user is asked to retry.
			if (wifiManager.getScanResults().size() > 0) {
				for (int i = 0; i < networkInfos.length; i++) {
					// Each connected network is checked. On mobile data, the target is looked up
					// among the saved networks. On Wi‑Fi, being on the target already (the SSID is
					// reported in quotes) opens the page directly, and any other Wi‑Fi network
					// falls back to changeConn.
					if (networkInfos[i].getState() == NetworkInfo.State.CONNECTED) {
						if (networkInfos[i].getType() == ConnectivityManager.TYPE_MOBILE) {
							changeConn(wifiManager);
						} else if (networkInfos[i].getType() == ConnectivityManager.TYPE_WIFI) {
							WifiInfo   wifiInfo = wifiManager.getConnectionInfo();
							if(wifiInfo.getSSID().equals("\"ZMGRYLL\"")){
								Intent intent = new Intent(Intent.ACTION_VIEW);
								Uri uri=Uri.parse("http://192.168.5.254/index1.php");
								intent.setData(uri);
								startActivity(intent);
								finish();
							}else{
								changeConn(wifiManager);
							}
						}
					}
				}
			} else {
				UIHelper.ToastMessage(this, "正在打开WiFi,稍后重试");
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Walks the saved configurations looking for the target SSID. On a match it enables that
	 * network with the other networks disabled, opens the page, finishes the activity and clears
	 * flag. With no match, the toast below is shown.
	 */
	private void changeConn(WifiManager wifiManager) {
		boolean flag = true;
		List<WifiConfiguration> list = 	wifiManager.getConfiguredNetworks();
		for (int i = 0; i < list.size(); i++) {
			// Saved SSIDs keep their surrounding quotes, so the literal includes them.
			if(list.get(i).SSID.equals("\"ZMGRYLL\"")){
				wifiManager.enableNetwork(list.get(i).networkId, true);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				Uri uri=Uri.parse("http://192.168.5.254/index1.php");
				intent.setData(uri);
				startActivity(intent);
				finish();
				flag = false;
			}
		}
		if(flag){
			UIHelper.ToastMessage(this, "您周围没有工人帮WiFi");
		}
	}

	/**
	 * 清除所有Overlay
	 */
	public void clearOverlay(View view) {
		// Removes every overlay, including the user marker and the nearby markers. list_marker is
		// left unchanged.
		mBaiduMap.clear();
	}

	/**
	 * 清除所有Overlay
	 */
	public void resetOverlay(View view) {
		// Has the same effect as clearOverlay; nothing is re-added.
		clearOverlay(null);

	}

	@Override
	protected void onPause() {
		// Forwarding these calls to the MapView keeps its rendering in step with the activity
		// lifecycle.
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// 退出时关闭定位图层
		mBaiduMap.setMyLocationEnabled(false);
		// The MapView is destroyed after the location layer is turned off, and the reference is
		// dropped afterwards.
		mMapView.onDestroy();
		mMapView = null;
		super.onDestroy();
	}

}
