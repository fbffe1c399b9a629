/*
 * Sends a market fee approval using a JSON body the caller builds, and parses the reply as a
 * single DnAckWithId object instead of a list. getInstance creates one shared instance the first
 * time it is called. startUpMarketFeeApprove sends the body under UpMarketFeeApprove with a new
 * TerminalAdApproveParser. That parser stores the parsed reply in mUmUpMarketFeeApprove and also
 * returns it. stop clears both the shared instance and the stored reply, then stops the request.
 */
package com.zenvotec.crm.displaymanager.protocol;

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
 * 审核市场费
 */
public class UpMarketFeeApproveProtocol extends HttpProtocol {
	
	private final String TAG = UpMarketFeeApproveProtocol.class.getSimpleName();
	private final String PROTOCOL_UP = "UpMarketFeeApprove";
	private final String PROTOCOL_DN = "DnMarketFeeApprove";
	private final int MONITOR_TIME = 60;
	private static UpMarketFeeApproveProtocol mUpMarketFeeApproveProtocol = null;
	/**
	 * This holds the last parsed reply. The parser resets it on each call and stop clears it.
	 */
	private DnAckWithId mUmUpMarketFeeApprove = null;

	private UpMarketFeeApproveProtocol() {
		
	}
	
	public static UpMarketFeeApproveProtocol getInstance () {
		if (mUpMarketFeeApproveProtocol == null) {
			mUpMarketFeeApproveProtocol = new UpMarketFeeApproveProtocol();
		}
		
		return mUpMarketFeeApproveProtocol;
	}
	
	/**
	 * 开始审核市场费
	 * @param jsonObj
	 * @param informer
	 * @return
	 */
	public boolean startUpMarketFeeApprove(JSONObject jsonObj, Informer informer) {
		try {
			// An empty body is never sent. The method returns false, which it also does when a
			// JSONException is caught.
			if (jsonObj.length() > 0) {
				setMonitorTime(MONITOR_TIME);
				return doRequest(PROTOCOL_UP, jsonObj, 3,MONITOR_TIME, new TerminalAdApproveParser(),informer);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return false;
	}
	
	/**
	 * 停止审核市场费
	 * @return
	 */
	public boolean stop() {
		mUpMarketFeeApproveProtocol = null;
		mUmUpMarketFeeApprove = null;
		stopRequest();
		return true;
	}

	/**
	 * 审核市场费应答解析类
	 *
	 */
	private class TerminalAdApproveParser extends ParserByte<DnAckWithId> {

		@Override
		public DnAckWithId parse(byte[] byteData) throws IOException {
			// The field is reset at the very start of each parse, so every early rejection also
			// leaves it null.
			mUmUpMarketFeeApprove = null;
			DnAckWithId result = null;
			ByteArrayInputStream bais = new ByteArrayInputStream(byteData);
			// The reply has this layout: byte 1, a length byte, the GBK reply-type name, then the
			// JSON payload. A first byte other than 1 sets ack type 2 and returns null.
			int nbr = bais.read();
			if(nbr != 1) {
				setAckType(2);
			} else {
				int dataTypeLen;
				String infoTypeStr;
				String jsonData;
				dataTypeLen = bais.read();
				// A length of 0 or over 100 is refused with ack type 2.
				if (dataTypeLen == 0 || dataTypeLen > 100) {
					setAckType(2);
					bais.close();
				} else {
					byte[] infoType = new byte[dataTypeLen];
					bais.read(infoType);
					infoTypeStr = EncodingUtils.getString(infoType, "GBK");
					if (infoTypeStr.trim().equalsIgnoreCase(PROTOCOL_DN)) {
						jsonData = getDataStr(bais);
						if (jsonData != null) {
							// parseObject reads one JSON object into DnAckWithId. The reply is
							// logged only when that object is non-null.
							mUmUpMarketFeeApprove = JSON.parseObject(jsonData, DnAckWithId.class);
							if (mUmUpMarketFeeApprove != null) {
								YXLog.i(TAG, mUmUpMarketFeeApprove.toString());
							}
						}
					}
					bais.close();
					
					// Ack type 1 is set only when the type matched and a non-null object was
					// parsed. Otherwise it is 2, and null is returned.
					if (mUmUpMarketFeeApprove != null) {
						setAckType(1);
					} else {
						setAckType(2);
					}
					result = mUmUpMarketFeeApprove;
				}
			}
			
			return result;
		}
		
	}
}
