/*
 * Shows today's totals and the counts still waiting to upload for sign, visit, order, photo and
 * two achievement record types, and refreshes them every five seconds through a Timer that onPause
 * stops and onResume restarts. Each refresh runs setNum, which also scans the running services and
 * starts the sign, visit or photo upload service when it is absent and its pending count is above
 * zero. Three buttons restart those services by hand. A connectivity receiver, registered in
 * onCreate and unregistered in onDestroy, shows or hides a network warning line that opens the
 * Wi-Fi settings when tapped.
 */
package com.zenvotec.crm.tools;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenvotec.crm.basicinfo.SystemCodeDB;
import com.zenvotec.crm.declaresign.ModelType;
import com.zenvotec.crm.declaresign.SignService;
import com.zenvotec.crm.declaresign.UploadInstanceDataDB;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.photomanage.PhotoMsgDB;
import com.zenvotec.crm.photomanage.UploadPhotoService;
import com.zenvotec.crm.views.UniversalUIActivity;
import com.zenvotec.crm.views.YXOnClickListener;
import com.zenvotec.crm.visit.VisitService;
import com.zenvotec.crm.visit.VisitedShopDB;
import com.zenvotec.framework.network.NetWork;
import com.zenvotec.framework.phone.Phone;
import com.zenvotec.framework.preferences.PrefsSys;
import com.zenvotec.framework.timer.Timer;
import com.zenvotec.framework.timer.TimerListener;
import com.zenvotec.framework.utils.GpsUtils;

import java.util.List;

public class UploadListActivity extends UniversalUIActivity {
	private TextView mTvVisitNum;
	private TextView mTvVisitWait;
	private TextView mTvSignNum;
	private TextView mTvSignWait;
	private TextView mTvOrderNum;
	private TextView mTvOrderWait;
	private TextView mTvPhotoNum;
	private TextView mTvPhotoWait;
	private TextView mTvAchieveNum;
	private TextView mTvAchieveWait;
	private TextView mTvManagerAchieveNum;
	private TextView mTvManagerAchieveWait;
	private TextView mTvNetworkStatus;
	
	/**
	 * Refresh interval in milliseconds passed to Timer.start: 5*1000 = 5000, so the counts update
	 * every five seconds while the timer runs.
	 */
	private static final int REFRESH_PRRIOD = 5*1000;
	private Timer mTimer;
	
