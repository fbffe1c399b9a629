/*
 * Asks the server for the work status of one person's shops and parses the binary reply into a
 * SalesWorkStatusQueryList for the Informer. getInstance shares one object. querySalesWorkstatus
 * sends the personId JSON through the inherited doRequest with a new ResultParser.
 * stopQuerySalesworkStatus stops the request and drops the shared object, so the next getInstance
 * makes a new one.
 */
package com.zenvotec.crm.declaresign;

import com.alibaba.fastjson.JSON;
import com.zenvotec.framework.common.Informer;
import com.zenvotec.framework.common.ParserByte;
import com.zenvotec.framework.debug.YXLog;
import com.zenvotec.framework.http.HttpProtocol;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.List;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询下属业务员的工作状况(各门店的工作状态)，应答解析为SalesWorkStatusQueryList
 */
public class SalesWorkStatusProtocol extends HttpProtocol {
	private static final String TAG = SalesWorkStatusProtocol.class.getSimpleName();
	private static final String UP = "UpSalesWorkStatusQuery";
	private static final String DN = "DnSalesWorkStatusQuery";
	private static final int MONITOR_TIME = 60;
	private static SalesWorkStatusProtocol mSalesWorkStatusProtocol = null;

	private SalesWorkStatusProtocol() {
	}

	public static SalesWorkStatusProtocol getInstance() {
		if (mSalesWorkStatusProtocol == null) {
			mSalesWorkStatusProtocol = new SalesWorkStatusProtocol();
		}
		return mSalesWorkStatusProtocol;
	}

	/**
	 * @param personId 业务员ID
	 */
	public boolean querySalesWorkstatus(int personId, Informer informer) {
		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("personId", personId);
			setMonitorTime(MONITOR_TIME);
			// Returns what doRequest reports, or false when the request JSON cannot be built.
			return doRequest(UP, jsonObj, 3, MONITOR_TIME, new ResultParser(), informer);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean stopQuerySalesworkStatus() {
		// The field is cleared first, so a later getInstance creates a new object; this object
		// still runs stopRequest on its own request.
		mSalesWorkStatusProtocol = null;
		stopRequest();
		return true;
	}

	private class ResultParser extends ParserByte<SalesWorkStatusQueryList> {
		@Override
		public SalesWorkStatusQueryList parse(byte[] byteData) throws IOException {
			SalesWorkStatusQueryList result = null;
			ByteArrayInputStream bais = new ByteArrayInputStream(byteData);
			// The reply is laid out as a marker byte of 1, then a length byte of 1 to 100, then
			// that many GBK bytes naming the type (22 for DnSalesWorkStatusQuery), then the data.
			// Any mismatch gives ack 2 and null.
			if (bais.read() != 1) {
				setAckType(2);
				bais.close();
				return null;
			}
			int dataTypeLen = bais.read();
			if (dataTypeLen <= 0 || dataTypeLen > 100) {
				setAckType(2);
				bais.close();
				return null;
			}
			byte[] dataType = new byte[dataTypeLen];
			bais.read(dataType);
			if (EncodingUtils.getString(dataType, "GBK").trim().equalsIgnoreCase(DN)) {
				String dataStr = getDataStr(bais);
				if (dataStr != null) {
					List<SalesWorkStatusQueryInfo> list = null;
					// A bad JSON array is only logged; the result still holds its empty list, so
					// the ack is 1.
					try {
						list = JSON.parseArray(dataStr, SalesWorkStatusQueryInfo.class);
					} catch (Exception e) {
						e.printStackTrace();
					}
					result = new SalesWorkStatusQueryList();
					if (list != null) {
						result.setSalesWorkStatusQueryInfos(list);
					}
					YXLog.i(TAG, result.toString());
				}
			}
			bais.close();
			setAckType(result != null ? 1 : 2);
			return result;
		}
	}
}
