/*
 * Holds process-wide static settings: debug, demo, simulator and server-check switches, a client
 * version number, and the current enterprise id. The enterprise id is chosen from the organisation
 * number at login. Two test helpers supply a device IMEI and a login URL when real ones are
 * absent.
 */
package com.zenvotec.crm.common;

import com.zenvotec.crm.CrmApplication;
import com.zenvotec.framework.hardware.HardWare;
import com.zenvotec.framework.preferences.PrefsSys;

/**
 * 系统配置：调试/演示开关、客户(企业)标识、屏幕方向与拜访类型
 */
public class Config {
	public static boolean mIsDebug = false;			// 调试版本
	public static boolean mIsDemoMode = false;		// 演示模式
	public static boolean mIsSimulator = false;		// 模拟器运行，不做登录检查
	public static boolean mCheckServerMode = false;	// 服务器巡检模式
	public static int mClient = 0;					// 客户版本，Version.setVer按此设置

	// 企业标识，登录时由服务器返回的企业编号决定
	public enum EnID {
		DEFAULT, GUANGMING, ENNISHI
	}

	// 采集界面的屏幕方向，按序号保存在PrefsSys中
	public enum ScreenType {
		SCREEN_PORTRAIT, SCREEN_LANDSCAPE
	}

	// 拜访类型，按序号保存在PrefsSys和拜访记录中
	public enum VisitType {
		MDBF, YYSBF, DHDD, ZDYBD
	}

	private static EnID mEnID = EnID.DEFAULT;

	public static EnID getEnID() {
		return mEnID;
	}

	// 企业编号与EnID名称相同(不分大小写)时取该企业，否则为默认
	public static void setEnID(String orgNo) {
		// Resets to DEFAULT first, so a previous login's id never sticks. The loop keeps the last
		// match: "ennishi" selects ENNISHI, while null or any unknown string leaves DEFAULT.
		mEnID = EnID.DEFAULT;
		for (EnID id : EnID.values()) {
			if (id.name().equalsIgnoreCase(orgNo)) {
				mEnID = id;
			}
		}
	}

	// 测试用IMEI：本机没有IMEI时用全零串，与CrmApplication的判断一致
	public static void setTestIMEI() {
		// Sets a value only when the hardware layer reports none, so a real IMEI is never
		// replaced.
		if (HardWare.getPhoneIMEI(CrmApplication.getAppContext()) == null) {
			HardWare.setPhoneIMEI("000000000000000");
		}
	}

	// 测试用消息中心地址：取系统属性crm.loginUrl(指向本机的服务器)
	public static void setTestURL() {
		String url = System.getProperty("crm.loginUrl");
		// An unset or empty property leaves the stored login URL untouched.
		if (url != null && url.length() > 0) {
			PrefsSys.setLoginUrl(url);
		}
	}
}
