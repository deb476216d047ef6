/*
 * Read-only pair of latitude and longitude strings for one point.
 */
package net.belmeria.app.bean;

/**
 * WIFI点
 */
public class Plant {
	private String lat;
	private String lon;

	public String getLat() {
		return lat;
	}
	public String getLon() {
		return lon;
	}
}
