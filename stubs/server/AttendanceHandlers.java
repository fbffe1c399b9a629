/*
 * Stand-in for the vendor's CRM server (not the real server): the attendance commands (signs,
 * roll call, salesman work status, affair declarations and the group's attendance reports) of
 * the local replacement server in stubs/server.
 */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Set;
import java.util.HashSet;

/**
 * Signs are the rows of "signs" {userId, date, type 1..6, signTime, pos {s,x,y,t,poi}, photoId,
 * isOut, remark, attentMorningMeeting} (BaseInfoHandlers sends today's as TodaySign); positions
 * are BaseInfoHandlers' "linkpos" {userId, s, x, y, t, poi}. Attendance reports are the rows of
 * "attendancereports" {id, userId, type 1 affair / 2 leave, reason, beginTime, endTime, upTime,
 * remark, state 1 waiting / 2 checked / 3 rejected, checkTime}.
 * UpSign (SignProtocol, the SignActivity upload): stores the sign, replacing the user's sign of
 * that date and type; ack 0 for a type outside 1..6 or no date.
 * UpRollcall {persons "12;15;"}: per person his name, his newest position (of his signs and link
 * positions) with its time, poi, x, y and as status the name of his last sign today or 未签到.
 * UpSalesWorkStatusQuery {personId}: the shops of the person's route of today (his "calendar" and
 * "routes") with 已拜访/拜访中 from his visits of today in "visits", else 未拜访.
 * UpAttendanceReportAdd {beginTime, endTime, type, reason, remark, upTime}: stores a waiting
 * report of the caller; ack 0 when a date is missing, the end is before the begin or the time
 * overlaps one of his reports that is not rejected.
 * UpAttendanceReportQuery {type}: the caller's reports of that type, newest first.
 * UpGroupAttendanceReportNumQuery: the waiting reports of the caller's group and the groups under
 * it: amount and the newest upTime. UpGroupCheckedAttendanceReportQuery {beginNo, EndNo} (rows
 * counted from 1, both included): their checked and rejected reports with the person's name,
 * newest check first.
 */
public class AttendanceHandlers {
	public static final String SIGNS = "signs";
	public static final String REPORTS = "attendancereports";
	private static final String[] SIGN_NAMES = { "上午签到", "上午签退", "下午签到", "下午签退", "晚上签到", "晚上签退" };

	public static void register() {
		CrmServer.register("UpSign", AttendanceHandlers::sign);
		CrmServer.register("UpRollcall", AttendanceHandlers::rollcall);
		CrmServer.register("UpSalesWorkStatusQuery", AttendanceHandlers::workStatus);
		CrmServer.register("UpAttendanceReportAdd", AttendanceHandlers::addReport);
		CrmServer.register("UpAttendanceReportQuery", AttendanceHandlers::queryReports);
		CrmServer.register("UpGroupAttendanceReportNumQuery", AttendanceHandlers::waitingNum);
		CrmServer.register("UpGroupCheckedAttendanceReportQuery", AttendanceHandlers::checkedReports);
	}

	private static JSONObject body(Request req) {
		JSONObject o = req.json();
		return o == null ? new JSONObject() : o;
	}

	private static JSONObject ack(int ack) {
		JSONObject dn = new JSONObject();
		dn.put("ack", ack);
		return dn;
	}

	private static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	private static String str(JSONObject o, String key) {
		String s = o.getString(key);
		return s == null ? "" : s;
	}

	static Reply sign(Request req) {
		JSONObject in = body(req);
		int type = in.getIntValue("type");
		String date = str(in, "date");
		if (type < 1 || type > SIGN_NAMES.length || date.length() == 0) {
			return Reply.json(ack(0));
		}
		Store.delete(SIGNS, r -> r.getIntValue("userId") == req.userId() && r.getIntValue("type") == type
				&& date.equals(r.getString("date")));
		JSONObject row = new JSONObject();
		row.put("userId", req.userId());
		row.put("date", date);
		row.put("type", type);
		row.put("signTime", str(in, "upTime"));
		row.put("pos", in.getJSONObject("pos"));
		row.put("photoId", str(in, "photoId"));
		row.put("isOut", in.getIntValue("isOut"));
		row.put("remark", str(in, "remark"));
		row.put("attentMorningMeeting", in.getIntValue("attentMorningMeeting"));
		Store.insert(SIGNS, row);
		return Reply.json(ack(1));
	}

	static Reply rollcall(Request req) {
		JSONArray out = new JSONArray();
		String today = today();
		for (String id : str(body(req), "persons").split(";")) {
			JSONObject user = id.trim().length() == 0 ? null : Store.first("users", "id", id.trim());
			if (user == null) {
				continue;
			}
			int userId = user.getIntValue("id");
			JSONObject pos = null;
			String lastSign = null;
			int status = 0;
			for (Object o : Store.find(SIGNS, "userId", userId)) {
				JSONObject sign = (JSONObject) o;
				JSONObject p = sign.getJSONObject("pos");
				if (p != null) {
					p = p.clone();
					p.put("t", str(sign, "signTime"));
					pos = newer(pos, p);
				}
				String time = str(sign, "signTime");
				if (time.startsWith(today) && (lastSign == null || time.compareTo(lastSign) > 0)) {
					lastSign = time;
					status = sign.getIntValue("type");
				}
			}
			for (Object o : Store.find("linkpos", "userId", userId)) {
				pos = newer(pos, (JSONObject) o);
			}
			JSONObject row = new JSONObject();
			row.put("name", user.getString("personName"));
			row.put("time", pos == null ? "" : str(pos, "t"));
			row.put("status", status == 0 ? "未签到" : SIGN_NAMES[status - 1]);
			row.put("poi", pos == null ? "" : str(pos, "poi"));
			row.put("x", pos == null ? 0 : pos.getIntValue("x"));
			row.put("y", pos == null ? 0 : pos.getIntValue("y"));
			out.add(row);
		}
		return Reply.json(out);
	}

