/*
 * Stand-in for the vendor's CRM server (not the real server): one command as the app's
 * HttpProtocol sends it to the local replacement server in stubs/server.
 */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.Charset;

/**
 * One command of a request. Wire format of a request body (HttpProtocol):
 * count byte, then per command: name length byte, GBK name ("UpXxx"), 4-byte big-endian data
 * length, data (a JSON body is GBK text). The caller comes in the headers X-User-Id,
 * X-User-Name (URL-encoded UTF-8) and X-Session-Id.
 */
public class Request {
	public static final Charset GBK = Charset.forName("GBK");
	private final String mUp;
	private final byte[] mData;
	private final int mUserId;
	private final String mUserName;
	private final String mSessionId;

	public Request(String up, byte[] data, int userId, String userName, String sessionId) {
		mUp = up;
		mData = data == null ? new byte[0] : data;
		mUserId = userId;
		mUserName = userName == null ? "" : userName;
		mSessionId = sessionId == null ? "" : sessionId;
	}

	/** The command name, e.g. "UpDbIo". */
	public String up() {
		return mUp;
	}

	/** The raw data of the command (without its length prefix). */
	public byte[] data() {
		return mData;
	}

	/** The data as GBK text. */
	public String text() {
		return new String(mData, GBK);
	}

	/** The data as a JSON object, or null when it is not one. */
	public JSONObject json() {
		try {
			Object o = JSON.parse(text());
			return o instanceof JSONObject ? (JSONObject) o : null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** The data as a JSON array, or null when it is not one. */
	public JSONArray jsonArray() {
		try {
			Object o = JSON.parse(text());
			return o instanceof JSONArray ? (JSONArray) o : null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** PrefsSys.getUserId() of the caller (0 before login). */
	public int userId() {
		return mUserId;
	}

	/** PrefsSys.getUserName() of the caller. */
	public String userName() {
		return mUserName;
	}

	/** PrefsSys.getSessionId() of the caller ("" when none was given). */
	public String sessionId() {
		return mSessionId;
	}

	@Override
	public String toString() {
		return mUp + " user=" + mUserId + " " + text();
	}
}
