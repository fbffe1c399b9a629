/*
 * Stand-in for the vendor's CRM server (not the real server): one reply of the local
 * replacement server in stubs/server, encoded as the app's parsers read it.
 */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.io.ByteArrayOutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A reply section: name length byte, GBK name ("DnXxx"), then the payload. For a JSON reply
 * the payload is what HttpProtocol.getDataStr reads: 4-byte big-endian length + GBK text.
 * The whole reply body is a count byte (1 per command) followed by the sections.
 */
public class Reply {
	/** Name of the error reply: no parser accepts it, so the app sees a failure (ack type 2). */
	public static final String ERROR = "DnError";
	private String mName;
	private final byte[] mPayload;
	private final Map<String, String> mHeaders = new LinkedHashMap<String, String>();

	private Reply(String name, byte[] payload) {
		mName = name;
		mPayload = payload;
	}

	/** A JSON reply (object, array, bean or string as fastjson writes it) under the command's own Dn name. */
	public static Reply json(Object data) {
		String text = data instanceof String ? (String) data : JSON.toJSONString(data, SerializerFeature.WriteMapNullValue);
		return new Reply(null, lengthPrefixed(text.getBytes(Request.GBK)));
	}

	/** Length-prefixed raw bytes (as getDataStr reads them) under the command's own Dn name. */
	public static Reply data(byte[] data) {
		return new Reply(null, lengthPrefixed(data));
	}

	/** A payload written as is after the name, for replies with their own layout. */
	public static Reply payload(byte[] payload) {
		return new Reply(null, payload);
	}

	/** An error reply (name DnError), which the app's parsers treat as a failure. */
	public static Reply error(String msg) {
		JSONObject o = new JSONObject();
		o.put("ack", 0);
		o.put("msg", msg);
		return json(o).name(ERROR);
	}

	/** Uses another Dn name than "Dn" + the Up name without its "Up". */
	public Reply name(String dnName) {
		mName = dnName;
		return this;
	}

	/** Adds an HTTP header to the reply (e.g. HttpProtocol's X-Session-Id). */
	public Reply header(String name, String value) {
		mHeaders.put(name, value);
		return this;
	}

	public Map<String, String> headers() {
		return mHeaders;
	}

	/** The Dn name: the one set, else "Dn" + the Up name without its "Up" (UpDbIo -> DnDbIo). */
	public String name(Request req) {
		if (mName != null) {
			return mName;
		}
		String up = req.up();
		return "Dn" + (up.startsWith("Up") ? up.substring(2) : up);
	}

	/** The section bytes: name length, GBK name, payload. */
	public byte[] encode(Request req) {
		byte[] name = name(req).getBytes(Request.GBK);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(name.length);
		out.write(name, 0, name.length);
		out.write(mPayload, 0, mPayload.length);
		return out.toByteArray();
	}

	public static byte[] lengthPrefixed(byte[] data) {
		byte[] out = new byte[data.length + 4];
		out[0] = (byte) (data.length >>> 24);
		out[1] = (byte) (data.length >>> 16);
		out[2] = (byte) (data.length >>> 8);
		out[3] = (byte) data.length;
		System.arraycopy(data, 0, out, 4, data.length);
		return out;
	}
}