	/** The one of two positions with the later time "t" (a position with no fix, s 0, is skipped). */
	private static JSONObject newer(JSONObject a, JSONObject b) {
		if (b == null || b.getIntValue("s") <= 0) {
			return a;
		}
		return a == null || str(b, "t").compareTo(str(a, "t")) > 0 ? b : a;
	}

	static Reply workStatus(Request req) {
		int personId = body(req).getIntValue("personId");
		Calendar c = Calendar.getInstance();
		int weekday = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
		String today = today();
		JSONArray out = new JSONArray();
		for (Object p : Store.find("calendar", "userId", personId)) {
			JSONObject plan = (JSONObject) p;
			JSONObject route = plan.getIntValue("weekday") == weekday ? Store.first("routes", "id", plan.getIntValue("id")) : null;
			if (route == null) {
				continue;
			}
			for (String shopId : str(route, "shopIds").split(";")) {
				JSONObject shop = shopId.trim().length() == 0 ? null : Store.first(ShopHandlers.SHOP, "id", shopId.trim());
				if (shop == null) {
					continue;
				}
				String status = "未拜访";
				for (Object v : Store.find(InspectHandlers.VISITS, "shopId", shop.getIntValue("id"))) {
					JSONObject visit = (JSONObject) v;
					if (visit.getIntValue("userId") == personId && visit.getIntValue("isCanceled") == 0
							&& str(visit, "inTime").startsWith(today)) {
						status = str(visit, "outTime").length() > 0 ? "已拜访" : "拜访中";
					}
				}
				JSONObject row = new JSONObject();
				row.put("shopName", shop.getString("customerName"));
				row.put("workStatus", status);
				out.add(row);
			}
		}
		return Reply.json(out);
	}

	static Reply addReport(Request req) {
		JSONObject in = body(req);
		String begin = str(in, "beginTime");
		String end = str(in, "endTime");
		if (begin.length() == 0 || end.length() == 0 || end.compareTo(begin) < 0) {
			return Reply.json(ack(0));
		}
		JSONArray overlapping = Store.select(REPORTS, r -> r.getIntValue("userId") == req.userId() && r.getIntValue("state") != 3
				&& str(r, "beginTime").compareTo(end) <= 0 && begin.compareTo(str(r, "endTime")) <= 0);
		if (!overlapping.isEmpty()) {
			return Reply.json(ack(0));
		}
		JSONObject row = new JSONObject();
		row.put("userId", req.userId());
		row.put("type", in.getIntValue("type"));
		row.put("reason", in.getIntValue("reason"));
		row.put("beginTime", begin);
		row.put("endTime", end);
		row.put("upTime", str(in, "upTime"));
		row.put("remark", str(in, "remark"));
		row.put("state", 1);
		row.put("checkTime", "");
		Store.insert(REPORTS, row);
		return Reply.json(ack(1));
	}

	static Reply queryReports(Request req) {
		int type = body(req).getIntValue("type");
		JSONArray rows = Store.select(REPORTS, r -> r.getIntValue("userId") == req.userId() && r.getIntValue("type") == type);
		rows.sort((a, b) -> str((JSONObject) b, "upTime").compareTo(str((JSONObject) a, "upTime")));
		return Reply.json(rows);
	}

	/** The reports of the persons in the caller's group and the groups under it. */
	private static JSONArray groupReports(Request req) {
		Set<Integer> groups = new HashSet<Integer>();
		for (Object o : BaseInfoHandlers.groups("GroupInfo", req.userId())) {
			groups.add(((JSONObject) o).getIntValue("groupId"));
		}
		return Store.select(REPORTS, r -> {
			JSONObject user = Store.first("users", "id", r.getIntValue("userId"));
			return user != null && groups.contains(user.getIntValue("groupId"));
		});
	}

	static Reply waitingNum(Request req) {
		int amount = 0;
		String latest = "";
		for (Object o : groupReports(req)) {
			JSONObject r = (JSONObject) o;
			if (r.getIntValue("state") == 1) {
				amount++;
				if (str(r, "upTime").compareTo(latest) > 0) {
					latest = str(r, "upTime");
				}
			}
		}
		JSONObject out = new JSONObject();
		out.put("amount", amount);
		out.put("latestCreateTime", latest);
		return Reply.json(out);
	}

	static Reply checkedReports(Request req) {
		JSONObject in = body(req);
		int beginNo = Math.max(1, in.getIntValue("beginNo"));
		int endNo = in.getIntValue("EndNo");
		JSONArray checked = new JSONArray();
		for (Object o : groupReports(req)) {
			JSONObject r = (JSONObject) o;
			if (r.getIntValue("state") == 2 || r.getIntValue("state") == 3) {
				JSONObject row = r.clone();
				row.put("name", Store.first("users", "id", r.getIntValue("userId")).getString("personName"));
				checked.add(row);
			}
		}
		checked.sort((a, b) -> str((JSONObject) b, "checkTime").compareTo(str((JSONObject) a, "checkTime")));
		JSONArray out = new JSONArray();
		for (int i = beginNo - 1; i < endNo && i < checked.size(); i++) {
			out.add(checked.get(i));
		}
		return Reply.json(out);
	}
}
