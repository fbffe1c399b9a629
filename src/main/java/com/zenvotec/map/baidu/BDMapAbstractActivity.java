/*
 * Base for map screens: initialises the Baidu map SDK before any map object is created, then makes
 * an offline-map manager that reports to the activity only when the activity implements
 * MKOfflineMapListener. onDestroy releases the manager and nulls the field, so subclass code
 * running after destroy must check mOffline.
 */
package com.zenvotec.map.baidu;

import android.os.Bundle;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.baidu.mapapi.map.offline.MKOfflineMapListener;
import com.zenvotec.crm.views.UniversalUIActivity;

//百度地图界面的基类：初始化地图SDK与离线地图，界面实现MKOfflineMapListener时接收离线地图下载进度
public abstract class BDMapAbstractActivity extends UniversalUIActivity {
	protected MKOfflineMap mOffline = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before MKOfflineMap or any map view is created.
		SDKInitializer.initialize(getApplicationContext());
		mOffline = new MKOfflineMap();
		mOffline.init(this instanceof MKOfflineMapListener ? (MKOfflineMapListener) this : null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mOffline != null) {
			mOffline.destroy();
			mOffline = null;
		}
	}
}
