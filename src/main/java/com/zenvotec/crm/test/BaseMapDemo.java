/*
 * Opens a Baidu map view centred on the coordinates passed in the intent, at zoom level 12. The
 * activity's resume, pause and destroy calls are forwarded to the MapView.
 */
package com.zenvotec.crm.test;

import android.os.Bundle;
import android.view.View;

import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.views.YXOnClickListener;
import com.zenvotec.map.baidu.BDMapAbstractActivity;

//查看已下载的离线地图：以"x"(经度)、"y"(纬度)为中心显示地图
public class BaseMapDemo extends BDMapAbstractActivity {
	private MapView mMapView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initLayoutAndTitle(R.layout.map_baidu_bdmap_activity, "离线地图", null, new YXOnClickListener() {
			@Override
			public void onNewClick(View v) {
				finish();
			}
		}, null);
		// Missing extras default to 0. "x" is the longitude and "y" the latitude, while LatLng
		// takes the latitude first.
		double lon = getIntent().getDoubleExtra("x", 0);
		double lat = getIntent().getDoubleExtra("y", 0);
		mMapView = (MapView) findViewById(R.id.bmapView);
		mMapView.getMap().setMapStatus(MapStatusUpdateFactory.newLatLngZoom(new LatLng(lat, lon), 12.0f));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The MapView must receive each lifecycle call to resume, pause and release its map.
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
		mMapView.onDestroy();
	}
}
