/*
 * Queries a shop's promoters online. startQuery sends UpQueryShopSaler with a JSON body holding
 * shopId. ResultParser reads the response bytes, checks the header and the reply name, parses the
 * data as a JSON array of FormShopSaler, and wraps it in DnShopSalerArray. One shared instance is
 * used through getInstance; stopQuery stops the request and drops that instance, so the next
 * getInstance builds a fresh one.
 */
package com.zenvotec.crm.visit;

import com.alibaba.fastjson.JSON;
import com.zenvotec.crm.basicinfo.FormShopSaler;
import com.zenvotec.framework.common.AppType;
import com.zenvotec.framework.common.Informer;
import com.zenvotec.framework.common.ParserByte;
import com.zenvotec.framework.debug.YXLog;
import com.zenvotec.framework.http.HttpProtocol;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在线查询门店促销员(UpQueryShopSaler)，应答DnQueryShopSaler为促销员数组
 */
public class UpQueryShopSalerProtocol extends HttpProtocol {
	private static final String UP = "UpQueryShopSaler";
	private static final String DN = "DnQueryShopSaler";
	private static final String TAG = UpQueryShopSalerProtocol.class.getSimpleName();
	private static final int MONITOR_TIME = 30;
	private static UpQueryShopSalerProtocol mInstance;

	/**
	 * 应答：门店的促销员
	 */
	public static class DnShopSalerArray implements AppType {
		private List<FormShopSaler> mShopSalerList = new ArrayList<FormShopSaler>();

		public List<FormShopSaler> getShopSalerList() {
			return mShopSalerList;
		}

		public void setShopSalerList(List<FormShopSaler> list) {
			this.mShopSalerList = list;
		}
	}

	public static UpQueryShopSalerProtocol getInstance() {
		if (mInstance == null) {
			mInstance = new UpQueryShopSalerProtocol();
		}
		return mInstance;
	}

	public boolean startQuery(int shopId, Informer informer) {
		try {
			JSONObject o = new JSONObject();
			o.put("shopId", shopId);
			setMonitorTime(MONITOR_TIME);
			// Returns false only when building the JSON body fails; otherwise it returns whatever
			// doRequest reports.
			return doRequest(UP, o, 3, MONITOR_TIME, new ResultParser(), informer);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean stopQuery() {
		// The instance is cleared first, so a later getInstance never hands back this stopped
		// object.
		mInstance = null;
		stopRequest();
		return true;
	}

	private class ResultParser extends ParserByte<DnShopSalerArray> {

		@Override
		public DnShopSalerArray parse(byte[] in) throws IOException {
			DnShopSalerArray ret = null;
			ByteArrayInputStream is = new ByteArrayInputStream(in);
			int proNum = is.read();
			int dataTypeLen = is.read();
			// The header must be byte 0 = 1, then byte 1 = the length of the name that follows,
			// from 1 to 100. read returns -1 past the end, so an empty or one-byte response fails
			// here. A reply starting 1, 16 passes, since DnQueryShopSaler is 16 characters.
			if (proNum != 1 || dataTypeLen <= 0 || dataTypeLen > 100) {
				setAckType(2);
				is.close();
				return null;
			}
			byte[] buf = new byte[dataTypeLen];
			is.read(buf);
			if (EncodingUtils.getString(buf, "GBK").trim().equals(DN)) {
				String dataStr = getDataStr(is);
				YXLog.i(TAG, "result is " + dataStr);
				if (dataStr != null) {
					try {
						ret = new DnShopSalerArray();
						ret.setShopSalerList(JSON.parseArray(dataStr, FormShopSaler.class));
					} catch (Exception e) {
						ret = null;
						e.printStackTrace();
					}
				}
			}
			is.close();
			// Ack type is 1 only when a list was parsed; a wrong name, missing data or a JSON
			// error all give 2.
			setAckType(ret != null ? 1 : 2);
			return ret;
		}
	}
}
