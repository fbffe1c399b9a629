/*
 * Each doRequest form serializes its payloads, packs them into one binary frame and hands it to
 * send. send runs one Request thread per call and, by default, stops every earlier request of the
 * same object. The thread posts the frame, retrying on failure, feeds the reply to the ParserByte
 * and posts the result to the Informer on the main thread. mRequests, guarded by its own lock,
 * holds the live requests, and each request's mStopped flag decides whether it may still call
 * back.
 */
package com.zenvotec.framework.http;

import android.os.Handler;
import android.os.Looper;

import com.zenvotec.framework.common.AppType;
import com.zenvotec.framework.common.Informer;
import com.zenvotec.framework.common.ParserByte;
import com.zenvotec.framework.debug.YXLog;
import com.zenvotec.framework.preferences.PrefsSys;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 与服务器通信的协议基类
 * 上行包：1字节指令个数，每条指令为 1字节名称长度 + GBK名称（UpXxx） + 4字节数据长度 + 数据（JSON 为 GBK 文本）
 * 下行包：同样格式（DnXxx），由子类的 ParserByte 解析，解析时调用 setAckType 设置应答类型
 * 请求在后台线程以 POST 发往 PrefsSys.getLoginUrl()，结果在主线程回调 Informer：
 * 收到应答时为 getAckType()，网络失败或超时为 NETWORK_ERROR(400)
 */
public class HttpProtocol {
	private static final String TAG = HttpProtocol.class.getSimpleName();
	/** 网络错误（连接失败、超时、非200应答） */
	public static final int NETWORK_ERROR = 400;
	/** 请求头：当前用户 */
	public static final String HEADER_USER_ID = "X-User-Id";
	public static final String HEADER_USER_NAME = "X-User-Name";
	/** 请求头/应答头：会话号（服务器在应答头中下发，之后每次请求带上） */
	public static final String HEADER_SESSION_ID = "X-Session-Id";

	/**
	 * Volatile because worker threads write it; each Request resets it to 2 before parsing, so a
	 * parser that never calls setAckType reports failure.
	 */
	private volatile int mAckType = 0;
	/**
	 * Read timeout in seconds, used by every attempt; it defaults to 60.
	 */
	private int mMonitorTime = 60;
	private final Set<Request> mRequests = new HashSet<Request>();

	public HttpProtocol() {
		super();
	}

	public void setAckType(int ackType) {
		mAckType = ackType;
	}

	public int getAckType() {
		return mAckType;
	}

	/**
	 * 设置等待应答的超时时间（秒）
	 */
	protected void setMonitorTime(int seconds) {
		mMonitorTime = seconds;
	}

	/**
	 * The JSONObject forms declare JSONException: the protocols of the first commit (UpOrderDeliverProtocol, UpLikedProtocol, ...)
	 * catch it around these calls alone, which javac accepts only when the call can throw it.
	 */
	protected boolean doRequest(String up, JSONObject data, int tryCount, int timeout, ParserByte<?> parser, Informer informer) throws JSONException {
		return doRequest(new String[] { up }, new JSONObject[] { data }, tryCount, timeout, parser, informer, false);
	}

	/**
	 * @param bParallel true：不取消本对象尚未完成的请求
	 */
	protected boolean doRequest(String up, JSONObject data, int tryCount, int timeout, ParserByte<?> parser, Informer informer, boolean bParallel) throws JSONException {
		return doRequest(new String[] { up }, new JSONObject[] { data }, tryCount, timeout, parser, informer, bParallel);
	}

	protected boolean doRequest(String[] ups, JSONObject[] datas, int tryCount, int timeout, ParserByte<?> parser, Informer informer) throws JSONException {
		return doRequest(ups, datas, tryCount, timeout, parser, informer, false);
	}

	protected boolean doRequest(String up, byte[] data, int tryCount, int timeout, ParserByte<?> parser, Informer informer) throws IOException {
		return send(pack(new String[] { up }, new byte[][] { data }), tryCount, timeout, parser, informer, false);
	}

