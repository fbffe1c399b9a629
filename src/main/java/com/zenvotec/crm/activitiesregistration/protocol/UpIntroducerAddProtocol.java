/*
 * Sends an introducer record for an activity registration to the server and parses the
 * acknowledgement. One shared instance is used: startReport packs the six fields into JSON and
 * hands them, with a ResultParse, to the inherited doRequest. The reply arrives later through that
 * parser, which stores it in mResult. stopReport discards the instance and stops the request.
 */
package com.zenvotec.crm.activitiesregistration.protocol;

import android.text.TextUtils;

import com.zenvotec.crm.memomanage.DnAckErrMsg;
import com.zenvotec.framework.common.Informer;
import com.zenvotec.framework.common.ParserByte;
import com.zenvotec.framework.http.HttpProtocol;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class UpIntroducerAddProtocol extends HttpProtocol {
	
	private static final int MONITOR_TIME = 60;
	private static final String UP = "UpIntroducerAdd";
	private static final String DN = "DnIntroducerAdd";
	/**
	 * Lazily created shared instance; stopReport sets it back to null, so the next getInstance
	 * call builds a new one.
	 */
	private static UpIntroducerAddProtocol mInstance = null;
	private DnAckErrMsg mResult = null;

	private UpIntroducerAddProtocol() {

	}
	
	public static UpIntroducerAddProtocol getInstance() {
		if (mInstance == null)
			mInstance = new UpIntroducerAddProtocol();
		
		return mInstance;
	}
	
	public boolean startReport(int activityId, int customerId, String introducer,
			String introducerPhone, String introducerGift, String introducerPhoto, Informer observer) {
		JSONObject jObject = new JSONObject();
		boolean isOk = true;
		try {
				jObject.put("policyId", activityId);
				jObject.put("detailId", customerId);
				jObject.put("introducer", introducer);
				jObject.put("introducerTel", introducerPhone);
				jObject.put("introducerGift", introducerGift);
				jObject.put("introducerPhoto", introducerPhoto);
			// The same 60-second value is passed to doRequest below as well.
			setMonitorTime(MONITOR_TIME);
			if (!doRequest(UP, jObject, 3,
					MONITOR_TIME, new ResultParse(), observer)) {
				isOk = false;
			}
		} catch (JSONException ex) {
			ex.printStackTrace();
			isOk = false;
		}
		return isOk;
	}

	/**
	 * Always returns true. Clearing mInstance means later calls to getInstance start from a fresh
	 * object with no leftover result.
	 */
	public boolean stopReport() {
		mInstance = null;
		mResult = null;
		stopRequest();
		return true;
	}

	/**
	 * Expects a reply laid out as a status byte of 1, a one-byte length, that many GBK bytes
	 * naming the reply type, then the JSON body. It sets ack type 1 only when a DnAckErrMsg was
	 * built, and 2 otherwise.
	 */
	private class ResultParse extends ParserByte<DnAckErrMsg> {
		@Override
		public DnAckErrMsg parse(byte[] data) throws IOException, JSONException {
			DnAckErrMsg result = null;
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			if (bais.read() != 1) {
				setAckType(2);
				bais.close();
				return null;
			}

			boolean isOk = true;
			// Cleared before parsing, so a stale reply cannot be returned when the type name does
			// not match or the body is empty.
			mResult = null;
			byte[] str;
			int strlen = bais.read();
			if (strlen == 0 || strlen > 100) {
				// invalid data type length: reject without looking at any previous result
				setAckType(2);
				bais.close();
				return null;
			} else {
				str = new byte[strlen];
				bais.read(str);
				// Trimmed and compared case-insensitively, so a name padded with spaces still
				// matches DN.
				String dataType = EncodingUtils.getString(str, "GBK").trim();
				if (!dataType.equalsIgnoreCase(DN)) {
					isOk = false;
				}
			}

			if (isOk) {
				String jsonData = getDataStr(bais);
				if (!TextUtils.isEmpty(jsonData)) {
					mResult = new DnAckErrMsg();
					JSONObject jb = new JSONObject(jsonData);
					// optInt and optString fall back to 0 and "" when the keys are missing, so any
					// JSON object body still yields a result.
					mResult.setAck(jb.optInt("ack"));
					mResult.setErrMsg(jb.optString("msg"));
				}
			}
			bais.close();
			if (mResult != null) {
				setAckType(1);
			} else {
				setAckType(2);
			}
			result = mResult;

			return result;
		}
	}

}
