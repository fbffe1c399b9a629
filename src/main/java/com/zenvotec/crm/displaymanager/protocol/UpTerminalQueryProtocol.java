/*
 * Sends a terminal display query as JSON and parses the binary reply into a DnArrayAck holding a
 * list of TerminalOrderBean. startmUpTerminalQuery passes a non-empty JSON object to doRequest
 * with a new UpTerminalQueryResultParser. That parser checks the reply header, converts the JSON
 * payload with fastjson, stores it in the shared field mQueryResult, and calls setAckType with 1
 * on success or 2 on rejection. stopmUpTerminalQuery drops the singleton and the stored result,
 * then stops the request.
 */
package com.zenvotec.crm.displaymanager.protocol;

import com.alibaba.fastjson.JSON;
import com.zenvotec.crm.declareaffair.DnArrayAck;
import com.zenvotec.crm.displaymanager.bean.TerminalOrderBean;
import com.zenvotec.framework.common.Informer;
import com.zenvotec.framework.common.ParserByte;
import com.zenvotec.framework.debug.YXLog;
import com.zenvotec.framework.http.HttpProtocol;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询：终端陈列查询协议
 */
public class UpTerminalQueryProtocol extends HttpProtocol {

	/**
	 * Created lazily; stopmUpTerminalQuery sets it back to null, so getInstance returns a new
	 * instance afterwards.
	 */
	private static UpTerminalQueryProtocol mUpTerminalQueryProtocol = null;
	private final String TAG = UpTerminalQueryProtocol.class.getSimpleName();

	/**
	 * Request name; the reply's type string has to match PROTOCOL_DN, ignoring case and
	 * surrounding whitespace.
	 */
	private final String PROTOCOL_UP = "UpTerminalDisplayQuery";
	private final String PROTOCOL_DN = "DnTerminalDisplayQuery";

	/**
	 * Passed both to setMonitorTime and as doRequest's monitor argument.
	 */
	private final int MONITOR_TIME = 60;
	/**
	 * Last parsed query result, reset by each parse and by stopmUpTerminalQuery.
	 */
	private DnArrayAck<TerminalOrderBean> mQueryResult;

	private UpTerminalQueryProtocol() {
	}

	public static UpTerminalQueryProtocol getInstance() {
		if (mUpTerminalQueryProtocol == null) {
			mUpTerminalQueryProtocol = new UpTerminalQueryProtocol();
		}
		return mUpTerminalQueryProtocol;
	}

	/**
	 * Returns false without sending for an object with no keys or on a JSONException; otherwise
	 * returns doRequest's result.
	 */
	public boolean startmUpTerminalQuery(JSONObject jsonObj, Informer informer) {
		try {
			if (jsonObj.length() > 0) {
				setMonitorTime(MONITOR_TIME);
				return doRequest(PROTOCOL_UP, jsonObj, 3,
						MONITOR_TIME, new UpTerminalQueryResultParser(), informer);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Always returns true; clears the stored state before stopRequest.
	 */
	public boolean stopmUpTerminalQuery() {
		mUpTerminalQueryProtocol = null;
		mQueryResult = null;
		stopRequest();
		return true;
	}

	/**
	 * <pre>
	 * 返回数据：
	 * 1.协议类型			1字节
	 * 2.协议类型长度		1字节
	 * 3.协议类型			（DnTerminalDisplayQuery）
	 * 4.协议数据			json字符串
	 */
	private class UpTerminalQueryResultParser extends ParserByte<DnArrayAck<TerminalOrderBean>> {
		@Override
		public DnArrayAck<TerminalOrderBean> parse(byte[] byteData) throws IOException {
			// Reset first, so a rejected reply cannot expose the previous list.
			mQueryResult = null;
			DnArrayAck<TerminalOrderBean> ack = null;
			ByteArrayInputStream bais = new ByteArrayInputStream(byteData);
			int protoNum = bais.read();// 1.协议类型
			// An empty byte array makes read return -1, which also fails this check.
			if (1 != protoNum) {
				setAckType(2);
			}else{
				int dataTypeLen = bais.read();// 2.协议类型长度
				// A length of 0 or above 100 is rejected; for example, "DnTerminalDisplayQuery" is
				// 22 bytes, so its length byte is 22.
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
							mQueryResult = new DnArrayAck<TerminalOrderBean>();
							// The payload is expected to be a JSON array whose elements map onto
							// TerminalOrderBean fields.
							ArrayList<TerminalOrderBean> data = (ArrayList<TerminalOrderBean>) JSON.parseArray(dataStr, TerminalOrderBean.class);
							mQueryResult.setData(data);
							YXLog.i(TAG, mQueryResult.toString());
						}
					}
					bais.close();
					// Non-null only when the header matched and getDataStr returned a payload.
					if (mQueryResult != null) {
						setAckType(1);
					} else {
						setAckType(2);
					}
					ack = mQueryResult;
				}
			}
			// Null on every rejected path.
			return ack;
		}
	}
}
