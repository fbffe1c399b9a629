/*
 * Reports an order delivery by sending an UpOrderDeliver request and reading the DnOrderDeliver
 * reply as a DnAckWithId. getInstance creates one shared instance on first use.
 * startUpOrderDeliver sends the caller's JSON with a new parser, which keeps its result in
 * mUpOrderDeliver and sets the ack type. stopUpWorkAchieve plays the stop role: it clears the
 * shared instance and result, then calls stopRequest.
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

/**
 * 订单配送上报
 *
 */
public class UpOrderDeliverProtocol extends HttpProtocol {

	/** 此类 LOG 标识 */
	private final String TAG = UpOrderDeliverProtocol.class.getSimpleName();
	private final String PROTOCOL_UP_ORDER_DELIVER = "UpOrderDeliver";
	/** 请求和返回的协议名称 */
	private final String PROTOCOL_DN_ORDER_DELIVER = "DnOrderDeliver";
	/** 超时监控时间 */
	private final int MONITOR_TIME = 60;
	private static UpOrderDeliverProtocol mUpOrderDeliverProtocol = null;
	private DnAckWithId mUpOrderDeliver = null;
	private UpOrderDeliverProtocol(){
	}
	public static UpOrderDeliverProtocol getInstance() {
		if (null == mUpOrderDeliverProtocol) {
			mUpOrderDeliverProtocol = new UpOrderDeliverProtocol();
		}
		return mUpOrderDeliverProtocol;
	}
	/**
	 * 发送请求给服务器并监听返回结果
	 * @param jsonObj
	 * @param informer
	 * @return true 发送请求成功. false 发送请求失败
	 */
	public boolean startUpOrderDeliver(JSONObject jsonObj, Informer informer) {
		try {
			if (jsonObj.length() > 0) {
				setMonitorTime(MONITOR_TIME);
				// Nothing is sent for an empty object, and the method returns false. A
				// JSONException raised by doRequest is printed and likewise returns false.
				return doRequest(PROTOCOL_UP_ORDER_DELIVER, jsonObj, 3, MONITOR_TIME,
						new OrderDeliverResultParser(), informer);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}
	public boolean stopUpWorkAchieve() {
		mUpOrderDeliverProtocol = null;
		mUpOrderDeliver = null;
		stopRequest();
		return true;
	}
	private class OrderDeliverResultParser extends ParserByte<DnAckWithId>{
		@Override
		public DnAckWithId parse(byte[] byteData) throws IOException {
			// Emptied on every parse, so a reply that fails a check cannot hand back a previous
			// delivery result.
			mUpOrderDeliver = null;
			ByteArrayInputStream bais = new ByteArrayInputStream(byteData);
			int protoNum = bais.read();
			if (protoNum != 1) {
				setAckType(2);
				return null;
			}else{
				int dataTypeLen = bais.read();
				// The first byte must be 1 and the second gives the reply-name length. A length of
				// 0 or above 100 ends parsing with ack type 2 and null.
				if(dataTypeLen == 0 || dataTypeLen > 100) {
					setAckType(2);
					bais.close();
					return null;
				}
				byte[] dataType = new byte[dataTypeLen];
				bais.read(dataType);
				if (EncodingUtils.getString(dataType, "GBK").trim()
						.equalsIgnoreCase(PROTOCOL_DN_ORDER_DELIVER)) {
					String dataStr = getDataStr(bais);
					if (null != dataStr) {
						// fastjson maps the payload text onto DnAckWithId, and the result is
						// logged through its toString.
						mUpOrderDeliver = JSON.parseObject(dataStr, DnAckWithId.class);	
						YXLog.i(TAG, mUpOrderDeliver.toString());						
					}
				}
				bais.close();
				// Ack type 1 marks a built result. Type 2 covers a different reply name or a null
				// payload string.
				if(null != mUpOrderDeliver){
					setAckType(1);
				}else{
					setAckType(2);
				}
				return mUpOrderDeliver;
			}
		}
		
	}
}
