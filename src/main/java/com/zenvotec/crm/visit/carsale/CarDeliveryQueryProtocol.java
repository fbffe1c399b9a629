/*
 * Sends a delivery query, UpDeliveryQuery, for one shop and date range and stores the orders it
 * returns. The request body takes queryType, shopId, beginDate and endDate, the last three from
 * the given UpOrderQueryProtocol. The ResultParser remembers the shop id and query type and saves
 * the parsed orders through CarDeliverDB. It sets ack type 1 only when the orders are both parsed
 * and saved; it sets 2 for a bad header, a wrong reply name or a parse failure.
 */
package com.zenvotec.crm.visit.carsale;

import com.alibaba.fastjson.JSON;
import com.zenvotec.crm.ordermanager.UpOrderQueryProtocol;
import com.zenvotec.framework.common.Informer;
import com.zenvotec.framework.common.ParserByte;
import com.zenvotec.framework.debug.YXLog;
import com.zenvotec.framework.http.HttpProtocol;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询门店的车销送货单(queryType 0)或欠款单(queryType 1)：UpDeliveryQuery/DnDeliveryQuery。
 * 收到的单据存入本次拜访的CarDeliverDB。
 */
public class CarDeliveryQueryProtocol extends HttpProtocol {
	private static final String UP = "UpDeliveryQuery";
	private static final String DN = "DnDeliveryQuery";
	private static final String TAG = CarDeliveryQueryProtocol.class.getSimpleName();
	private static final int MONITOR_TIME = 30;
	private static CarDeliveryQueryProtocol mInstance;

	public static CarDeliveryQueryProtocol getInstance() {
		if (mInstance == null) {
			mInstance = new CarDeliveryQueryProtocol();
		}
		return mInstance;
	}

	/**
	 * Returns what doRequest returns, or false if building the JSON body throws.
	 */
	public boolean startDeliveryQuery(int queryType, UpOrderQueryProtocol upQuery, Informer informer) {
		try {
			JSONObject o = new JSONObject();
			o.put("queryType", queryType);
			o.put("shopId", upQuery.getShopId());
			o.put("beginDate", upQuery.getBeginDate());
			o.put("endDate", upQuery.getEndDate());
			setMonitorTime(MONITOR_TIME);
			// The parser keeps the shop id and query type taken at request time, so the save uses
			// the same values the request was sent with.
			return doRequest(UP, o, 3, MONITOR_TIME, new ResultParser(upQuery.getShopId(), queryType), informer);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean stopDeliveryQuery() {
		// Drops the singleton before stopping, so the next getInstance returns a new object.
		mInstance = null;
		stopRequest();
		return true;
	}

	private class ResultParser extends ParserByte<DnDeliverQueryInfoArray> {
		private int mShopId;
		private int mQueryType;

		ResultParser(int shopId, int queryType) {
			mShopId = shopId;
			mQueryType = queryType;
		}

		@Override
		public DnDeliverQueryInfoArray parse(byte[] in) throws IOException {
			DnDeliverQueryInfoArray ret = null;
			ByteArrayInputStream is = new ByteArrayInputStream(in);
			// The first byte must be 1 and the second, the name length, must be 1 to 100. read()
			// returns -1 at end of input, so an empty or one-byte reply fails this check.
			int proNum = is.read();
			int dataTypeLen = is.read();
			if (proNum != 1 || dataTypeLen <= 0 || dataTypeLen > 100) {
				setAckType(2);
				is.close();
				return null;
			}
			byte[] buf = new byte[dataTypeLen];
			is.read(buf);
			// The name is decoded as GBK and trimmed. Any name other than DnDeliveryQuery gives a
			// null result and ack 2.
			if (EncodingUtils.getString(buf, "GBK").trim().equals(DN)) {
				String dataStr = getDataStr(is);
				YXLog.i(TAG, "result is " + dataStr);
				if (dataStr != null) {
					try {
						ret = new DnDeliverQueryInfoArray();
						// Parsing and saving share one try, so an exception in either sets the
						// result to null.
						ret.setArrayList(JSON.parseArray(dataStr, DnDeliveryQueryProtocol.class));
						CarDeliverDB.getInstance().saveDeliveryOrders(mShopId, mQueryType, ret.getArrayList());
					} catch (Exception e) {
						ret = null;
						e.printStackTrace();
					}
				}
			}
			is.close();
			// Ack 1 means the orders were parsed and the save returned without error.
			setAckType(ret != null ? 1 : 2);
			return ret;
		}
	}
}
