/*
 * Stand-in for the vendor's CRM server (not the real server): the framework's commands in the
 * local replacement server in stubs/server (DbIo, need-log query, work-log upload).
 */
package server;

import com.alibaba.fastjson.JSONObject;

/**
 * UpDbIo: runs the named procedure (see {@link DbIo}).
 * UpNeedLog: whether the caller must upload a day's log; table "needlog" rows
 * {"userId", "date", "isUpLog"} (isUpLog 1 = still wanted) answer DnNeedLog {"isUpLog","date"}.
 * UpWorkLog {"date","log"}: stored in table "worklog" {"userId","date","log"}; the matching
 * needlog request is marked done (isUpLog 0); answers DnWorkLog {"ack":1}.
 */
public class CoreHandlers {
	public static void register() {
		CrmServer.register("UpDbIo", DbIo::handle);
		CrmServer.register("UpNeedLog", CoreHandlers::needLog);
		CrmServer.register("UpWorkLog", CoreHandlers::workLog);
	}

	static Reply needLog(Request req) {
		JSONObject dn = new JSONObject();
		dn.put("isUpLog", 0);
		dn.put("date", "");
		for (Object o : Store.find("needlog", "userId", req.userId())) {
			JSONObject row = (JSONObject) o;
			if (row.getIntValue("isUpLog") == 1) {
				dn.put("isUpLog", 1);
				dn.put("date", row.getString("date"));
				break;
			}
		}
		return Reply.json(dn);
	}

	static Reply workLog(Request req) {
		JSONObject body = req.json();
		JSONObject dn = new JSONObject();
		String date = body == null ? null : body.getString("date");
		if (req.userId() <= 0 || date == null || date.length() != 10) {
			dn.put("ack", 2);
			return Reply.json(dn);
		}
		JSONObject row = new JSONObject();
		row.put("userId", req.userId());
		row.put("date", date);
		row.put("log", body.getString("log"));
		Store.insert("worklog", row);
		for (Object o : Store.find("needlog", "userId", req.userId())) {
			JSONObject need = (JSONObject) o;
			if (date.equals(need.getString("date"))) {
				need.put("isUpLog", 0);
			}
		}
		dn.put("ack", 1);
		return Reply.json(dn);
	}
}
