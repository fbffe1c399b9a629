/*
 * Static helpers that query the Android TelephonyManager and system settings. They report SIM
 * state, classify the current cellular network type, map the SIM operator code and network type to
 * a small integer, report call state and read the cell location. They also toggle airplane mode,
 * open the dialer and open the location-settings screen. Each method either takes a Context or
 * fetches the application from CrmApplication.getApp(). No state is kept between calls, and the
 * private constructor stops anyone creating an instance.
 */
package com.zenvotec.framework.phone;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;
import android.widget.Toast;

import com.zenvotec.crm.CrmApplication;
import com.zenvotec.crm.views.WarningView;
import com.zenvotec.framework.hardware.HardWare;
import com.zenvotec.framework.network.NetWork;

/**
 * Phone utility functions Phone 相关的公共方法定义类
 */
public class Phone {

	// disable instance
	private Phone(Context ctx) {
	}

	/** 判断SIM卡是否OK */
	public static boolean isSimCardOK(Context ctx) {
		// Only SIM_STATE_ABSENT counts as not OK, so unknown, PIN-locked or not-ready states all
		// return true here.
		TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		return (TelephonyManager.SIM_STATE_ABSENT != tm.getSimState());
	}

	/**
	 * Stricter than isSimCardOK: only a fully READY SIM returns true.
	 */
	public static boolean isSimCardReady(Context ctx) {
		TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		return (TelephonyManager.SIM_STATE_READY == tm.getSimState());
	}

	/** 判断网络类型 */
	public static boolean is2G() {
		// Uses the application context because this method takes no Context argument.
		Context ctx = CrmApplication.getApp();
		boolean b2G = false;
		// While Wi-Fi is connected this returns false whatever the cellular type is.
		if (!NetWork.isWifiConnected(ctx)) {
			TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
			// Relies on the numeric order of the NETWORK_TYPE constants: every type numbered below
			// UMTS, including NETWORK_TYPE_UNKNOWN, counts as 2G, as do CDMA and 1xRTT.
			int netType = tm.getNetworkType();
			b2G = (netType < TelephonyManager.NETWORK_TYPE_UMTS || netType == TelephonyManager.NETWORK_TYPE_CDMA
					|| netType == TelephonyManager.NETWORK_TYPE_1xRTT); // 非WCDMA为2G
		}
		return b2G;
	}

	public static boolean isUmts(Context ctx) {
		TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		// No Wi-Fi check here, and every type numbered at or above UMTS, later generations
		// included, counts as true, except the CDMA family (CDMA, 1xRTT, EVDO, eHRPD).
		int netType = tm.getNetworkType();
		return netType >= TelephonyManager.NETWORK_TYPE_UMTS && netType != TelephonyManager.NETWORK_TYPE_CDMA
				&& netType != TelephonyManager.NETWORK_TYPE_1xRTT && netType != TelephonyManager.NETWORK_TYPE_EVDO_0
				&& netType != TelephonyManager.NETWORK_TYPE_EVDO_A && netType != TelephonyManager.NETWORK_TYPE_EVDO_B
				&& netType != TelephonyManager.NETWORK_TYPE_EHRPD; // WCDMA为UMTS
	}

	public static boolean isEdge(Context ctx) {
		TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		// Only the exact EDGE type matches; GPRS, UMTS and every other type return false.
		return tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_EDGE; // EDGE
	}

	/**
	 * Returns 0 when the SIM operator is null or is not one of the listed codes, and 4 for 46003
	 * whatever the network type. For 46000, 46002 and 46007 it returns 5 on UMTS, HSDPA, HSPA or
	 * HSUPA and 1 otherwise. For 46001 it returns 6 on those same types and 2 otherwise. For
	 * example, SIM 46001 on HSDPA gives 6, while the same SIM on LTE stays at 2.
	 */
	public static int getMobBaseStationType(Context ctx) {
		TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		String numeric = tm.getSimOperator();
		int netType = tm.getNetworkType();
		int networkType = 0;
		if (numeric != null) {
			if (numeric.equals("46000") || numeric.equals("46002") || numeric.equals("46007")) {// 中国移动的代码
				networkType = 1;
				// GPRS and EDGE keep 1, and so does any type in neither list, such as LTE.
				if (netType == TelephonyManager.NETWORK_TYPE_GPRS || netType == TelephonyManager.NETWORK_TYPE_EDGE) {
					networkType = 1;
				} else if (netType == TelephonyManager.NETWORK_TYPE_UMTS || netType == TelephonyManager.NETWORK_TYPE_HSDPA
						|| netType == TelephonyManager.NETWORK_TYPE_HSPA
						|| netType == TelephonyManager.NETWORK_TYPE_HSUPA) {
					networkType = 5;
				}
			} else if (numeric.equals("46001")) {// 中国联通的代码
				networkType = 2;
				if (netType == TelephonyManager.NETWORK_TYPE_GPRS || netType == TelephonyManager.NETWORK_TYPE_EDGE) {
					networkType = 2;
				} else if (netType == TelephonyManager.NETWORK_TYPE_UMTS || netType == TelephonyManager.NETWORK_TYPE_HSDPA
						|| netType == TelephonyManager.NETWORK_TYPE_HSPA
						|| netType == TelephonyManager.NETWORK_TYPE_HSUPA) {
					networkType = 6;
				}
			} else if (numeric.equals("46003")) {// 中国电信的代码
				// The network type is not consulted for this operator code.
				networkType = 4;
			}
		}

		return networkType;
	}

