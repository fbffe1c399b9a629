/*
 * Holds fixed version constants and builds version strings for the app and the device.
 * getVersionString asks the package manager for the installed app's versionCode.
 * getFlatVersionString picks a firmware version source by matching Build.MODEL, and uses
 * getSystemVersion for some models.
 */
package com.zenvotec.crm.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.lang.reflect.Field;

/**
 * @ClassName: Version
 *
 * @Description: 版本信息
 */

public class Version {

	public final static byte 		GPS_CRM_VERSION_NODENUM = 1;				// 版本里的类型节点个数
	public final static short 		GPS_CRM_HARDWARE_FLAG = 1;					// 硬件版本标志,测试版本:1,发布版本:2
	public final static short 	    GPS_CRM_DEVICE_FLAG = 1;					// 产品类型标识,通用终端设备:1,S700:2

	public final static String 	GPS_CRM_VERINFO = "JingPai V2.6.4";					// CRM发布版本号
	public final static String 	GPS_CRM_PROTOCAL_VERINFO = "8.01";					// CRM协议版本号
	public final static String 	PACKAGE_NAME = "com.zenvotec.crm.jp";
	/**
	 * 根据客户情况设置版本信息
	 */
	public static void setVer() {
		switch(Config.mClient){
			default:
				break;
		}
	}
	/**
	 * 得到版本信息字符串，格式：包名:版本号
	 */
	public static String getVersionString (Context context)
	{
		try {
			// Throws RuntimeException if the package is not installed. With versionCode 12 the
			// result is "com.zenvotec.crm.jp:12".
			PackageInfo pi = context.getPackageManager().getPackageInfo(PACKAGE_NAME, 0);
			return PACKAGE_NAME + ":" + String.valueOf(pi.versionCode);
		}
		catch(PackageManager.NameNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 获取Build中的版本
	 * @return
	 */
	public static String getFlatVersionString() {
		// The first matching branch wins: models containing C9781 or W9778 keep INCREMENTAL with
		// each "eng" replaced by "t55" or "t21", and the three listed models use getSystemVersion.
		// Every other model reports the full Build.FINGERPRINT instead. Y9883SPDJB and EQ863 match
		// by substring, but C29 only by exact equality.
		String version = Build.VERSION.INCREMENTAL;
		if (Build.MODEL.contains("C9781")) {
			version = version.replace("eng", "t55");
		} else if (Build.MODEL.contains("W9778")) {
			version = version.replace("eng", "t21");
		} else if(Build.MODEL.contains("Y9883SPDJB") || Build.MODEL.contains("EQ863") || Build.MODEL.equals("C29")) {
			version = getSystemVersion();
		} else {
			version = Build.FINGERPRINT;
		}
		
		return version;
	}
	
	/**
	 * 手机的系统号
	 *
	 * @return String 
	 */
	public static String getSystemVersion() {
		String innerVersion = "";
		try {
			// Reads the ODM_SW_VERSION field of android.os.Build by reflection, a field not
			// declared in the public SDK Build class; if the field is absent or any step throws,
			// the stack trace is printed and "" is returned.
			Class<?> mBuildVersion = Class.forName("android.os.Build");
			Field field = mBuildVersion.getField("ODM_SW_VERSION");
			Object instance = mBuildVersion.newInstance();
			Object get = field.get(instance);
			innerVersion = get.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return innerVersion;
	}
}
