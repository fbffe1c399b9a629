/*
 * Asks the server whether it wants a log upload and parses the DnNeedLog reply into
 * DnNeedLogProtocol for the Informer. The request body is an empty JSON object. getInstance
 * creates one shared object lazily.
 */
package com.zenvotec.crm.worklog;

import com.alibaba.fastjson.JSON;
import com.zenvotec.framework.common.Informer;
import com.zenvotec.framework.common.ParserByte;
import com.zenvotec.framework.http.HttpProtocol;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询服务器是否要求上传日志
 */
public class UpNeedLogProtocol extends HttpProtocol {
	private static final String UP = "UpNeedLog";
	private static final String DN = "DnNeedLog";
	private static final int MONITOR_TIME = 60;
	private static UpNeedLogProtocol mInstance = null;

	public static UpNeedLogProtocol getInstance() {
		if (mInstance == null) {
			mInstance = new UpNeedLogProtocol();
		}
		return mInstance;
	}

	public boolean startNeedLog(Informer informer) {
		setMonitorTime(MONITOR_TIME);
		try {
			return doRequest(UP, new JSONObject(), 3, MONITOR_TIME, new ResultParser(), informer);
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Stops the request but keeps the shared instance, so later getInstance calls reuse this
	 * object.
	 */
	public boolean stopNeedLog() {
		stopRequest();
		return true;
	}

	private class ResultParser extends ParserByte<DnNeedLogProtocol> {
		@Override
		public DnNeedLogProtocol parse(byte[] data) throws IOException {
			DnNeedLogProtocol result = null;
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			int len;
			// The checks short-circuit: len is read only when the first byte is 1, and a length
			// outside 1 to 100 leaves result null, so the ack type is 2.
			if (bais.read() == 1 && (len = bais.read()) > 0 && len <= 100) {
				byte[] name = new byte[len];
				bais.read(name);
				if (EncodingUtils.getString(name, "GBK").trim().equals(DN)) {
					String str = getDataStr(bais);
					if (str != null) {
						result = JSON.parseObject(str, DnNeedLogProtocol.class);
					}
				}
			}
			bais.close();
			setAckType(result != null ? 1 : 2);
			return result;
		}
	}
}
