/*
 * Sends a logout request for a shop material form and decodes the binary reply. startLogout builds
 * a JSON body from the form's case id, record id, shop id and logout reason, then calls doRequest
 * with the "UpPolicyLogout" command and hands over ResultParser. ResultParser expects a leading
 * byte of 1, then a length-prefixed GBK command name equal to "DnPolicyLogout", then a JSON
 * payload. It maps that payload to DnPolicyApplyProtocol and sets ack type 1 on success, 2
 * otherwise. A single shared instance is created lazily, and stopLogout discards it.
 */
package com.zenvotec.crm.visit.definedmaterail;

import com.alibaba.fastjson.JSON;
import com.zenvotec.crm.basicinfo.FormDefinedShopMaterial;
import com.zenvotec.crm.policy.DnPolicyApplyProtocol;
import com.zenvotec.crm.policy.UpPolicyApplyProtocol;
import com.zenvotec.framework.common.Informer;
import com.zenvotec.framework.common.ParserByte;
import com.zenvotec.framework.debug.YXLog;
import com.zenvotec.framework.http.HttpProtocol;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class MaterailLogoutProtocol extends HttpProtocol {
	private static final int MONITOR_TIME = 60;
	private static final String UP = "UpPolicyLogout";
	private static final String DN = "DnPolicyLogout";
	private static final String TAG = UpPolicyApplyProtocol.class.getSimpleName();
	private static MaterailLogoutProtocol mInstance;
	
	/**
	 * Builds the shared instance on first use; after stopLogout has cleared it, the next call
	 * creates a new one.
	 */
	public static MaterailLogoutProtocol getInstance() {
		if (mInstance == null) {
			mInstance = new MaterailLogoutProtocol();
		}
		return mInstance;
	}


	public boolean stopLogout()
	{
	    // Drops the shared reference before stopping, so later getInstance calls get a fresh
	    // object; the result is always true.
	    mInstance = null;
		stopRequest();
		return true;
	}
	
	public boolean startLogout(FormDefinedShopMaterial form, Informer informer)
	{
		// A null form sends nothing.
		if (form == null) {
			return false;
		}
	    
		try {
	        JSONObject jsonObj = new JSONObject();
	        jsonObj.put("caseId", form.getCaseId());
	        jsonObj.put("applyId", form.getId());
	        jsonObj.put("shopId", form.getShopId());
	        jsonObj.put("reason", form.getLogoutReason());
	        
	        setMonitorTime(MONITOR_TIME);
	        // doRequest's result is returned as is; a JSONException while building the body ends
	        // in false instead.
	        return doRequest(UP, jsonObj, 3, MONITOR_TIME, new ResultParser(), informer);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}


	private class ResultParser extends ParserByte<DnPolicyApplyProtocol>{

		@Override
		public DnPolicyApplyProtocol parse(byte[] byteData)
				throws IOException {
			DnPolicyApplyProtocol protocol = null;
			String dataStr = null;
			ByteArrayInputStream bais = new ByteArrayInputStream(byteData);
			// The first byte must be 1; any other value sets ack type 2 and yields null.
			int protoNum = bais.read();
	    	if (1 != protoNum) {
	    		setAckType(2);
	    		return null;
	    	}
	    	// 确认是否是本协议的数据
			int dataTypeLen = bais.read();
			// A name length of 0 or above 100 is rejected before any array is allocated.
			if(0 == dataTypeLen || 100 < dataTypeLen) {
				setAckType(2);
				bais.close();
				return null;
			}
			byte[] dataType = new byte[dataTypeLen];
			bais.read(dataType);
			// The command name is decoded as GBK and trimmed; only an exact "DnPolicyLogout" leads
			// on to reading the payload.
			String str = EncodingUtils.getString(dataType, "GBK").trim();
			boolean isOneProto = str.equals(DN);
			if(isOneProto)
			{
				// 接收响应内容
				dataStr = getDataStr(bais);
				YXLog.v(TAG, "result is" + dataStr);
				if (null != dataStr) {
					try {
						protocol = JSON.parseObject(dataStr, DnPolicyApplyProtocol.class);
					} catch (Exception e) {
						// A payload that fastjson cannot map leaves protocol null, which the check
						// below turns into ack type 2.
						protocol = null;
						e.printStackTrace();
					}
					
				}
			}
			bais.close();
			// A wrong command name, a missing payload and an unparsable payload all end here as
			// ack type 2 with a null result.
			if (null == protocol) {
				setAckType(2);
			}
			else {
				setAckType(1);
			}
		    return protocol;
		}
	}
}
