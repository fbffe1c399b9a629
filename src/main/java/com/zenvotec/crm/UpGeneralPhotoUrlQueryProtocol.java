/*
 * Sends one photo-address request and parses the answer into a list of photo ids with download
 * addresses. start wraps the ids in a JSON object and hands it to the HttpProtocol request with
 * ResultParser, whose result and ack type reach the given Informer. stop ends the request and
 * drops the shared instance.
 */
package com.zenvotec.crm;

import com.alibaba.fastjson.JSON;
import com.zenvotec.crm.declareaffair.DnArrayAck;
import com.zenvotec.framework.common.Informer;
import com.zenvotec.framework.common.ParserByte;
import com.zenvotec.framework.debug.YXLog;
import com.zenvotec.framework.http.HttpProtocol;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通用照片地址查询：按照片上传id（以";"分隔）查询下载地址，
 * 应答为 DnGeneralPhotoUrlQueryProtocol（photoId、photoUrl）的列表
 */
public class UpGeneralPhotoUrlQueryProtocol extends HttpProtocol {

	private final String TAG = UpGeneralPhotoUrlQueryProtocol.class.getSimpleName();
	private final String PROTOCOL_UP = "UpGeneralPhotoUrlQuery";
	private final String PROTOCOL_DN = "DnGeneralPhotoUrlQuery";
	private final int MONITOR_TIME = 60;
	private static UpGeneralPhotoUrlQueryProtocol mInstance = null;

	private UpGeneralPhotoUrlQueryProtocol() {
	}

	/**
	 * Lazily created shared instance; after stop, the next call makes a new one.
	 */
	public static UpGeneralPhotoUrlQueryProtocol getInstance() {
		if (mInstance == null) {
			mInstance = new UpGeneralPhotoUrlQueryProtocol();
		}
		return mInstance;
	}

	/**
	 * 开始查询照片地址
	 * @param photoIds 照片id，以";"分隔
	 * @param informer
	 * @return
	 */
	public boolean start(String photoIds, Informer informer) {
		try {
			JSONObject jsonObj = new JSONObject();
			// photoIds is sent as one string, for example "12;13" for two photos.
			jsonObj.put("photoIds", photoIds);
			setMonitorTime(MONITOR_TIME);
			return doRequest(PROTOCOL_UP, jsonObj, 3, MONITOR_TIME, new ResultParser(), informer);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 停止查询
	 * @return
	 */
	public boolean stop() {
		mInstance = null;
		stopRequest();
		return true;
	}

	/**
	 * 照片地址查询应答解析类
	 */
	private class ResultParser extends ParserByte<DnArrayAck<DnGeneralPhotoUrlQueryProtocol>> {

		@Override
		public DnArrayAck<DnGeneralPhotoUrlQueryProtocol> parse(byte[] byteData) throws IOException {
			DnArrayAck<DnGeneralPhotoUrlQueryProtocol> result = null;
			ByteArrayInputStream bais = new ByteArrayInputStream(byteData);
			// The first byte must be 1, and the next gives the length of the GBK answer name,
			// accepted only from 1 to 100.
			if (bais.read() != 1) {
				setAckType(2);
				return null;
			}
			int dataTypeLen = bais.read();
			if (dataTypeLen <= 0 || dataTypeLen > 100) {
				setAckType(2);
				bais.close();
				return null;
			}
			byte[] infoType = new byte[dataTypeLen];
			bais.read(infoType);
			// The name is compared ignoring case and surrounding spaces; any other name gives no
			// result and ack type 2.
			if (EncodingUtils.getString(infoType, "GBK").trim().equalsIgnoreCase(PROTOCOL_DN)) {
				String jsonData = getDataStr(bais);
				if (jsonData != null) {
					result = new DnArrayAck<DnGeneralPhotoUrlQueryProtocol>();
					List<DnGeneralPhotoUrlQueryProtocol> list = JSON.parseArray(jsonData, DnGeneralPhotoUrlQueryProtocol.class);
					// A JSON list that parses to null becomes an empty list, so the answer still
					// succeeds with no rows.
					result.setData(list != null ? new ArrayList<DnGeneralPhotoUrlQueryProtocol>(list)
							: new ArrayList<DnGeneralPhotoUrlQueryProtocol>());
					YXLog.i(TAG, result.toString());
				}
			}
			bais.close();
			// Ack type is 1 only when a result was built.
			setAckType(result != null ? 1 : 2);
			return result;
		}
	}
}
