/*
 * Sends a query for display business names using a JSON body the caller supplies under
 * UpDisplayNameQuery, and parses the reply into a list of DisplayQueryBean. getInstance creates
 * one shared instance the first time it is called. The inner ResultParser reads the framed reply,
 * stores what it builds in the outer field mQueryResult and also returns it. stopUpWorkAchieve
 * clears the shared instance and the stored result and stops the request, so a later getInstance
 * call creates a new object.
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

/**
 * 陈列业务定义名称查询
 */
public class UpDisplayQueryProtocol extends HttpProtocol {
	
	private final String TAG = UpDisplayQueryProtocol.class.getSimpleName();
	private final String PROTOCOL_UP = "UpDisplayNameQuery";
	private final String PROTOCOL_DN = "DnDisplayNameQuery";
	private final int MONITOR_TIME = 60;
	private static UpDisplayQueryProtocol mQueryResultProtocol = null;
	/**
	 * The parser overwrites this field on each reply and stopUpWorkAchieve clears it.
	 */
	private DnArrayAck<DisplayQueryBean> mQueryResult = null;

	private UpDisplayQueryProtocol() {
		
	}
	
	public static UpDisplayQueryProtocol getInstance () {
		if (mQueryResultProtocol == null) {
			mQueryResultProtocol = new UpDisplayQueryProtocol();
		}
		
		return mQueryResultProtocol;
	}
	
	/**
	 * 开始陈列业务定义名称查询
	 * @param jsonObj
	 * @param informer
	 * @return
	 */
	public boolean startUpDisplayQuery(JSONObject jsonObj, Informer informer) {
		try {
			// An empty body is never sent. The method falls through and returns false, which it
			// also does when a JSONException is caught.
			if (jsonObj.length() > 0) {
				setMonitorTime(MONITOR_TIME);
				return doRequest(PROTOCOL_UP, jsonObj, 3,MONITOR_TIME, new ResultParser(),informer);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return false;
	}
	
	/**
	 * 停止陈列业务定义查询
	 * @return
	 */
	public boolean stopUpWorkAchieve() {
		mQueryResultProtocol = null;
		mQueryResult = null;
		stopRequest();
		return true;
	}

	/**
	 * 陈列业务名称查询应答解析类
	 *
	 */
	private class ResultParser extends ParserByte<DnArrayAck<DisplayQueryBean>> {

		@Override
		public DnArrayAck<DisplayQueryBean> parse(byte[] byteData) throws IOException {
			DnArrayAck<DisplayQueryBean> result = null;
			ByteArrayInputStream bais = new ByteArrayInputStream(byteData);
			// The reply has this layout: one byte that must be 1, one length byte, that many GBK
			// bytes naming the reply type, then the JSON payload that getDataStr reads. If any
			// check fails, ack type 2 is set and null is returned.
			int nbr = bais.read();
			if(nbr != 1) {
				setAckType(2);
			} else {
				int dataTypeLen;
				String infoTypeStr;
				String jsonData;
				dataTypeLen = bais.read();
				if (dataTypeLen == 0 || dataTypeLen > 100) {
					setAckType(2);
					bais.close();
				} else {
					byte[] infoType = new byte[dataTypeLen];
					bais.read(infoType);
					infoTypeStr = EncodingUtils.getString(infoType, "GBK");
					// The field is cleared before the type check, so a mismatched reply cannot
					// hand back an earlier result.
					mQueryResult = null;
					if (infoTypeStr.trim().equalsIgnoreCase(PROTOCOL_DN)) {
						jsonData = getDataStr(bais);
						// Only null is refused here. Any other string, even an empty one, creates
						// the result object and leads to ack type 1.
						if (jsonData != null) {
							mQueryResult = new DnArrayAck<DisplayQueryBean>();
							ArrayList<DisplayQueryBean> codeList = (ArrayList<DisplayQueryBean>) JSON.parseArray(jsonData,DisplayQueryBean.class);
							mQueryResult.setData(codeList);
							YXLog.i(TAG, mQueryResult.toString());
						}
					}
					bais.close();
					
					if (mQueryResult != null) {
						setAckType(1);
					} else {
						setAckType(2);
					}
					result = mQueryResult;
				}
			}
			
			return result;
		}
		
	}
}
