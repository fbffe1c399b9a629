/*
 * Asks the server which activities a shop has applied for and hands the reply to the Informer as a
 * DnArrayAck of untyped elements. The shared instance is created lazily by getInstance and cleared
 * by stopShopPolicyQuery, which also stops the request in progress. The request body holds only
 * the shop id. ResultParser accepts only a DnShopPolicyQuery reply.
 */
package com.zenvotec.crm.visit.todaycheck;

import com.alibaba.fastjson.JSON;
import com.zenvotec.crm.declareaffair.DnArrayAck;
import com.zenvotec.framework.common.Informer;
import com.zenvotec.framework.common.ParserByte;
import com.zenvotec.framework.debug.YXLog;
import com.zenvotec.framework.http.HttpProtocol;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 门店已申请活动查询
 */
public class UpShopPolicyQueryProtocol extends HttpProtocol {
	private static final String TAG = UpShopPolicyQueryProtocol.class.getSimpleName();
	private static final String UP = "UpShopPolicyQuery";
	private static final String DN = "DnShopPolicyQuery";
	private static final int MONITOR_TIME = 60;

	private static UpShopPolicyQueryProtocol mInstance = null;

	private UpShopPolicyQueryProtocol() {
	}

	public static UpShopPolicyQueryProtocol getInstance() {
		if (mInstance == null) {
			mInstance = new UpShopPolicyQueryProtocol();
		}
		return mInstance;
	}

	/**
	 * Returns false when the JSON body cannot be built, or otherwise the result of doRequest.
	 */
	public boolean startShopPolicyQuery(int shopId, Informer informer) {
		boolean ret = false;
		try {
			JSONObject o = new JSONObject();
			o.put("shopId", shopId);
			setMonitorTime(MONITOR_TIME);
			ret = doRequest(UP, o, 3, MONITOR_TIME, new ResultParser(), informer);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ret;
	}

	public boolean stopShopPolicyQuery() {
		mInstance = null;
		stopRequest();
		return true;
	}

	private class ResultParser extends ParserByte<DnArrayAck<Object>> {
		@Override
		public DnArrayAck<Object> parse(byte[] data) throws IOException {
			DnArrayAck<Object> result = null;
			ByteArrayInputStream is = new ByteArrayInputStream(data);
			// Expected layout: byte 1, a name length from 1 to 100, the GBK reply name, then the
			// data string; a mismatch gives ack type 2 and null.
			if (is.read() != 1) {
				setAckType(2);
				return null;
			}
			int len = is.read();
			if (len == 0 || len > 100) {
				setAckType(2);
				is.close();
				return null;
			}
			byte[] buf = new byte[len];
			is.read(buf);
			if (EncodingUtils.getString(buf, "GBK").trim().equals(DN)) {
				String s = getDataStr(is);
				YXLog.v(TAG, "result is " + s);
				if (s != null) {
					try {
						result = new DnArrayAck<Object>();
						// parseArray without a target class yields generic JSON values, copied
						// into an ArrayList<Object>, so callers must cast each element themselves.
						result.setData(new ArrayList<Object>(JSON.parseArray(s)));
					} catch (Exception e) {
						result = null;
						e.printStackTrace();
					}
				}
			}
			is.close();
			setAckType(result != null ? 1 : 2);
			return result;
		}
	}
}
