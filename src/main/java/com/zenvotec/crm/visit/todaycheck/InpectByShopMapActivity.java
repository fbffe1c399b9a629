/*
 * Plots visit query results passed in the intent as markers on a Baidu map and opens the shop
 * detail screen for a tapped marker. onCreate runs initData before initView because
 * addOverLayToMap reads the form list that initData loads. Each marker's z-index is set to its
 * position in that list, which the click listener uses to find the form again. Resume, pause and
 * destroy are forwarded to the map view.
 */
package com.zenvotec.crm.visit.todaycheck;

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
import com.zenvotec.crm.views.WarningView;
import com.zenvotec.crm.views.YXOnClickListener;
import com.zenvotec.crm.visit.ShopDetailActivity;
import com.zenvotec.crm.visit.VisitSchemeDB;
import com.zenvotec.crm.visit.VisitSchemeInfo;
import com.zenvotec.map.baidu.BDGCJConvertor;
import com.zenvotec.map.baidu.BDMapAbstractActivity;

import java.util.ArrayList;
import java.util.List;

public class InpectByShopMapActivity extends BDMapAbstractActivity{

	private MapView              mMapView;
	private BaiduMap             mBaiduMap;
	private ArrayList<VisitShopQueryForm> mOrderTraceForms;
	private String               mRightCode;

	private BitmapDescriptor     mPositionIcon;

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		initData();
		initView();
	}

	private void initView(){
		initLayoutAndTitle(R.layout.near_by_shop_map_activity
				, "搜索周边", "", new YXOnClickListener() {

					@Override
					public void onNewClick(View v) {
						finish();
					}
		}, null);
		mPositionIcon = BitmapDescriptorFactory.fromResource(R.drawable.iconmarka);
		mMapView = (MapView)findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		mMapView.showZoomControls(true);
		mMapView.showScaleControl(true);
		// This zoom of 14 is replaced by zoom 18 in addOverLayToMap whenever the list is
		// non-empty.
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(14.0f);
		mBaiduMap.setMapStatus(msu);
		addOverLayToMap();
		mBaiduMap.setOnMarkerClickListener(onMarkCliclListener);
	}

	private void initData(){
		mOrderTraceForms = new ArrayList<VisitShopQueryForm>();
		// The empty list is replaced at once by the intent extra, which is null if "TrackInfo" is
		// absent; addOverLayToMap returns early in that case.
		mOrderTraceForms = (ArrayList<VisitShopQueryForm>) getIntent()
				                                      .getSerializableExtra("TrackInfo");
		mRightCode = getIntent().getStringExtra("RightCode");
	}
	private void addOverLayToMap(){
		if (mOrderTraceForms==null || mOrderTraceForms.size()<=0) {
			return;
		}
		double centerPoint_lon = 0;
		double centerPoing_lat = 0;
		List<LatLng> points = new ArrayList<LatLng>();
		for(int i=0; i<mOrderTraceForms.size(); i++){
			VisitShopQueryForm form = mOrderTraceForms.get(i);
			// Forms with a longitude or latitude of 1 or less get no marker, but i still advances,
			// so z-index stays equal to list position.
			if (form.getLon() <= 1 || form.getLat()<=1) {
				continue;
			}
			// Coordinates are integers in units of 1/3600000 degree, for example 419040000 /
			// 3600000 = 116.4 degrees, then converted by bd_encrypt, which returns latitude at
			// index 0 and longitude at index 1.
			double lon = ((double)form.getLon()) / 3600000.0;
			double lat = ((double)form.getLat()) / 3600000.0;
			double []gps = BDGCJConvertor.bd_encrypt(lat, lon);
			LatLng pt = new LatLng(gps[0], gps[1]);
			// The center is overwritten each pass, so the map centers on the last plotted form; if
			// no form passes the check it stays at 0, 0.
			centerPoint_lon = gps[1];
			centerPoing_lat = gps[0];
			points.add(pt);

			MarkerOptions ooA = new MarkerOptions().position(pt).icon(mPositionIcon).zIndex(i);
			mBaiduMap.addOverlay(ooA);

			String shopName = form.getShopName();
			if (!TextUtils.isEmpty(shopName)) {
				TextOptions ooText = new TextOptions()
							.bgColor(getResources().getColor(R.color.transparent))
							.fontSize(getResources().getDimensionPixelSize(R.dimen.text_size_list_small))
							.fontColor(getResources().getColor(R.color.red))
							.text(shopName)
							.position(pt);
				mBaiduMap.addOverlay(ooText);
			}


		}
		LatLng centerpoint = new LatLng(centerPoing_lat, centerPoint_lon);
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(centerpoint,18.0f);
		mBaiduMap.setMapStatus(u);
	}

	private BaiduMap.OnMarkerClickListener onMarkCliclListener = new BaiduMap.OnMarkerClickListener() {
		@Override
		public boolean onMarkerClick(Marker marker) {
			boolean isOk = false;
			int index =  marker.getZIndex();

			// The z-index set when adding the marker is the list index of its form.
			VisitShopQueryForm form = mOrderTraceForms.get(index);

			int shopId = form.getShopId();

			//			判断门店状态
			int status = ShopDB.getInstance().getShopStatus(shopId);
			// Shop status 1 or 2 blocks opening the shop with a warning toast.
			if(status == 1
					|| status == 2){
				new WarningView().toast(InpectByShopMapActivity.this, "该门店处于删除待审核状态");
				return false;
			}
			// If no scheme is found for the form's scheme id, the scheme named "在线拜访" is tried
			// instead.
			VisitSchemeInfo vschemeInfo = VisitSchemeDB.getInstance().getSelfVisitModuleData(form.getSchemeId());
			if(vschemeInfo == null)
				vschemeInfo = VisitSchemeDB.getInstance().getSchemeByName("在线拜访");
			if(vschemeInfo == null)
			{
				new WarningView().toast(InpectByShopMapActivity.this, "找不到拜访模板");
				return false;
			}
			// The detail screen gets the related visit and scheme, the shop id and the right code,
			// and is marked as a check visit and a temporary visit; this map screen then finishes.
			Intent intent = new Intent();
			intent.putExtra("RelatedVisitId", form.getVisitId());
			intent.putExtra("ShopId", shopId);
			intent.putExtra("RelatedSchemeId", form.getSchemeId());
			intent.putExtra("IsCheckVisit", 1);
			intent.putExtra("IsTempVisit", true);
			intent.putExtra("RightCode", mRightCode);
			intent.setClass(InpectByShopMapActivity.this, 
					ShopDetailActivity.class);
			startActivity(intent);
			finish();
			isOk = true;

			return isOk;
		}
	};

	@Override  
	protected void onResume() {  
		super.onResume();  
		//在activity执行onResume时必须调用mMapView. onResume ()  
		mMapView.onResume();  

	}  
	@Override  
	protected void onPause() {  
		super.onPause();  
		//在activity执行onPause时必须调用mMapView. onPause ()  
		mMapView.onPause();   
	}  
	@Override  
	protected void onRestoreInstanceState(Bundle savedInstanceState) {  
		super.onRestoreInstanceState(savedInstanceState);  
	}  
	@Override  
	protected void onDestroy() {  
		super.onDestroy();  
		// 在activity执行onDestroy时必须调用mMapView.onDestroy()  
		if (mMapView!=null) {
			mMapView.onDestroy();  
			mMapView = null;
		}
		mBaiduMap = null;
		// The marker icon created in initView is recycled here.
		mPositionIcon.recycle();
	}  
	
}
