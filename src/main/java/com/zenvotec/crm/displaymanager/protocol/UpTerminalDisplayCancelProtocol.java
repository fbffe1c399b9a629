/*
 * Sends the terminal display cancel report and parses the binary reply into a DnAckWithId.
 * getInstance supplies one shared instance, and startUpOperTaskState issues the request with an
 * OrderCancelParser. The parser stores its result in mUpTerminalDisplayCancel and sets ack type 1
 * when an object was built, and 2 otherwise. stop clears the shared instance and the stored reply,
 * then stops the request.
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

public class UpTerminalDisplayCancelProtocol extends HttpProtocol{
	
	private final String TAG = UpTerminalDisplayCancelProtocol.class.getSimpleName();
	
	private final String PROTOCOL_UP = "UpTerminalDisplayCancel";
	private final String PROTOCOL_DN = "DnTerminalDisplayCancel";
	
	
	private final int MONITOR_TIME = 60; //监控超时为1分钟，超过1分钟，回复错误

	/**
	 * Holds the reply of the latest parse; parse and stop both reset it.
	 */
	private DnAckWithId mUpTerminalDisplayCancel = null;
	private static UpTerminalDisplayCancelProtocol mUpTerminalDisplayCancelProtocol = null;

	private UpTerminalDisplayCancelProtocol() {
		
	}

	public static UpTerminalDisplayCancelProtocol getInstance() {
		if (mUpTerminalDisplayCancelProtocol == null) {
			mUpTerminalDisplayCancelProtocol = new UpTerminalDisplayCancelProtocol();
		}
		return mUpTerminalDisplayCancelProtocol;
	}
	/**
	 * 开始终端陈列取消的网络请求
	 * @param jsonObj
	 * @param informer
	 * @return
	 */
	public boolean startUpOperTaskState(JSONObject jsonObj, Informer informer){
		try {
			// Nothing is sent for a body without keys; the method returns false then, and also
			// when the request setup throws JSONException.
			if (jsonObj.length() > 0) {
				// 开始提交上报Http请求
				setMonitorTime(MONITOR_TIME);
				return doRequest(PROTOCOL_UP, jsonObj, 3,
						MONITOR_TIME, new OrderCancelParser(), informer);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * 停止任务
	 * @return
	 */
	public boolean stop(){
		// Clearing the static reference makes the next getInstance build a new instance.
		mUpTerminalDisplayCancelProtocol = null;
		mUpTerminalDisplayCancel = null;
		stopRequest();
		return true;
	}
	/**
	 * 下发终端陈列取消应答的分析类 
	 */
	private class OrderCancelParser extends
			ParserByte<DnAckWithId> {
			@Override
			public DnAckWithId parse(byte[] byteData)
					throws IOException {
				// Reset at the start, so a rejected reply can never return the previous
				// acknowledgement.
				mUpTerminalDisplayCancel = null;
				ByteArrayInputStream bais = new ByteArrayInputStream(byteData);
				int protoNum = bais.read(); // 协议号
				// read returns -1 on an empty reply, which also fails this test and yields ack
				// type 2.
				if (protoNum != 1) {
					setAckType(2);
					return null;
				} else {
					int dataTypeLen = bais.read(); // 协议包名字长度
					// The name length is one byte in the range 1 to 100. For
					// DnTerminalDisplayCancel the byte is 23.
					if ((dataTypeLen == 0) || (dataTypeLen > 100)) { // 判断协议包名字长度
						setAckType(2);
						bais.close();
						return null;
					}
					byte[] dataType = new byte[dataTypeLen];
					bais.read(dataType);
					String strType = EncodingUtils.getString(dataType, "GBK").trim();
					if (strType.equalsIgnoreCase(PROTOCOL_DN)) {
						String dataStr = getDataStr(bais);
						if (dataStr != null) {
							// The payload string is parsed by fastjson straight into DnAckWithId;
							// a null payload leaves the field null and produces ack type 2.
							mUpTerminalDisplayCancel = JSON.parseObject(dataStr, DnAckWithId.class);
							YXLog.i(TAG, mUpTerminalDisplayCancel.toString());
						}
					}
					bais.close();
					if (mUpTerminalDisplayCancel != null) {
						setAckType(1);
					} else {
						setAckType(2);
					}
				} // end of else
				return mUpTerminalDisplayCancel;
			}
		}
	}
