/*
 * Requests display shop information for one display and person, limited by beginNo and endNo and
 * with a type value, and returns it as a list of DisplayShopInfoBean inside a DnArrayAck.
 * getInstance creates one shared instance the first time it is called. startQuery sends the JSON
 * body under UpDisplayShopInfoQuery3 and passes doRequest a new ResultParser. That parser checks
 * the reply framing and keeps its result in a local variable. stop clears the shared reference and
 * stops the request.
 */
package com.zenvotec.crm.displaymanager.protocol;

import com.alibaba.fastjson.JSON;
import com.zenvotec.crm.declareaffair.DnArrayAck;
import com.zenvotec.crm.displaymanager.bean.DisplayShopInfoBean;
import com.zenvotec.framework.common.Informer;
import com.zenvotec.framework.common.ParserByte;
import com.zenvotec.framework.http.HttpProtocol;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class UpDisplayShopInfoQuery3Protocol extends HttpProtocol {
	private static UpDisplayShopInfoQuery3Protocol mQueryResultProtocol = null;
	private final String PROTOCOL_UP = "UpDisplayShopInfoQuery3";
	private final String PROTOCOL_DN = "DnDisplayShopInfoQuery3";
	private final int MONITOR_TIME = 60;
	
	private UpDisplayShopInfoQuery3Protocol() {
		
	}

	public static UpDisplayShopInfoQuery3Protocol getInstance() {
		if (mQueryResultProtocol == null) {
			mQueryResultProtocol = new UpDisplayShopInfoQuery3Protocol();
		}
		
		return mQueryResultProtocol;
	}
	
	/**
	 * 停止查询
	 * @return
	 */
	public boolean stop() {
		// After the shared reference is cleared, the next getInstance call creates a fresh
		// instance.
		mQueryResultProtocol = null;
		stopRequest();
		return true;
	}
	
	/**
	 * This sends beginNo, endNo, personId, displayId and type as the JSON body. It returns
	 * doRequest's result, or false if building the JSON throws.
	 */
	public boolean startQuery(int beginNo, int endNo, int personId, int displayId,int type, Informer informer) {
		boolean result;
		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("beginNo", beginNo);
			jsonObj.put("endNo", endNo);
			jsonObj.put("personId", personId);
			jsonObj.put("displayId", displayId);
			jsonObj.put("type", type);
			setMonitorTime(MONITOR_TIME);
			result = doRequest(PROTOCOL_UP, jsonObj, 3,MONITOR_TIME, new ResultParser(),informer);
		} catch (JSONException e) {
			result = false;
			e.printStackTrace();
		}
		
		return result;
	}
	private class ResultParser extends ParserByte<DnArrayAck<DisplayShopInfoBean>> {

		@Override
		public DnArrayAck<DisplayShopInfoBean> parse(byte[] byteData) throws IOException {
			DnArrayAck<DisplayShopInfoBean> result = null;
			ByteArrayInputStream bais = new ByteArrayInputStream(byteData);
			// The reply must start with byte 1. Anything else, including -1 from an empty array,
			// sets ack type 2 and returns null.
			int nbr = bais.read();
			if(nbr != 1) {
				setAckType(2);
			} else {
				int dataTypeLen;
				String infoTypeStr;
				String jsonData;
				DnArrayAck<DisplayShopInfoBean> queryResult = null;
				dataTypeLen = bais.read();
				// A length of 0 or over 100 is refused. For example, the valid type name
				// DnDisplayShopInfoQuery3 would arrive as a length byte of 23 followed by 23 GBK
				// bytes.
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
							queryResult = new DnArrayAck<DisplayShopInfoBean>();
							ArrayList<DisplayShopInfoBean> dataList = (ArrayList<DisplayShopInfoBean>) JSON.parseArray(jsonData,DisplayShopInfoBean.class);
							// If parseArray yields null, the ack object is still returned without
							// data. Ack type 1 is still set because queryResult is non-null.
							if (dataList != null) {
								queryResult.setData(dataList);
							}
						}
					}
					bais.close();
					
					if (queryResult != null) {
						setAckType(1);
					} else {
						setAckType(2);
					}
					result = queryResult;
				}
			}
			
			return result;
		}
		
	}
}
