/*
 * Sends an UpQueryLastVisit request for one shop id and turns the byte reply into a list of
 * last-visit records. A valid reply starts with a byte equal to 1, then a name-length byte from 1
 * to 100, then a GBK name that must equal DnQueryLastVisit. The rest is read through getDataStr
 * and parsed by fastjson into FormRouteLastVisit objects. The parser sets ack type 1 when it
 * returns a result and 2 when it returns null. One shared instance is reused until stopQuery
 * clears it.
 */
package com.zenvotec.crm.visit;

import com.alibaba.fastjson.JSON;
import com.zenvotec.crm.basicinfo.FormRouteLastVisit;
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
 * 在线查询门店的上次拜访(UpQueryLastVisit)，应答DnQueryLastVisit为上次拜访记录数组
 */
public class UpQueryLastVisitProtocol extends HttpProtocol {
	private static final String UP = "UpQueryLastVisit";
	private static final String DN = "DnQueryLastVisit";
	private static final String TAG = UpQueryLastVisitProtocol.class.getSimpleName();
	/**
	 * The same value is passed to setMonitorTime and to doRequest.
	 */
	private static final int MONITOR_TIME = 30;
	private static UpQueryLastVisitProtocol mInstance;

	/**
	 * 应答：上次拜访记录
	 */
	public static class DnRouteLastVisitArray implements AppType {
		/**
		 * Starts as an empty list, never null, until the setter replaces it with parseArray's
		 * result.
		 */
		private List<FormRouteLastVisit> mRouteLastVisitList = new ArrayList<FormRouteLastVisit>();

		public List<FormRouteLastVisit> getRouteLastVisitList() {
			return mRouteLastVisitList;
		}

		public void setRouteLastVisitList(List<FormRouteLastVisit> list) {
			this.mRouteLastVisitList = list;
		}
	}

	public static UpQueryLastVisitProtocol getInstance() {
		if (mInstance == null) {
			mInstance = new UpQueryLastVisitProtocol();
		}
		return mInstance;
	}

	/**
	 * Returns doRequest's result, or false when building the JSON body throws.
	 */
	public boolean startQuery(int shopId, Informer informer) {
		try {
			JSONObject o = new JSONObject();
			o.put("shopId", shopId);
			setMonitorTime(MONITOR_TIME);
			return doRequest(UP, o, 3, MONITOR_TIME, new ResultParser(), informer);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean stopQuery() {
		// The instance is cleared before stopRequest, so the next getInstance builds a new object
		// while this one still stops its own request.
		mInstance = null;
		stopRequest();
		return true;
	}

	private class ResultParser extends ParserByte<DnRouteLastVisitArray> {

		@Override
		public DnRouteLastVisitArray parse(byte[] in) throws IOException {
			DnRouteLastVisitArray ret = null;
			ByteArrayInputStream is = new ByteArrayInputStream(in);
			// read returns -1 at the end of the stream, so an empty or one-byte reply fails this
			// check and yields null with ack type 2.
			int proNum = is.read();
			int dataTypeLen = is.read();
			if (proNum != 1 || dataTypeLen <= 0 || dataTypeLen > 100) {
				setAckType(2);
				is.close();
				return null;
			}
			byte[] buf = new byte[dataTypeLen];
			is.read(buf);
			// trim removes surrounding whitespace before the comparison. Any other name leaves ret
			// null, which also ends with ack type 2.
			if (EncodingUtils.getString(buf, "GBK").trim().equals(DN)) {
				String dataStr = getDataStr(is);
				YXLog.i(TAG, "result is " + dataStr);
				if (dataStr != null) {
					try {
						ret = new DnRouteLastVisitArray();
						// Any exception during parsing, not only a JSON error, makes the result
						// null.
						ret.setRouteLastVisitList(JSON.parseArray(dataStr, FormRouteLastVisit.class));
					} catch (Exception e) {
						ret = null;
						e.printStackTrace();
					}
				}
			}
			is.close();
			// The ack type follows the returned value, so callers see 1 exactly when a non-null
			// result comes back.
			setAckType(ret != null ? 1 : 2);
			return ret;
		}
	}
}
