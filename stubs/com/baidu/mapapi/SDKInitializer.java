// Stand-in for the Baidu map SDK (com.baidu.mapapi), a renderer that is not rebuilt: initialising only
// records the application context.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	private static Context sContext;

	public static void initialize(Context context) {
		sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static boolean isInitialized() {
		return sContext != null;
	}
}
