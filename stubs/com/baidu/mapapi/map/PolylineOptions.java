// Stand-in for the Baidu map SDK (com.baidu.mapapi.map): a line through points.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class PolylineOptions extends OverlayOptions {
	private List<LatLng> mPoints = new ArrayList<LatLng>();

	/**
	 * Width and colour are dropped, where the SDK draws with them.
	 */
	public PolylineOptions width(int width) {
		return this;
	}

	public PolylineOptions color(int color) {
		return this;
	}

	public PolylineOptions points(List<LatLng> points) {
		mPoints = new ArrayList<LatLng>(points);
		return this;
	}

	public List<LatLng> getPoints() {
		return mPoints;
	}
}
