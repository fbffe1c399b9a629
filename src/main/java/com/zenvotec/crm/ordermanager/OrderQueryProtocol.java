/*
 * Runs the order query as a singleton on the shared HTTP layer. startOrderQuery copies the five
 * conditions into JSON and starts the request with a ResultParser. The parser checks a marker byte
 * and a length-prefixed GBK reply name, then parses the JSON body and keeps the list in
 * mQueryResult, which also decides the ack type. stopOrderQuery drops both the singleton and the
 * last result.
 */
package com.zenvotec.crm.ordermanager;

import com.alibaba.fastjson.JSON;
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
 * 订单查询 UpOrderQuery / DnOrderQuery: sends the conditions of an UpOrderQueryProtocol and parses
 * the reply, a JSON array of DnOrderQueryProtocol, into a DnOrderQueryInfoArray.
 */
public class OrderQueryProtocol extends HttpProtocol {
	private static final String TAG = OrderQueryProtocol.class.getSimpleName();
	private static final String UP = "UpOrderQuery";
	private static final String DN = "DnOrderQuery";
	private static final int MONITOR_TIME = 60;

	private static OrderQueryProtocol mInstance = null;
	/**
	 * Last parsed result, shared between parse and stopOrderQuery; null means nothing valid was
	 * parsed.
	 */
	private DnOrderQueryInfoArray mQueryResult = null;

	private OrderQueryProtocol() {
	}

	/**
	 * Built on first use; stopOrderQuery clears it, so the next call creates a fresh instance.
	 */
	public static OrderQueryProtocol getInstance() {
		if (mInstance == null) {
			mInstance = new OrderQueryProtocol();
		}
		return mInstance;
	}

	public boolean startOrderQuery(UpOrderQueryProtocol upOrderQuery, Informer informer) {
		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("beginDate", upOrderQuery.getBeginDate());
			jsonObj.put("endDate", upOrderQuery.getEndDate());
			jsonObj.put("shop", upOrderQuery.getShop());
			jsonObj.put("state", upOrderQuery.getState());
			jsonObj.put("shopId", upOrderQuery.getShopId());

			setMonitorTime(MONITOR_TIME);
			// The MONITOR_TIME set just before is also passed to doRequest itself.
			return doRequest(UP, jsonObj, 3, MONITOR_TIME, new ResultParser(), informer);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean stopOrderQuery() {
		mInstance = null;
		mQueryResult = null;
		stopRequest();
		return true;
	}

	private class ResultParser extends ParserByte<DnOrderQueryInfoArray> {
		@Override
		public DnOrderQueryInfoArray parse(byte[] data) throws IOException {
			// Reset first, so a failed parse returns null instead of an earlier query's orders.
			mQueryResult = null;
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			if (bais.read() != 1) {
				setAckType(2);
				return null;
			}
			int dataTypeLen = bais.read();
			// A reply name of length zero or above 100 is rejected before any buffer is allocated.
			if (dataTypeLen == 0 || dataTypeLen > 100) {
				setAckType(2);
				bais.close();
				return null;
			}
			byte[] dataType = new byte[dataTypeLen];
			bais.read(dataType);
			if (EncodingUtils.getString(dataType, "GBK").trim().equals(DN)) {
				String dataStr = getDataStr(bais);
				if (dataStr != null) {
					List<DnOrderQueryProtocol> list;
					// Malformed JSON is caught and treated like a missing body, so the result is
					// ack 2 rather than an exception.
					try {
						list = JSON.parseArray(dataStr, DnOrderQueryProtocol.class);
					} catch (Exception e) {
						list = null;
					}
					if (list != null) {
						// An ArrayList, so OrderManageActivity can hand it on as a Serializable extra.
						mQueryResult = new DnOrderQueryInfoArray();
						mQueryResult.setQueryOrderResultList(new ArrayList<DnOrderQueryProtocol>(list));
						YXLog.i(TAG, "orders: " + list.size());
					}
				}
			}
			bais.close();
			// Example: a reply named DnOrderQuery with the body [] gives an empty list, which is
			// still non-null and acks 1; a body that fails to parse acks 2.
			if (mQueryResult != null) {
				setAckType(1);
			} else {
				setAckType(2);
			}
			return mQueryResult;
		}
	}
}
