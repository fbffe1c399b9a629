// Stand-in for the Baidu location SDK (com.baidu.location): the options LocationClient is started with.
package com.baidu.location;

public class LocationClientOption {
	public enum LocationMode {
		Hight_Accuracy, Battery_Saving, Device_Sensors
	}

	boolean mIsNeedAddress;
	boolean mOpenGps;

	public void setCoorType(String coorType) {
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
		mIsNeedAddress = isNeedAddress;
	}

	/**
	 * Ignored, where the SDK repeats reports at this interval.
	 */
	public void setScanSpan(int scanSpan) {
	}

	public void setProdName(String prodName) {
	}

	public void setOpenGps(boolean openGps) {
		mOpenGps = openGps;
	}

	public void setLocationMode(LocationMode mode) {
	}
}
