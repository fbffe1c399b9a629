/*
 * Sends a terminal display report as JSON and turns the binary reply into a DnAckWithId.
 * startUpTerminalDisplay passes a non-empty JSON object to doRequest together with a new
 * OrderCancelParser. That parser fills the shared field mUpTerminalDisplay and reports the outcome
 * through setAckType: 1 when a record was built, 2 otherwise. stop clears both the singleton and
 * the stored result before stopping the request, so the next getInstance call builds a fresh
 * object.
 */
package com.zenvotec.crm.displaymanager.protocol;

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
 * 提交：终端陈列上报协议
 */
public class UpTerminalDisplayProtocol extends HttpProtocol {

	/**
	 * Created lazily; stop sets it back to null, so getInstance returns a new instance afterwards.
	 */
	private static UpTerminalDisplayProtocol mUpTerminalDisplayProtocol = null;
	private final String TAG = UpTerminalDisplayProtocol.class.getSimpleName();

	/**
	 * Request name sent with doRequest; the reply's type string has to equal PROTOCOL_DN, ignoring
	 * case and surrounding whitespace.
	 */
	private final String PROTOCOL_UP = "UpTerminalDisplay";
	private final String PROTOCOL_DN = "DnTerminalDisplay";

	/**
	 * Passed both to setMonitorTime and as doRequest's monitor argument, so the two always agree.
	 */
	private final int MONITOR_TIME = 60;
	
	/**
	 * Last parsed reply, written by the inner parser and reset at the start of each parse and by
	 * stop.
	 */
	private DnAckWithId mUpTerminalDisplay = null;

	private UpTerminalDisplayProtocol() {
	}

	public static UpTerminalDisplayProtocol getInstance() {
		if (mUpTerminalDisplayProtocol == null) {
			mUpTerminalDisplayProtocol = new UpTerminalDisplayProtocol();
		}
		return mUpTerminalDisplayProtocol;
	}

	/**
	 * Returns false without sending when the object has no keys or a JSONException is raised;
	 * otherwise returns doRequest's result.
	 */
	public boolean startUpTerminalDisplay(JSONObject jsonObj, Informer informer) {
		try {
			if (jsonObj.length() > 0) {
				setMonitorTime(MONITOR_TIME);
				return doRequest(PROTOCOL_UP, jsonObj, 3,
						MONITOR_TIME, new OrderCancelParser(), informer);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean stop() {
		mUpTerminalDisplayProtocol = null;
		mUpTerminalDisplay = null;
		stopRequest();
		return true;
	}

	/**
     * <pre>
	 * 下发数据：
	 * 1.协议类型		1字节
	 * 2.协议类型长度	1字节
	 * 3.协议类型		字符串（DnTerminalDisplay）
	 * 4.协议数据		json字符串
	 */
	private class OrderCancelParser extends ParserByte<DnAckWithId> {
		@Override
		public DnAckWithId parse(byte[] byteData) throws IOException {
			// Reset first, so a rejected reply never leaves an earlier result in place.
			mUpTerminalDisplay = null;
			DnAckWithId id = null;
			ByteArrayInputStream bais = new ByteArrayInputStream(byteData);
			int protoNum = bais.read();// 1.协议类型
			// An empty byte array makes read return -1, which also fails this check.
			if (1 != protoNum) {
				setAckType(2);
			}else{
				int dataTypeLen = bais.read();// 2.协议类型长度
				// A zero length or one above 100 is rejected; for example, "DnTerminalDisplay" is
				// 17 bytes, so its length byte is 17.
				if (0 == dataTypeLen || dataTypeLen > 100) {
					setAckType(2);
					bais.close();
				}else{
					byte[] dataType = new byte[dataTypeLen];// 3.协议类型
					bais.read(dataType);
					String downFlag = EncodingUtils.getString(dataType, "GBK").trim();
					if (downFlag.equalsIgnoreCase(PROTOCOL_DN)) {
						String dataStr = getDataStr(bais); //4.协议数据
						if (null != dataStr) {
							mUpTerminalDisplay = new DnAckWithId();
							JSONObject obj;
							try {
								obj = new JSONObject(dataStr);
								// optInt gives 0 and optString gives an empty string for missing
								// keys.
								mUpTerminalDisplay.setAck(obj.optInt("ack"));
								mUpTerminalDisplay.setId(obj.optInt("detailId"));
								mUpTerminalDisplay.setMsg(obj.optString("msg"));
							} catch (JSONException e) {
								// If parsing throws, the record keeps its defaults but stays
								// non-null, so the branch below still sets ack type 1.
								e.printStackTrace();
							}
							YXLog.i(TAG, mUpTerminalDisplay.toString());
						}
					}
					bais.close();
					// Non-null only when the type byte, the length and the type string all matched
					// and getDataStr returned a payload.
					if (mUpTerminalDisplay != null) {
						setAckType(1);
					} else {
						setAckType(2);
					}
					id = mUpTerminalDisplay;
				}
			}
			// Null on every rejected path.
			return id;
		}
	}
}
