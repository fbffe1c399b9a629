/*
 * Uploads a group-purchase order report and parses the server's acknowledgement. A lazily created
 * shared instance is reached through getInstance. startReport puts the name, contact, delivery,
 * detail, gift, remark, photo and time fields into JSON and calls the inherited doRequest with the
 * UP command and a ResultPaser. The parser validates the reply header and turns its JSON body into
 * a DnAckWithId stored in mResult. stopReport clears that state and the shared instance.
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

public class UpGroupProtocol extends HttpProtocol {
	private static UpGroupProtocol mInstance = null;

	private final String UP = "UpGroupOrder";
	private final String DN = "DnGroupOrder";

	private final int MONITOR_TIME = 60;

	private DnAckWithId mResult = null;

	// 单例，只能通过getInstance获取
	private UpGroupProtocol() {
	}

	public static UpGroupProtocol getInstance() {
		if (mInstance == null) {
			mInstance = new UpGroupProtocol();
		}
		return mInstance;
	}

	public boolean startReport(int recId, int type, String name, String responser, String tel, int deliverMode, int deliverId,
			String detail, String gift, String remark, String photoId, String upTime, Informer informer) {
		// Returned unchanged as false when building the JSON fails, since doRequest is then never
		// reached.
		boolean result = false;
		JSONObject obj = new JSONObject();

		try {
			obj.put("recId", recId);
			obj.put("type", type);
			obj.put("name", name);
			obj.put("responser", responser);
			obj.put("tel", tel);
			obj.put("deliverMode", deliverMode);
			obj.put("deliverId", deliverId);
			obj.put("detail", detail);
			obj.put("gift", gift);
			obj.put("remark", remark);
			obj.put("photoId", photoId);
			obj.put("upTime", upTime);

			setMonitorTime(MONITOR_TIME);
			// The reply is handed to a new ResultPaser, which reads mResult from this enclosing
			// instance.
			result = doRequest(UP, obj, 3, MONITOR_TIME, new ResultPaser(), informer);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}
	
	public boolean stopReport() {
		// Later getInstance calls create a fresh object; this instance still cancels its own
		// request through stopRequest.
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

			// The first byte must be 1, and an empty reply reads -1; any other value sets ack type
			// 2 and returns null.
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
					// Reset only once the length byte passes, before the reply name is compared.
					mResult = null;
					byte[] dataType = new byte[dataTypeLen];
					bais.read(dataType);
					// The name is decoded as GBK, trimmed and compared with DN ignoring case; only
					// on a match is the body read and parsed.
					if (EncodingUtils.getString(dataType, "GBK").trim().equalsIgnoreCase(DN)) {
						dataStr = getDataStr(bais);
						if (!TextUtils.isEmpty(dataStr)) {
							mResult = new DnAckWithId();

							JSONObject obj = new JSONObject(dataStr);

							// Missing keys come back as 0 or "" from the opt getters rather than
							// raising an error.
							mResult.setAck(obj.optInt("ack"));
							mResult.setId(obj.optInt("recId"));
							mResult.setMsg(obj.optString("msg"));
						}
					}
					bais.close();

					// A matching name with an empty body leaves mResult null, giving ack type 2
					// and a null return.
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