	/** 判断手机是否正在通话
	 * @return */
	public static boolean isCalling() {
		TelephonyManager telephonyManager = (TelephonyManager) CrmApplication.getApp().getSystemService(Context.TELEPHONY_SERVICE);
		// Only RINGING and OFFHOOK count as calling; IDLE and any other value fall through to
		// false.
		switch (telephonyManager.getCallState()) {
		case TelephonyManager.CALL_STATE_RINGING:// 电话铃响
		case TelephonyManager.CALL_STATE_OFFHOOK:// 摘机
			return true;
		}
		return false;
	}

	/** 获得当前的基站位置 */
	public static GsmCellLocation GSMCellLocation(Context context) {
		GsmCellLocation gc = null;
		try {
			TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			CellLocation cellLocation = telephony.getCellLocation();
			if (cellLocation instanceof GsmCellLocation) {
				gc = (GsmCellLocation) cellLocation;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			gc = null;
		}
		return gc;
	}

	/** 获得当前的基站位置 */
	public static CdmaCellLocation CDMACellLocation(Context context) {
		CdmaCellLocation cdma = null;
		try {
			TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			CellLocation cellLocation = telephony.getCellLocation();

			if (cellLocation instanceof CdmaCellLocation) {
				cdma = (CdmaCellLocation) cellLocation;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			cdma = null;
		}
		return cdma;
	}

	/**
	 * 功能描述：设置飞行模式开启/关闭。
	 * 
	 * @param context
	 * @param enabling
	 *            是否开启
	 * */
	public static void setAirplaneMode(Context context, boolean enabling) {
		// Only acts where HardWare.isZenvotecMobie() holds and the API level is below JELLY_BEAN_MR1
		// (17); everywhere else the call silently does nothing.
		if ( HardWare.isZenvotecMobie() && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 ) {
			// The setting stores 1 for on and 0 for off; a missing setting is read as 0.
			int state = enabling ? 1 : 0;
			int oldState = Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0);
			// The setting is written and the change broadcast only when the value differs, so
			// repeating a call with the same value sends nothing.
			if ( oldState != state ) {
				Settings.System.putInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, state);
				Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
				// The broadcast carries the new state as the boolean extra "state".
				intent.putExtra("state", enabling);
				context.sendBroadcast(intent);
			}
		}
	}

	/**
	 * Opens the dialer with the number filled in through ACTION_DIAL, so the user still has to
	 * confirm the call.
	 */
	public static void takeCall(Context context, String inPhone) {
		// A null or empty number shows a warning toast and starts no activity.
		if ( TextUtils.isEmpty(inPhone) ) {
			new WarningView().toast(context, "电话号码为空!");
			return;
		}
		try {
			Intent callIntent = new Intent(Intent.ACTION_DIAL);
			// The number is appended to the tel: scheme exactly as given.
			callIntent.setData(Uri.parse("tel:" + inPhone));
			context.startActivity(callIntent);
		} catch (Exception e) {
			// Any exception from starting the dialer is turned into this toast and is not
			// rethrown.
			new WarningView().toast(context, "获取拨号权限失败, 请打开应用拨号权限...");
		}
	}

	/** 打开GPS定位服务*/
	public static void openGps(Context context){
		try {
			Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			// FLAG_ACTIVITY_NEW_TASK lets this start from a Context that is not an Activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			// The hint toast appears only after startActivity has returned without throwing.
			Toast.makeText(context, "请开启GPS", Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			new WarningView().toast(context, "获取系统设置权限失败");
		}
	}
}
