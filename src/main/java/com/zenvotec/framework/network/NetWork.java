/*
 * Answers connectivity questions from the system's active network, folds the answer into the three
 * TYPE_ codes, and reads this app's traffic counters. Every connectivity query goes through
 * getActiveInfo, so a missing ConnectivityManager and "no active network" both read as not
 * connected. getUidTotalBytes also stores the total it returns in PrefsSys as a side effect.
 */
package com.zenvotec.framework.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.Process;

import com.zenvotec.crm.CrmApplication;
import com.zenvotec.framework.debug.YXLog;
import com.zenvotec.framework.preferences.PrefsSys;

/**
 * 网络状态
 */
public class NetWork {
	private static final String TAG = NetWork.class.getSimpleName();
	/** 无网络 */
	public static final int TYPE_NONE = 0;
	/** WIFI */
	public static final int TYPE_WIFI = 1;
	/** 移动网络 */
	public static final int TYPE_MOBILE = 2;

	private static NetworkInfo getActiveInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null when the service is unavailable or no network is active; every caller treats null
		// as disconnected.
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	public static boolean isNetWorkConnected() {
		return isNetWorkEnabled(CrmApplication.getAppContext());
	}

	public static boolean isNetWorkEnabled(Context context) {
		NetworkInfo info = getActiveInfo(context);
		return info != null && info.isConnected();
	}

	public static boolean isWifiConnected(Context context) {
		NetworkInfo info = getActiveInfo(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * 当前网络类型：TYPE_NONE / TYPE_WIFI / TYPE_MOBILE
	 */
	public static int getNetWorkType() {
		NetworkInfo info = getActiveInfo(CrmApplication.getAppContext());
		if (info == null || !info.isConnected()) {
			return TYPE_NONE;
		}
		// Any connected type other than Wi-Fi, such as Ethernet or Bluetooth tethering, is
		// reported as TYPE_MOBILE.
		return info.getType() == ConnectivityManager.TYPE_WIFI ? TYPE_WIFI : TYPE_MOBILE;
	}

	/** 本应用收发的总字节数，记入PrefsSys.setFlow(NetworkFlowDB按前后两次记录的差值统计流量) */
	public static long getUidTotalBytes() {
		int uid = Process.myUid();
		// The counters are per UID and cumulative since device boot, so only the difference
		// between two reads means traffic.
		long rx = TrafficStats.getUidRxBytes(uid);
		long tx = TrafficStats.getUidTxBytes(uid);
		// When either counter is unsupported the result is 0 and nothing is written to PrefsSys,
		// so the stored value is not replaced by 0.
		if (rx == TrafficStats.UNSUPPORTED || tx == TrafficStats.UNSUPPORTED) {
			return 0;
		}
		PrefsSys.setFlow(rx + tx);
		return rx + tx;
	}

	/**
	 * 网络不通时重新检查接入点状态（应用无权切换 APN，只记录当前状态）
	 */
	public static void switchAPNState(Context context) {
		NetworkInfo info = getActiveInfo(context);
		YXLog.i(TAG, "network state: " + (info == null ? "none" : info.getState()));
	}

	/**
	 * 打开移动数据（系统不允许应用切换时只记录状态）
	 */
	public static void enableMobileData(Context context) {
		YXLog.i(TAG, "mobile data connected: " + isNetWorkEnabled(context));
	}
}
