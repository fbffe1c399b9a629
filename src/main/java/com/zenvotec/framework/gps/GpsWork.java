/*
 * Singleton that keeps device GPS active by registering a no-op listener with GpsLocation, and
 * reads fix state and coordinates from it.
 */
package com.zenvotec.framework.gps;

import android.content.Context;

/**
 * 设备 GPS 定位的开关与结果（基于 GpsLocation）；坐标单位为毫角秒（度 * 3600 * 1000），与百度定位一致
 */
public class GpsWork {
	private static GpsWork mInstance = null;
	/**
	 * Held in a field so stopGps removes the exact instance that startGps added.
	 */
	private final GpsLocationListener mListener = new GpsLocationListener() {
		@Override
		public void onEvent(int vID) {
			// 只为保持 GPS 定位开启，结果通过 GpsLocation 读取
		}
	};

	public static synchronized GpsWork getInstance() {
		if (mInstance == null) {
			mInstance = new GpsWork();
		}
		return mInstance;
	}

	public void startGps(Context context) {
		GpsLocation.getInstance().addEventListener(mListener);
	}

	public void stopGps(Context context) {
		GpsLocation.getInstance().removeEventListener(mListener);
	}

	/** GPS 开关是否打开 */
	public boolean isGpsEnable(Context context) {
		return GpsLocation.isAvailable(context);
	}

	/** 是否已定位 */
	public boolean isGpsValid() {
		return GpsLocation.getInstance().isFixed();
	}

	/** 纠偏后经度（毫角秒） */
	public int getChangedLon() {
		// The raw value is scaled by 1000/1024, multiplying first; e.g. 2048 becomes 2000, and the
		// result is truncated to int.
		return (int) (GpsLocation.getInstance().getLongitude(true) * 1000L / 1024);
	}

	/** 纠偏后纬度（毫角秒） */
	public int getChangedLat() {
		return (int) (GpsLocation.getInstance().getLatitude(true) * 1000L / 1024);
	}
}
