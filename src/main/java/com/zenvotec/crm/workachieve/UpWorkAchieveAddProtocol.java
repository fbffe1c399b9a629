/*
 * Singleton that sends one work-achievement record as a JSON object under the command name
 * UpWorkAchieveAdd2 through HttpProtocol. It decodes the binary reply into a DnAckWithId. The
 * reply is read as one command byte that must be 1, a length byte from 1 to 100, that many GBK
 * bytes naming the reply type, and then a data string read by getDataStr. setAckType(1) marks a
 * parsed reply and setAckType(2) marks any other outcome.
 */
package com.zenvotec.crm.workachieve;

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

public class UpWorkAchieveAddProtocol  extends HttpProtocol{
	private static final String TAG = UpWorkAchieveAddProtocol.class.getSimpleName();
	private static final String UP_WORK_ACHIEVE_ADD = "UpWorkAchieveAdd2";
	private static final String DN_WORK_ACHIEVE_ADD = "DnWorkAchieveAdd2";
	private static final int MONITOR_TIME = 60;
	private static UpWorkAchieveAddProtocol mWorkAchieveProtocol = null;
	/**
	 * Last decoded acknowledgement, cleared at the start of each parse.
	 */
	private DnAckWithId mUpWorkAchieveResult = null;
	
	private UpWorkAchieveAddProtocol(){
		
	}
	public static UpWorkAchieveAddProtocol getInstance(){
		if (null == mWorkAchieveProtocol){
			mWorkAchieveProtocol = new UpWorkAchieveAddProtocol();
		}
		return mWorkAchieveProtocol;
	}
	/**
	 * @param data 待上传的成果数据(JSON字符串)
	 */
	public boolean startUpWorkAchieveAdd(String data, Informer informer){
		try {
			// Data that is not a JSON object, or an empty object, returns false without a request.
			JSONObject jsonObj = new JSONObject(data);
			if (jsonObj.length() > 0) {
				setMonitorTime(MONITOR_TIME);
				return doRequest(UP_WORK_ACHIEVE_ADD, jsonObj, 3,
						MONITOR_TIME, new WorkAchieveAddResultParser(), informer);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * 停止上传
	 */
	public boolean stopUpWorkAchieve() {
		// Clearing the singleton makes the next getInstance build a fresh instance.
		mWorkAchieveProtocol 	= null;
		mUpWorkAchieveResult 	= null;
		super.stopRequest();
		return true;
	}
	
	private class WorkAchieveAddResultParser extends ParserByte<DnAckWithId> {
		@Override
		public DnAckWithId parse(byte[] byteData) throws IOException {
			mUpWorkAchieveResult = null;
			ByteArrayInputStream bais = new ByteArrayInputStream(byteData);
			int iCmdNum;
			String dataType=null;
			String dataString=null;
			
				iCmdNum = bais.read();
				switch (iCmdNum) {
				case 0x01:
					break;
				default:
					setAckType(2);
					return null;
				 }
				int dataEleNum = bais.read();
				// A name length of 0 or above 100 is rejected before the name bytes are read.
				if (dataEleNum == 0 || dataEleNum > 100){
					setAckType(2);
					bais.close();
					return null;
				}
				byte[] result = new byte[dataEleNum];
				bais.read(result);
				dataType = EncodingUtils.getString(result, "GBK");

				// The name is trimmed and compared case-insensitively; any other name leaves the
				// result null and ack type 2.
				if (dataType.trim().equalsIgnoreCase(DN_WORK_ACHIEVE_ADD)) {
					dataString = getDataStr(bais);
					if(dataString != null){
						mUpWorkAchieveResult = JSON.parseObject(dataString, DnAckWithId.class);
						YXLog.i(TAG,mUpWorkAchieveResult.toString());
					}
				}
				bais.close();

				if(mUpWorkAchieveResult!=null){
					setAckType(1);
				}else {
					setAckType(2);
				}
			return mUpWorkAchieveResult;
		}
	}
}
