// Stand-in for the Baidu map SDK (com.baidu.mapapi), a renderer that is not rebuilt: there is nothing to
// initialise.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	/**
	 * Empty, unlike the SDK.
	 */
	public static void initialize(Context context) {
	}
}
