/*
 * Sends a photo URL query with a single photoIds string and turns the DnPhotoUrlQuery reply into a
 * DnPhotoUrlArray for the Informer. getInstance lazily creates one shared object.
 * startPhotoUrlQuery builds the JSON body and hands a new ResultParser to doRequest.
 * stopPhotoUrlQuery drops the shared instance before stopping the request, so the next getInstance
 * builds a fresh object.
 */
package com.zenvotec.crm.visit.todaycheck;

import com.alibaba.fastjson.JSON;
import com.zenvotec.crm.basicinfo.FormPhotoUrlInfo;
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
 * 照片URL查询：按上传ID（以";"分隔）查询照片下载地址，结果按ID顺序返回
 */
public class UpPhotoUrlQueryProtocol extends HttpProtocol {
	private static final String TAG = UpPhotoUrlQueryProtocol.class.getSimpleName();
	private static final String UP = "UpPhotoUrlQuery";
	private static final String DN = "DnPhotoUrlQuery";
	private static final int MONITOR_TIME = 60;

	private static UpPhotoUrlQueryProtocol mInstance = null;

	private UpPhotoUrlQueryProtocol() {
	}

	public static UpPhotoUrlQueryProtocol getInstance() {
		if (mInstance == null) {
			mInstance = new UpPhotoUrlQueryProtocol();
		}
		return mInstance;
	}

	/**
	 * Returns false if building the JSON body fails; otherwise it returns whatever doRequest
	 * returns.
	 */
	public boolean startPhotoUrlQuery(String photoIds, Informer informer) {
		boolean ret = false;
		try {
			JSONObject o = new JSONObject();
			o.put("photoIds", photoIds);
			// The same MONITOR_TIME is set on the protocol and passed to doRequest.
			setMonitorTime(MONITOR_TIME);
			ret = doRequest(UP, o, 3, MONITOR_TIME, new ResultParser(), informer);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ret;
	}

	public boolean stopPhotoUrlQuery() {
		mInstance = null;
		stopRequest();
		return true;
	}

	private class ResultParser extends ParserByte<DnPhotoUrlArray> {
		@Override
		public DnPhotoUrlArray parse(byte[] data) throws IOException {
			DnPhotoUrlArray result = null;
			ByteArrayInputStream is = new ByteArrayInputStream(data);
			// The reply must start with byte 1, then a name length from 1 to 100, then that many
			// GBK bytes naming the reply, then the data read by getDataStr; any other start sets
			// ack type 2 and returns null.
			if (is.read() != 1) {
				setAckType(2);
				return null;
			}
			int len = is.read();
			if (len == 0 || len > 100) {
				setAckType(2);
				is.close();
				return null;
			}
			byte[] buf = new byte[len];
			is.read(buf);
			if (EncodingUtils.getString(buf, "GBK").trim().equals(DN)) {
				String s = getDataStr(is);
				YXLog.v(TAG, "result is " + s);
				if (s != null) {
					try {
						result = new DnPhotoUrlArray();
						// Malformed JSON is caught here and leaves the result null, so the ack
						// type becomes 2.
						result.setPhotoUrlArray(new ArrayList<FormPhotoUrlInfo>(JSON.parseArray(s, FormPhotoUrlInfo.class)));
					} catch (Exception e) {
						result = null;
						e.printStackTrace();
					}
				}
			}
			is.close();
			setAckType(result != null ? 1 : 2);
			return result;
		}
	}
}
