/*
 * Sends one finished shop visit as an UpDefinedVisit request and parses the reply into a DnAck.
 * startSendVisit copies the visit fields into a JSON object, turns the defined and proc strings
 * into arrays, and hands the object to doRequest with ResultParser and the caller's Informer.
 * ResultParser checks a one-byte protocol number and a length-prefixed data-type name before it
 * reads the payload, and reports the outcome through setAckType.
 */
package com.zenvotec.crm.visit;

import com.alibaba.fastjson.JSON;
import com.zenvotec.crm.declareaffair.DnAck;
import com.zenvotec.framework.common.Informer;
import com.zenvotec.framework.common.ParserByte;
import com.zenvotec.framework.debug.YXLog;
import com.zenvotec.framework.http.HttpProtocol;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传一次门店拜访(UpDefinedVisit)，应答DnDefinedVisit解析为DnAck
 */
public class DefinedVisitProtocol extends HttpProtocol {
	private static final String UP = "UpDefinedVisit";
	private static final String DN = "DnDefinedVisit";
	private static final String TAG = DefinedVisitProtocol.class.getSimpleName();
	/**
	 * The same value is set as the monitor time and passed to doRequest.
	 */
	private static final int MONITOR_TIME = 60;
	private static DefinedVisitProtocol mInstance = null;

	private DefinedVisitProtocol() {
	}

	public static DefinedVisitProtocol getInstance() {
		if (mInstance == null) {
			mInstance = new DefinedVisitProtocol();
		}
		return mInstance;
	}

	public boolean startSendVisit(VisitedShopInfo info, Informer informer) {
		try {
			JSONObject o = new JSONObject();
			o.put("visitId", info.getVisitId());
			o.put("shopId", info.getShopId());
			o.put("shopName", info.getShopName());
			o.put("schemeId", info.getSchemeId());
			o.put("rightCode", info.getRightCode());
			o.put("visitType", info.getVisitType());
			o.put("inTime", info.getInTime());
			o.put("inPos", info.getInPos());
			o.put("outTime", info.getOutTime());
			o.put("outPos", info.getOutPos());
			o.put("isRouteVisit", info.getIsRouteVisit());
			o.put("isAddVisit", info.getIsAddVisit());
			o.put("isTempVisit", info.getIsTempVisit());
			o.put("isPass", info.getIsPass());
			o.put("passReason", info.getPassReason());
			o.put("leapPhoto", info.getLeapPhoto());
			o.put("hasOrder", info.getHasOrder());
			o.put("calendarId", info.getCalendarId());
			o.put("relatedVisitId", info.getRelatedVisitId());
			o.put("isCheckVisit", info.getIsCheckVisit());
			// A null defined or proc string is sent as an empty array. A string that is not a JSON
			// array throws JSONException, and the method then returns false without sending.
			o.put("defined", new JSONArray(info.getDefined() == null ? "[]" : info.getDefined()));
			o.put("proc", new JSONArray(info.getProc() == null ? "[]" : info.getProc()));
			setMonitorTime(MONITOR_TIME);
			return doRequest(UP, o, 3, MONITOR_TIME, new ResultParser(), informer);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean stopSendVisit() {
		// Dropping the singleton means the next getInstance creates a fresh object; stopRequest
		// still runs on this one.
		mInstance = null;
		stopRequest();
		return true;
	}

	private class ResultParser extends ParserByte<DnAck> {

		@Override
		public DnAck parse(byte[] in) throws IOException {
			DnAck ret = null;
			ByteArrayInputStream is = new ByteArrayInputStream(in);
			int proNum = is.read();
			// The first byte must be 1; otherwise the ack type is set to 2 and nothing more is
			// read.
			if (proNum != 1) {
				setAckType(2);
				is.close();
				return null;
			}
			int dataTypeLen = is.read();
			// The name length must be 1 to 100. read() returns -1 at the end of the stream, which
			// this check also rejects.
			if (dataTypeLen <= 0 || dataTypeLen > 100) {
				setAckType(2);
				is.close();
				return null;
			}
			byte[] buf = new byte[dataTypeLen];
			is.read(buf);
			// The name is decoded as GBK and compared after trimming, so surrounding spaces are
			// tolerated.
			String dataType = EncodingUtils.getString(buf, "GBK");
			if (dataType.trim().equals(DN)) {
				String dataString = getDataStr(is);
				YXLog.i(TAG, "result is " + dataString);
				if (dataString != null) {
					try {
						ret = JSON.parseObject(dataString, DnAck.class);
					} catch (Exception e) {
						ret = null;
						e.printStackTrace();
					}
				}
			}
			is.close();
			// The ack type is 1 only when the payload parsed into a DnAck. A wrong data type, a
			// null payload or a JSON error all end as 2 with a null result.
			setAckType(ret != null ? 1 : 2);
			return ret;
		}
	}
}
