// Stand-in for the Tencent WeChat SDK (com.tencent.mm.sdk.openapi), a sign-in/share service that is not
// rebuilt: only the members the app calls.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
	boolean registerApp(String appId);
}
