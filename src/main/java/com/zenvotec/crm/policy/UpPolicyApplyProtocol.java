/*
 * Sends a policy application for one shop and case to the server and parses the reply. The
 * singleton from getInstance builds the request JSON in startPolicyApply and hands it to the
 * inherited doRequest together with ResultParser, which decodes the framed byte reply into a
 * DnPolicyApplyProtocol and reports the outcome through setAckType. stopApply cancels the request
 * and drops the instance, so the next getInstance creates a fresh one.
 */
package com.zenvotec.crm.policy;

import com.alibaba.fastjson.JSON;
import com.zenvotec.framework.common.Informer;
import com.zenvotec.framework.common.ParserByte;
import com.zenvotec.framework.debug.YXLog;
import com.zenvotec.framework.http.HttpProtocol;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class UpPolicyApplyProtocol extends HttpProtocol{

	/**
	 * Reply type name the reply header must carry; UP is the request name passed to doRequest.
	 */
	private static final String DN = "DnPolicyApply2";
    private static final String UP = "UpPolicyApply2";
    
    /**
     * Used both as the monitor time and as the timeout argument to doRequest.
     */
    private final static int MONITOR_TIME = 60;
    private final static String TAG = UpPolicyApplyProtocol.class.getSimpleName();
    
    private static UpPolicyApplyProtocol mUpPolicyApplyProtocol;
    
    public static UpPolicyApplyProtocol getInstance(){
    	if(mUpPolicyApplyProtocol == null){
    		mUpPolicyApplyProtocol = new UpPolicyApplyProtocol();
    	}
    	return mUpPolicyApplyProtocol;
    }
    
  
    public boolean stopApply(){
    	// Cleared before stopRequest, so a later getInstance no longer returns this stopped
    	// object.
    	mUpPolicyApplyProtocol = null;
    	stopRequest();
    	return true;
    }
    
	
	public boolean startPolicyApply(final FormPolicyApply form, Informer informer){
		// A null form returns false without sending.
		if(null == form) return false;
		try{
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("caseId",form.getCaseId());
			jsonObj.put("shopId",form.getShopId());
			jsonObj.put("startDate",form.getStartDate());
			jsonObj.put("endDate",form.getEndDate());
			jsonObj.put("sku",form.getSku());
			jsonObj.put("nearPhoto",form.getNearPhoto());
			jsonObj.put("farPhoto",form.getFarPhoto());
			jsonObj.put("materialType",form.getMaterialType());
			jsonObj.put("secondMaterialType",form.getSecondMaterialType());
			setMonitorTime(MONITOR_TIME);
			return doRequest(UP, jsonObj, 3, MONITOR_TIME, new ResultParser(), informer);
		}catch(JSONException e){
			e.printStackTrace();
		}
		// Reached only when building the JSON throws.
		return false;
	}
	
	private class ResultParser extends ParserByte<DnPolicyApplyProtocol> {

		@Override
		public DnPolicyApplyProtocol parse(byte[] byteData) throws IOException {
			DnPolicyApplyProtocol ack = null;
			ByteArrayInputStream bais = new ByteArrayInputStream(byteData);
			int protoNum = bais.read();
			if (protoNum != 1) {
				setAckType(2);
			} else {
				int dataTypeLen = bais.read();
				if (dataTypeLen == 0 || dataTypeLen > 100) {
					setAckType(2);
					bais.close();
				} else {
					byte[] dataType = new byte[dataTypeLen];
					bais.read(dataType);
					if (EncodingUtils.getString(dataType, "GBK").trim().equals(DN)) {
						String dataStr = getDataStr(bais);
						YXLog.v(TAG, "result is" + dataStr);
						// A parse failure is treated like missing data.
						if (dataStr != null) {
							try {
								ack = JSON.parseObject(dataStr, DnPolicyApplyProtocol.class);
							} catch (Exception e) {
								ack = null;
								e.printStackTrace();
							}
						}
					}
					bais.close();
					if (ack != null) {
						setAckType(1);
					} else {
						setAckType(2);
					}
				}
			}
			return ack;
		}
	}

}
