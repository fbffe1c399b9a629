/*
 * Sends the terminal display exec report and parses the binary reply into a DnAckWithId. The
 * shared instance from getInstance starts the request in startUpTerminalDisplayExec with an
 * UpTerminalDisplayExecParser. The parser stores its result in mUpTerminalDisplayOrder and marks
 * ack type 1 if it built an object, and 2 otherwise. stop clears the shared instance and the
 * stored reply before stopping the request.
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

public class UpTerminalDisplayExecProtocol extends HttpProtocol{
	
	private final String TAG = UpTerminalDisplayExecProtocol.class.getSimpleName();
	
	private final String PROTOCOL_UP = "UpTerminalDisplayExec";
	private final String PROTOCOL_DN = "DnTerminalDisplayExec";
	
	private final int MONITOR_TIME = 60; //监控超时为1分钟，超过1分钟，回复错误

	private DnAckWithId mUpTerminalDisplayOrder = null;
	private static UpTerminalDisplayExecProtocol mUpTerminalDisplayOrderProtocol = null;

	private UpTerminalDisplayExecProtocol() {
		
	}

	public static UpTerminalDisplayExecProtocol getInstance() {
		if (mUpTerminalDisplayOrderProtocol == null) {
			mUpTerminalDisplayOrderProtocol = new UpTerminalDisplayExecProtocol();
		}
		return mUpTerminalDisplayOrderProtocol;
	}
	/**
	 * 开始终端陈列执行的网络请求
	 * @param jsonObj
	 * @param informer
	 * @return
	 */
	public boolean startUpTerminalDisplayExec(JSONObject jsonObj, Informer informer){
		try {
			// Only a body with at least one key is sent; an empty body, or a JSONException during
			// setup, returns false.
			if (jsonObj.length() > 0) {
				// 开始提交上报Http请求
				setMonitorTime(MONITOR_TIME);
				return doRequest(PROTOCOL_UP, jsonObj, 3,
						MONITOR_TIME, new UpTerminalDisplayExecParser(), informer);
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
		// Dropping the static reference means a later getInstance call returns a new instance.
		mUpTerminalDisplayOrderProtocol = null;
		mUpTerminalDisplayOrder = null;
		stopRequest();
		return true;
	}
	/**
	 * 下发终端陈列执行应答的分析类 
	 */
	private class UpTerminalDisplayExecParser extends
			ParserByte<DnAckWithId> {
			@Override
			public DnAckWithId parse(byte[] byteData)
					throws IOException {
				// Reset first, so each failing path returns null instead of a reply from an
				// earlier request.
				mUpTerminalDisplayOrder = null;
				ByteArrayInputStream bais = new ByteArrayInputStream(byteData);
				int protoNum = bais.read(); // 协议号
				if (protoNum != 1) {
					setAckType(2);
					return null;
				} else {
					int dataTypeLen = bais.read(); // 协议包名字长度
					// One length byte, accepted from 1 to 100. DnTerminalDisplayExec is 21 bytes,
					// so a valid reply carries 21.
					if ((dataTypeLen == 0) || (dataTypeLen > 100)) { // 判断协议包名字长度
						setAckType(2);
						bais.close();
						return null;
					}
					byte[] dataType = new byte[dataTypeLen];
					bais.read(dataType);
					String strType = EncodingUtils.getString(dataType, "GBK").trim();
					// The trimmed GBK name is compared ignoring case; any other name skips the
					// payload and leads to ack type 2.
					if (strType.equalsIgnoreCase(PROTOCOL_DN)) {
						String dataStr = getDataStr(bais);
						if (dataStr != null) {
							mUpTerminalDisplayOrder = JSON.parseObject(dataStr, DnAckWithId.class);
							YXLog.i(TAG, mUpTerminalDisplayOrder.toString());
						}
					}
					bais.close();
					// The ack type follows the result: 1 when the payload parsed into an object, 2
					// when it did not.
					if (mUpTerminalDisplayOrder != null) {
						setAckType(1);
					} else {
						setAckType(2);
					}
				} // end of else
				return mUpTerminalDisplayOrder;
			}
		}
	}
