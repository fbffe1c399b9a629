// Stand-in for the Tencent WeChat SDK (com.tencent.mm.sdk.openapi): registering succeeds for the app id the
// API object was created with.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {
	public static IWXAPI createWXAPI(Context context, final String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				// Contacts no WeChat app, unlike the SDK.
				return id != null && id.equals(appId);
			}
		};
	}
}
