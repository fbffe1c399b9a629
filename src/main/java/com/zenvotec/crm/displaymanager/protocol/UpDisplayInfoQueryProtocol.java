/*
 * Requests display info for one detail id of one display and decodes the reply into a DnArrayAck
 * of DisplayInfoBean. startQuery puts detailId and displayId into a JSON object and passes it with
 * a new ResultParser to doRequest. The parser checks the marker byte, the type-name length and the
 * name, then parses the JSON array body; it sets ack type 1 on success and 2 otherwise. The result
 * is local to each parse, so stop() only discards the shared instance and stops the request.
 */
package com.zenvotec.crm.displaymanager.protocol;

import com.alibaba.fastjson.JSON;
import com.zenvotec.crm.declareaffair.DnArrayAck;
import com.zenvotec.crm.displaymanager.bean.DisplayInfoBean;
import com.zenvotec.framework.common.Informer;
import com.zenvotec.framework.common.ParserByte;
import com.zenvotec.framework.http.HttpProtocol;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class UpDisplayInfoQueryProtocol extends HttpProtocol{
	private static UpDisplayInfoQueryProtocol mQueryResultProtocol = null;
	private final String PROTOCOL_UP = "UpDisplayInfoQuery";
	private final String PROTOCOL_DN = "DnDisplayInfoQuery";
	private final int MONITOR_TIME = 60;
	
	private UpDisplayInfoQueryProtocol(){
		
	}

	public static UpDisplayInfoQueryProtocol getInstance(){
		if (mQueryResultProtocol == null) {
			mQueryResultProtocol = new UpDisplayInfoQueryProtocol();
		}
		return mQueryResultProtocol;
	}

	public boolean stop() {
		mQueryResultProtocol = null;
		stopRequest();
		return true;
	}
	
	private class ResultParser extends ParserByte<DnArrayAck<DisplayInfoBean>>{
		@Override
		public DnArrayAck<DisplayInfoBean> parse(byte[] byteData) throws IOException {
			ByteArrayInputStream bais = new ByteArrayInputStream(byteData);
			DnArrayAck<DisplayInfoBean> result = null;
			// ack type: 1 = ok, 2 = format error
			int protoNum = bais.read();
			if(protoNum != 1){
				setAckType(2);
			}else{
				int dataTypeLen = bais.read();
				// Name lengths of 0 or over 100 end parsing with ack type 2 and a null result.
				if (dataTypeLen ==0 || dataTypeLen > 100) {
					setAckType(2);
					bais.close();
				} else {
					byte dataType[] = new byte[dataTypeLen];
					bais.read(dataType);
					if(EncodingUtils.getString(dataType, "GBK").trim()
							.equalsIgnoreCase(PROTOCOL_DN)){
						String dataStr = getDataStr(bais);
						if(dataStr != null){
							result = new DnArrayAck<DisplayInfoBean>();
							ArrayList<DisplayInfoBean> data = (ArrayList<DisplayInfoBean>) JSON
									.parseArray(dataStr, DisplayInfoBean.class);
							// A null array leaves the data unset, yet the non-null wrapper still
							// yields ack type 1.
							if (data != null) {
								result.setData(data);
							}
						}
					}
					bais.close();
					if (result != null) {
						setAckType(1);
					} else {
						setAckType(2);
					}
					
					return result;
				}
			}	
			
			return null;
		}
		
	}
	
	public boolean startQuery(int detailId, int displayId, Informer informer){		
		boolean bRet = false;
		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("detailId", detailId);
			jsonObj.put("displayId", displayId);
			setMonitorTime(MONITOR_TIME);		
			bRet = doRequest(PROTOCOL_UP, jsonObj, 3, MONITOR_TIME, new ResultParser(), informer);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Returns doRequest's result, or false if building the JSON object threw.
		return bRet;
	}
}
