/*
 * Singleton client for the past attendance query, built on HttpProtocol. startQueryPast sends the
 * begin and end numbers as JSON. QueryPastResultParser decodes the reply bytes into a
 * DnGroupAttendancePastQueryArray that is passed on to the caller's Informer. The parser sets ack
 * type 1 only when a typed data block was read, and 2 in every other case. stopQueryAttendancePast
 * drops the singleton, so the next getInstance builds a new one.
 */
package com.zenvotec.crm.declareapprove.past;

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

public class AttendancePastProtocol extends HttpProtocol {
	private static final int MONITOR_TIME = 60;
	private static AttendancePastProtocol mAttendancePastProtocol = null;
	private static final String TAG = AttendancePastProtocol.class.getSimpleName();
	
	private static final String QUERY_PAST_DN = "DnGroupCheckedAttendanceReportQuery";
	private static final String QUERY_PAST_UP = "UpGroupCheckedAttendanceReportQuery";
	private DnGroupAttendancePastQueryArray mQueryAttendancePastResultList = null;

	private AttendancePastProtocol() {
	}

	public static AttendancePastProtocol getInstance() {
		if (mAttendancePastProtocol == null) {
			mAttendancePastProtocol = new AttendancePastProtocol();
		}
		return mAttendancePastProtocol;
	}
	
	/**
	 * Returns false only when building the JSON fails; otherwise it returns what doRequest
	 * reports. The keys "beginNo" and "EndNo" are sent with exactly this spelling and case.
	 */
	public boolean startQueryPast(int beginNo,int endNo,Informer informer) {
		boolean result = true;
		JSONObject jsonObj;
		try {
			jsonObj = new JSONObject();
			jsonObj.put("beginNo", beginNo);
			jsonObj.put("EndNo", endNo);
			setMonitorTime(MONITOR_TIME);
			result = doRequest(QUERY_PAST_UP, jsonObj, 3,MONITOR_TIME, new QueryPastResultParser(),
					informer);
		} catch (JSONException e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}
	
	/**
	 * Clears the singleton before stopping the request; callers holding the old instance still
	 * point at it.
	 */
	public boolean stopQueryAttendancePast() {
		mAttendancePastProtocol = null;
		stopRequest();
		return true;
	}
	private class QueryPastResultParser extends ParserByte<DnGroupAttendancePastQueryArray> {

		@Override
		public DnGroupAttendancePastQueryArray parse(byte[] byteData) throws IOException {
			// Reset on every reply, so an earlier result is never returned for this one.
			mQueryAttendancePastResultList = null;
			DnGroupAttendancePastQueryArray res = null;
			ByteArrayInputStream bais = new ByteArrayInputStream(byteData);
			// Reply layout: one count byte that must be 1, one length byte, that many GBK bytes
			// naming the data type, then the data string.
			int res_pkgNum = bais.read();

			if (res_pkgNum != 1) {
				setAckType(2);
			} else {
				int res_dataTypeLen = bais.read();
				// A type name length of 0 or over 100 is refused before any allocation.
				if ((res_dataTypeLen == 0) || (res_dataTypeLen > 100)) {
					setAckType(2);
					bais.close();
					return res;
				}

				byte[] dataType = new byte[res_dataTypeLen];
				bais.read(dataType);
				// A reply of any other type leaves the result null, which leads to ack type 2
				// below.
				if (EncodingUtils.getString(dataType, "GBK").trim().equals(QUERY_PAST_DN)) {
					String dataStr = getDataStr(bais);
					if (dataStr != null) {
						List<GroupAttendancePastForm> queryApproveResultList = null;
						try {
							// JSON that cannot be parsed becomes an empty list. The reply then
							// still counts as success with zero rows, which the list screen takes
							// as the last page.
							queryApproveResultList = JSON.parseArray(dataStr, GroupAttendancePastForm.class);
						} catch (Exception e) {
							queryApproveResultList = new ArrayList<GroupAttendancePastForm>();
						}
						mQueryAttendancePastResultList = new DnGroupAttendancePastQueryArray();
						mQueryAttendancePastResultList.setQueryPastResultList(queryApproveResultList);
						YXLog.i(TAG, mQueryAttendancePastResultList.toString());
					}
				} 

				bais.close();

				if (mQueryAttendancePastResultList != null) {
					res = mQueryAttendancePastResultList;
					setAckType(1);
				} else {
					setAckType(2);
				}
			}
			return res;
		}
		
	}
}
