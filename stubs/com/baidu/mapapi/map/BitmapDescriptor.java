// Stand-in for the Baidu map SDK (com.baidu.mapapi.map): a marker icon, kept as its resource id.
package com.baidu.mapapi.map;

public class BitmapDescriptor {
	private final int mResId;
	private boolean mRecycled;

	BitmapDescriptor(int resId) {
		mResId = resId;
	}

	public int getResId() {
		return mResId;
	}

	public boolean isRecycled() {
		return mRecycled;
	}

	public void recycle() {
		mRecycled = true;
	}
}
