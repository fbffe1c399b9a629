// Stand-in for the Baidu map SDK (com.baidu.mapapi.map): a marker on the map.
package com.baidu.mapapi.map;

public class Marker {
	private final MarkerOptions mOptions;

	Marker(MarkerOptions options) {
		mOptions = options;
	}

	public int getZIndex() {
		return mOptions.mZIndex;
	}
}
