package com.baidu.location;

// Stand-in for the Baidu Location SDK's request options; only the scan span is acted on.

public class LocationClientOption {

	LocationMode locationMode;
	String coorType;
	int scanSpan;
	boolean isNeedAddress;

	public void setLocationMode(LocationMode mode) {
		locationMode = mode;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	//定位间隔，毫秒
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
		this.isNeedAddress = isNeedAddress;
	}

	public enum LocationMode {
		/**
		 * The Baidu SDK also offers Battery_Saving and Device_Sensors.
		 */
		Hight_Accuracy
	}
}
