// Stand-in for the Baidu location SDK (com.baidu.location): the options LocationClient is started with.
package com.baidu.location;

public class LocationClientOption {
	public enum LocationMode {
		Hight_Accuracy, Battery_Saving, Device_Sensors
	}

	String mCoorType = "gcj02";
	boolean mIsNeedAddress;
	int mScanSpan;
	String mProdName = "";
	boolean mOpenGps;
	LocationMode mLocationMode = LocationMode.Hight_Accuracy;

	public void setCoorType(String coorType) {
		mCoorType = coorType;
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
		mIsNeedAddress = isNeedAddress;
	}

	public void setScanSpan(int scanSpan) {
		mScanSpan = scanSpan;
	}

	public void setProdName(String prodName) {
		mProdName = prodName;
	}

	public void setOpenGps(boolean openGps) {
		mOpenGps = openGps;
	}

	public void setLocationMode(LocationMode mode) {
		mLocationMode = mode;
	}
}
