/*
 * Uploads one real-time report. startAdd turns the caller's JSON text into an object and posts it
 * as UpRealReportAdd through doRequest with a fresh ResultParser, and it returns false without
 * sending when the text is not valid JSON. The parser checks the reply frame and, if the frame
 * names DnRealReportAdd, maps the data to a DnAck.
 */
package com.zenvotec.crm.realreport;

import com.alibaba.fastjson.JSON;
import com.zenvotec.crm.declareaffair.DnAck;
import com.zenvotec.framework.common.Informer;
import com.zenvotec.framework.common.ParserByte;
import com.zenvotec.framework.http.HttpProtocol;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

//上传实时信息上报
public class RealReportProtocol extends HttpProtocol {
	private static final String UP = "UpRealReportAdd";
	private static final String DN = "DnRealReportAdd";
	private static final int MONITOR_TIME = 60;
	private static RealReportProtocol mInstance = null;

	public static RealReportProtocol getInstance() {
		if (mInstance == null) {
			mInstance = new RealReportProtocol();
		}
		return mInstance;
	}

	//data为上报内容的JSON
	public boolean startAdd(String data, Informer informer) {
		setMonitorTime(MONITOR_TIME);
		try {
			return doRequest(UP, new JSONObject(data), 3, MONITOR_TIME, new ResultParser(), informer);
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
	}

	private class ResultParser extends ParserByte<DnAck> {
		@Override
		public DnAck parse(byte[] data) throws IOException {
			DnAck result = null;
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			int len;
			// Frame: byte 1, then a name length from 1 to 100, then that many GBK name bytes; for
			// example, a reply naming DnRealReportAdd starts with bytes 1 and 15.
			if (bais.read() == 1 && (len = bais.read()) > 0 && len <= 100) {
				byte[] name = new byte[len];
				bais.read(name);
				if (EncodingUtils.getString(name, "GBK").trim().equals(DN)) {
					String str = getDataStr(bais);
					if (str != null) {
						result = JSON.parseObject(str, DnAck.class);
					}
				}
			}
			bais.close();
			// Ack type 1 marks a parsed DnAck, and any framing, name or data failure yields 2 with
			// a null result.
			setAckType(result != null ? 1 : 2);
			return result;
		}
	}
}
