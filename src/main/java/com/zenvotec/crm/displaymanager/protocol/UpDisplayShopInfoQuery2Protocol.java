/*
 * Requests FormShop records for one display and person, limited by beginNo and endNo and with a
 * type value, and wraps them in a DnFormShopArray. getInstance creates one shared instance the
 * first time it is called. startQuery builds a five-field JSON body and passes doRequest a new
 * ResultParser. The parser keeps its result in a local variable, so no reply is stored on the
 * instance. stop clears the shared reference and stops the request, so the next getInstance call
 * creates a new object.
 */
package com.zenvotec.crm.displaymanager.protocol;

import com.alibaba.fastjson.JSON;
import com.zenvotec.crm.basicinfo.FormShop;
import com.zenvotec.crm.shopmanage.DnFormShopArray;
import com.zenvotec.framework.common.Informer;
import com.zenvotec.framework.common.ParserByte;
import com.zenvotec.framework.http.HttpProtocol;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class UpDisplayShopInfoQuery2Protocol extends HttpProtocol {
	private static UpDisplayShopInfoQuery2Protocol mQueryResultProtocol = null;
	private final String PROTOCOL_UP = "UpDisplayShopInfoQuery2";
	private final String PROTOCOL_DN = "DnDisplayShopInfoQuery2";
	private final int MONITOR_TIME = 60;
	
	private UpDisplayShopInfoQuery2Protocol() {
		
	}
	
	public static UpDisplayShopInfoQuery2Protocol getInstance() {
		if (mQueryResultProtocol == null) {
			mQueryResultProtocol = new UpDisplayShopInfoQuery2Protocol();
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
	
	/**
	 * 拉取陈列下的终端
	 * @param beginNo
	 * @param endNo
	 * @param personId
	 * @return
	 */
	public boolean startQuery(int beginNo, int endNo, int personId, int displayId,int type, Informer informer) {
		boolean result;
		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("beginNo", beginNo);
			jsonObj.put("endNo", endNo);
			jsonObj.put("personId", personId);
			jsonObj.put("displayId",displayId);
			jsonObj.put("type",type);
			setMonitorTime(MONITOR_TIME);
			// This returns whatever doRequest reports. It returns false only when building the
			// JSON throws.
			result = doRequest(PROTOCOL_UP, jsonObj, 3,MONITOR_TIME, new ResultParser(),informer);
		} catch (JSONException e) {
			result = false;
			e.printStackTrace();
		}
		
		return result;
	}
	
	
	/**
	 * 陈列业务查询应答解析类
	 *
	 */

	private class ResultParser extends ParserByte<DnFormShopArray> {

		@Override
		public DnFormShopArray parse(byte[] byteData) throws IOException {
			DnFormShopArray result = null;
			ByteArrayInputStream bais = new ByteArrayInputStream(byteData);
			// The reply must start with byte 1 and then a length byte. If either is wrong, ack
			// type 2 is set and null is returned.
			int nbr = bais.read();
			if(nbr != 1) {
				setAckType(2);
			} else {
				int dataTypeLen;
				String infoTypeStr;
				String jsonData;
				// This is a local variable, so every parse starts from null and no reply outlives
				// the call.
				DnFormShopArray queryResult = null;
				dataTypeLen = bais.read();
				// A length of 0 or over 100 is refused. Otherwise that many bytes are decoded as
				// GBK and compared with DnDisplayShopInfoQuery2 after trimming and ignoring case.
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
							queryResult = new DnFormShopArray();
							ArrayList<FormShop> dataList;
							// A payload that fastjson cannot parse is replaced by an empty list.
							// The reply then still counts as a success with ack type 1 instead of
							// failing the whole parse.
							try {
								dataList = (ArrayList<FormShop>) JSON.parseArray(jsonData,FormShop.class);
							} catch (Exception e) {
								dataList = new ArrayList<FormShop>();
							}
							
							queryResult.setQueryFormShopResultList(dataList);
						}
					}
					bais.close();
					
					// Ack type 1 is set only when the reply type matched and getDataStr returned a
					// non-null string. Every other path leaves queryResult null and sets 2.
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
