/*
 * Asks how many attendance records wait for approval, sending request
 * UpGroupAttendanceReportNumQuery with an empty JSON body and decoding the reply in
 * NumQueryParser. One lazily created instance is shared; stopApprove cancels the request and
 * discards it so getInstance builds a new one.
 */
package com.zenvotec.crm.declareapprove;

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
 * 考勤审批：查询本组待审批的考勤申报数量，应答解析为DnGroupAttendanceReportNumQueryProtocol
 */
public class ApproveProtocol extends HttpProtocol {
	private static final String TAG = ApproveProtocol.class.getSimpleName();
	private static final String UP_NUM_QUERY = "UpGroupAttendanceReportNumQuery";
	private static final String DN_NUM_QUERY = "DnGroupAttendanceReportNumQuery";
	private static final int MONITOR_TIME = 60;
	private static ApproveProtocol mApproveProtocol = null;

	private ApproveProtocol() {
	}

	public static ApproveProtocol getInstance() {
		if (mApproveProtocol == null) {
			mApproveProtocol = new ApproveProtocol();
		}
		return mApproveProtocol;
	}

	public boolean startQueryApproveNum(Informer informer) {
		try {
			setMonitorTime(MONITOR_TIME);
			return doRequest(UP_NUM_QUERY, new JSONObject(), 3, MONITOR_TIME, new NumQueryParser(), informer);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean stopApprove() {
		mApproveProtocol = null;
		stopRequest();
		return true;
	}

	private class NumQueryParser extends ParserByte<DnGroupAttendanceReportNumQueryProtocol> {
		@Override
		public DnGroupAttendanceReportNumQueryProtocol parse(byte[] byteData) throws IOException {
			DnGroupAttendanceReportNumQueryProtocol result = null;
			ByteArrayInputStream bais = new ByteArrayInputStream(byteData);
			if (bais.read() != 1) {
				setAckType(2);
				bais.close();
				return null;
			}
			// Example: the 31-byte name DnGroupAttendanceReportNumQuery passes the check; a length
			// byte of 0, or -1 when the stream ends early, does not.
			int dataTypeLen = bais.read();
			if (dataTypeLen <= 0 || dataTypeLen > 100) {
				setAckType(2);
				bais.close();
				return null;
			}
			byte[] dataType = new byte[dataTypeLen];
			bais.read(dataType);
			if (EncodingUtils.getString(dataType, "GBK").trim().equalsIgnoreCase(DN_NUM_QUERY)) {
				String dataStr = getDataStr(bais);
				if (dataStr != null) {
					// A fastjson exception is not caught here and leaves parse.
					result = JSON.parseObject(dataStr, DnGroupAttendanceReportNumQueryProtocol.class);
					YXLog.i(TAG, String.valueOf(result));
				}
			}
			bais.close();
			setAckType(result != null ? 1 : 2);
			return result;
		}
	}
}
