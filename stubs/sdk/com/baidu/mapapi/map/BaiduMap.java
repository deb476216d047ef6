package com.baidu.mapapi.map;

// Stand-in for the Baidu Map SDK's map controller: keeps centre and zoom, shows each marker as
// an ImageView in the MapView (a simple linear projection around the centre) and reports taps
// on it to the marker click listener with the Marker that addOverlay returned.

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

	private MapView mMapView;
	private List<Marker> markers = new ArrayList<Marker>();
	private OnMarkerClickListener mMarkerClickListener;
	private LatLng center = new LatLng(0, 0);
	private float zoom = 12.0f;

	BaiduMap(MapView mapView) {
		mMapView = mapView;
	}

	/**
	 * Empty in this stub; in the Baidu SDK this turns on the my-location layer that location data
	 * is drawn on.
	 */
	public void setMyLocationEnabled(boolean enabled) {
	}

	public void setMapStatus(MapStatusUpdate update) {
		if (update.target != null) {
			center = update.target;
		}
		if (update.zoom > 0) {
			zoom = update.zoom;
		}
		for (int i = 0; i < markers.size(); i++) {
			place(markers.get(i));
		}
	}

	//没有动画，直接到位
	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	public Overlay addOverlay(OverlayOptions options) {
		// Only markers are shown here and other options give null, while the Baidu SDK also draws
		// polylines, polygons and text.
		if (!(options instanceof MarkerOptions)) {
			return null;
		}
		MarkerOptions mo = (MarkerOptions) options;
		final Marker marker = new Marker(mo.position);
		ImageView iv = new ImageView(mMapView.getContext());
		if (mo.icon != null) {
			iv.setImageResource(mo.icon.resId);
		}
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mMarkerClickListener != null) {
					mMarkerClickListener.onMarkerClick(marker);
				}
			}
		});
		marker.view = iv;
		marker.map = this;
		mMapView.addView(iv, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		markers.add(marker);
		place(marker);
		return marker;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		mMarkerClickListener = listener;
	}

	public void clear() {
		for (int i = 0; i < markers.size(); i++) {
			mMapView.removeView(markers.get(i).view);
		}
		markers.clear();
	}

	void remove(Overlay overlay) {
		if (markers.remove(overlay)) {
			mMapView.removeView(((Marker) overlay).view);
		}
	}

	//线性投影：每度的像素数 = 256 * 2^zoom / 360，北在上
	private void place(Marker marker) {
		if (marker.position == null) {
			return;
		}
		float scale = (float) (256 * Math.pow(2, zoom) / 360);
		marker.view.setTranslationX((float) (marker.position.longitude - center.longitude) * scale);
		marker.view.setTranslationY((float) (center.latitude - marker.position.latitude) * scale);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}
}
