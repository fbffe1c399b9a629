/*
 * Uploads one management achievement record and returns the server's DnAckWithId through the
 * Informer. The shared instance is created lazily. The last parsed reply is also kept in a field,
 * and stopUpWorkAchieve clears both the instance and that field. The caller passes the record as a
 * JSON string, which is sent as the request body unchanged.
 */
package com.zenvotec.crm.workachieve.manager;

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

/**
 * 管理工作成果(深入市场)上传，应答为DnAckWithId(服务器记录号)；SignService按上传队列调用
 */
public class UpManagerAchieveAddProtocol  extends HttpProtocol{
	private static final String TAG = UpManagerAchieveAddProtocol.class.getSimpleName();
	private static final String UP_MANAGER_ACHIEVE_ADD = "UpManagerAchieveAdd2";
	private static final String DN_MANAGER_ACHIEVE_ADD = "DnManagerAchieveAdd2";
	private static final int MONITOR_TIME = 60;
	private static UpManagerAchieveAddProtocol mManagerAchieveProtocol = null;
	/**
	 * Holds the reply of the latest parse; the parser resets it before matching the reply name, so
	 * a failed parse never returns an older reply.
	 */
	private DnAckWithId mUpManagerAchieveResult = null;
	
	private UpManagerAchieveAddProtocol(){
		
	}
	public static UpManagerAchieveAddProtocol getInstance(){
		if (null == mManagerAchieveProtocol){
			mManagerAchieveProtocol = new UpManagerAchieveAddProtocol();
		}
		return mManagerAchieveProtocol;
	}
	/**
	 * @param data 待上传的成果数据(JSON字符串)
	 */
	public boolean startUpWorkAchieveAdd(String data, Informer informer){
		try {
			// Invalid JSON lands in the catch and returns false without sending anything.
			JSONObject jsonObj = new JSONObject(data);
			// An empty object is not sent; the method falls through and returns false.
			if (jsonObj.length() > 0) {
				setMonitorTime(MONITOR_TIME);
				return doRequest(UP_MANAGER_ACHIEVE_ADD, jsonObj, 3,
						MONITOR_TIME, new ManagerAchieveAddResultParser(), informer);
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
		mManagerAchieveProtocol 	= null;
		// Clearing the stored reply here means a later instance starts without the last upload's
		// result.
		mUpManagerAchieveResult 	= null;
		super.stopRequest();
		return true;
	}
	
	private class ManagerAchieveAddResultParser extends ParserByte<DnAckWithId> {
		@Override
		public DnAckWithId parse(byte[] byteData) throws IOException {
			ByteArrayInputStream bais = new ByteArrayInputStream(byteData);
			int iCmdNum;
			String dataType=null;
			String dataString=null;
			
				// The first byte must be 1; any other value sets ack type 2 and returns before the
				// stream is read further.
				iCmdNum = bais.read();
				switch (iCmdNum) {
				case 0x01:
					break;
				default:
					setAckType(2);
					return null;
				 }
				int dataEleNum = bais.read();
				// The name length must be 1 to 100 bytes; otherwise the reply is rejected with ack
				// type 2.
				if (dataEleNum == 0 || dataEleNum > 100){
					setAckType(2);
					bais.close();
					return null;
				}
				byte[] result = new byte[dataEleNum];
				bais.read(result);
				dataType = EncodingUtils.getString(result, "GBK");
				mUpManagerAchieveResult = null;

				// The reply name is compared ignoring case, unlike the other protocols here, which
				// require an exact match.
				if (dataType.trim().equalsIgnoreCase(DN_MANAGER_ACHIEVE_ADD)) {
					dataString = getDataStr(bais);
					if(dataString != null){
						mUpManagerAchieveResult = JSON.parseObject(dataString, DnAckWithId.class);
						YXLog.i(TAG,mUpManagerAchieveResult.toString());
					}
				}
				bais.close();

				if(mUpManagerAchieveResult!=null){
					setAckType(1);
				}else {
					setAckType(2);
				}
			return mUpManagerAchieveResult;
		}
	}
}
