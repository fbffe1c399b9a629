/*
 * Activity that draws coordinates passed in the launching Intent on a Baidu MapView. With MapType
 * 0 it places one labelled marker per point. Any other MapType joins the points into a polyline
 * with start and end markers, and MapType 2 also adds one separately passed labelled point.
 * onCreate reads the extras and binds the map through initView, sets the zoom, draws through
 * drwaMap and installs a marker click listener. Each integer coordinate is divided by 3600000.0
 * and passed through BDGCJConvertor.bd_encrypt, whose index 0 is used as latitude and index 1 as
 * longitude. MapView lifecycle calls are forwarded from the activity's own callbacks.
 */
package com.zenvotec.map.baidu;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.TextOptions;
import com.baidu.mapapi.model.LatLng;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.views.YXOnClickListener;

import java.util.ArrayList;
import java.util.List;

public class BDMapDrawPointActivity extends BDMapAbstractActivity {
	/**
	 * Created in onCreate, shared by every point marker and recycled in onDestroy.
	 */
	private BitmapDescriptor mDesPoint;
	/**
	 * Parallel arrays indexed by position in mLons, so mLats and mPoiNames must be at least as
	 * long as mLons.
	 */
	private int[] mLats;
	private int[] mLons;
	private String[] mPoiNames;
	/**
	 * 0 selects markers at zoom 14; any other value selects the polyline at zoom 12, and 2 also
	 * draws the single point.
	 */
	private int mType;
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	/**
	 * Read only when mType is 2.
	 */
	private int mSingleLat;
	private int mSingleLon;
	private String mSingleName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must exist before drwaMap, since both drawing paths use it.
		mDesPoint = BitmapDescriptorFactory.fromResource(R.drawable.login_name);