	private ActivityManager mActivityManager;
	/**
	 * A value of 1 shows the order row and fills its counts. It defaults to 1 and is replaced in
	 * onCreate only when the HasOrder system code is non-empty, so any other parsed value hides
	 * the order row.
	 */
	private int mHasOrder = 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);		
		
		mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		
		String hasorder = SystemCodeDB.getInstance().getSystemCode("HasOrder");
		if (hasorder != null && hasorder.length() > 0) {
			mHasOrder = GpsUtils.strToInt(hasorder);
		}
		
		initLayoutAndTitle(R.layout.upload_list_layout, getResources()
				.getString(R.string.tools_uploadlistactivity_upload_rank), "",
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				}, null);
		// The views must be bound before setNum writes to them. setNum runs once here so the
		// counts appear before the first timer period.
		initViews();
		setNum();
		initTimer();
		
		IntentFilter intentFilter = new IntentFilter();       
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);      
		// The receiver stays registered for the activity's whole life and is removed in onDestroy.
		registerReceiver(connectionReceiver, intentFilter);
	}
	
	private void initViews() {
		String shopTag = SystemCodeDB.getInstance().getShopTag();
		
		// Both title labels are built from the shop and visit tags held in the system code table,
		// so their wording follows that configuration.
		TextView tvVisitNum = (TextView)findViewById(R.id.text_visit_today_title);
		tvVisitNum.setText(getResources().getString(R.string.tools_uploadlistactivity_today)
				+ SystemCodeDB.getInstance().getVisitTag() + shopTag + ":");
		
		TextView tvVisitWait = (TextView)findViewById(R.id.text_visit_wait_title);
		tvVisitWait.setText(getResources().getString(R.string.tools_uploadlistactivity_wait_upload)
				+ shopTag + getResources().getString(R.string.tools_uploadlistactivity_num));
		
		mTvNetworkStatus = (TextView)findViewById(R.id.text_network);
		mTvSignNum = (TextView)findViewById(R.id.text_sign_today_num);
		mTvSignWait = (TextView)findViewById(R.id.text_sign_wait_num);
		mTvVisitNum = (TextView)findViewById(R.id.text_visit_today_num);
		mTvVisitWait = (TextView)findViewById(R.id.text_visit_wait_num);
		mTvOrderNum = (TextView)findViewById(R.id.text_order_today_num);
		mTvOrderWait = (TextView)findViewById(R.id.text_order_wait_num);
		mTvPhotoNum = (TextView)findViewById(R.id.text_photo_today_num);
		mTvPhotoWait = (TextView)findViewById(R.id.text_photo_wait_num);
		mTvAchieveNum = (TextView)findViewById(R.id.text_achieve_today_num);
		mTvAchieveWait = (TextView)findViewById(R.id.text_achieve_wait_num);
		mTvManagerAchieveNum = (TextView)findViewById(R.id.text_manager_achieve_today_num);
		mTvManagerAchieveWait = (TextView)findViewById(R.id.text_manager_achieve_wait_num);
		
		mTvNetworkStatus.setOnClickListener(new YXOnClickListener() {
			@Override
			public void onNewClick(View v) {
				GpsUtils.gotoSettingWifiActivity(UploadListActivity.this);
			}
			
		});
		Button buttonSignReset = (Button)findViewById(R.id.button_sign_service_reset);
		buttonSignReset.setText("手动上传考勤记录");
		buttonSignReset.setOnClickListener(new YXOnClickListener() {
			@Override
			public void onNewClick(View v) {
				Intent intent = new Intent();      
				intent.setClass(UploadListActivity.this, SignService.class);      
				// Stopping before starting makes a running instance end and start anew, instead of
				// only receiving another start command. The visit and photo buttons below use the
				// same pattern.
				stopService(intent);
				startService(intent);
			}
		});
		Button buttonVisitReset = (Button)findViewById(R.id.button_visit_service_reset);
		buttonVisitReset.setText("手动上传拜访记录");
		buttonVisitReset.setOnClickListener(new YXOnClickListener() {
			@Override
			public void onNewClick(View v) {
				Intent intent = new Intent();      
				intent.setClass(UploadListActivity.this, VisitService.class);      
				stopService(intent);
				startService(intent);
			}
		});
		Button buttonPhotoReset = (Button)findViewById(R.id.button_photo_service_reset);
		buttonPhotoReset.setText("手动上传照片");
		buttonPhotoReset.setOnClickListener(new YXOnClickListener() {
			@Override
			public void onNewClick(View v) {
				Intent intent = new Intent();      
				intent.setClass(UploadListActivity.this, UploadPhotoService.class);      
				stopService(intent);
				startService(intent);
			}
		});
		if (mHasOrder == 1) {
			findViewById(R.id.layout_order_status).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.layout_order_status).setVisibility(View.GONE);
		}
	}
	
	private void initTimer() {
		mTimer = new Timer(new TimerListener() {
			@Override
			public void onPeriod(Object data) {
				setNum();
			}

		});
		mTimer.start(REFRESH_PRRIOD);
	}
	
	private BroadcastReceiver connectionReceiver = new BroadcastReceiver() {  
	    @Override  
	    public void onReceive(Context context, Intent intent) {  
	        // There are three states. With no network enabled, the warning is tappable and
	        // Phone.setAirplaneMode is called with false. With a network enabled but not
	        // connected, a second warning shows and clickability is left as it was. Otherwise the
	        // line is hidden.
	        if (!NetWork.isNetWorkEnabled(getApplicationContext())) {
	        	Phone.setAirplaneMode(UploadListActivity.this, false);
	        	mTvNetworkStatus.setClickable(true);
	        	mTvNetworkStatus.setText("网络连接不可用, 点击检查网络设置>>>");
	        	mTvNetworkStatus.setVisibility(View.VISIBLE);
	        } else if (!NetWork.isNetWorkConnected()) {
	        	mTvNetworkStatus.setText("网络连接失败, 请切换网络或是重启手机!");
	        	mTvNetworkStatus.setVisibility(View.VISIBLE);
	        }else{
	        	mTvNetworkStatus.setVisibility(View.GONE);
	        }  
	    }
	}; 
	
	/**
	 * Reads every count fresh from its store on each call and writes it to its view, then uses the
	 * pending counts to decide which upload services to start.
	 */
	private void setNum() {
		VisitedShopDB visitedShop = VisitedShopDB.getInstance();
		int todayVisitedShopNum = visitedShop.getTodayVisitedShopNum();
        int unSendShopNum =  visitedShop.getUnsendVisitedShopNum();
        
        int [] signNumArray = UploadInstanceDataDB.getInstance().getSignNum();
        UploadInstanceDataDB.getInstance().clearInstance();
        // Index 0 holds today's count and index 1 the count waiting to upload, as the views filled
        // below show. The getUploadNum arrays use the same layout.
        int todaySignedNum = signNumArray[0];
        int unSendSignNum = signNumArray[1];
        
        //今天照片数量获取
        int todayTakePhotoNum = PrefsSys.getTodayTakePhotoNum();
        int unSendPhotoNum = PhotoMsgDB.getInstance().getUnuploadPhotoNum();
                
        mTvSignNum.setText(String.valueOf(todaySignedNum));
        mTvSignWait.setText(String.valueOf(unSendSignNum));
        mTvVisitNum.setText(String.valueOf(todayVisitedShopNum));
        mTvVisitWait.setText(String.valueOf(unSendShopNum));
        // When orders are turned off, the order views are left untouched because their row is
        // hidden.
        if (mHasOrder == 1) {
        	mTvOrderNum.setText(String.valueOf(visitedShop.getTodayOrderNum()));
            mTvOrderWait.setText(String.valueOf(visitedShop.getTodayUnUploadOrderNum()));
        }
        
        mTvPhotoNum.setText(String.valueOf(todayTakePhotoNum));
        mTvPhotoWait.setText(String.valueOf(unSendPhotoNum));
        
        int [] achieveAry = UploadInstanceDataDB.getInstance().getUploadNum(ModelType.WORK_ACHIEVE.ordinal());
        mTvAchieveNum.setText(String.valueOf(achieveAry[0]));
        mTvAchieveWait.setText(String.valueOf(achieveAry[1]));
        
        int [] managerAchieveAry = UploadInstanceDataDB.getInstance().getUploadNum(ModelType.WORK_MANAGER_ACHIEVE.ordinal());
        mTvManagerAchieveNum.setText(String.valueOf(managerAchieveAry[0]));
        mTvManagerAchieveWait.setText(String.valueOf(managerAchieveAry[1]));
        
        // The counts are already on screen before this block, so an exception while querying
        // services only skips the service start step.
        try
        {
        	boolean isSign = false;
        	boolean isVisit = false;
        	boolean isPhoto = false;
        	// Only the first 50 running services returned are checked. A service counts as running
        	// when its package is this app's and its short class name contains the service name
        	// with a leading dot.
        	List<ActivityManager.RunningServiceInfo> serviceList = mActivityManager.getRunningServices(50);
        	for (ActivityManager.RunningServiceInfo serviceInfo:serviceList)
        	{
        		ComponentName serviceCMP = serviceInfo.service;

        		String serviceName = serviceCMP.getShortClassName();
        		String pkgName = serviceCMP.getPackageName(); 	

        		if (pkgName.equals(getPackageName()))
        		{
        			if (serviceName.contains(".SignService")) isSign = true;
        			if (serviceName.contains(".VisitService")) isVisit = true;
        			if (serviceName.contains(".UploadPhotoService")) isPhoto = true;
        		}       	
        	}
        	// For example, 3 sign records waiting and no SignService in the list starts it. With 0
        	// waiting, or with the service already running, nothing is started.
        	if (!isSign && unSendSignNum>0)
        	{
        		Intent intent = new Intent();      
    			intent.setClass(this, SignService.class);      
    			startService(intent);
        	}
        	
        	if (!isVisit && unSendShopNum>0)
        	{
        		Intent intent = new Intent();      
    			intent.setClass(this, VisitService.class);      
    			startService(intent);
        	}
        	if (!isPhoto && unSendPhotoNum > 0) {
        		Intent intent = new Intent();
				intent.setClass(this, UploadPhotoService.class);
				startService(intent);
        	}
        }catch(Exception e)
        {
        	e.printStackTrace();
        }

	}
	
	@Override
	protected void onPause() {
		// Stopping here keeps the store queries and service checks from running while the screen
		// is hidden; onResume starts the timer again.
		if (mTimer != null && mTimer.isRunning()) {
			mTimer.stop();
		}
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mActivityManager = null;
		
		if (mTimer != null && mTimer.isRunning()) {
			mTimer.stop();
		}
		if (connectionReceiver != null) {
			// Pairs with the registerReceiver call in onCreate.
			unregisterReceiver(connectionReceiver);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The isRunning check avoids a second start, since onCreate has already started the timer
		// on first launch.
		if (mTimer != null && !mTimer.isRunning()) {
			mTimer.start(REFRESH_PRRIOD);
		}
	}
	
}
