/*
 * Singleton wrapping the two calendar-check requests. startCalendarCheckQuery asks for adjustment
 * applications with new approval results and reports the parsed CalendarCheckAck to the informer.
 * startCalendarCheckAck sends back the ids that were shown. Both use one ResultParser class, and
 * each request gives its parser the reply name it must accept.
 */
package com.zenvotec.crm.routeplan;

import com.alibaba.fastjson.JSON;
import com.zenvotec.framework.common.Informer;
import com.zenvotec.framework.common.ParserByte;
import com.zenvotec.framework.http.HttpProtocol;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

//线路计划调整申请：查询有新审批结果的申请，提示后向服务器确认已提示
public class CalendarCheckProtocol extends HttpProtocol {
	private static final String UP_QUERY = "UpCalendarCheckQuery";
	private static final String DN_QUERY = "DnCalendarCheckQuery";
	private static final String UP_ACK = "UpCalendarCheckAck";
	private static final String DN_ACK = "DnCalendarCheckAck";
	private static final int MONITOR_TIME = 60;
	private static CalendarCheckProtocol mInstance = null;

	public static CalendarCheckProtocol getInstance() {
		if (mInstance == null) {
			mInstance = new CalendarCheckProtocol();
		}
		return mInstance;
	}

	public boolean startCalendarCheckQuery(Informer informer) {
		setMonitorTime(MONITOR_TIME);
		try {
			return doRequest(UP_QUERY, new JSONObject(), 3, MONITOR_TIME, new ResultParser(DN_QUERY), informer, true);
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
	}

	//确认已提示的审批结果，服务器不再下发
	public boolean startCalendarCheckAck(String ids) {
		setMonitorTime(MONITOR_TIME);
		try {
			JSONObject obj = new JSONObject();
			// The ids string is sent exactly as given, for example the comma-separated value from
			// CalendarCheckAck.getIds.
			obj.put("ids", ids);
			// No informer is passed, so the caller is not told the outcome.
			return doRequest(UP_ACK, obj, 3, MONITOR_TIME, new ResultParser(DN_ACK), null, true);
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
	}

	private class ResultParser extends ParserByte<CalendarCheckAck> {
		private String mDn;

		ResultParser(String dn) {
			mDn = dn;
		}

		@Override
		public CalendarCheckAck parse(byte[] data) throws IOException {
			CalendarCheckAck result = null;
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			int len;
			// The reply must start with byte 1 and a name length of 1 to 100, followed by the GBK
			// name; a name other than mDn leaves the result null.
			if (bais.read() == 1 && (len = bais.read()) > 0 && len <= 100) {
				byte[] name = new byte[len];
				bais.read(name);
				if (EncodingUtils.getString(name, "GBK").trim().equals(mDn)) {
					String str = getDataStr(bais);
					if (str != null) {
						result = JSON.parseObject(str, CalendarCheckAck.class);
					}
				}
			}
			bais.close();
			// Ack type 1 when a body was parsed, 2 otherwise.
			setAckType(result != null ? 1 : 2);
			return result;
		}
	}
}
