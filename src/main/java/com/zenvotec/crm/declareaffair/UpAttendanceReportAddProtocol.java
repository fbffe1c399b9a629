/*
 * Sends one record as request UpAttendanceReportAdd through the inherited doRequest and decodes
 * the binary reply in ResultParser. One lazily created instance is shared; stopAddAffair cancels
 * the request and drops that instance so the next getInstance builds a new one.
 */
package com.zenvotec.crm.declareaffair;

import com.alibaba.fastjson.JSON;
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
 * 事由申报：上传一条事由，应答解析为DnAck(ack为1表示已受理)
 */
public class UpAttendanceReportAddProtocol extends HttpProtocol {
	private static final String TAG = UpAttendanceReportAddProtocol.class.getSimpleName();
	private static final String UP = "UpAttendanceReportAdd";
	private static final String DN = "DnAttendanceReportAdd";
	private static final int MONITOR_TIME = 60;
	private static UpAttendanceReportAddProtocol mProtocol = null;

	private UpAttendanceReportAddProtocol() {
	}

	public static UpAttendanceReportAddProtocol getInstance() {
		if (mProtocol == null) {
			mProtocol = new UpAttendanceReportAddProtocol();
		}
		return mProtocol;
	}

	/**
	 * @param jsonObj beginTime、endTime、type、reason、remark
	 */
	public boolean startAddAffair(JSONObject jsonObj, Informer informer) {
		try {
			setMonitorTime(MONITOR_TIME);
			return doRequest(UP, jsonObj, 3, MONITOR_TIME, new ResultParser(), informer);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean stopAddAffair() {
		mProtocol = null;
		stopRequest();
		return true;
	}

	private class ResultParser extends ParserByte<DnAck> {
		@Override
		public DnAck parse(byte[] byteData) throws IOException {
			DnAck result = null;
			ByteArrayInputStream bais = new ByteArrayInputStream(byteData);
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
			// The name is compared after trimming and ignoring case; any other name leaves result
			// null and ends as ack type 2.
			if (EncodingUtils.getString(dataType, "GBK").trim().equalsIgnoreCase(DN)) {
				String dataStr = getDataStr(bais);
				if (dataStr != null) {
					// Unlike the query parser, this path does not catch a fastjson exception, so
					// it leaves parse.
					result = JSON.parseObject(dataStr, DnAck.class);
					YXLog.i(TAG, String.valueOf(result));
				}
			}
			bais.close();
			setAckType(result != null ? 1 : 2);
			return result;
		}
	}
}
