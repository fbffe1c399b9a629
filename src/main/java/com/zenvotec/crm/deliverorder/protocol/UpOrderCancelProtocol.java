/*
 * Sends an UpOrderCancel request and parses the DnOrderCancel reply into a DnAckWithId, even
 * though the sending method is named startUpOperTaskState. getInstance creates one shared instance
 * on first use. Each request gets a new OrderCancelParser, which writes its result into
 * mUpOrderCancel and sets the ack type. stop clears both the shared instance and that result, then
 * calls stopRequest.
 */
package com.zenvotec.crm.deliverorder.protocol;

import com.alibaba.fastjson.JSON;
import com.zenvotec.crm.common.DnAckWithId;
import com.zenvotec.framework.common.Informer;
import com.zenvotec.framework.common.ParserByte;
import com.zenvotec.framework.debug.YXLog;
import com.zenvotec.framework.http.HttpProtocol;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class UpOrderCancelProtocol extends HttpProtocol {

	/** 此类 LOG 标识 */
	private final String TAG = UpOrderCancelProtocol.class.getSimpleName();
	private final String PROTOCOL_UP_ORDER_CANCEL = "UpOrderCancel";
	/** 请求和返回的协议名称 */
	private final String PROTOCOL_DN_ORDER_CANCEL = "DnOrderCancel";
	/** 超时监控时间 */
	private final int MONITOR_TIME = 60;
	private static UpOrderCancelProtocol mUpOrderCancelProtocol = null;
	private DnAckWithId mUpOrderCancel = null;
	private UpOrderCancelProtocol(){
	}
	public static UpOrderCancelProtocol getInstance() {
		if (null == mUpOrderCancelProtocol) {
			mUpOrderCancelProtocol = new UpOrderCancelProtocol();
		}
		return mUpOrderCancelProtocol;
	}
	/**
	 * 发送请求给服务器并监听返回结果
	 * @param jsonObj
	 * @param informer
	 * @return true 发送请求成功. false 发送请求失败
	 */
	public boolean startUpOperTaskState(JSONObject jsonObj, Informer informer) {
		try {
			if (jsonObj.length() > 0) {
				setMonitorTime(MONITOR_TIME);
				// An empty object returns false without a request. A JSONException from doRequest
				// is printed and also ends in false.
				return doRequest(PROTOCOL_UP_ORDER_CANCEL, jsonObj, 3, MONITOR_TIME,
						new OrderCancelParser(), informer);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}
	public boolean stop() {
		mUpOrderCancelProtocol = null;
		mUpOrderCancel = null;
		stopRequest();
		return true;
	}
	private class OrderCancelParser extends ParserByte<DnAckWithId>{
		@Override
		public DnAckWithId parse(byte[] byteData) throws IOException {
			// Reset before parsing, so a rejected reply returns null and not an earlier cancel
			// result.
			mUpOrderCancel = null;
			ByteArrayInputStream bais = new ByteArrayInputStream(byteData);
			int protoNum = bais.read();
			if (protoNum != 1) {
				setAckType(2);
				return null;
			}else{
				int dataTypeLen = bais.read();
				if(dataTypeLen == 0 || dataTypeLen > 100) {
					setAckType(2);
					bais.close();
					return null;
				}
				byte[] dataType = new byte[dataTypeLen];
				bais.read(dataType);
				// The name bytes are decoded as GBK, trimmed and compared with DnOrderCancel,
				// ignoring case. Any other name leaves the result null, so ack type 2 is set and
				// null is returned.
				if (EncodingUtils.getString(dataType, "GBK").trim()
						.equalsIgnoreCase(PROTOCOL_DN_ORDER_CANCEL)) {
					String dataStr = getDataStr(bais);
					if (null != dataStr) {
						mUpOrderCancel = JSON.parseObject(dataStr, DnAckWithId.class);	
						YXLog.i(TAG, mUpOrderCancel.toString());						
					}
				}
				bais.close();
				// Ack type 1 only when a DnAckWithId was built; a missing payload string or a
				// wrong name gives 2.
				if(null != mUpOrderCancel){
					setAckType(1);
				}else{
					setAckType(2);
				}
				return mUpOrderCancel;
			}
		}
		
	}
}
