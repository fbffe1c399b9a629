/*
 * Sends an UpADRegisterApprove request built from a caller-supplied JSON object and decodes the
 * binary reply into a DnAckWithId. startUpTerminalAdApprove passes the request name, the object,
 * the monitor time and a new TerminalAdApproveParser to doRequest. The parser checks the reply
 * header, reads the JSON body and sets ack type 1 or 2. The decoded reply is kept in a field of
 * the one shared instance, which getInstance creates and stop() discards.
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

public class UpADRegisterApproveProtocol extends HttpProtocol{
	private static UpADRegisterApproveProtocol mUpTerminalAdApproveProtocol = null;
    private final String TAG = UpADRegisterApproveProtocol.class.getSimpleName();
	private final String PROTOCOL_UP = "UpADRegisterApprove";
	private final String PROTOCOL_DN = "DnADRegisterApprove";
	private final int MONITOR_TIME = 60;
	
	private UpADRegisterApproveProtocol(){
		
	}

	public static UpADRegisterApproveProtocol getInstance(){
		if (mUpTerminalAdApproveProtocol == null) {
			mUpTerminalAdApproveProtocol = new UpADRegisterApproveProtocol();
		}
		return mUpTerminalAdApproveProtocol;
	}

	public boolean startUpTerminalAdApprove(JSONObject jsonObj, Informer informer){		
		try {
			// An empty request object sends nothing and returns false.
			if(jsonObj.length() > 0){
				setMonitorTime(MONITOR_TIME);				
				return doRequest(PROTOCOL_UP, jsonObj, 3, MONITOR_TIME, new TerminalAdApproveParser(), informer);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean stop() {
		mUpTerminalAdApproveProtocol = null;
		mUpTerminalAdApprove = null;
		stopRequest();
		return true;
	}
	
    /**
     * The decoded reply is cleared before each type-name check and by stop().
     */
    private DnAckWithId mUpTerminalAdApprove = null;
	/**
	 * Expects one marker byte, one length byte, that many bytes of type name, then the body read
	 * by getDataStr.
	 */
	private class TerminalAdApproveParser extends ParserByte<DnAckWithId>{

		@Override
		public DnAckWithId parse(byte[] byteData) throws IOException {
			ByteArrayInputStream bais = new ByteArrayInputStream(byteData);
			DnAckWithId queryResult = null;
			
			// ack type: 1 = ok, 2 = format error
			int protoNum = bais.read();
			if(protoNum != 1){
				setAckType(2);
			}else{
				int dataTypeLen = bais.read();
				// Accepted name lengths run from 1 to 100; 0 or more than 100 gives ack type 2 and
				// a null result.
				if (dataTypeLen ==0 || dataTypeLen > 100) {
					setAckType(2);
					bais.close();
				} else {
					byte dataType[] = new byte[dataTypeLen];
					bais.read(dataType);
					mUpTerminalAdApprove = null;
					// The name is decoded as GBK, trimmed and matched without case to
					// DnADRegisterApprove. A different name or a null body leaves the field null,
					// so ack type 2 follows.
					if(EncodingUtils.getString(dataType, "GBK").trim()
							.equalsIgnoreCase(PROTOCOL_DN)){
						String dataStr = getDataStr(bais);
						if(dataStr != null){
							mUpTerminalAdApprove = JSON.parseObject(dataStr, DnAckWithId.class);
							YXLog.i(TAG, mUpTerminalAdApprove.toString());
						}
					}
					bais.close();
					if(mUpTerminalAdApprove != null){
						setAckType(1);
					}else{
						setAckType(2);
					}
					queryResult = mUpTerminalAdApprove;
				}
			}
			
			return queryResult;
		}
		
	}
}
