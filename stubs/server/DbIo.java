/*
 * Stand-in for the vendor's CRM server (not the real server): the stored procedures behind
 * UpDbIo in the local replacement server in stubs/server.
 */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * UpDbIo sends {"sql": "exec Name arg1,arg2,..."} (BaseDbIoProtocol: strings in single quotes with
 * '' for a quote, numbers bare, NULL). The procedure registered under that name (see
 * dbio/DbProcessTable.java) runs on the Store and returns its result sets; the reply is
 * DnDbIo {"ack":1,"result":"[[rows of set 1],[rows of set 2],...]"}. An unknown procedure or a
 * statement that is not "exec" is answered {"ack":2,"result":""}, which the callers treat as a
 * failure.
 */
public class DbIo {
	/** A stored procedure: its arguments (String, Long, Double or null) give its result sets. */
	public interface Procedure {
		JSONArray run(Request req, List<Object> args) throws Exception;
	}

	private static final Map<String, Procedure> PROCEDURES = new ConcurrentHashMap<String, Procedure>();

	public static void register(String name, Procedure procedure) {
		PROCEDURES.put(name, procedure);
	}

	/** The UpDbIo handler (registered by CoreHandlers). */
	static Reply handle(Request req) throws Exception {
		JSONObject body = req.json();
		String sql = body == null ? null : body.getString("sql");
		JSONObject dn = new JSONObject();
		dn.put("ack", 2);
		dn.put("result", "");
		if (sql != null) {
			String s = sql.trim();
			if (s.regionMatches(true, 0, "exec ", 0, 5)) {
				s = s.substring(5).trim();
				int sp = s.indexOf(' ');
				String name = sp < 0 ? s : s.substring(0, sp);
				Procedure p = PROCEDURES.get(name);
				if (p != null) {
					JSONArray sets = p.run(req, parseArgs(sp < 0 ? "" : s.substring(sp + 1)));
					dn.put("ack", 1);
					dn.put("result", sets.toJSONString());
				}
			}
		}
		return Reply.json(dn);
	}

	/** Splits "12,'a,''b''',NULL,3.5" into [12, "a,'b'", null, 3.5]. */
	static List<Object> parseArgs(String s) {
		List<Object> args = new ArrayList<Object>();
		int i = 0;
		int n = s.length();
		while (i < n) {
			while (i < n && s.charAt(i) == ' ') {
				i++;
			}
			if (i >= n) {
				break;
			}
			if (s.charAt(i) == '\'') {
				StringBuilder sb = new StringBuilder();
				i++;
				while (i < n) {
					char c = s.charAt(i);
					if (c == '\'') {
						if (i + 1 < n && s.charAt(i + 1) == '\'') {
							sb.append('\'');
							i += 2;
							continue;
						}
						i++;
						break;
					}
					sb.append(c);
					i++;
				}
				args.add(sb.toString());
				while (i < n && s.charAt(i) != ',') {
					i++;
				}
			} else {
				int comma = s.indexOf(',', i);
				String tok = (comma < 0 ? s.substring(i) : s.substring(i, comma)).trim();
				i = comma < 0 ? n : comma;
				if (tok.equalsIgnoreCase("NULL")) {
					args.add(null);
				} else if (tok.matches("-?\\d+")) {
					args.add(Long.valueOf(tok));
				} else {
					args.add(Double.valueOf(tok));
				}
			}
			i++;
		}
		return args;
	}

	/** Argument i as text ("" when missing or null). */
	public static String str(List<Object> args, int i) {
		return i < args.size() && args.get(i) != null ? String.valueOf(args.get(i)) : "";
	}

	/** Argument i as an int (0 when missing, null or not a number). */
	public static int num(List<Object> args, int i) {
		Object o = i < args.size() ? args.get(i) : null;
		if (o instanceof Number) {
			return ((Number) o).intValue();
		}
		try {
			return Integer.parseInt(str(args, i).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Argument i as a double (0 when missing, null or not a number). */
	public static double dbl(List<Object> args, int i) {
		Object o = i < args.size() ? args.get(i) : null;
		if (o instanceof Number) {
			return ((Number) o).doubleValue();
		}
		try {
			return Double.parseDouble(str(args, i).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Rows start..end (1-based, inclusive, as PageUtil pages them) of a list. */
	public static JSONArray page(JSONArray rows, int start, int end) {
		JSONArray out = new JSONArray();
		for (int i = Math.max(1, start); i <= end && i <= rows.size(); i++) {
			out.add(rows.get(i - 1));
		}
		return out;
	}
}