		// initView has to run first because it assigns mType and mBaiduMap, which the next lines
		// use.
		initView();
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(12.0f);
		if (mType == 0) {
			msu = MapStatusUpdateFactory.zoomTo(14.0f);
		}
		mBaiduMap.setMapStatus(msu);
		drwaMap();
		// The listener returns true for every marker and does nothing else.
		mBaiduMap.setOnMarkerClickListener(onMarkCliclListener);
	}

	private void initView() {
		Intent intent = getIntent();
		String title = intent.getStringExtra("Title");
		mLats = intent.getIntArrayExtra("POILat");
		mLons = intent.getIntArrayExtra("POILon");
		mPoiNames = intent.getStringArrayExtra("POIName");
		// A missing extra leaves the single point at 0.
		mSingleLat = intent.getIntExtra("SingleLat", 0);
		mSingleLon = intent.getIntExtra("SingleLon", 0);
		mSingleName = intent.getStringExtra("SingleName");
		mType = intent.getIntExtra("MapType", 0);
		initLayoutAndTitle(R.layout.map_baidu_bdmap_activity, title, "", new YXOnClickListener() {
			@Override
			public void onNewClick(View v) {
				finish();
			}
		}, null);
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
	}

	private void drwaMap() {
		if (mType == 0) {
			addOverLayToMap();
		} else {
			drwaLine();
		}
	}

	private void addOverLayToMap() {
		// With no points nothing is drawn and the map is not recentred.
		if (mLons == null || mLons.length <= 0) {
			return;
		}
		double centerPoint_lon = 0;
		double centerPoing_lat = 0;
		for (int i = 0; i < mLons.length; i++) {
			// An entry is skipped when either value is 1 or less. For example, 144000000 becomes
			// 144000000 / 3600000.0 = 40.0 before conversion.
			if (mLons[i] > 1 && mLats[i] > 1) {
				double lon = mLons[i] / 3600000.0;
				double lat = mLats[i] / 3600000.0;
				double[] gps = BDGCJConvertor.bd_encrypt(lat, lon);
				LatLng pt = new LatLng(gps[0], gps[1]);
				// Overwritten on each valid entry, so the map centres on the last valid point, not
				// on an average.
				centerPoint_lon = gps[1];
				centerPoing_lat = gps[0];
				// A zIndex equal to the array position stacks later markers above earlier ones.
				MarkerOptions ooA = new MarkerOptions().position(pt).icon(mDesPoint).zIndex(i);
				String name = mPoiNames[i];
				// The label is placed at the marker's own position.
				if (!TextUtils.isEmpty(name) && name.length() > 0) {
	    			TextOptions ooText = new TextOptions()
					    .bgColor(getResources().getColor(R.color.transparent))
					    .fontSize(getResources().getDimensionPixelSize(R.dimen.text_size_list_small))
					    .fontColor(getResources().getColor(R.color.red))
					    .text(name)
					    .position(pt);
	    			mBaiduMap.addOverlay(ooText);
				}
				mBaiduMap.addOverlay(ooA);

			}
		}
		// If no entry was valid, the centre stays at LatLng(0, 0).
		LatLng centerpoing = new LatLng(centerPoing_lat, centerPoint_lon);
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(centerpoing);
		mBaiduMap.setMapStatus(u);
	}

	public void drwaLine() {
		List<LatLng> points = new ArrayList<LatLng>();
		// Returns before any overlay is added when there are no points.
		if (mLons == null || mLons.length <= 0) {
			return;
		}
		for (int i = 0; i < mLons.length; i++) {
			if (mLons[i] > 1 && mLats[i] > 1) {
				double lat = mLats[i] / 3600000.0;
				double lon = mLons[i] / 3600000.0;
				double[] gps = BDGCJConvertor.bd_encrypt(lat, lon);
				LatLng p = new LatLng(gps[0], gps[1]);
				points.add(p);
			}
		}

		// The line is 6 wide and uses ARGB colour 0xAAFF0000: red with alpha 0xAA.
		OverlayOptions ooPolyline = new PolylineOptions().width(6).color(0xAAFF0000).points(points);
		mBaiduMap.addOverlay(ooPolyline);
		// The single point's coordinates are not checked against the greater-than-1 rule used for
		// the array entries.
		if (mType == 2) {
			double singleLat = mSingleLat / 3600000.0;
			double singleLon = mSingleLon / 3600000.0;
			double[] gps = BDGCJConvertor.bd_encrypt(singleLat, singleLon);
			LatLng pt = new LatLng(gps[0], gps[1]);
			MarkerOptions ooA = new MarkerOptions().position(pt).icon(mDesPoint).zIndex(0);
			mBaiduMap.addOverlay(ooA);
			if (!TextUtils.isEmpty(mSingleName) && mSingleName.length() > 0){
				TextOptions ooText = new TextOptions()
					.bgColor(getResources().getColor(R.color.transparent))
					.fontSize(getResources().getDimensionPixelSize(R.dimen.text_size_list_small))
					.fontColor(getResources().getColor(R.color.red))
					.text(mSingleName)
					.position(pt);
				mBaiduMap.addOverlay(ooText);
			}
		}

		// The view centres on the first valid entry, and the start marker goes there.
		double lat = mLats[0] / 3600000.0;
		double lon = mLons[0] / 3600000.0;
		double[] gps = BDGCJConvertor.bd_encrypt(lat, lon);
		double centerPoint_lon = gps[1];
		double centerPoing_lat = gps[0];
		// Uses the first valid point when there is one. Otherwise index 0 is converted as given.
		LatLng centerpoing = points.isEmpty() ? new LatLng(centerPoing_lat, centerPoint_lon) : points.get(0);
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(centerpoing);
		mBaiduMap.setMapStatus(u);
		// 起点标记
		BitmapDescriptor startIcon = BitmapDescriptorFactory.fromResource(R.drawable.icon_st);
		MarkerOptions ooA = new MarkerOptions().position(centerpoing).icon(startIcon);
		mBaiduMap.addOverlay(ooA);
		startIcon.recycle();
		// 终点标记
		lat = mLats[mLats.length - 1] / 3600000.0;
		lon = mLons[mLons.length - 1] / 3600000.0;
		gps = BDGCJConvertor.bd_encrypt(lat, lon);
		// The end marker goes on the last valid point, or on the converted last raw entry when
		// none was valid.
		LatLng ptEnd = points.isEmpty() ? new LatLng(gps[0], gps[1]) : points.get(points.size() - 1);
		BitmapDescriptor endIcon = BitmapDescriptorFactory.fromResource(R.drawable.icon_en);
		MarkerOptions ooAend = new MarkerOptions().position(ptEnd).icon(endIcon);
		mBaiduMap.addOverlay(ooAend);
		endIcon.recycle();
	}

	private BaiduMap.OnMarkerClickListener onMarkCliclListener = new BaiduMap.OnMarkerClickListener() {
		@Override
		public boolean onMarkerClick(Marker marker) {
			return true;
		}

	};

	@Override
	protected void onResume() {
		super.onResume();
		// The MapView must receive the activity's resume and pause calls to keep its rendering in
		// step.
		mMapView.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The MapView is destroyed once and the field cleared before the shared marker icon is
		// recycled.
		if (mMapView != null) {
			mMapView.onDestroy();
			mMapView = null;
		}
		mBaiduMap = null;
		mDesPoint.recycle();
	}
}
