// Stand-in for the Baidu location SDK (com.baidu.location): one position reported by LocationClient.
package com.baidu.location;

public class BDLocation {
	public static final int TypeGpsLocation = 61;
	public static final int TypeNetWorkLocation = 161;
	public static final int TypeServerError = 167;

	private int mLocType = TypeServerError;
	private double mLatitude;
	private double mLongitude;
	private String mProvince = "";
	private String mCity = "";
	private String mDistrict = "";
	private String mAddrStr = "";

	BDLocation(int locType, double latitude, double longitude, String province, String city, String district, String addrStr) {
		mLocType = locType;
		mLatitude = latitude;
		mLongitude = longitude;
		mProvince = province;
		mCity = city;
		mDistrict = district;
		mAddrStr = addrStr;
	}

	public int getLocType() {
		return mLocType;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	public String getNetworkLocationType() {
		return mLocType == TypeNetWorkLocation ? "wf" : "";
	}

	public int getOperators() {
		return 0;
	}

	public boolean hasAddr() {
		return mAddrStr.length() > 0;
	}

	public String getAddrStr() {
		return mAddrStr;
	}

	/**
	 * Always 10 for the GPS type and 40 otherwise, where the SDK reports each position's estimated
	 * accuracy.
	 */
	public float getRadius() {
		return mLocType == TypeGpsLocation ? 10f : 40f;
	}

	public String getProvince() {
		return mProvince;
	}

	public String getCity() {
		return mCity;
	}

	public String getDistrict() {
		return mDistrict;
	}
}
