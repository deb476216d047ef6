package com.baidu.location;

// Stand-in for the Baidu Location SDK's location fix: address and coordinates.

public class BDLocation {

	String province;
	String city;
	String district;
	double latitude;
	double longitude;

	BDLocation() {
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
