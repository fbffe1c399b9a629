// Stand-in for the Baidu map SDK (com.baidu.mapapi.map), a renderer that is not rebuilt: the map keeps the
// overlays it is given, its centre and zoom, and the marker-click listener; MapView shows them as text.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private final List<OverlayOptions> mOverlays = new ArrayList<OverlayOptions>();
	private final List<Marker> mMarkers = new ArrayList<Marker>();
	private OnMarkerClickListener mMarkerClickListener;
	private LatLng mCenter = new LatLng(0, 0);
	private float mZoom = 12.0f;
	private MapView mView;

	BaiduMap(MapView view) {
		mView = view;
	}

	/**
	 * Returns nothing, where the SDK's addOverlay returns the added Overlay.
	 */
	public void addOverlay(OverlayOptions options) {
		mOverlays.add(options);
		if (options instanceof MarkerOptions) {
			mMarkers.add(new Marker((MarkerOptions) options));
		}
		changed();
	}

	public void setMapStatus(MapStatusUpdate update) {
		if (update.mTarget != null) {
			mCenter = update.mTarget;
		}
		if (!Float.isNaN(update.mZoom)) {
			mZoom = update.mZoom;
		}
		changed();
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		mMarkerClickListener = listener;
	}

	public List<OverlayOptions> getOverlays() {
		return mOverlays;
	}

	public LatLng getCenter() {
		return mCenter;
	}

	public float getZoom() {
		return mZoom;
	}

	/**
	 * A tap on the index-th marker added (the renderer's touch handling is not rebuilt).
	 * @return the listener's answer, false when there is no such marker or listener
	 */
	public boolean clickMarker(int index) {
		if (mMarkerClickListener == null || index < 0 || index >= mMarkers.size()) {
			return false;
		}
		return mMarkerClickListener.onMarkerClick(mMarkers.get(index));
	}

	private void changed() {
		if (mView != null) {
			mView.invalidate();
		}
	}
}
