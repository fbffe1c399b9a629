/*
 * Builds the current position from GpsWork when it reports a valid fix, else from GpsBaidu when
 * its status is positive, else a zero position. getCur is the single source for every public
 * method. getCurPos converts its integers to degrees, getPosJSONObject wraps them with a timestamp
 * and address for upload, and getPoiFromPos reads the address back out of such a string.
 */
package com.zenvotec.crm.common;

import com.zenvotec.framework.gps.GpsBaidu;
import com.zenvotec.framework.gps.GpsWork;
import com.zenvotec.framework.utils.GpsUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 当前位置：GPS 已定位时取 GPS，否则取百度定位
 * 上报格式 {"s":状态,"x":经度,"y":纬度,"t":时间,"poi":地址,"gps":{s,x,y}（照片上传读此项）}，经纬度单位毫角秒（度 * 3600 * 1000）
 */
public class Position {
	/**
	 * Divisor from the integer coordinates to degrees: 419400000 / 3600000 = 116.5.
	 */
	private static final double UNIT = 3600.0 * 1000.0;

	/**
	 * Returns {status, lon, lat}. A valid GpsWork fix always gets status 1, while GpsBaidu's own
	 * status value is passed through unchanged.
	 */
	private static int[] getCur() {
		if (GpsWork.getInstance().isGpsValid()) {
			return new int[] { 1, GpsWork.getInstance().getChangedLon(), GpsWork.getInstance().getChangedLat() };
		}
		int status = GpsBaidu.getInstance().getBaiduGpsStatus();
		if (status > 0) {
			return new int[] { status, GpsBaidu.getInstance().getBaiduLon(), GpsBaidu.getInstance().getBaiduLat() };
		}
		// When neither source is usable, status is 0 and both coordinates are zero.
		return new int[] { 0, 0, 0 };
	}

	public static FormPosition getCurPos() {
		int[] cur = getCur();
		return new FormPosition(cur[0], cur[1] / UNIT, cur[2] / UNIT);
	}

	public static JSONObject getPosJSONObject() {
		int[] cur = getCur();
		return getPosJSONObject(cur[0], cur[1], cur[2]);
	}

	public static JSONObject getPosJSONObject(int status, int lon, int lat) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("s", status);
			obj.put("x", lon);
			obj.put("y", lat);
			obj.put("t", GpsUtils.getDateTime());
			// The address is fetched only when status is positive, and always from GpsBaidu, even
			// when the coordinates came from GpsWork.
			obj.put("poi", status > 0 ? GpsBaidu.getInstance().getPositionAddress() : "");
			// The nested gps object repeats the same status and coordinates as the top level.
			obj.put("gps", new JSONObject().put("s", status).put("x", lon).put("y", lat));
		} catch (JSONException e) {
			// If a put fails, the object is returned only partly filled.
			e.printStackTrace();
		}
		return obj;
	}

	/** 位置串中的地址 */
	public static String getPoiFromPos(String pos) {
		// Null or empty input and unparsable JSON all give an empty string, and optString also
		// returns empty when poi is absent.
		if (pos == null || pos.length() == 0) {
			return "";
		}
		try {
			return new JSONObject(pos).optString("poi");
		} catch (JSONException e) {
			return "";
		}
	}
}
