/*
 * Sends a coupon activation request through the inherited HttpProtocol machinery and parses the
 * binary reply into a FormCouponState holding the ack value. The instance is a lazily created
 * singleton. stopCouponActivity discards it and stops the request, so the next getInstance starts
 * fresh. ResultParser checks a lead byte and a length-prefixed GBK type name, then reads the JSON
 * body.
 */
package com.zenvotec.crm.coupon;

import com.zenvotec.crm.basicinfo.FormCouponState;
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
 * 兑换券激活：上报门店、门店陈列条码与扫描的兑换券条码，
 * 应答 DnCouponActive {"ack"}：1成功，其余为失败原因（见 CouponAssignActivity）
 */
public class CouponActiveProtocol extends HttpProtocol {

	private final String TAG = CouponActiveProtocol.class.getSimpleName();
	private final String PROTOCOL_UP = "UpCouponActive";
	private final String PROTOCOL_DN = "DnCouponActive";
	/**
	 * Passed to both setMonitorTime and doRequest, so the two always agree.
	 */
	private final int MONITOR_TIME = 60;
	private static CouponActiveProtocol mInstance = null;

	private CouponActiveProtocol() {
	}

	public static CouponActiveProtocol getInstance() {
		if (mInstance == null) {
			mInstance = new CouponActiveProtocol();
		}
		return mInstance;
	}

	/**
	 * 开始兑换券激活
	 * @param shopId 门店id
	 * @param displayCode 门店陈列条码
	 * @param couponCode 兑换券条码
	 * @param informer
	 * @return
	 */
	public boolean startCouponQuery(int shopId, String displayCode, String couponCode, Informer informer) {
		try {
			// Request keys are shopId, displayCode and code, with the coupon barcode sent under
			// code.
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("shopId", shopId);
			jsonObj.put("displayCode", displayCode);
			jsonObj.put("code", couponCode);
			setMonitorTime(MONITOR_TIME);
			// Returns doRequest's result; a JSON error while building the body returns false
			// without sending anything.
			return doRequest(PROTOCOL_UP, jsonObj, 3, MONITOR_TIME, new ResultParser(), informer);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 停止兑换券激活
	 * @return
	 */
	public boolean stopCouponActivity() {
		// Clears the singleton before stopping, so later getInstance calls build a new object.
		mInstance = null;
		stopRequest();
		return true;
	}

	/**
	 * 兑换券激活应答解析类
	 */
	private class ResultParser extends ParserByte<FormCouponState> {

		@Override
		public FormCouponState parse(byte[] byteData) throws IOException, JSONException {
			FormCouponState result = null;
			ByteArrayInputStream bais = new ByteArrayInputStream(byteData);
			// The first byte must be 1. Anything else, including -1 for empty data, sets ack type
			// 2 and returns null.
			if (bais.read() != 1) {
				setAckType(2);
				return null;
			}
			int dataTypeLen = bais.read();
			// The type name length must be 1 to 100; a length of 14 reads the next 14 bytes as the
			// name.
			if (dataTypeLen <= 0 || dataTypeLen > 100) {
				setAckType(2);
				bais.close();
				return null;
			}
			byte[] infoType = new byte[dataTypeLen];
			bais.read(infoType);
			// The name is decoded as GBK, trimmed and compared ignoring case; any other type
			// leaves result null.
			if (EncodingUtils.getString(infoType, "GBK").trim().equalsIgnoreCase(PROTOCOL_DN)) {
				String jsonData = getDataStr(bais);
				if (jsonData != null) {
					YXLog.i(TAG, jsonData);
					result = new FormCouponState();
					// Only ack is read from the body, and a missing ack gives 0.
					result.setAck(new JSONObject(jsonData).optInt("ack"));
				}
			}
			bais.close();
			// Ack type is 1 only when a result was built, otherwise 2.
			setAckType(result != null ? 1 : 2);
			return result;
		}
	}
}
