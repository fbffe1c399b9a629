/*
 * Immutable snapshot of a position status with longitude and latitude in degrees, built by
 * Position.getCurPos from integer coordinates.
 */
package com.zenvotec.crm.common;

/**
 * 当前位置：状态（0 未定位，1 GPS，2 网络定位）与经纬度（度）
 */
public class FormPosition {
	private int status;
	private double lon;
	private double lat;

	/**
	 * Argument order is longitude, then latitude.
	 */
	public FormPosition(int status, double lon, double lat) {
		this.status = status;
		this.lon = lon;
		this.lat = lat;
	}

	public int getStatus() {
		return status;
	}

	public double getLon() {
		return lon;
	}

	public double getLat() {
		return lat;
	}
}
