/*
 * Requests display names for one account over the range beginNo to endNo and decodes the reply
 * into a DnArrayAck of DisplayQueryBean. startQuery puts the three values into a JSON object and
 * passes it with a new ResultParser to doRequest. The parser checks the marker byte, the type-name
 * length and the name, then parses and logs the JSON array body; it sets ack type 1 on success and
 * 2 otherwise. The result is local to each parse.
 */
package com.zenvotec.crm.displaymanager.protocol;

import com.alibaba.fastjson.JSON;
import com.zenvotec.crm.declareaffair.DnArrayAck;
import com.zenvotec.crm.displaymanager.bean.DisplayQueryBean;
import com.zenvotec.framework.common.Informer;
import com.zenvotec.framework.common.ParserByte;
import com.zenvotec.framework.debug.YXLog;
import com.zenvotec.framework.http.HttpProtocol;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class UpDisplayNameQuery2Protocol extends HttpProtocol{
	private static UpDisplayNameQuery2Protocol mQueryResultProtocol = null;
	private final String TAG = UpDisplayNameQuery2Protocol.class.getSimpleName();
	
	private final String PROTOCOL_UP = "UpDisplayNameQuery2";
	private final String PROTOCOL_DN = "DnDisplayNameQuery2";
	private final int MONITOR_TIME = 60;
	
	private UpDisplayNameQuery2Protocol(){
		
	}

	public static UpDisplayNameQuery2Protocol getInstance(){
		if (mQueryResultProtocol == null) {
			mQueryResultProtocol = new UpDisplayNameQuery2Protocol();
		}
		return mQueryResultProtocol;
	}

	/**
	 * Nulling the static makes the next getInstance build a new instance; no parsed result is held
	 * here to clear.
	 */
	public boolean stop() {
		mQueryResultProtocol = null;
		stopRequest();
		return true;
	}
	
	private class ResultParser extends ParserByte<DnArrayAck<DisplayQueryBean>>{
		@Override
		public DnArrayAck<DisplayQueryBean> parse(byte[] byteData) throws IOException {
			ByteArrayInputStream bais = new ByteArrayInputStream(byteData);
			DnArrayAck<DisplayQueryBean> queryResult = null;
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
							queryResult = new DnArrayAck<DisplayQueryBean>();
							ArrayList<DisplayQueryBean> data = (ArrayList<DisplayQueryBean>) JSON
									.parseArray(dataStr, DisplayQueryBean.class);
							// A null array leaves the data unset, yet the non-null wrapper still
							// yields ack type 1.
							if(data != null){
								queryResult.setData(data);	
							}														
							YXLog.i(TAG, queryResult.toString());
						}
					}
					bais.close();
					if(queryResult != null){
						setAckType(1);
					}else{
						setAckType(2);
					}
					return queryResult;
				}
			}	
			
			return null;
		}
	}
	
	public boolean startQuery(int beginNo, int endNo, int accountId, Informer informer){		
		boolean bRet = false;
		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("beginNo", beginNo);
			jsonObj.put("endNo", endNo);
			jsonObj.put("accountId", accountId);
			setMonitorTime(MONITOR_TIME);
			bRet = doRequest(PROTOCOL_UP, jsonObj, 3, MONITOR_TIME, new ResultParser(), informer);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Returns doRequest's result, or false if building the JSON object threw.
		return bRet;
	}
}
