/*
 * Stand-in for the vendor's CRM server (not the real server): a small local replacement that
 * speaks the app's wire format on 127.0.0.1, answering from its seed data and what the app
 * uploaded. The app is pointed at it with PrefsSys.setLoginUrl("http://127.0.0.1:PORT/").
 */
package server;

import com.alibaba.fastjson.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The server: one POST per request (any path); a GET of /photo/<id>.jpg returns an uploaded photo. Request and reply bodies are described in
 * {@link Request} and {@link Reply}; each command of a request is answered by the handler
 * registered for its Up name, an unknown command by {@link Reply#error(String)}. The handler
 * classes server.LoginHandlers, CoreHandlers, BaseInfoHandlers, AttendanceHandlers,
 * ShopHandlers, VisitHandlers, InspectHandlers, OrderHandlers, DisplayHandlers and
 * NoticeHandlers are loaded by name when present (each has public static void register()).
 */
public class CrmServer {
	private static final String[] HANDLER_CLASSES = { "LoginHandlers", "CoreHandlers", "BaseInfoHandlers", "AttendanceHandlers",
			"ShopHandlers", "VisitHandlers", "InspectHandlers", "OrderHandlers", "DisplayHandlers", "NoticeHandlers" };
	private static final Map<String, Handler> HANDLERS = new ConcurrentHashMap<String, Handler>();
	private static boolean mRegistered = false;
	private final HttpServer mServer;
	private final ExecutorService mExecutor;

	/** Registers the handler of an Up command (a later registration replaces an earlier one). */
	public static void register(String up, Handler handler) {
		HANDLERS.put(up, handler);
	}

	/**
	 * Starts a server on 127.0.0.1 (port 0 = a free port). The handlers are registered and the
	 * seed loaded once per process; the data (Store) is shared by all servers.
	 */
	public static CrmServer start(int port) throws IOException {
		loadHandlers();
		Store.ensureLoaded();
		return new CrmServer(port);
	}

	private CrmServer(int port) throws IOException {
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		mServer.createContext("/", CrmServer::serve);
		mExecutor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "CrmServer");
			t.setDaemon(true);
			return t;
		});
		mServer.setExecutor(mExecutor);
		mServer.start();
	}

	/** The port the server listens on. */
	public int port() {
		return mServer.getAddress().getPort();
	}

	/** The URL to give PrefsSys.setLoginUrl. */
	public String url() {
		return "http://127.0.0.1:" + port() + "/";
	}

	/** Stops the server (a second call does nothing). */
	public synchronized void stop() {
		if (!mExecutor.isShutdown()) {
			mServer.stop(0);
			mExecutor.shutdownNow();
		}
	}

	private static synchronized void loadHandlers() {
		if (mRegistered) {
			return;
		}
		mRegistered = true;
		for (String name : HANDLER_CLASSES) {
			try {
				Class.forName("server." + name).getMethod("register").invoke(null);
			} catch (ClassNotFoundException e) {
				// that part has no handlers yet
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException("cannot register server." + name, e);
			}
		}
	}

	/** Answers a whole request body: count byte, then one reply section per command. */
	static byte[] answer(byte[] body, int userId, String userName, String sessionId, Map<String, String> headersOut) throws IOException {
		ByteArrayInputStream in = new ByteArrayInputStream(body);
		int count = in.read();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(Math.max(count, 1));
		if (count <= 0) {
			out.write(Reply.error("empty request").encode(new Request("", null, userId, userName, sessionId)));
			return out.toByteArray();
		}
		for (int i = 0; i < count; i++) {
			int nameLen = in.read();
			byte[] name = new byte[Math.max(nameLen, 0)];
			in.read(name, 0, name.length);
			byte[] len = new byte[4];
			in.read(len, 0, 4);
			int dataLen = ((len[0] & 0xff) << 24) | ((len[1] & 0xff) << 16) | ((len[2] & 0xff) << 8) | (len[3] & 0xff);
			byte[] data = new byte[Math.max(0, Math.min(dataLen, in.available()))];
			in.read(data, 0, data.length);
			Request req = new Request(new String(name, Request.GBK).trim(), data, userId, userName, sessionId);
			Reply reply = dispatch(req);
			headersOut.putAll(reply.headers());
			out.write(reply.encode(req));
		}
		return out.toByteArray();
	}

	static Reply dispatch(Request req) {
		Handler h = HANDLERS.get(req.up());
		if (h == null) {
			return Reply.error("unknown command " + req.up());
		}
		try {
			Reply r = h.handle(req);
			return r == null ? Reply.error("no reply to " + req.up()) : r;
		} catch (Exception e) {
			System.err.println("CrmServer: " + req.up() + " failed: " + e);
			return Reply.error(req.up() + " failed: " + e.getMessage());
		}
	}

	private static void serve(HttpExchange ex) throws IOException {
		try {
			// an uploaded photo, by the url its upload was given (photo/<id>.jpg)
			if ("GET".equals(ex.getRequestMethod()) && ex.getRequestURI().getPath().startsWith("/photo/")) {
				JSONObject photo = Store.first("photos", "url", ex.getRequestURI().getPath().substring(1));
				byte[] image = photo == null ? null : java.util.Base64.getDecoder().decode(photo.getString("data"));
				ex.sendResponseHeaders(image == null ? 404 : 200, image == null ? -1 : image.length);
				if (image != null) {
					ex.getResponseBody().write(image);
				}
				return;
			}
			InputStream is = ex.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = is.read(buf)) > 0) {
				body.write(buf, 0, n);
			}
			int userId = 0;
			try {
				userId = Integer.parseInt(String.valueOf(ex.getRequestHeaders().getFirst("X-User-Id")).trim());
			} catch (NumberFormatException e) {
				userId = 0;
			}
			String userName = ex.getRequestHeaders().getFirst("X-User-Name");
			userName = userName == null ? "" : URLDecoder.decode(userName, "UTF-8");
			String sessionId = ex.getRequestHeaders().getFirst("X-Session-Id");
			Map<String, String> headers = new ConcurrentHashMap<String, String>();
			byte[] reply;
			synchronized (Store.class) {
				reply = answer(body.toByteArray(), userId, userName, sessionId, headers);
			}
			for (Map.Entry<String, String> h : headers.entrySet()) {
				ex.getResponseHeaders().set(h.getKey(), h.getValue());
			}
			ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
			ex.sendResponseHeaders(200, reply.length);
			OutputStream os = ex.getResponseBody();
			os.write(reply);
			os.close();
		} finally {
			ex.close();
		}
	}

	/** Runs the server on the port given as the first argument (default 8080) until killed. */
	public static void main(String[] args) throws Exception {
		CrmServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("CRM server stand-in on " + server.url());
		Thread.currentThread().join();
	}
}
