/*
 * Gives the manual update check its own LoginCheckProtocol instance, kept in a separate static
 * field. Starting or stopping one check therefore does not touch the request of the other.
 */
package com.zenvotec.crm.login;

/**
 * @brief 工具界面的手动版本检查：与登录检查同一协议，另一个实例，不影响登录界面的检查
 */
public class ManualLoginProtocol extends LoginCheckProtocol {
	private static ManualLoginProtocol mInstance2;

	public static ManualLoginProtocol getInstance_2() {
		if (mInstance2 == null) {
			mInstance2 = new ManualLoginProtocol();
		}
		return mInstance2;
	}
}
