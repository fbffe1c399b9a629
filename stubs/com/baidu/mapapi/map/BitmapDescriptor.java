// Stand-in for the Baidu map SDK (com.baidu.mapapi.map): a marker icon, kept as its resource id.
package com.baidu.mapapi.map;

public class BitmapDescriptor {
	final int mResId;

	BitmapDescriptor(int resId) {
		mResId = resId;
	}

	/**
	 * Empty, unlike the SDK.
	 */
	public void recycle() {
	}
}
