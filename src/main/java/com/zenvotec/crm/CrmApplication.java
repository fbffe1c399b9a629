/*
 * Sets up the app's process-wide state at startup and tears it down on exit. onCreate stores the
 * instance and context in static fields. It then migrates preferences and database files on a
 * version change, resets daily counters on a new date, starts location, sends device-lock
 * broadcasts, opens the database, starts a foreground monitor and registers a Wi-Fi state
 * receiver. The monitor polls isOnForeGround and posts or cancels an ongoing notification only
 * when the foreground state changes. exitApp reverses the locks, stops services, the timer and
 * location, and relaunches StartActivity. Device controls are custom broadcasts, and some pick
 * action and extra names by Build.MODEL.
 */
package com.zenvotec.crm;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import com.baidu.mapapi.SDKInitializer;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zenvotec.crm.common.Config;
import com.zenvotec.crm.common.Constant;
import com.zenvotec.crm.common.DBTable;
import com.zenvotec.crm.common.UserSettingDB;
import com.zenvotec.crm.declaresign.SignService;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.link.LinkService;
import com.zenvotec.crm.network.NetworkFlowDB;
import com.zenvotec.crm.photomanage.PhotoCacheClearService;
import com.zenvotec.crm.photomanage.UploadPhotoService;
import com.zenvotec.crm.shopmanage.OperShopService;
import com.zenvotec.crm.visit.VisitService;
import com.zenvotec.crm.worklog.WorklogManage;
import com.zenvotec.crm.worklog.WorklogService;
import com.zenvotec.framework.db.Database;
import com.zenvotec.framework.debug.YXLog;
import com.zenvotec.framework.file.FileManager;
import com.zenvotec.framework.gps.GpsBaidu;
import com.zenvotec.framework.gps.GpsWork;
import com.zenvotec.framework.hardware.HardWare;
import com.zenvotec.framework.network.NetWork;
import com.zenvotec.framework.phone.Phone;
import com.zenvotec.framework.power.Power;
import com.zenvotec.framework.preferences.PrefsSys;
import com.zenvotec.framework.screenshot.ScreenShotUtils;
import com.zenvotec.framework.timer.Timer;
import com.zenvotec.framework.timer.TimerListener;
import com.zenvotec.framework.utils.GpsUtils;
import com.zenvotec.framework.utils.StreamUtil;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

/** 
 * Crm应用的Application
 * 
 */

public class CrmApplication extends Application
{
    // debug
    private final static String TAG = CrmApplication.class.getSimpleName();
	
	/**
	 * Set in onCreate, so it is null until the Application has been created; getApp returns it.
	 */
	public static CrmApplication mApp = null;//全局Application 
	/**
	 * Captured in onCreate before initApp and initSetting run, because both pass it to helpers.
	 */
	private static Context mAppContext = null;//全局Context
	
	/**
	 * Created lazily by crmStatusThread; once non-null it also marks the monitor timer as already
	 * created, so the timer is built at most once.
	 */
	private ActivityManager mActivityManager = null;
	
	/**
	 * Becomes true only in exitApp and is read through isCrmStop; nothing here resets it to false.
	 */
	private boolean mIsCrmStop = false;
	/**
	 * Starts true, so the first monitor tick that finds the app in the background posts the
	 * notification; it flips only on a change, so show and cancel each run once per transition.
	 */
	private boolean mIsForeGround = true;
	private boolean mIsScreenOn = true;
	private Timer mMonitorTmr;
	
	/**
	 * Starts at 0, which differs from WIFI_STATE_DISABLED (1) and WIFI_STATE_ENABLED (3), so the
	 * first such broadcast is recorded.
	 */
	private int mLastConnState = 0;

	@Override
	public void onCreate()
	{
		super.onCreate();
		mApp = this; //Application 全局变量
        mAppContext = getApplicationContext();//全局Context
        
        // initApp must run first: it initialises PrefsSys, which later steps read, and on a
        // version change it deletes database files before the database is opened below.
        initApp();//系统初始化
        initSetting();
        //open db
        Database.getInstance().openSQLiteDatabase();
        crmStatusThread();
		if (!Config.mIsDebug)
		{
			YXLog.init();
		}
		YXLog.i(TAG, "CrmApplication Start");
		WorklogManage.saveWorklog(0, 0, "CrmApplication Start", 1);
		
		// Wi-Fi on/off changes are written to NetworkFlowDB by connectionReceiver until exitApp
		// unregisters it.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		registerReceiver(connectionReceiver, intentFilter);
		
		Intent intent=new Intent();
		intent.setClass(mAppContext, WorklogService.class); 
		startService(intent);
		
		NetworkFlowDB.getInstance().deleteOverdueRec();
	}
	
