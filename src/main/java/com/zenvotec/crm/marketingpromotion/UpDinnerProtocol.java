/*
 * Sends a banquet promotion report to the server and reads its acknowledgement. getInstance lazily
 * creates one shared instance. startReport packs the report fields into a JSON object and passes
 * it, with the UP command name and a ResultPaser, to the inherited doRequest, returning that
 * call's result. ResultPaser checks the reply's header bytes, parses the JSON body into a
 * DnAckWithId held in mResult, and sets the ack type. stopReport drops the shared instance, so the
 * next getInstance builds a new one.
 */
package com.zenvotec.crm.marketingpromotion;

import android.text.TextUtils;

import com.zenvotec.crm.common.DnAckWithId;
import com.zenvotec.framework.common.Informer;
import com.zenvotec.framework.common.ParserByte;
import com.zenvotec.framework.http.HttpProtocol;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class UpDinnerProtocol extends HttpProtocol {
	private static UpDinnerProtocol mInstance = null;

	private final String UP = "UpDinnerPromote";
	private final String DN = "DnDinnerPromote";

	private final int MONITOR_TIME = 60;

	private DnAckWithId mResult = null;

	// 单例，只能通过getInstance获取
	private UpDinnerProtocol() {
	}

	public static UpDinnerProtocol getInstance() {
		if (mInstance == null) {
			mInstance = new UpDinnerProtocol();
		}
		return mInstance;
	}

	public boolean startReport(int recId, int type,int tableNum, String address, String responser, String tel, int deliverMode,
			int deliverId, String detail, String gift, String remark, String photoId, String upTime, int lon, int lat, Informer informer) {
		// Stays false if any put throws JSONException, and in that case no request is sent.
		boolean result = false;
		JSONObject obj = new JSONObject();

		try {
			obj.put("recId", recId);
			obj.put("type", type);
			obj.put("tableNum", tableNum);
			obj.put("address", address);
			obj.put("responser", responser);
			obj.put("tel", tel);
			obj.put("deliverMode", deliverMode);
			obj.put("deliverId", deliverId);
			obj.put("detail", detail);
			obj.put("gift", gift);
			obj.put("remark", remark);
			obj.put("photoId", photoId);
			obj.put("upTime", upTime);
			obj.put("lon", lon);
			obj.put("lat", lat);

			// The same MONITOR_TIME value is set on the instance and also passed to doRequest.
			setMonitorTime(MONITOR_TIME);
			result = doRequest(UP, obj, 3, MONITOR_TIME, new ResultPaser(), informer);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}
	
	public boolean stopReport() {
		// With mInstance cleared, later getInstance calls get a new object, while this one still
		// stops its own request.
		mInstance = null;
		mResult = null;

		stopRequest();
		return true;
	}

	private class ResultPaser extends ParserByte<DnAckWithId> {

		@Override
		public DnAckWithId parse(byte[] byteData) throws IOException, JSONException {
			DnAckWithId result = null;
			// Cleared on entry so that a failed parse never hands back an earlier reply.
			mResult = null;
			ByteArrayInputStream bais = new ByteArrayInputStream(byteData);

			// Reply layout: a first byte that must be 1, then a length byte from 1 to 100, then
			// that many GBK bytes naming the reply, then the body read by getDataStr. Any other
			// first byte, including -1 for an empty reply, sets ack type 2 and returns null.
			int protoNum = bais.read();
			if (protoNum != 1) {
				setAckType(2);
			} else {
				String dataStr = null;
				int dataTypeLen = bais.read();
				if (dataTypeLen == 0 || dataTypeLen > 100) {
					setAckType(2);
					bais.close();
				} else {
					byte[] dataType = new byte[dataTypeLen];
					bais.read(dataType);
					if (EncodingUtils.getString(dataType, "GBK").trim().equalsIgnoreCase(DN)) {
						dataStr = getDataStr(bais);
						if (!TextUtils.isEmpty(dataStr)) {
							mResult = new DnAckWithId();

							JSONObject obj = new JSONObject(dataStr);

							// The opt getters give 0 or "" for absent keys instead of throwing, so
							// a body of "{}" still yields an acknowledgement with ack 0.
							mResult.setAck(obj.optInt("ack"));
							mResult.setId(obj.optInt("recId"));
							mResult.setMsg(obj.optString("msg"));
						}
					}
					bais.close();

					// Ack type 1 only when the name matched DN, ignoring case and surrounding
					// spaces, and a non-empty body was parsed; otherwise 2.
					if (mResult != null) {
						setAckType(1);
					} else {
						setAckType(2);
					}

					result = mResult;
				}
			}
			return result;
		}
	}
}
