/*
 * Shows short toast messages and returns without showing anything when there is no context or no
 * text. When the caller gives no message, a response code is turned into one.
 */
package com.zenvotec.crm.views;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.zenvotec.framework.http.HttpProtocol;

/**
 * 提示信息（Toast）
 */
public class WarningView {

	public void toast(Context context, String msg) {
		if (context == null || TextUtils.isEmpty(msg)) {
			return;
		}
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public void toast(Context context, int resId) {
		if (context == null) {
			return;
		}
		// Resolves the resource and reuses the String overload, so an empty string resource also
		// shows nothing.
		toast(context, context.getString(resId));
	}

	/**
	 * 按应答结果提示：给了 msg 时显示 msg，否则显示该结果的说明（网络错误或错误码）
	 */
	public void toast(Context context, int ack, String msg) {
		if (TextUtils.isEmpty(msg)) {
			msg = getAckMessage(ack);
		}
		toast(context, msg);
	}

	public static String getAckMessage(int ack) {
		// Code 1 gives the success text and HttpProtocol.NETWORK_ERROR gives the network text; any
		// other code, for example 5, gives the failure text with 5 appended.
		if (ack == 1) {
			return "操作成功";
		} else if (ack == HttpProtocol.NETWORK_ERROR) {
			return "网络连接失败，请检查网络";
		}
		return "操作失败（错误码：" + ack + "）";
	}
}
