/*
 * Sends position points to the server as the UpLA request and reads the DnLA reply. startLink
 * wraps the point array in an object under "pos" and passes it to doRequest with ResultParser.
 * ResultParser checks the reply header, parses the JSON body into DnLAProtocol and sets the ack
 * type from its ack field. stopLink stops the request and always returns true.
 */
package com.zenvotec.crm.link;

import com.alibaba.fastjson.JSON;
import com.zenvotec.framework.common.Informer;
import com.zenvotec.framework.common.ParserByte;
import com.zenvotec.framework.http.HttpProtocol;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//心跳：上报采集到的位置点
public class LinkProtocol extends HttpProtocol {
	private static final String UP = "UpLA";
	private static final String DN = "DnLA";
	/**
	 * Passed both to setMonitorTime and to doRequest.
	 */
	private static final int MONITOR_TIME = 60;
	private static LinkProtocol mInstance = null;

	public static LinkProtocol getInstance() {
		if (mInstance == null) {
			mInstance = new LinkProtocol();
		}
		return mInstance;
	}

	public boolean startLink(JSONArray posArray, Informer informer) {
		setMonitorTime(MONITOR_TIME);
		try {
			JSONObject obj = new JSONObject();
			obj.put("pos", posArray);
			return doRequest(UP, obj, 1, MONITOR_TIME, new ResultParser(), informer);
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
	}

	public boolean stopLink() {
		stopRequest();
		return true;
	}

	private class ResultParser extends ParserByte<DnLAProtocol> {
		@Override
		public DnLAProtocol parse(byte[] data) throws IOException {
			DnLAProtocol result = null;
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			int len;
			// The reply must start with byte 1, followed by a name length from 1 to 100 and then
			// the name bytes; otherwise result stays null.
			if (bais.read() == 1 && (len = bais.read()) > 0 && len <= 100) {
				byte[] name = new byte[len];
				bais.read(name);
				// The name, decoded as GBK and trimmed, must equal "DnLA" before the body is
				// parsed.
				if (EncodingUtils.getString(name, "GBK").trim().equals(DN)) {
					String str = getDataStr(bais);
					if (str != null) {
						result = JSON.parseObject(str, DnLAProtocol.class);
					}
				}
			}
			bais.close();
			// The ack type is 1 only when parsing succeeded and ack is 1; a wrong header, a null
			// body or any other ack gives 2.
			setAckType(result != null && result.getAck() == 1 ? 1 : 2);
			return result;
		}
	}
}
