/*
 * Sends a "like" for a ranking entry through HttpProtocol and decodes the binary reply.
 * startUpLiked issues the UpRankTakeLike request with LikedResultParser. That parser checks the
 * header, stores the decoded DnAckWithId in the shared mUpLiked field and sets the ack type.
 * stopUpWorkAchieve drops the singleton and the result and stops the request, so the next
 * getInstance builds a fresh object.
 */
package com.zenvotec.crm.ranking.protocol;

import com.alibaba.fastjson.JSON;
import com.zenvotec.crm.common.DnAckWithId;
import com.zenvotec.framework.common.Informer;
import com.zenvotec.framework.common.ParserByte;
import com.zenvotec.framework.debug.YXLog;
import com.zenvotec.framework.http.HttpProtocol;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class UpLikedProtocol extends HttpProtocol {

	private final String TAG = UpLikedProtocol.class.getSimpleName();

	private static UpLikedProtocol mUpLikedProtocol = null;

	private final String PROTOCOL_UP_LIKED = "UpRankTakeLike";
	private final String PROTOCOL_DN_LIKED = "DnRankTakeLike";
	/**
	 * Used both as the monitor time and as the timeout argument of doRequest.
	 */
	private final int MONITOR_TIME = 60;

	private DnAckWithId mUpLiked = null;

	private UpLikedProtocol() {
	};

	public static UpLikedProtocol getInstance() {
		if (mUpLikedProtocol == null) {
			mUpLikedProtocol = new UpLikedProtocol();
		}
		return mUpLikedProtocol;
	}

	/**
	 * 上传点赞接口
	 * 
	 * @param jsonObj
	 * @param informer
	 * @return 请求是否已发起
	 */
	public boolean startUpLiked(JSONObject jsonObj, Informer informer) {

		try {
			// An empty object sends nothing and returns false.
			if (jsonObj.length() > 0) {
				setMonitorTime(MONITOR_TIME);
				return this.doRequest(PROTOCOL_UP_LIKED, jsonObj, 3,
						MONITOR_TIME, new LikedResultParser(), informer);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return false;
	}

	public boolean stopUpWorkAchieve() {
		mUpLikedProtocol = null;
		mUpLiked = null;
		stopRequest();
		return true;
	}

	private class LikedResultParser extends ParserByte<DnAckWithId> {

		@Override
		public DnAckWithId parse(byte[] buffer) throws IOException {
			ByteArrayInputStream mais = new ByteArrayInputStream(buffer);
			// The first byte must be 1; any other value, including -1 at end of stream, sets ack
			// type 2 and returns null.
			int i = mais.read();
			if (i != 1) {
				setAckType(2);
			} else {
				int datatypelen = mais.read();
				// The length byte names the reply type; 0 or over 100 is rejected before
				// allocating, whereas "DnRankTakeLike" would give 14.
				if (datatypelen == 0 || datatypelen > 100) {
					setAckType(2);
					mais.close();
					return null;
				}

				byte[] datatype = new byte[datatypelen];
				mais.read(datatype);
				// The name is decoded as GBK, then trimmed and compared case-insensitively.
				String info = EncodingUtils.getString(datatype, "GBK");
				// Cleared first so that a reply of another type cannot return the result of an
				// earlier request.
				mUpLiked = null;
				if (info.trim().equalsIgnoreCase(PROTOCOL_DN_LIKED)) {
					String temp = getDataStr(mais);
					if (temp != null) {
						// The rest of the stream, read by getDataStr, is JSON mapped by fastjson.
						mUpLiked = JSON.parseObject(temp, DnAckWithId.class);
						YXLog.i(TAG, mUpLiked.toString());
					}
				}
				mais.close();
				// Ack type 1 only when a DnAckWithId was produced; otherwise 2.
				if (mUpLiked != null) {
					setAckType(1);
				} else {
					setAckType(2);
				}
				return mUpLiked;
			}
			return null;
		}
	}
}