	private boolean doRequest(String[] ups, JSONObject[] datas, int tryCount, int timeout, ParserByte<?> parser, Informer informer, boolean bParallel) {
		// Names and payloads must pair one to one and must not be empty; otherwise nothing is sent
		// and false is returned.
		if (ups == null || datas == null || ups.length != datas.length || ups.length == 0) {
			return false;
		}
		try {
			byte[][] bodies = new byte[datas.length][];
			for (int i = 0; i < datas.length; i++) {
				// A null JSONObject is sent as a zero-length payload.
				bodies[i] = datas[i] == null ? new byte[0] : datas[i].toString().getBytes("GBK");
			}
			return send(pack(ups, bodies), tryCount, timeout, parser, informer, bParallel);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 组包：指令个数，(名称长度，GBK名称，4字节数据长度，数据)*
	 */
	private static byte[] pack(String[] ups, byte[][] bodies) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// write(int) keeps only the low 8 bits, so the command count and each name length must
		// stay below 256.
		baos.write(ups.length);
		for (int i = 0; i < ups.length; i++) {
			byte[] name = ups[i].getBytes("GBK");
			baos.write(name.length);
			baos.write(name);
			byte[] body = bodies[i] == null ? new byte[0] : bodies[i];
			// Example: name "UpA" with a 5-byte body adds 03 'U' 'p' 'A' 00 00 00 05, then the
			// body.
			baos.write(intToBytes(body.length));
			baos.write(body);
		}
		return baos.toByteArray();
	}

	private static byte[] intToBytes(int value) {
		// Big-endian: 300 becomes 00 00 01 2C.
		return new byte[] { (byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value };
	}

	private boolean send(byte[] packet, int tryCount, int timeout, ParserByte<?> parser, Informer informer, boolean bParallel) {
		// tryCount is floored at 1, so every request makes at least one attempt.
		Request request = new Request(packet, Math.max(1, tryCount), timeout, parser, informer);
		synchronized (mRequests) {
			// Marking older requests stopped lets their threads finish without calling back.
			if (!bParallel) {
				for (Request r : mRequests) {
					r.mStopped = true;
				}
				mRequests.clear();
			}
			mRequests.add(request);
		}
		new Thread(request, TAG).start();
		// Always true once the thread starts; the outcome arrives only through the Informer.
		return true;
	}

	/**
	 * 停止本对象的全部请求，之后到达的应答不再回调
	 */
	protected void stopRequest() {
		synchronized (mRequests) {
			for (Request r : mRequests) {
				r.mStopped = true;
			}
			mRequests.clear();
		}
	}

	/**
	 * 读取一段数据：4字节长度 + GBK文本；长度不合法时返回 null
	 */
	protected String getDataStr(ByteArrayInputStream bais) {
		byte[] len = new byte[4];
		if (bais.read(len, 0, 4) != 4) {
			return null;
		}
		// The length is big-endian, the inverse of intToBytes; e.g. 00 00 01 2C reads as 300.
		int dataLen = ((len[0] & 0xff) << 24) | ((len[1] & 0xff) << 16) | ((len[2] & 0xff) << 8) | (len[3] & 0xff);
		// A negative length, or one longer than the bytes left, rejects the segment, so a bad
		// length never allocates more than the bytes present.
		if (dataLen < 0 || dataLen > bais.available()) {
			return null;
		}
		byte[] data = new byte[dataLen];
		bais.read(data, 0, dataLen);
		try {
			return new String(data, "GBK");
		} catch (IOException e) {
			return null;
		}
	}

	private static byte[] post(byte[] packet, int connectTimeout, int readTimeout) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(PrefsSys.getLoginUrl()).openConnection();
		try {
			conn.setConnectTimeout(connectTimeout);
			conn.setReadTimeout(readTimeout);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/octet-stream");
			conn.setRequestProperty(HEADER_USER_ID, String.valueOf(PrefsSys.getUserId()));
			// The user name is percent-encoded as UTF-8 to keep the header value ASCII.
			conn.setRequestProperty(HEADER_USER_NAME, URLEncoder.encode(PrefsSys.getUserName(), "UTF-8"));
			conn.setRequestProperty(HEADER_SESSION_ID, PrefsSys.getSessionId());
			// Fixed-length mode sends the known body size instead of chunking.
			conn.setFixedLengthStreamingMode(packet.length);
			OutputStream os = conn.getOutputStream();
			os.write(packet);
			os.close();
			// A non-200 status becomes an IOException, so it counts as a failed attempt and is
			// retried.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("http " + conn.getResponseCode());
			}
			String sessionId = conn.getHeaderField(HEADER_SESSION_ID);
			if (sessionId != null) {
				// A session id in the reply replaces the stored one, and later requests send it
				// back.
				PrefsSys.setSessionId(sessionId);
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = is.read(buf)) > 0) {
				baos.write(buf, 0, n);
			}
			is.close();
			return baos.toByteArray();
		} finally {
			conn.disconnect();
		}
	}

	private class Request implements Runnable {
		private final byte[] mPacket;
		private final int mTryCount;
		private final int mTimeout;
		private final ParserByte<?> mParser;
		private final Informer mInformer;
		private volatile boolean mStopped = false;

		Request(byte[] packet, int tryCount, int timeout, ParserByte<?> parser, Informer informer) {
			mPacket = packet;
			mTryCount = tryCount;
			mTimeout = timeout;
			mParser = parser;
			mInformer = informer;
		}

		@Override
		public void run() {
			byte[] reply = null;
			// Retries end at the first reply, after mTryCount attempts, or once the request is
			// stopped.
			for (int i = 0; i < mTryCount && reply == null && !mStopped; i++) {
				try {
					// Timeouts are given in seconds and floored at 1; e.g. a timeout of 0 becomes
					// a 1000 ms connect timeout.
					reply = post(mPacket, Math.max(1, mTimeout) * 1000, Math.max(1, mMonitorTime) * 1000);
				} catch (IOException e) {
					YXLog.w(TAG, "request failed: " + e);
				}
			}
			int ack;
			AppType result = null;
			if (reply == null) {
				ack = NETWORK_ERROR;
			} else {
				try {
					setAckType(2);
					result = mParser.parse(reply);
					ack = getAckType();
				} catch (Exception e) {
					e.printStackTrace();
					// Any parse error reports ack 2 with no result object.
					ack = 2;
					result = null;
				}
			}
			if (!mStopped) {
				deliver(ack, result);
			}
		}

		private void deliver(final int ack, final AppType result) {
			// Without an informer the request only removes itself from the live set.
			if (mInformer == null) {
				synchronized (mRequests) {
					mRequests.remove(this);
				}
				return;
			}
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					synchronized (mRequests) {
						// Checked again under the lock because stopRequest may run after the
						// worker's check but before this posted code runs; stopRequest sets the
						// flag under the same lock.
						if (mStopped) {
							return;
						}
						mRequests.remove(Request.this);
					}
					try {
						mInformer.informer(ack, result);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}
}
