/*
 * Stand-in for the vendor's CRM server (not the real server): the commands of notices,
 * achievement queries, work achievements, photo uploads, rankings and comments in the local
 * replacement server in stubs/server.
 */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Notices are "notices" {id, title, content, date, file, annex, groupId (0: everybody)}; a user
 * sees those of his group; "noticereads" {noticeId, userId} are the ones he read.
 * UpNoticeNumQuery answers DnNoticeNumQuery {amount, unreadAmount, lastModified}; UpNoticeQuery
 * the notices {id, date, title, content, readState 0 unread / 1 read, file}; UpNoticeRead {id}
 * records the reading; UpNoticeAnnex {id} answers the annex text in msg (ack 0: no annex).
 * UpAchieveQuery {date, rightCode, personId (0: the caller)}: a title row, then one row per item
 * of "achievements" {rightCode, personId, date, item, num} of that person and right: data1 the
 * day's num, data2 and value the month's sum up to that day.
 * UpWorkAchieveAdd2 {workAchieve [{type, detail, photo}]} / UpManagerAchieveAdd2 {managerAchieve [...]}: every type must
 * be one of "workachievetypes" / "managerachievetypes" and have a detail; stored as one record
 * {id, userId, time, items} in "workachieves" / "managerachieves"; answers {ack, id}.
 * UpWorkAchieveQuery2 {startDate, endDate}: the caller's work achievement items of those days.
 * UpPhoto (PhotoUploadProtocol's binary chunk): the chunk is kept at its offset in "photos"
 * {id, type, time, remark, lon, lat, userId, totalLen, data (base64 of what arrived), url
 * "photo/ID.jpg" once complete}; answers DnPhoto {offset, datalen, totalLen}, datalen 0 for a
 * chunk that does not continue what arrived.
 * M_AchieveRankingList_Query2 (groupId, target, date, start, end): the users of the group ranked
 * by their "rankings" {personId, target, date, achieve} of that target and day (for the target
 * VisitShop plus the shops of their "visits" of the day), with the likes of
 * "rankinglikes" {personId, target, date, userId}; result sets: rows start..end, the caller's row,
 * [{rankName target, totalCount}]. UpRankTakeLike {personId, rank target, isLiked 1 / -1} adds or
 * withdraws the caller's like of today.
 * UpComment {operType 1 comment / 2 reply, id, content}: "comments" {id, userId, content, time,
 * replyContent, replyTime}; answers {ack, id} (ack 0: empty text or no such comment).
 */
public class NoticeHandlers {
	private static final String NOTICES = "notices";
	private static final String PHOTOS = "photos";
	private static final String RANKINGS = "rankings";
	private static final String LIKES = "rankinglikes";

	public static void register() {
		CrmServer.register("UpNoticeNumQuery", NoticeHandlers::noticeNum);
		CrmServer.register("UpNoticeQuery", req -> Reply.json(notices(req.userId())));
		CrmServer.register("UpNoticeRead", NoticeHandlers::noticeRead);
		CrmServer.register("UpNoticeAnnex", NoticeHandlers::noticeAnnex);
		CrmServer.register("UpAchieveQuery", NoticeHandlers::achieveQuery);
		CrmServer.register("UpWorkAchieveAdd2", req -> achieveAdd(req, "workAchieve", "workachievetypes", "workachieves"));
		CrmServer.register("UpManagerAchieveAdd2", req -> achieveAdd(req, "managerAchieve", "managerachievetypes", "managerachieves"));
		CrmServer.register("UpWorkAchieveQuery2", NoticeHandlers::workAchieveQuery);
		CrmServer.register("UpPhoto", NoticeHandlers::photo);
		CrmServer.register("UpRankTakeLike", NoticeHandlers::like);
		CrmServer.register("UpComment", NoticeHandlers::comment);
		DbIo.register("M_AchieveRankingList_Query2", NoticeHandlers::ranking);
	}

	private static JSONObject body(Request req) {
		JSONObject o = req.json();
		return o == null ? new JSONObject() : o;
	}

	private static JSONObject ack(int ack, int id, String msg) {
		JSONObject dn = new JSONObject();
		dn.put("ack", ack);
		dn.put("id", id);
		dn.put("msg", msg);
		return dn;
	}

	private static String now(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}

	// ---------------------------------------------------------------- notices

	/** The notices the user sees, newest first, with his read state. */
	static JSONArray notices(int userId) {
		JSONObject user = Store.first("users", "id", userId);
		int groupId = user == null ? -1 : user.getIntValue("groupId");
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Object o : Store.select(NOTICES, n -> n.getIntValue("groupId") == 0 || n.getIntValue("groupId") == groupId)) {
			JSONObject n = (JSONObject) o;
			JSONObject row = new JSONObject();
			row.put("id", n.getIntValue("id"));
			row.put("date", n.getString("date"));
			row.put("title", n.getString("title"));
			row.put("content", n.getString("content"));
			row.put("file", n.getString("file") == null ? "" : n.getString("file"));
			row.put("readState", Store.select("noticereads", r -> r.getIntValue("noticeId") == n.getIntValue("id")
					&& r.getIntValue("userId") == userId).isEmpty() ? 0 : 1);
			list.add(row);
		}
		list.sort((a, b) -> b.getString("date").compareTo(a.getString("date")));
		return new JSONArray(new ArrayList<Object>(list));
	}

	static Reply noticeNum(Request req) {
		JSONArray list = notices(req.userId());
		int unread = 0;
		String last = "";
		for (Object o : list) {
			JSONObject n = (JSONObject) o;
			unread += n.getIntValue("readState") == 0 ? 1 : 0;
			last = n.getString("date").compareTo(last) > 0 ? n.getString("date") : last;
		}
		JSONObject dn = new JSONObject();
		dn.put("amount", list.size());
		dn.put("unreadAmount", unread);
		dn.put("lastModified", last);
		return Reply.json(dn);
	}

	/** The notice of the request's id when the caller sees it, else null. */
	private static JSONObject visibleNotice(Request req) {
		int id = body(req).getIntValue("id");
		for (Object o : notices(req.userId())) {
			if (((JSONObject) o).getIntValue("id") == id) {
				return Store.first(NOTICES, "id", id);
			}
		}
		return null;
	}

	static Reply noticeRead(Request req) {
		JSONObject notice = visibleNotice(req);
		if (notice == null) {
			return Reply.json(ack(0, 0, "通知不存在"));
		}
		int id = notice.getIntValue("id");
		Store.delete("noticereads", r -> r.getIntValue("noticeId") == id && r.getIntValue("userId") == req.userId());
		JSONObject read = new JSONObject();
		read.put("noticeId", id);
		read.put("userId", req.userId());
		read.put("time", now("yyyy-MM-dd HH:mm:ss"));
		Store.table("noticereads").add(read);
		return Reply.json(ack(1, id, ""));
	}

	static Reply noticeAnnex(Request req) {
		JSONObject notice = visibleNotice(req);
		String annex = notice == null ? null : notice.getString("annex");
		if (annex == null || annex.length() == 0) {
			return Reply.json(ack(0, 0, null));
		}
		return Reply.json(ack(1, notice.getIntValue("id"), annex));
	}

	// ---------------------------------------------------------------- achievements

	static Reply achieveQuery(Request req) {
		JSONObject in = body(req);
		String date = in.getString("date") == null ? "" : in.getString("date");
		String right = String.valueOf(in.getString("rightCode"));
		int personId = in.getIntValue("personId") > 0 ? in.getIntValue("personId") : req.userId();
		JSONArray rows = new JSONArray();
		JSONObject title = new JSONObject();
		title.put("item", "项目");
		title.put("data1", "当日");
		title.put("data2", "当月累计");
		title.put("value", "数值");
		rows.add(title);
		if (date.length() < 10) {
			return Reply.json(rows);
		}
		for (Object o : Store.select("achievements", a -> a.getIntValue("personId") == personId
				&& right.equals(a.getString("rightCode")) && a.getString("date").startsWith(date.substring(0, 7))
				&& a.getString("date").compareTo(date) <= 0)) {
			JSONObject a = (JSONObject) o;
			JSONObject row = null;
			for (Object r : rows) {
				if (((JSONObject) r).getString("item").equals(a.getString("item"))) {
					row = (JSONObject) r;
				}
			}
			if (row == null) {
				row = new JSONObject();
				row.put("item", a.getString("item"));
				row.put("data1", "0");
				row.put("data2", "0");
				rows.add(row);
			}
			double num = a.getDoubleValue("num");
			if (a.getString("date").equals(date)) {
				row.put("data1", fmt(Double.parseDouble(row.getString("data1")) + num));
			}
			row.put("data2", fmt(Double.parseDouble(row.getString("data2")) + num));
			row.put("value", row.getString("data2"));
		}
		return Reply.json(rows);
	}

	private static String fmt(double d) {
		return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
	}

	static Reply achieveAdd(Request req, String key, String typeTable, String table) {
		JSONArray items = body(req).getJSONArray(key);
		if (req.userId() <= 0 || items == null || items.isEmpty()) {
			return Reply.json(ack(0, 0, "没有成果内容"));
		}
		for (Object o : items) {
			JSONObject item = (JSONObject) o;
			String detail = item.getString("detail");
			if (Store.first(typeTable, "type", item.getString("type")) == null || detail == null || detail.length() == 0) {
				return Reply.json(ack(0, 0, "成果类型或内容不正确"));
			}
		}
		JSONObject row = new JSONObject();
		row.put("userId", req.userId());
		row.put("time", now("yyyy-MM-dd HH:mm:ss"));
		row.put("items", items);
		return Reply.json(ack(1, Store.insert(table, row), ""));
	}

	static Reply workAchieveQuery(Request req) {
		JSONObject in = body(req);
		String start = in.getString("startDate") == null ? "" : in.getString("startDate");
		String end = in.getString("endDate") == null ? "9999" : in.getString("endDate");
		JSONArray out = new JSONArray();
		for (Object o : Store.find("workachieves", "userId", req.userId())) {
			JSONObject r = (JSONObject) o;
			String day = r.getString("time").substring(0, 10);
			if (day.compareTo(start) >= 0 && day.compareTo(end) <= 0) {
				for (Object i : r.getJSONArray("items")) {
					JSONObject item = ((JSONObject) i).clone();
					item.put("id", r.getIntValue("id"));
					item.put("time", r.getString("time"));
					item.put("upload", 2);
					out.add(item);
				}
			}
		}
		return Reply.json(out);
	}

	// ---------------------------------------------------------------- photos

	static Reply photo(Request req) throws IOException {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(req.data()));
		String id = readString(in);
		int type = in.readInt();
		String time = readString(in);
		int gpsState = in.readByte();
		int lon = in.readInt();
		int lat = in.readInt();
		byte[] remark = new byte[40];
		in.readFully(remark);
		int total = in.readInt();
		int offset = in.readInt();
		int len = in.readInt();
		byte[] chunk = new byte[len];
		in.readFully(chunk);
		JSONObject photo = Store.first(PHOTOS, "id", id);
		if (photo == null) {
			photo = new JSONObject();
			photo.put("id", id);
			photo.put("data", "");
			Store.table(PHOTOS).add(photo);
		}
		byte[] have = Base64.getDecoder().decode(photo.getString("data"));
		JSONObject dn = new JSONObject();
		dn.put("totalLen", total);
		dn.put("offset", offset);
		if (id.length() == 0 || total <= 0 || len <= 0 || offset > have.length || offset + len > total) {
			dn.put("datalen", 0);
			return Reply.json(dn);
		}
		byte[] data = new byte[offset + len];
		System.arraycopy(have, 0, data, 0, offset);
		System.arraycopy(chunk, 0, data, offset, len);
		photo.put("data", Base64.getEncoder().encodeToString(data));
		photo.put("type", type);
		photo.put("time", time);
		photo.put("remark", new String(remark, Request.GBK).trim());
		photo.put("gps", gpsState);
		photo.put("lon", lon);
		photo.put("lat", lat);
		photo.put("userId", req.userId());
		photo.put("totalLen", total);
		if (data.length == total) {
			photo.put("url", "photo/" + id + ".jpg");
		}
		dn.put("datalen", len);
		return Reply.json(dn);
	}

	private static String readString(DataInputStream in) throws IOException {
		byte[] b = new byte[in.readUnsignedByte()];
		in.readFully(b);
		return new String(b, Request.GBK);
	}

	// ---------------------------------------------------------------- ranking

	/** Each person's achievement of the target on the day: "rankings" rows, and for VisitShop the shops of his visits. */
	static Map<Integer, Double> achievements(String target, String date) {
		Map<Integer, Double> achieve = new TreeMap<Integer, Double>();
		for (Object o : Store.select(RANKINGS, r -> r.getString("target").equals(target) && r.getString("date").equals(date))) {
			achieve.merge(((JSONObject) o).getIntValue("personId"), ((JSONObject) o).getDoubleValue("achieve"), Double::sum);
		}
		if (target.equals("VisitShop")) {
			Set<String> shops = new HashSet<String>();
			for (Object o : Store.select(InspectHandlers.VISITS, v -> String.valueOf(v.getString("inTime")).startsWith(date)
					&& v.getIntValue("isCanceled") == 0)) {
				JSONObject v = (JSONObject) o;
				if (shops.add(v.getIntValue("userId") + "/" + v.getIntValue("shopId"))) {
					achieve.merge(v.getIntValue("userId"), 1.0, Double::sum);
				}
			}
		}
		return achieve;
	}

	static JSONArray ranking(Request req, List<Object> a) {
		Set<Integer> users = InspectHandlers.inGroups(DbIo.num(a, 0));
		String target = DbIo.str(a, 1);
		String date = DbIo.str(a, 2);
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (Map.Entry<Integer, Double> e : achievements(target, date).entrySet()) {
			int personId = e.getKey();
			if (users != null && !users.contains(personId)) {
				continue;
			}
			StringBuilder liked = new StringBuilder();
			int likedNum = 0;
			for (Object l : Store.select(LIKES, l -> l.getIntValue("personId") == personId
					&& l.getString("target").equals(target) && l.getString("date").equals(date))) {
				liked.append(likedNum++ == 0 ? "" : ";").append(((JSONObject) l).getIntValue("userId"));
			}
			JSONObject row = new JSONObject();
			row.put("personId", personId);
			row.put("achieve", fmt(e.getValue()));
			row.put("likedNum", likedNum);
			row.put("liked", liked.toString());
			rows.add(row);
		}
		rows.sort((x, y) -> Double.compare(y.getDoubleValue("achieve"), x.getDoubleValue("achieve")));
		JSONArray all = new JSONArray();
		JSONArray mine = new JSONArray();
		for (int i = 0; i < rows.size(); i++) {
			JSONObject row = rows.get(i);
			row.put("rank", i + 1);
			all.add(row);
			if (row.getIntValue("personId") == req.userId()) {
				JSONObject my = new JSONObject();
				my.put("myRank", i + 1);
				my.put("myAchieve", row.getString("achieve"));
				my.put("myLikedNum", row.getIntValue("likedNum"));
				my.put("myLiked", row.getString("liked"));
				mine.add(my);
			}
		}
		JSONObject total = new JSONObject();
		total.put("rankName", target);
		total.put("totalCount", rows.size());
		JSONArray sets = new JSONArray();
		sets.add(DbIo.page(all, DbIo.num(a, 3), DbIo.num(a, 4)));
		sets.add(mine);
		JSONArray totals = new JSONArray();
		totals.add(total);
		sets.add(totals);
		return sets;
	}

	static Reply like(Request req) {
		JSONObject in = body(req);
		int personId = in.getIntValue("personId");
		String target = in.getString("rank") == null ? "" : in.getString("rank");
		String today = now("yyyy-MM-dd");
		if (!achievements(target, today).containsKey(personId)) {
			return Reply.json(ack(0, 0, "该人员今日暂无排名"));
		}
		int removed = Store.delete(LIKES, l -> l.getIntValue("personId") == personId && l.getString("target").equals(target)
				&& l.getString("date").equals(today) && l.getIntValue("userId") == req.userId());
		if (in.getIntValue("isLiked") == 1) {
			JSONObject like = new JSONObject();
			like.put("personId", personId);
			like.put("target", target);
			like.put("date", today);
			like.put("userId", req.userId());
			Store.table(LIKES).add(like);
		} else if (removed == 0) {
			return Reply.json(ack(0, 0, "尚未点赞"));
		}
		return Reply.json(ack(1, personId, ""));
	}

	// ---------------------------------------------------------------- comments

	static Reply comment(Request req) {
		JSONObject in = body(req);
		String content = in.getString("content");
		if (content == null || content.trim().length() == 0) {
			return Reply.json(ack(0, 0, "内容为空"));
		}
		if (in.getIntValue("operType") == 1) {
			JSONObject row = new JSONObject();
			row.put("userId", req.userId());
			row.put("content", content);
			row.put("time", now("yyyy-MM-dd HH:mm:ss"));
			row.put("replyContent", "");
			row.put("replyTime", "");
			return Reply.json(ack(1, Store.insert("comments", row), ""));
		}
		JSONObject row = Store.first("comments", "id", in.getIntValue("id"));
		if (row == null) {
			return Reply.json(ack(0, 0, "点评不存在"));
		}
		row.put("replyContent", content);
		row.put("replyUserId", req.userId());
		row.put("replyTime", now("yyyy-MM-dd HH:mm:ss"));
		return Reply.json(ack(1, row.getIntValue("id"), ""));
	}
}