	/**
	 * Records a flow entry only when the state differs from the previous broadcast. For example,
	 * ENABLED after 0 saves type 1, a repeated ENABLED saves nothing, and a later DISABLED saves
	 * type 2. Intermediate states such as ENABLING update mLastConnState but save nothing. The
	 * field is not final, so exitApp can null it.
	 */
	private BroadcastReceiver connectionReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION))
			{
				WifiManager wifimanager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				int state = wifimanager.getWifiState();
				if(mLastConnState != state)
				{
					mLastConnState = state;
					if(state == WifiManager.WIFI_STATE_DISABLED)//关
					{
						NetworkFlowDB.getInstance().saveNetworkFlow(2);
					}
					else if(state == WifiManager.WIFI_STATE_ENABLED)//开
					{
						NetworkFlowDB.getInstance().saveNetworkFlow(1);
					}
				}
			}
		}
	};
	
	/**
	 * Reverses onCreate and initSetting and returns to the start screen; mIsCrmStop is raised
	 * before any teardown step runs.
	 */
	public void exitApp()
	{
		WorklogManage.saveWorklog(0, 0, "Crm exitApp", 1);
		mIsCrmStop = true;
		cancelNotification();
		
		// Saves a final flow entry: type 2 when Wi-Fi is connected at exit, otherwise type 1.
		int type = 1;
		if(NetWork.isWifiConnected(this))
		{
			type = 2;
		}
		NetworkFlowDB.getInstance().saveNetworkFlow(type);
		
		//put to start app
		PrefsSys.setIsLoginCheck(false);
		PrefsSys.setIsWebLogin(false);
		stopAllService(mAppContext);
		
		// Nulling after unregistering makes a second exitApp skip this step, since unregistering
		// the same receiver twice throws IllegalArgumentException.
		if(connectionReceiver != null)
		{
			unregisterReceiver(connectionReceiver);
			connectionReceiver = null;
		}
		
		// Ends the foreground polling; crmStatusThread would not recreate it later, because
		// mActivityManager stays non-null.
		if (mMonitorTmr != null)
		{
			mMonitorTmr.stop();
			mMonitorTmr = null;
		}
		
		GpsWork.getInstance().stopGps(mAppContext);
		GpsBaidu.getInstance().stopGpsBaidu(mAppContext);
		//1、恢复时间总开关
		disabledDateAndTimeSetting(false);
		//2、恢复GPS总开关
		disabledGpsSetting(false);
		//3、恢复流量总开关
		disabledGprsSetting(false);
		//4、恢复相机声音
		HardWare.openCameraShuttleSound(true);
		// WorklogService is started in onCreate and is not stopped by stopAllService, so it is
		// stopped here separately.
		Intent intent = new Intent();
		intent.setClass(mAppContext, WorklogService.class); 
		mAppContext.stopService(intent);
		
		//开始App
		Intent start = new Intent(mAppContext, StartActivity.class);
		// The start activity is launched from the Application context, which requires
		// FLAG_ACTIVITY_NEW_TASK. CLEAR_TOP with SINGLE_TOP reuses an existing StartActivity and
		// removes the activities above it.
		start.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		start.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(start);
	}
	
	public static CrmApplication getApp()
    {
        return mApp;
    }
     
    public static Context getAppContext()
    {
    	return mAppContext;
    }
    @Override
	public void onLowMemory()
	{
		super.onLowMemory();
		YXLog.i(TAG, "onLowMemory");
		WorklogManage.saveWorklog(0, 0, "onLowMemory", 2);
	}

	@Override
	public void onTerminate()
	{
		super.onTerminate();
		//only emulator run
		YXLog.i(TAG, "onTerminate");
		WorklogManage.saveWorklog(0, 0, "onTerminate", 1);
	}
	
	/**
	 * Locks device settings for the session; exitApp passes false to the same three disable calls
	 * to restore them. It also forces airplane mode off and sends the installer-password
	 * broadcast.
	 */
	private void initSetting()
	{
    	Phone.setAirplaneMode(mAppContext, false);//关闭飞行模式
		HardWare.initScreen(this);
        disabledDateAndTimeSetting(true);
        disabledGpsSetting(true);
        disabledGprsSetting(true);
        changeInstallApkPassWord();
	}
	
	private void initApp()
	{
		//系统设置
		PrefsSys.init(mAppContext, "PrefsSys");
		//set version and clearSet
		if(!PrefsSys.getVersion().equals("JingPai V2.6.4"))
		{			
			// Only the user name, the password and a false first-run flag survive the clear; a
			// true first-run value is not written back, so it takes whatever clearPrefsSysData
			// leaves.
			boolean bFirstCreate = PrefsSys.getIsFirstRun();

			String strUserName = PrefsSys.getUserName();
			String strPassword = PrefsSys.getPassword();
			PrefsSys.clearPrefsSysData();
			PrefsSys.setVersion("JingPai V2.6.4");
			PrefsSys.setUserName(strUserName);
			PrefsSys.setPassword(strPassword);
			if(!bFirstCreate)
			{
				PrefsSys.setIsFirstRun(bFirstCreate);
			}
			YXLog.i(TAG, "new version init");
			//去掉表，强制更新
			File databasefile = new File(Constant.SYS_DIR + "/databases");
			if(databasefile.exists())
			{
				File[] listFiles = databasefile.listFiles();
				for(int i = 0; i < listFiles.length; i++)
				{
					File file = listFiles[i];
					if(!file.getName().equals("runrecord"))
					{
						file.delete();//all delete record table
						WorklogManage.saveWorklog(0, 0, "Del database:" + file.getName(), 1);
					}
				}
			}
		}
  
		//启动电池接收
		Power.startBatteryReceiver(this);
		// 开机时获取流量
		NetWork.getUidTotalBytes();
		
		//打开数据连接
		if (!NetWork.isWifiConnected(this))
		{
		    // Mobile data is enabled only without Wi-Fi and with a SIM that is both OK and ready;
		    // a SIM that is not OK only triggers a toast.
		    if (!Phone.isSimCardOK(this))
			{
				Toast.makeText(this, R.string.no_sim, Toast.LENGTH_SHORT).show();
			}
			else 
			{
			    if (Phone.isSimCardReady(this)) 
				{
			    	NetWork.enableMobileData(this);
				}
			}	
		}
		
        GpsWork.getInstance().startGps(mAppContext);
        GpsBaidu.getInstance().startGpsBaidu(mAppContext);
        SDKInitializer.initialize(this);
        
        //这里只在开机的时候获取一次
        String strIMEI = getCrmIMEI(true);
        // getCrmIMEI returns null on other models or on a read failure, which leaves the stored
        // IMEI unchanged.
        if(strIMEI != null && strIMEI.length() > 0)
        {
        	HardWare.setPhoneIMEI(strIMEI);
        }
        
        // If the stored IMEI is null or equals the literal compared here, the whole content of
        // IMEI.txt under CRM_DIR becomes the IMEI; read errors are printed and ignored.
        if(HardWare.getPhoneIMEI(this) == null || HardWare.getPhoneIMEI(this).equals("000000000000000"))
        {
        	String filepath = Constant.CRM_DIR + "/IMEI.txt";
        	File imeifile = new File(filepath);
        	if(imeifile.exists())
        	{
        		FileInputStream fis;
				try {
					fis = new FileInputStream(filepath);
					byte[] data = StreamUtil.inputStreamToByteArray(fis);
					if(data != null && data.length > 0)
					{
						HardWare.setPhoneIMEI(new String(data));
					}
					fis.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
        	}
        }
        
        // Runs on the first start whose date string differs from the stored one. It saves the new
        // date, resets the daily counters to 0, sets IsTodayLogin to "0", cleans tables from
        // earlier days and deletes screenshots. Later starts with the same date skip it.
        if(!GpsUtils.getSystemDate().equals(PrefsSys.getSystemDate()))
        {
        	//new DB
        	UserSettingDB.getInstance().saveUserSetting("IsTodayLogin", "0");
        	PrefsSys.setSystemDate(GpsUtils.getSystemDate());
        	DBTable.cleanNotTodayTables();
        	PrefsSys.setTodaySendShopNum(0);
        	PrefsSys.setTodayTakePhotoNum(0);
        	PrefsSys.setMorningMeetingNum(0);
        	PrefsSys.setUpPrevLog(1);
        	//删除截图
        	ScreenShotUtils.deleteScreenShot();
        }
        
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID");
		boolean ret = api.registerApp("YOUR_WEIXIN_APP_ID");
		// The registration result is only logged; a false result does not stop startup.
		YXLog.e(TAG, "registerApp " + ret);
	}
	
	//set msg center address
	public void setTest()
	{
		//msg center test
		Config.setTestIMEI();
		Config.setTestURL();
		YXLog.i(TAG, "imei is " + HardWare.getPhoneIMEI(this));
		YXLog.i(TAG, "loginUrl is " + PrefsSys.getLoginUrl());
	}
	
	//开启service
	public void startAllService(Context context)
	{
		// One Intent is reused; setClass replaces its component before each startService, so each
		// call targets a different service.
		Intent intent = new Intent();
		intent.setClass(context, PhotoCacheClearService.class); 
		startService(intent);
		
		intent.setClass(context, SignService.class); 
		startService(intent);
		
		intent.setClass(context, OperShopService.class); 
		startService(intent);
		
		intent.setClass(context, VisitService.class); 
		startService(intent);
		
		intent.setClass(context, UploadPhotoService.class); 
		startService(intent);
		
		intent.setClass(context, WorklogService.class); 
		startService(intent);
		
		// LinkService starts only when Config.mCheckServerMode is false, while stopAllService
		// stops it in either case.
		if(!Config.mCheckServerMode)
		{
			intent.setClass(context, LinkService.class); 
			startService(intent);
		}
	}
	//停止service
	public void stopAllService(Context context)
	{
		// Reuses one Intent the same way as startAllService, switching the component before each
		// stopService.
		Intent intent = new Intent();
		intent.setClass(context, SignService.class); 
		context.stopService(intent);
		
		intent.setClass(context, OperShopService.class); 
		context.stopService(intent);
		
		intent.setClass(context, VisitService.class); 
		context.stopService(intent);
		
		intent.setClass(context, UploadPhotoService.class); 
		context.stopService(intent);
		
		intent.setClass(context, LinkService.class); 
		context.stopService(intent);
	}
	// 启动Crm状态检测线程
	private void crmStatusThread() 
	{
		// The null check turns repeated calls into no-ops, so only one timer polls.
		if (mActivityManager == null) 
		{
			mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

			mMonitorTmr = new Timer(new TimerListener() 
			{

				@Override
				public void onPeriod(Object arg1) 
				{
					// For example, with mIsForeGround true, a tick in the background sets it false
					// and shows the notification. Further background ticks do nothing. The next
					// foreground tick sets it true and cancels the notification.
					if (isOnForeGround()) 
					{
						if (!mIsForeGround) 
						{
							mIsForeGround = true;
							cancelNotification();
						}
					} 
					else 
					{
						if (mIsForeGround) 
						{
							mIsForeGround = false;
							showNotification();
						}
					}
				}
			});
			// The period argument is 2 * 1000, i.e. 2000, as passed to the framework Timer.
			mMonitorTmr.start(2 * 1000);
		}
	}

	// 检查当前Crm是否显示在最前台
	public boolean isOnForeGround() 
	{
		// 通过当前的runningAppProcesses 来判断 是否有Crm进程 以及 Crm进程的状态，来实现判断Crm是否在前台还是后台的问题
		boolean isOnForeground = false;

		// A null process list returns false. Only the entry whose processName equals the package
		// name counts. Importance 100 is IMPORTANCE_FOREGROUND, so visible, service or background
		// importance returns false.
		List<ActivityManager.RunningAppProcessInfo> appProcesses = mActivityManager
				.getRunningAppProcesses();
		if (appProcesses != null) {
			for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
				if (appProcess.processName.equals(this.getPackageName())) {
					// IMPORTANCE_FOREGROUND : 这个进程拥有用户正在交互的一个
					// Activity，或者 一个 service 被其中一个
					// activities正在运行, and 所有的其他 activities 正在交互
					// (without onResume() having been called)--也就是说另一个进程的
					// activity 正在resume.
					if (appProcess.importance == 100) 
					{
						isOnForeground = true;
						break;
					}
				}
			}
		}
		return isOnForeground;
	}

	public boolean isCrmStop() {
		return mIsCrmStop;
	}
	
	// 获取Top Activity
	private String getTopActivity() 
	{
		String topActivity = null;
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// Scans at most 20 running tasks and returns the first top activity whose class name
		// contains "com.zenvotec.". Returns null if none matches.
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(20);
		if(runningTaskInfos != null)
		{
			for(int i = 0; i < runningTaskInfos.size(); i++)
			{
				topActivity = runningTaskInfos.get(i).topActivity.getClassName();
				if(topActivity.contains("com.zenvotec."))
				{
					return topActivity;
				}
				
			}
		}
		return null;
	}
	
	private void showNotification()
	{
		// Nothing is posted when no scanned task has an app activity on top, because there would
		// be nothing to reopen.
		String topActivity = getTopActivity();
		if(topActivity != null)
		{
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);  

			String title = getResources().getString(R.string.app_name);
			Notification notification = new Notification(R.drawable.icon, title, System.currentTimeMillis());
			notification.flags |= Notification.FLAG_ONGOING_EVENT;//can't slide 
			notification.flags |= Notification.FLAG_INSISTENT;//repeat alert
			notification.flags |= Notification.FLAG_AUTO_CANCEL;//click clean 
			try {
				// Tapping reopens the class found at the top of the task; if that class cannot be
				// loaded, the exception is printed and the notification is still posted without
				// content info.
				Intent notificationIntent = new Intent(this, Class.forName(topActivity));
				notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				CharSequence contentText = mAppContext.getResources().getString(R.string.tools_vermsgactivity_zenvotec);
				notification.setLatestEventInfo(this, title, contentText, contentIntent);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
			// The drawable id doubles as the notification id, and cancelNotification cancels that
			// same id; re-notifying with it replaces rather than stacks.
			notificationManager.notify(R.drawable.icon, notification);// 这里的ICON 即通知图标显示的位置  
		}
	}
	
	private void cancelNotification()
	{
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(R.drawable.icon);
	}
	
	// 取得安装apk的字符
	public String getInstallApkStr()
	{
		return "SoftwareMarketIntent";
	}
	
	// 激活锁定导购
	public void lockInstallApk()
    {
		// The two listed models use their own "lock install" broadcast; every other model falls
		// back to the Settings menu lock.
		if (Build.MODEL.contains("C9781") || Build.MODEL.contains("W9778"))
    	{    		
    		Intent intent = new Intent("lock install");
    		sendBroadcast(intent);
    	}
		else
        {
    		lockApkEnable(true);
        }

    }
    
	// 修改导购密码
	public void changeInstallApkPassWord()
	{
		// Both branches send the same unlock and lock codes, only under model-specific action and
		// extra names. Any exception is swallowed, so a failure here does not abort initSetting
		// during onCreate.
		try
		{
			Intent intent = null;
			if (Build.MODEL.contains("C9781") || Build.MODEL.contains("W9778") )
			{
				intent = new Intent("update password");
				intent.putExtra("pwdForUnlock", "*1111#");
				intent.putExtra("pwdForLock", "*2222#");
			}
			else 
			{
				intent = new Intent("change_lock_pwd");
				intent.putExtra("extra_unlockpwd", "*1111#");
				intent.putExtra("extra_lockpwd", "*2222#");
			}

			if(intent != null)
			{
				sendBroadcast(intent);
			}
		}
		catch (Exception e) 
		{
			
		}
    }

	// 获取IMEI
    public String getCrmIMEI(boolean isImei)
    {	
    	// 获取IMEI从NV中，只针对C9781、W9778新通信板
    	if (Build.MODEL.contains("C9781") || Build.MODEL.contains("W9778") )
    	{
    		// isImei picks /data/IMEI0.txt (true) or IMEI1.txt (false). When the file is missing,
    		// a GetIMEI broadcast is sent and the read is still tried at once; a failed read
    		// returns null.
    		int numOfBytes;
			byte[] imeis;
			int numOfBytesEcho;
			FileInputStream fisterminal;
			String path = "/data/";
			
			if(isImei)
			{
				path += "IMEI0.txt";
			}
			else
			{
				path += "IMEI1.txt";
			}
			String IMEI = null;
			
			if(!FileManager.fileIsExist(path)){
				Intent intent = new Intent("GetIMEI");
				sendBroadcast(intent);
			}
			try
			{
				fisterminal = new FileInputStream(path);
				numOfBytes = fisterminal.available();

				// The buffer is sized by available(), and the text is decoded as GBK using only
				// the byte count that read returned.
				imeis = new byte[numOfBytes];
				numOfBytesEcho = fisterminal.read(imeis);
				fisterminal.close();
				IMEI = new String(imeis, 0, numOfBytesEcho, "GBK");
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return null;
			}
			return IMEI;
    	}
    	else 	// 获取IMEI
    	{
    		// Other models have no IMEI source here, so callers always get null.
    		return null;
    	}
    }
    	
	// 设置系统日期
    public void setSysDateTime(long dateTime)
    {
    	// The action and extra names depend on the model; the time value is forwarded unchanged as
    	// a long.
    	Intent intent = null;
        // 设置系统时间
        if (Build.MODEL.contains("C9781") || Build.MODEL.contains("W9778") )
     	{
     		intent = new Intent("setDateAndTime");
     		intent.putExtra("currentTime", dateTime);     		
     	}
        else
     	{
     		intent = new Intent("change_date_time");
     		intent.putExtra("extra_time", dateTime);      					
     	}
     	
        if(intent != null)
		{
			sendBroadcast(intent);
		}
    }
    
	// 激活锁定日期时间
    public void disabledDateAndTimeSetting(boolean bDisabled)
    {   	
    	// One action for all models; the boolean extra carries both locking (true) and restoring
    	// (false).
    	Intent intent = new Intent("disabledDateAndTimeSetting");	
    	intent.putExtra("disabled", bDisabled);
    	sendBroadcast(intent);
    }
    
	// 激活锁定GPS总开关
    public void disabledGpsSetting(boolean bDisabled)
    {
    	if(bDisabled) { // disable gps
    		Intent intent = new Intent("android.intent.action.gprs.disable");
    		sendBroadcast(intent);
    	}else{
    		Intent intent = new Intent("android.intent.action.gprs.enable");
    		sendBroadcast(intent);
    	}    	
    }
    
	// 激活锁定GPRS总开关
    public void disabledGprsSetting(boolean bDisabled)
    {
    	// The same action is sent both ways; the enable extra is true when locking and false when
    	// restoring.
    	if(bDisabled) {
    		// disabled airplane
    		Intent intent = new Intent("android.intent.action.lock_airplane_network_data_setting");
    		intent.putExtra("enable", true);
    		sendBroadcast(intent);
    	}else{
    		Intent intent = new Intent("android.intent.action.lock_airplane_network_data_setting");
    		intent.putExtra("enable", false);
    		sendBroadcast(intent);
    	}    	
    }
    
	// GPS Toggle开关
    public void gpsControlToggle()
    {
    	// Toggles from the current providers string. If it lacks "gps", for example "network",
    	// state true is sent; if it contains "gps", for example "gps,network", state false is
    	// sent.
    	String gpsState = Settings.Secure.getString(getContentResolver(),Settings.System.LOCATION_PROVIDERS_ALLOWED);  
     	Intent intent = new Intent("change_gps_state");
     	
    	if(!gpsState.contains("gps"))
		{
    		intent.putExtra("state", true); 
		}
    	else
    	{
    		intent.putExtra("state", false); 
    	}
    	
		sendBroadcast(intent);
    		    	    	
    }
    
	// 锁定Settings菜单
    public void lockApkEnable(boolean bLock)
    {    	
    	if(bLock)
    	{
    		Intent intent = new Intent("lock_menu");
    		sendBroadcast(intent);
    	}
    	else
    	{
    		Intent intent = new Intent("unlock_menu");
    		sendBroadcast(intent);
    	}    	
    }
    
    //激活关闭音频控制  
    public void openCameraSound(boolean bOpen)
    {
    	Intent intent = new Intent("camera_sound_turnoff");    	
    	// The action is named for turning sound off, so the extra is the inverse of bOpen: "0"
    	// when opening and "1" when closing.
    	if(bOpen)
    	{ // 开启音频
    		intent.putExtra("state", "0");
    	}else{ // 关闭音频
    		intent.putExtra("state", "1");
    	}    	
		sendBroadcast(intent);
    }
    
    // 激活系统更新
    public void sysUpdate()
    {
    	Intent intent = new Intent("com.zenvotec.os.UPDATE_COMMAND"); 
    	sendBroadcast(intent);
    }
    
    // 激活卸载软件
    public void uninstallApk(String apkInfo)
    {
    	Intent intent = new Intent("delete_package");    	
    	// The package name is forwarded as given; nothing here checks it.
    	intent.putExtra("pkg_name", apkInfo);
		sendBroadcast(intent);
    }
}
