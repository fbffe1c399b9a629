/*
 * Runs one shared location client from the Baidu SDK and polls it on a 30-second timer. Status,
 * coordinates and fix time from each callback go into PrefsSys, while the address and the
 * province, city and district names stay in fields of the singleton. startGpsBaidu must run first
 * to create the client and the timer. Pause and restart only stop and start the existing timer,
 * and stopGpsBaidu tears both down. getBaiduGpsStatus reports 0 once the stored fix time is more
 * than 300 from now, as measured by GpsUtils.getDateTimeDiffer.
 */
package com.zenvotec.framework.gps;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.zenvotec.crm.worklog.WorklogManage;
import com.zenvotec.framework.debug.YXLog;
import com.zenvotec.framework.preferences.PrefsSys;
import com.zenvotec.framework.timer.Timer;
import com.zenvotec.framework.timer.TimerListener;
import com.zenvotec.framework.utils.GpsUtils;

public class GpsBaidu {
	private static final String TAG="BaiduLocation";
	/**
	 * 30 * 1000 = 30000, the period handed to Timer.start by both startGpsBaidu and
	 * restartGpsBaidu.
	 */
	private static final int GPSREQUIRE_PERIOD = 30* 1000; //定位请求间隔时间

	private static  GpsBaidu mGpsBaidu = null;
	
	public LocationClient mLocationClient = null;
	public LocationListener mLocationListener = new LocationListener();

	/**
	 * 0 means no usable fix, 1 a GPS fix and 2 a network fix; the listener recomputes it on each
	 * callback and copies it into PrefsSys.
	 */
	private int mLocationStatus = 0;
	private String mAddressStr;
	
	private Timer mGpsTimer = null;
	
	private String mProvince ="";
    private String mCity="";
    private String mDistrict="";
	
	public static GpsBaidu getInstance()
	{
		if (null == mGpsBaidu){
			mGpsBaidu = new GpsBaidu();
		}
		return mGpsBaidu;
	}

	public void startGpsBaidu(Context mContext)
	{		
    	// Status and address are reset before any new fix arrives.
    	mLocationStatus = 0;
    	mAddressStr = "";
    	// The client is built, configured and started only once; later calls keep it and rebuild
    	// only the timer.
    	if (mLocationClient == null){
        	//声明LocationClient类
    		mLocationClient = new LocationClient(mContext);
	        //注册监听函数
	        mLocationClient.registerLocationListener(mLocationListener);
	        //配置参数，开始定位
	        setLocationOption();
	        // Options are applied before start so that fixes use gcj02 coordinates and include the
	        // address.
	        mLocationClient.start();
	        
	        YXLog.i(TAG,mLocationClient.getVersion());
    	}
        
        // A running previous timer is stopped so that two timers do not both poll.
        if (mGpsTimer != null && mGpsTimer.isRunning()){
        	mGpsTimer.stop();
        }
        mGpsTimer = new Timer(new TimerListener(){
			@Override
			public void onPeriod(Object source) {
				// If the client was stopped or cleared, the timer logs, saves a work-log entry and
				// stops itself instead of requesting.
				if (mLocationClient != null && mLocationClient.isStarted()) {
					mLocationClient.requestLocation();
				} else {
					YXLog.d(TAG, "mLocationClient is null or not started");
		    		WorklogManage.saveWorklog(7, 0, "百度定位未启动", 2);
					mGpsTimer.stop();
				}
				
			}
        });
        mGpsTimer.start(GPSREQUIRE_PERIOD);
	}
	
    public void stopGpsBaidu(Context mContext)
    {
    	if (mLocationClient != null){
    		// The listener is unregistered and the field nulled so that a later startGpsBaidu
    		// builds a fresh client.
    		mLocationClient.unRegisterLocationListener(mLocationListener);
    		mLocationClient.stop();
    		mLocationClient = null;
    	}

		if (mGpsTimer != null){
			if (mGpsTimer.isRunning()){
				mGpsTimer.stop();
			}
			// With the timer null, restartGpsBaidu does nothing until startGpsBaidu runs again.
			mGpsTimer = null;
		}
    }

    /**
     * Stops polling but keeps the client and timer, so restartGpsBaidu can resume.
     */
    public void pauseGpsBaidu(){
		if (mGpsTimer != null) {
			mGpsTimer.stop();
		}
    }
    
    public void restartGpsBaidu(){
		// This does nothing before startGpsBaidu or after stopGpsBaidu, because the timer is then
		// null.
		if (mGpsTimer != null && mGpsTimer.isRunning() == false) {
			mGpsTimer.start(GPSREQUIRE_PERIOD);
		}
    }
    
