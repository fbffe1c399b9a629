/*
 * Sends an order query with a policy id and a shop id through the inherited HTTP request methods,
 * and turns the byte reply into a list of DisplayOrderBean. getInstance creates one shared
 * instance the first time it is called. startQuery builds the JSON body and passes doRequest a new
 * parser, which reads the reply and stores what it builds in mResult. stopQuery drops the shared
 * instance and the stored result and stops the request, so the next getInstance call creates a new
 * object.
 */
package com.zenvotec.crm.displaymanager.protocol;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.zenvotec.crm.declareaffair.DnArrayAck;
import com.zenvotec.crm.displaymanager.bean.DisplayOrderBean;
import com.zenvotec.framework.common.Informer;
import com.zenvotec.framework.common.ParserByte;
import com.zenvotec.framework.http.HttpProtocol;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class UpDisplayOrderQueryProtocol extends HttpProtocol{
	
	private static UpDisplayOrderQueryProtocol mInstance = null;
	/**
	 * The inner parser writes this field on each reply and stopQuery clears it.
	 */
	private DnArrayAck<DisplayOrderBean> mResult = null;
	private static final int MONITOR_TIME = 60;
	private static final String UP = "UpDisplayOrderQuery";
	private static final String DN = "DnDisplayOrderQuery";

	private UpDisplayOrderQueryProtocol() {
	
	}
	
	public static UpDisplayOrderQueryProtocol getInstance() {
		if (mInstance == null) {
			mInstance = new UpDisplayOrderQueryProtocol();
		}
		return mInstance;
	}
	
	public boolean startQuery(int policyId, int shopId, Informer informer) {
		JSONObject obj = new JSONObject();
		boolean result;
		try {
			obj.put("policyId", policyId);
			obj.put("shopId", shopId);
			// The same MONITOR_TIME value is set here and passed to doRequest, so changing the
			// constant changes both.
			setMonitorTime(MONITOR_TIME);
			result = doRequest(UP, obj, 3,MONITOR_TIME, new DisplayOrderQueryParser(),informer);
		} catch (JSONException e) {
			result = false;
			e.printStackTrace();
		}
		return result;
	}
	
	public boolean stopQuery() {
		mInstance = null;
		mResult = null;
		stopRequest();
		return true;
	}
	
	private class DisplayOrderQueryParser extends ParserByte<DnArrayAck<DisplayOrderBean>> {
		
		@Override
		public DnArrayAck<DisplayOrderBean> parse(byte[] byteData) throws IOException, JSONException {
			DnArrayAck<DisplayOrderBean> result = null;
			ByteArrayInputStream bais = new ByteArrayInputStream(byteData);
			// An empty byte array makes read() return -1, which fails this check and yields ack
			// type 2 with a null result.
			int nbr = bais.read();
			if(nbr != 1) {
				setAckType(2);
				
			} else {
				int dataTypeLen;
				String infoTypeStr;
				String resultData;
				dataTypeLen = bais.read();
				// A length of 0 or over 100 is refused. In a valid reply, byte 1 comes first, then
				// byte 19, then the 19 GBK bytes of DnDisplayOrderQuery, which are compared after
				// trimming and ignoring case.
				if (dataTypeLen == 0 || dataTypeLen > 100) {
					setAckType(2);
					bais.close();
				} else {
					byte[] infoType = new byte[dataTypeLen];
					bais.read(infoType);
					infoTypeStr = EncodingUtils.getString(infoType, "GBK");
					// The field is cleared before the type check, so a reply of another type
					// cannot return a list left over from an earlier reply.
					mResult = null;
					if (infoTypeStr.trim().equalsIgnoreCase(DN)) {
						resultData = getDataStr(bais);
						// An empty string counts as missing data here, just like null, so it leads
						// to ack type 2.
						if (!TextUtils.isEmpty(resultData)) {
							mResult = new DnArrayAck<DisplayOrderBean>();
							ArrayList<DisplayOrderBean> list = (ArrayList<DisplayOrderBean>) JSON.parseArray(resultData, DisplayOrderBean.class);
							mResult.setData(list);
						}
					}
					bais.close();

					if (mResult != null) {
						setAckType(1);
					} else {
						setAckType(2);
					}
					
					result = mResult;
				}
			}
			return result;
		}

	}
	
}
