/*
 * Sends an UpOperTaskState request built from a caller's JSONObject and turns the binary reply
 * into a DnAckWithId. getInstance creates one shared instance on first use. startUpOperTaskState
 * gives doRequest a new parser, which stores its result in the instance field mUpOperTaskState and
 * reports the outcome through setAckType. stop drops the shared instance and the held result
 * before calling stopRequest, so the next getInstance builds a new object.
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

public class UpOperTaskStateProtocol extends HttpProtocol {

	/** 此类 LOG 标识 */
	private final String TAG = UpOperTaskStateProtocol.class.getSimpleName();
	private final String PROTOCOL_UP_OPER_TASK_STATE = "UpOperTaskState";
	/** 请求和返回的协议名称 */
	private final String PROTOCOL_DN_OPER_TASK_STAE = "DnOperTaskState";
	/** 超时监控时间 */
	private final int MONITOR_TIME = 60;
	private static UpOperTaskStateProtocol mUpOperTaskStateProtocol = null;
	private DnAckWithId mUpOperTaskState = null;
	private UpOperTaskStateProtocol(){
	}
	public static UpOperTaskStateProtocol getInstance() {
		if (null == mUpOperTaskStateProtocol) {
			mUpOperTaskStateProtocol = new UpOperTaskStateProtocol();
		}
		return mUpOperTaskStateProtocol;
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
				// An empty object sends nothing and returns false. A JSONException thrown by
				// doRequest is printed and also yields false.
				return doRequest(PROTOCOL_UP_OPER_TASK_STATE, jsonObj, 3, MONITOR_TIME,
						new OperTaskStateResultParser(), informer);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}
	public boolean stop() {
		mUpOperTaskStateProtocol = null;
		mUpOperTaskState = null;
		stopRequest();
		return true;
	}
	private class OperTaskStateResultParser extends ParserByte<DnAckWithId>{
		@Override
		public DnAckWithId parse(byte[] byteData) throws IOException {
			// Cleared first, so a reply that fails any check returns null instead of the result of
			// an earlier call.
			mUpOperTaskState = null;
			ByteArrayInputStream bais = new ByteArrayInputStream(byteData);
			int protoNum = bais.read();
			if (protoNum != 1) {
				setAckType(2);
				return null;
			}else{
				int dataTypeLen = bais.read();
				// Reply layout: one byte that must be 1, one byte giving the name length, that
				// many GBK name bytes, then the payload that getDataStr reads. A length of 0 or
				// above 100 is rejected with ack type 2.
				if(dataTypeLen == 0 || dataTypeLen > 100) {
					setAckType(2);
					bais.close();
					return null;
				}
				byte[] dataType = new byte[dataTypeLen];
				bais.read(dataType);
				if (EncodingUtils.getString(dataType, "GBK").trim()
						.equalsIgnoreCase(PROTOCOL_DN_OPER_TASK_STAE)) {
					String dataStr = getDataStr(bais);
					if (null != dataStr) {
						mUpOperTaskState = JSON.parseObject(dataStr, DnAckWithId.class);	
						YXLog.i(TAG, mUpOperTaskState.toString());						
					}
				}
				bais.close();
				if(null != mUpOperTaskState){
					setAckType(1);
				}else{
					setAckType(2);
				}
				return mUpOperTaskState;
			}
		}
		
	}
}
