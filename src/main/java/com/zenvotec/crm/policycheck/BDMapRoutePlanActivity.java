/*
 * Shows a map with markers for the user's current position and for the shop, joins them with a
 * straight line, and centers on the shop. The shop coordinates arrive as strings in the "POILon"
 * and "POILat" extras. Both points go through BDGCJConvertor.bd_encrypt before being placed. The
 * MapView receives the activity's resume, pause and destroy calls.
 */
package com.zenvotec.crm.policycheck;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.TextOptions;
import com.baidu.mapapi.model.LatLng;
import com.zenvotec.crm.common.FormPosition;
import com.zenvotec.crm.common.Position;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.views.WarningView;
import com.zenvotec.crm.views.YXOnClickListener;
import com.zenvotec.map.baidu.BDGCJConvertor;
import com.zenvotec.map.baidu.BDMapAbstractActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 到门店的路线：以当前位置为起点、传入的门店坐标("POILon"/"POILat"，度)为终点，在地图上标出两点及其连线
 */
public class BDMapRoutePlanActivity extends BDMapAbstractActivity {
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private BitmapDescriptor mStartIcon;
	private BitmapDescriptor mEndIcon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String shopName = getIntent().getStringExtra("ShopName");
		initLayoutAndTitle(R.layout.bdmap_route_activity, TextUtils.isEmpty(shopName) ? "路线" : shopName, "",
				new YXOnClickListener() {
					@Override
					public void onNewClick(View v) {
						finish();
					}
				}, null);
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		// Both markers use the same drawable; they differ only in z-order and label.
		mStartIcon = BitmapDescriptorFactory.fromResource(R.drawable.iconmarka);
		mEndIcon = BitmapDescriptorFactory.fromResource(R.drawable.iconmarka);
		double lon, lat;
		// A missing extra or a non-numeric value ends setup with only a toast and leaves an empty
		// map; the map fields are already set, so the lifecycle forwarding still works.
		try {
			lon = Double.parseDouble(getIntent().getStringExtra("POILon"));
			lat = Double.parseDouble(getIntent().getStringExtra("POILat"));
		} catch (Exception e) {
			new WarningView().toast(this, "门店未定位");
			return;
		}
		double[] end = BDGCJConvertor.bd_encrypt(lat, lon);
		// Index 0 of the result is passed as latitude and index 1 as longitude, matching the
		// latitude-first call order.
		LatLng endPt = new LatLng(end[0], end[1]);
		List<LatLng> points = new ArrayList<LatLng>();
		FormPosition pos = Position.getCurPos();
		// 未定位时只标出门店
		if (pos != null && pos.getStatus() != 0) {
			double[] start = BDGCJConvertor.bd_encrypt(pos.getLat(), pos.getLon());
			LatLng startPt = new LatLng(start[0], start[1]);
			// The start marker has z-index 0 and the shop marker 1, so the shop marker draws on
			// top when they overlap.
			mBaiduMap.addOverlay(new MarkerOptions().position(startPt).icon(mStartIcon).zIndex(0));
			mBaiduMap.addOverlay(new TextOptions().text("我的位置").position(startPt)
					.fontColor(getResources().getColor(R.color.red)));
			points.add(startPt);
		} else {
			new WarningView().toast(this, "当前未定位，请稍后再试！");
		}
		mBaiduMap.addOverlay(new MarkerOptions().position(endPt).icon(mEndIcon).zIndex(1));
		if (!TextUtils.isEmpty(shopName)) {
			mBaiduMap.addOverlay(new TextOptions().text(shopName).position(endPt)
					.fontColor(getResources().getColor(R.color.red)));
		}
		points.add(endPt);
		// The line needs two points, so it is drawn only when the current position was known.
		if (points.size() > 1) {
			mBaiduMap.addOverlay(new PolylineOptions().width(5).color(0xAAFF0000).points(points));
		}
		// The map zooms to level 16 around the shop whether or not the user's position was found.
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(endPt, 16.0f));
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mMapView != null) {
			mMapView.onDestroy();
			mMapView = null;
		}
		mBaiduMap = null;
	}
}
