/*
 * Asks for declared records of one type as request UpAttendanceReportQuery and decodes the reply
 * into a list wrapper. One lazily created instance is shared; stopQueryAffair cancels the request
 * and discards it.
 */
package com.zenvotec.crm.declareaffair;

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
 * 查询本人已申报的事由，应答解析为DnArrayAck&lt;DnAttendanceReportQueryProtocol&gt;
 */
public class UpAttendanceReportQueryProtocol extends HttpProtocol {
	private static final String TAG = UpAttendanceReportQueryProtocol.class.getSimpleName();
	private static final String UP = "UpAttendanceReportQuery";
	private static final String DN = "DnAttendanceReportQuery";
	private static final int MONITOR_TIME = 60;
	private static UpAttendanceReportQueryProtocol mProtocol = null;

	private UpAttendanceReportQueryProtocol() {
	}

	public static UpAttendanceReportQueryProtocol getInstance() {
		if (mProtocol == null) {
			mProtocol = new UpAttendanceReportQueryProtocol();
		}
		return mProtocol;
	}

	/**
	 * @param type 1为事由
	 */
	public boolean startQueryAffair(int type, Informer informer) {
		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("type", type);
			setMonitorTime(MONITOR_TIME);
			return doRequest(UP, jsonObj, 3, MONITOR_TIME, new ResultParser(), informer);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean stopQueryAffair() {
		mProtocol = null;
		stopRequest();
		return true;
	}

	private class ResultParser extends ParserByte<DnArrayAck<DnAttendanceReportQueryProtocol>> {
		@Override
		public DnArrayAck<DnAttendanceReportQueryProtocol> parse(byte[] byteData) throws IOException {
			DnArrayAck<DnAttendanceReportQueryProtocol> result = null;
			ByteArrayInputStream bais = new ByteArrayInputStream(byteData);
			if (bais.read() != 1) {
				setAckType(2);
				bais.close();
				return null;
			}
			// Example: a length byte of 23 reads the 23-byte name; 0, anything over 100, or -1 at
			// end of stream rejects the reply.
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
					List<DnAttendanceReportQueryProtocol> list = null;
					// A malformed array is only printed, and the reply still counts as success
					// with an empty list, so the page shows its placeholder instead of an error.
					try {
						list = JSON.parseArray(dataStr, DnAttendanceReportQueryProtocol.class);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The elements are copied into a new ArrayList because DnArrayAck holds an
					// ArrayList while parseArray returns a List.
					result = new DnArrayAck<DnAttendanceReportQueryProtocol>();
					result.setData(list == null ? new ArrayList<DnAttendanceReportQueryProtocol>()
							: new ArrayList<DnAttendanceReportQueryProtocol>(list));
					YXLog.i(TAG, String.valueOf(list));
				}
			}
			bais.close();
			// Ack type is 1 whenever a payload was present with the right name, even if the
			// payload failed to parse.
			setAckType(result != null ? 1 : 2);
			return result;
		}
	}
}