    private void setLocationOption() {
        //定位参数设置
    	LocationClientOption option = new LocationClientOption();
    	option.setCoorType("gcj02");
    	option.setIsNeedAddress(true);
        option.setScanSpan(500);
        option.setProdName("crm");
        option.setOpenGps(false);
        option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
        
        mLocationClient.setLocOption(option);
     }

	/**
	 * Units are degrees * 3600 * 1000, so 648000000 is 180 degrees; zero, negative and larger
	 * values return false.
	 */
	private boolean isLongitudeValid(int longitude){
		if (longitude > 648000000 || longitude <= 0){
			return false;
		}
		return true;
	}
	
	
	/**
	 * 324000000 is 90 degrees; zero, negative and larger values return false.
	 */
	private boolean isLatitudeValid(int latitude){
		if (latitude > 324000000 || latitude <= 0){
			return false;
		}
		return true;
	}
	

	public String getBaiduGpsTime() {
		return PrefsSys.getBaiduGpstime();
	}

	
	public int getBaiduLon() {
		return PrefsSys.getBaiduLon();
	}

	public int getBaiduLat() {
		return PrefsSys.getBaiduLat();
	}
	
	public String getBaiduAddress(){
		return mAddressStr;
	}
	
	public int getBaiduGpsStatus() {
        // Example: a stored fix time 301 apart from now gives 0, even if PrefsSys still holds 1 or
        // 2.
        String now = GpsUtils.getDateTime();
        if(GpsUtils.getDateTimeDiffer(now, getBaiduGpsTime()) > 300){
            return 0;
        }
        return PrefsSys.getBaiduGpsStatus();
	}
	
	public String getPositionAddress(){
		String mAddress ="";
		// The address is returned only while the fix counts as fresh; otherwise the result is
		// empty.
		if(getBaiduGpsStatus()>0){
			mAddress = mAddressStr;
		}
		return mAddress;
	}
	
	public String getLocationProvince(){
		return mProvince;
	}
	
	public String getLocationCity(){
		return mCity;
	}
	
	public String getLocationDistrict(){
		return mDistrict;
	}
	
	/**
     * 实现实位回调监听
     */
    private class LocationListener implements BDLocationListener {
        
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null)
				return;
			
			// Starting from 0 means that failure codes and unknown loc types store status 0.
			mLocationStatus = 0;
			int LocType = location.getLocType();   
			if(LocType == BDLocation.TypeGpsLocation){
				mLocationStatus = 1;
			}else if(LocType == BDLocation.TypeNetWorkLocation){
				mLocationStatus = 2;
				location.getNetworkLocationType();
				location.getOperators();
			}else if(LocType >= 162 && LocType <= 167){
			    YXLog.e(TAG,"服务端定位失败");
			}else if(LocType > 500){
			    YXLog.e(TAG,"key验证失败");				
			}
			PrefsSys.setBaiduGpsStatus(mLocationStatus);

			// For example, 116.4 degrees becomes 116.4 * 3600000 = 419040000.
			int longitude = (int)(location.getLongitude() * 3600.0 * 1000.0);
			int latitude = (int)(location.getLatitude() * 3600.0 * 1000.0);

			// An out-of-range value leaves the previously stored coordinate in PrefsSys.
			if (isLongitudeValid(longitude)){
				PrefsSys.setBaiduLon(longitude);
			}

			if (isLatitudeValid(latitude)){
				PrefsSys.setBaiduLat(latitude);
			}
			
			if(location.hasAddr()){
				mAddressStr = location.getAddrStr();
			}else{
				mAddressStr = "";
			}
			// 获得当前GPS信息的精度,单位米
			location.getRadius();
			
			// A null or empty province, city or district keeps the last non-empty value, whereas
			// the address is cleared.
			if (!TextUtils.isEmpty(location.getProvince())) {
				mProvince = location.getProvince();
			}
			if (!TextUtils.isEmpty(location.getCity())) {
				mCity = location.getCity();
			}
			if (!TextUtils.isEmpty(location.getDistrict())) {
				mDistrict = location.getDistrict();
			}

			// Fix time advances only for GPS or network fixes, so repeated failures let
			// getBaiduGpsStatus age to 0.
			if (mLocationStatus > 0) {
				PrefsSys.setBaiduGpstime(GpsUtils.getDateTime());
			}
		}
        
    }
}
