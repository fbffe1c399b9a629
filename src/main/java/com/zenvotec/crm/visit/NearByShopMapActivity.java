/*
 * Shows the shops from a nearby search on a map and opens a shop's detail when its marker is
 * tapped. onCreate reads the shop list from the "TrackInfo" extra and sets zoom 14.
 * addOverLayToMap then adds one marker and one name label per located shop. Each marker's zIndex
 * holds the shop's index in mShopList, which the click listener uses to find the shop again. The
 * lifecycle methods forward to the MapView, and onDestroy also recycles the marker icon.
 */
package com.zenvotec.crm.visit;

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
import com.baidu.mapapi.map.TextOptions;
import com.baidu.mapapi.model.LatLng;
import com.zenvotec.crm.basicinfo.ShopDB;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.views.YXOnClickListener;
import com.zenvotec.map.baidu.BDGCJConvertor;
import com.zenvotec.map.baidu.BDMapAbstractActivity;

import java.util.ArrayList;

/**
 * 周边门店地图：把搜索周边得到的门店("TrackInfo")标在地图上，点击门店进入门店详情（临时拜访）
 */
public class NearByShopMapActivity extends BDMapAbstractActivity {
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private ArrayList<DnNearbyShopQuery> mShopList;
	private String mRightCode;
	private BitmapDescriptor mPositionIcon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mShopList = (ArrayList<DnNearbyShopQuery>) getIntent().getSerializableExtra("TrackInfo");
		mRightCode = getIntent().getStringExtra("RightCode");
		initLayoutAndTitle(R.layout.near_by_shop_map_activity, "搜索周边", "", new YXOnClickListener() {
			@Override
			public void onNewClick(View v) {
				finish();
			}
		}, null);
		mPositionIcon = BitmapDescriptorFactory.fromResource(R.drawable.iconmarka);
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		mMapView.showZoomControls(true);
		mMapView.showScaleControl(true);
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(14.0f);
		mBaiduMap.setMapStatus(msu);
		addOverLayToMap();
		mBaiduMap.setOnMarkerClickListener(onMarkerClickListener);
	}

	/**
	 * 每个有坐标的门店一个标注和名称，以最后一个门店为中心；标注的zIndex为门店在列表中的位置
	 */
	private void addOverLayToMap() {
		if (mShopList == null || mShopList.size() == 0) {
			return;
		}
		LatLng center = null;
		for (int i = 0; i < mShopList.size(); i++) {
			DnNearbyShopQuery shop = mShopList.get(i);
			// 坐标为1/3600000度，1及以下视为未定位
			if (shop.getX() <= 1 || shop.getY() <= 1) {
				continue;
			}
			// Converts the stored 1/3600000-degree integers to degrees, latitude first, so y
			// 143640000 becomes 39.9; element 0 of the result is used as latitude and element 1 as
			// longitude.
			double[] gps = BDGCJConvertor.bd_encrypt(shop.getY() / 3600000.0, shop.getX() / 3600000.0);
			LatLng pt = new LatLng(gps[0], gps[1]);
			// Overwritten for every located shop, so the map ends up centred at zoom 18 on the
			// last located shop in list order.
			center = pt;
			// The index i comes from the full list, so skipping unlocated shops does not shift
			// which shop a marker maps back to.
			mBaiduMap.addOverlay(new MarkerOptions().position(pt).icon(mPositionIcon).zIndex(i));
			if (!TextUtils.isEmpty(shop.getCustomerName())) {
				mBaiduMap.addOverlay(new TextOptions()
						.bgColor(getResources().getColor(R.color.transparent))
						.fontSize(getResources().getDimensionPixelSize(R.dimen.text_size_list_small))
						.fontColor(getResources().getColor(R.color.red))
						.text(shop.getCustomerName())
						.position(pt));
			}
		}
		if (center != null) {
			mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(center, 18.0f));
		}
	}

	private BaiduMap.OnMarkerClickListener onMarkerClickListener = new BaiduMap.OnMarkerClickListener() {
		@Override
		public boolean onMarkerClick(Marker marker) {
			DnNearbyShopQuery shop = mShopList.get(marker.getZIndex());
			int shopId = shop.getId();
			// 本地门店表中没有的门店为在线门店，详情从服务器获取
			boolean isOnLine = !ShopDB.getInstance().isHasShopFitCondition("id=?",
					new String[] { Integer.toString(shopId) });
			Intent intent = new Intent();
			intent.putExtra("ShopId", shopId);
			// The detail screen always opens as a temporary visit and receives the online flag
			// computed above.
			intent.putExtra("IsTempVisit", true);
			intent.putExtra("RightCode", mRightCode);
			intent.putExtra("isOnLine", isOnLine);
			intent.setClass(NearByShopMapActivity.this, ShopDetailActivity.class);
			startActivity(intent);
			return true;
		}
	};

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
		// Set in onCreate before the map is used; recycling it here releases the bitmap once the
		// map view is gone.
		mPositionIcon.recycle();
	}
}
