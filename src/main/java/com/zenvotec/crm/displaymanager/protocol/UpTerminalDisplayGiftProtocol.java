/*
 * Sends the terminal display gift report and parses the binary reply into a DnAckWithId.
 * getInstance supplies one shared instance, and startUpTerminalDisplayGift issues the request with
 * this file's OrderCancelParser, which expects the DnTerminalDisplayGift reply name. The parser
 * stores its result in mUpTerminalDisplayGift and sets ack type 1 on success, and 2 otherwise.
 * stop clears the shared instance and the stored reply, then stops the request.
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

public class UpTerminalDisplayGiftProtocol extends HttpProtocol{
	
	private final String TAG = UpTerminalDisplayGiftProtocol.class.getSimpleName();
	
	private final String PROTOCOL_UP = "UpTerminalDisplayGift";
	private final String PROTOCOL_DN = "DnTerminalDisplayGift";
	
	private final int MONITOR_TIME = 60; //监控超时为1分钟，超过1分钟，回复错误

	private DnAckWithId mUpTerminalDisplayGift = null;
	private static UpTerminalDisplayGiftProtocol mUpTerminalDisplayGiftProtocol = null;

	private UpTerminalDisplayGiftProtocol() {
		
	}

	public static UpTerminalDisplayGiftProtocol getInstance() {
		if (mUpTerminalDisplayGiftProtocol == null) {
			mUpTerminalDisplayGiftProtocol = new UpTerminalDisplayGiftProtocol();
		}
		return mUpTerminalDisplayGiftProtocol;
	}
	
	public boolean startUpTerminalDisplayGift(JSONObject jsonObj, Informer informer){
		try {
			// A body without keys is not sent, and false is returned; a JSONException from the
			// request setup also returns false.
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
	 * 停止终端陈列赠品协议
	 * @return
	 */
	public boolean stop(){
		// With the static reference cleared, the next getInstance creates a fresh instance.
		mUpTerminalDisplayGiftProtocol = null;
		mUpTerminalDisplayGift = null;
		stopRequest();
		return true;
	}
	/**
	 * 下发终端陈列赠品应答的分析类 
	 */
	private class OrderCancelParser extends
			ParserByte<DnAckWithId> {
			@Override
			public DnAckWithId parse(byte[] byteData)
					throws IOException {
				// Reset before parsing, so any rejected reply returns null rather than an earlier
				// acknowledgement.
				mUpTerminalDisplayGift = null;
				ByteArrayInputStream bais = new ByteArrayInputStream(byteData);
				int protoNum = bais.read(); // 协议号
				if (protoNum != 1) {
					setAckType(2);
					return null;
				} else {
					int dataTypeLen = bais.read(); // 协议包名字长度
					// One unsigned length byte in the range 1 to 100. DnTerminalDisplayGift is 21
					// bytes long, so 21 is expected here.
					if ((dataTypeLen == 0) || (dataTypeLen > 100)) { // 判断协议包名字长度
						setAckType(2);
						bais.close();
						return null;
					}
					byte[] dataType = new byte[dataTypeLen];
					bais.read(dataType);
					String strType = EncodingUtils.getString(dataType, "GBK").trim();
					// The match ignores case and surrounding spaces, and any other name leaves the
					// field null.
					if (strType.equalsIgnoreCase(PROTOCOL_DN)) {
						String dataStr = getDataStr(bais);
						if (dataStr != null) {
							mUpTerminalDisplayGift = JSON.parseObject(dataStr, DnAckWithId.class);
							YXLog.i(TAG, mUpTerminalDisplayGift.toString());
						}
					}
					bais.close();
					// Ack type 1 is set only when fastjson produced an object; every other path
					// sets 2.
					if (mUpTerminalDisplayGift != null) {
						setAckType(1);
					} else {
						setAckType(2);
					}
				} // end of else
				return mUpTerminalDisplayGift;
			}
		}
	}
