/*
 * Uploads one custom-form visit. The request body is built from the VisitedShopInfo plus a fields
 * array that FormSchemeDB reads for the same visit id. The parser checks the binary header,
 * requires the reply name DnDefinedForm and parses the JSON body as a DnAck. It sets ack type 1
 * when that works and 2 otherwise. The instance is a lazy singleton with a private constructor.
 */
package com.zenvotec.crm.visit.definescheme;

import com.alibaba.fastjson.JSON;
import com.zenvotec.crm.declareaffair.DnAck;
import com.zenvotec.crm.visit.VisitedShopInfo;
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
 * 上传一次自定义表单填写(UpDefinedForm)，字段值取自table_work_schemedata，应答DnDefinedForm解析为DnAck
 */
public class DefinedFormProtocol extends HttpProtocol {
	private static final String UP = "UpDefinedForm";
	private static final String DN = "DnDefinedForm";
	private static final String TAG = DefinedFormProtocol.class.getSimpleName();
	private static final int MONITOR_TIME = 60;
	private static DefinedFormProtocol mInstance = null;

	private DefinedFormProtocol() {
	}

	public static DefinedFormProtocol getInstance() {
		if (mInstance == null) {
			mInstance = new DefinedFormProtocol();
		}
		return mInstance;
	}

	public boolean startSendVisit(VisitedShopInfo info, Informer informer) {
		try {
			JSONObject o = new JSONObject();
			o.put("visitId", info.getVisitId());
			o.put("schemeId", info.getSchemeId());
			o.put("rightCode", info.getRightCode());
			o.put("shopId", info.getShopId());
			o.put("shopName", info.getShopName());
			o.put("inTime", info.getInTime());
			o.put("inPos", info.getInPos());
			o.put("outTime", info.getOutTime());
			o.put("outPos", info.getOutPos());
			// The field values are read when the request is sent, so they must already be saved
			// under this visit id; if none are, the array is empty.
			o.put("fields", FormSchemeDB.getInstance().getSchemeDataArray(info.getVisitId()));
			setMonitorTime(MONITOR_TIME);
			return doRequest(UP, o, 3, MONITOR_TIME, new ResultParser(), informer);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	private class ResultParser extends ParserByte<DnAck> {
		@Override
		public DnAck parse(byte[] in) throws IOException {
			DnAck ret = null;
			ByteArrayInputStream is = new ByteArrayInputStream(in);
			// The first byte must be 1 and the name length 1 to 100. read() returns -1 at end of
			// input, so a reply that is too short fails one of these checks.
			if (is.read() != 1) {
				setAckType(2);
				is.close();
				return null;
			}
			int len = is.read();
			if (len <= 0 || len > 100) {
				setAckType(2);
				is.close();
				return null;
			}
			byte[] buf = new byte[len];
			is.read(buf);
			// Any other reply name leaves ret null and sets ack 2.
			if (EncodingUtils.getString(buf, "GBK").trim().equals(DN)) {
				String s = getDataStr(is);
				YXLog.i(TAG, "result is " + s);
				if (s != null) {
					try {
						// A body that cannot be parsed as a DnAck gives null and ack 2.
						ret = JSON.parseObject(s, DnAck.class);
					} catch (Exception e) {
						ret = null;
						e.printStackTrace();
					}
				}
			}
			is.close();
			setAckType(ret != null ? 1 : 2);
			return ret;
		}
	}
}
