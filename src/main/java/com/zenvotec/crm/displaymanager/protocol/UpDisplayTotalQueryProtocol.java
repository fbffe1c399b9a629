/*
 * Requests the totals for one display by its displayId and parses the reply into a DnArrayAck of
 * DisplayDetailBean. getInstance creates one shared instance the first time it is called.
 * startQuery sends a JSON body with only displayId under UpDisplayTotalQuery and passes doRequest
 * a new ResultParser. The parser checks the reply framing, builds the result in a local variable
 * and sets the ack type. stop clears the shared reference and stops the request, so the next
 * getInstance call creates a new object.
 */
package com.zenvotec.crm.displaymanager.protocol;

import com.alibaba.fastjson.JSON;
import com.zenvotec.crm.declareaffair.DnArrayAck;
import com.zenvotec.crm.displaymanager.bean.DisplayDetailBean;
import com.zenvotec.framework.common.Informer;
import com.zenvotec.framework.common.ParserByte;
import com.zenvotec.framework.http.HttpProtocol;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class UpDisplayTotalQueryProtocol extends HttpProtocol {
	private static UpDisplayTotalQueryProtocol mQueryResultProtocol = null;
	private final String PROTOCOL_UP = "UpDisplayTotalQuery";
	private final String PROTOCOL_DN = "DnDisplayTotalQuery";
	private final int MONITOR_TIME = 60;
	
	private UpDisplayTotalQueryProtocol() {
		
	}
	
	public static UpDisplayTotalQueryProtocol getInstance() {
		if (mQueryResultProtocol == null) {
			mQueryResultProtocol = new UpDisplayTotalQueryProtocol();
		}
		
		return mQueryResultProtocol;
	}
	/**
	 * 停止查询
	 * @return
	 */
	public boolean stop() {
		mQueryResultProtocol = null;
		stopRequest();
		return true;
	}
	
	public boolean startQuery(int displayId, Informer informer) {
		boolean result;
		try {
			JSONObject jsonObj = new JSONObject();
			
			jsonObj.put("displayId", displayId);
			setMonitorTime(MONITOR_TIME);
			// The same MONITOR_TIME is set as the monitor time and passed to doRequest. The method
			// returns false only when building the JSON throws.
			result = doRequest(PROTOCOL_UP, jsonObj, 3,MONITOR_TIME, new ResultParser(),informer);
		} catch (JSONException e) {
			result = false;
			e.printStackTrace();
		}
		
		return result;
	}
	private class ResultParser extends ParserByte<DnArrayAck<DisplayDetailBean>> {

		@Override
		public DnArrayAck<DisplayDetailBean> parse(byte[] byteData) throws IOException {
			DnArrayAck<DisplayDetailBean> result = null;
			ByteArrayInputStream bais = new ByteArrayInputStream(byteData);
			// The reply must start with byte 1 and then a length byte. A wrong first byte sets ack
			// type 2 and returns null.
			int nbr = bais.read();
			if(nbr != 1) {
				setAckType(2);
			} else {
				int dataTypeLen;
				String infoTypeStr;
				String jsonData;
				// This is a local variable, so each parse starts from null and no reply is kept on
				// the instance.
				DnArrayAck<DisplayDetailBean> resultList = null;
				dataTypeLen = bais.read();
				if (dataTypeLen == 0 || dataTypeLen > 100) {
					setAckType(2);
					bais.close();
				} else {
					byte[] infoType = new byte[dataTypeLen];
					bais.read(infoType);
					infoTypeStr = EncodingUtils.getString(infoType, "GBK");
					// The type name is decoded from GBK, trimmed and compared with
					// DnDisplayTotalQuery, ignoring case. On a mismatch resultList stays null,
					// which leads to ack type 2.
					if (infoTypeStr.trim().equalsIgnoreCase(PROTOCOL_DN)) {
						jsonData = getDataStr(bais);
						if (jsonData != null) {
							resultList = new DnArrayAck<DisplayDetailBean>();
							ArrayList<DisplayDetailBean> data = (ArrayList<DisplayDetailBean>)JSON.parseArray(jsonData, DisplayDetailBean.class);
							// If the payload parses to null, the empty ack object is still
							// returned and counts as a success with ack type 1.
							if(data != null) {
								resultList.setData(data);
							}
						}
					}
					bais.close();
					
					if (resultList != null) {
						setAckType(1);
					} else {
						setAckType(2);
					}
					result = resultList;
				}
			}
			
			return result;
		}
		
	}
}
