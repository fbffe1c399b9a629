/*
 * Uploads one sign record and parses the server's binary reply into a DnSignProtocol. getInstance
 * hands out one shared object. startSignInfo turns the stored JSON string into the request body
 * and calls the inherited doRequest with a new ResultParser, whose result goes to the Informer.
 */
package com.zenvotec.crm.declaresign;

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
 * 上传签到签退信息，应答解析为DnSignProtocol
 */
public class SignProtocol extends HttpProtocol {
	private static final String TAG = SignProtocol.class.getSimpleName();
	private static final String UP = "UpSign";
	private static final String DN = "DnSign";
	private static final int MONITOR_TIME = 60;
	private static SignProtocol mSignProtocol = null;

	private SignProtocol() {
	}

	public static SignProtocol getInstance() {
		if (mSignProtocol == null) {
			mSignProtocol = new SignProtocol();
		}
		return mSignProtocol;
	}

	/**
	 * @param data 签到信息(JSON字符串，SignActivity保存在UploadInstanceDataDB中)
	 */
	public boolean startSignInfo(String data, Informer informer) {
		try {
			JSONObject jsonObj = new JSONObject(data);
			// Invalid JSON or an empty object sends nothing and returns false.
			if (jsonObj.length() > 0) {
				setMonitorTime(MONITOR_TIME);
				return doRequest(UP, jsonObj, 3, MONITOR_TIME, new ResultParser(), informer);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	private class ResultParser extends ParserByte<DnSignProtocol> {
		@Override
		public DnSignProtocol parse(byte[] byteData) throws IOException {
			DnSignProtocol result = null;
			ByteArrayInputStream bais = new ByteArrayInputStream(byteData);
			// Uses the same framing as the work-status reply: marker byte 1, a length byte of 1 to
			// 100, the GBK type name ("DnSign", length 6), then the data string.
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
					// A null data string or a type name that does not match leaves result null,
					// which sets ack 2.
					result = JSON.parseObject(dataStr, DnSignProtocol.class);
					YXLog.i(TAG, String.valueOf(result));
				}
			}
			bais.close();
			setAckType(result != null ? 1 : 2);
			return result;
		}
	}
}
