/*
 * Reports a market-building visit to the server and parses the reply. getInstance hands out one
 * lazily created instance. startReport turns the count, address, contact, delivery, detail,
 * remark, photo, time and coordinate fields into JSON and sends it through the inherited doRequest
 * under the UP command. The inner ResultPaser checks the header bytes, builds a DnAckWithId from
 * the JSON body into mResult and sets the ack type accordingly. stopReport forgets both the
 * instance and the last result.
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

public class UpMarketProtocol extends HttpProtocol {
	private static UpMarketProtocol mInstance = null;

	private final String UP = "UpMarketBuild";
	private final String DN = "DnMarketBuild";

	private final int MONITOR_TIME = 60;

	private DnAckWithId mResult = null;

	// 单例，只能通过getInstance获取
	private UpMarketProtocol() {
	}

	public static UpMarketProtocol getInstance() {
		if (mInstance == null) {
			mInstance = new UpMarketProtocol();
		}
		return mInstance;
	}

	public boolean startReport(int recId, int type,int num, String address, String responser, String tel, int deliverMode,
			int deliverId, String detail, String remark, String photoId, String upTime, int lon, int lat, Informer informer) {
		// Left false when a put throws JSONException, so no request is made in that case.
		boolean result = false;
		JSONObject obj = new JSONObject();

		try {
			obj.put("recId", recId);
			obj.put("type", type);
			obj.put("num", num);
			obj.put("address", address);
			obj.put("responser", responser);
			obj.put("tel", tel);
			obj.put("deliverMode", deliverMode);
			obj.put("deliverId", deliverId);
			obj.put("detail", detail);
			obj.put("remark", remark);
			obj.put("photoId", photoId);
			obj.put("upTime", upTime);
			obj.put("lon", lon);
			obj.put("lat", lat);

			setMonitorTime(MONITOR_TIME);
			// The parser passed here fills mResult on the enclosing instance as well as returning
			// the result.
			result = doRequest(UP, obj, 3, MONITOR_TIME, new ResultPaser(), informer);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}
	
	public boolean stopReport() {
		// Nulling the shared field means the next getInstance call constructs a new protocol
		// object.
		mInstance = null;
		mResult = null;

		stopRequest();
		return true;
	}

	private class ResultPaser extends ParserByte<DnAckWithId> {

		@Override
		public DnAckWithId parse(byte[] byteData) throws IOException, JSONException {
			DnAckWithId result = null;
			ByteArrayInputStream bais = new ByteArrayInputStream(byteData);

			// A first byte other than 1, including -1 for no data, ends parsing with ack type 2.
			int protoNum = bais.read();
			if (protoNum != 1) {
				setAckType(2);
			} else {
				String dataStr = null;
				int dataTypeLen = bais.read();
				// The name length must fall between 1 and 100; any value outside that range is
				// rejected the same way.
				if (dataTypeLen == 0 || dataTypeLen > 100) {
					setAckType(2);
					bais.close();
				} else {
					byte[] dataType = new byte[dataTypeLen];
					bais.read(dataType);
					// Reset after the name bytes are read, so a name that does not match DN ends
					// with null and ack type 2.
					mResult = null;
					if (EncodingUtils.getString(dataType, "GBK").trim().equalsIgnoreCase(DN)) {
						dataStr = getDataStr(bais);
						if (!TextUtils.isEmpty(dataStr)) {
							mResult = new DnAckWithId();

							JSONObject obj = new JSONObject(dataStr);

							// The opt getters fall back to 0 or "" when ack, recId or msg is
							// absent.
							mResult.setAck(obj.optInt("ack"));
							mResult.setId(obj.optInt("recId"));
							mResult.setMsg(obj.optString("msg"));
						}
					}
					bais.close();

					// Ack type 1 means a matching, non-empty body was parsed into mResult.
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
