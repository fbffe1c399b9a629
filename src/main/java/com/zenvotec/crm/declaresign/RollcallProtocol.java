/*
 * Sends a string of person IDs as request UpRollcall and turns the reply into a RollcallQueryList
 * of DnRollcallProtocol rows. One lazily created instance is shared; stopRollcall cancels the
 * request and discards it so the next getInstance starts a new one.
 */
package com.zenvotec.crm.declaresign;

import com.alibaba.fastjson.JSON;
import com.zenvotec.framework.common.Informer;
import com.zenvotec.framework.common.ParserByte;
import com.zenvotec.framework.debug.YXLog;
import com.zenvotec.framework.http.HttpProtocol;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.List;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实时点名：查询所选人员当前的签到状态及位置，应答解析为RollcallQueryList
 */
public class RollcallProtocol extends HttpProtocol {
	private static final String TAG = RollcallProtocol.class.getSimpleName();
	private static final String UP = "UpRollcall";
	private static final String DN = "DnRollcall";
	private static final int MONITOR_TIME = 60;
	private static RollcallProtocol mRollcallProtocol = null;

	private RollcallProtocol() {
	}

	public static RollcallProtocol getInstance() {
		if (mRollcallProtocol == null) {
			mRollcallProtocol = new RollcallProtocol();
		}
		return mRollcallProtocol;
	}

	/**
	 * @param persons 人员ID，以;分隔，如"12;15;"
	 */
	public boolean startRocallInfo(String persons, Informer informer) {
		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("persons", persons);
			setMonitorTime(MONITOR_TIME);
			return doRequest(UP, jsonObj, 3, MONITOR_TIME, new ResultParser(), informer);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean stopRollcall() {
		mRollcallProtocol = null;
		stopRequest();
		return true;
	}

	private class ResultParser extends ParserByte<RollcallQueryList> {
		@Override
		public RollcallQueryList parse(byte[] byteData) throws IOException {
			RollcallQueryList result = null;
			ByteArrayInputStream bais = new ByteArrayInputStream(byteData);
			if (bais.read() != 1) {
				setAckType(2);
				bais.close();
				return null;
			}
			// Example: the 10-byte name DnRollcall passes; a length of 0, over 100, or -1 at end
			// of stream does not.
			int dataTypeLen = bais.read();
			if (dataTypeLen <= 0 || dataTypeLen > 100) {
				setAckType(2);
				bais.close();
				return null;
			}
			byte[] dataType = new byte[dataTypeLen];
			bais.read(dataType);
			if (EncodingUtils.getString(dataType, "GBK").trim().equalsIgnoreCase(DN)) {
				String dataStr = getDataStr(bais);
				if (dataStr != null) {
					List<DnRollcallProtocol> list = null;
					// A parse exception is only printed; the result is still created without
					// setRocallResultList being called, so the reply counts as ack type 1 with
					// whatever list RollcallQueryList starts with.
					try {
						list = JSON.parseArray(dataStr, DnRollcallProtocol.class);
					} catch (Exception e) {
						e.printStackTrace();
					}
					result = new RollcallQueryList();
					if (list != null) {
						result.setRocallResultList(list);
					}
					YXLog.i(TAG, result.toString());
				}
			}
			bais.close();
			setAckType(result != null ? 1 : 2);
			return result;
		}
	}
}
