/*
 * Stand-in for the vendor's CRM server (not the real server): the commands of temporary visits,
 * nearby shops, visit logs, self-defined forms, inspection checks, visit records and visit
 * statistics in the local replacement server in stubs/server.
 */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Visits are the rows of table "visits" {id, visitId, userId, shopId, shopName, schemeId, rightCode,
 * visitType, inTime, outTime, isCheckVisit, relatedVisitId, defined [{markId,type,value}], remark,
 * lightPhoto, problemPhoto, isCanceled}; "id" is the server's visit id that the app's visit
 * records and inspections pass back. Shops are ShopHandlers' "shops" (x, y in 1/3600000 degree).
 * UpNearbyShopQuery2 {centerLat, centerLon, radius, nameOrAddress, isDisplay 1 with display /
 * 2 without / 3 all, beginNo, endNo}: the shops within radius metres, nearest first.
 * UpAddShopToLocal {shopId}: adds the caller to the shop's otherStaffList.
 * UpVisitLogAdd {date, highlight, problem, remark}: one log per user and day in "visitlogs".
 * UpDefinedForm: a filled self-defined form of a "formschemes" scheme, stored as a visit of type 3
 * (Config.VisitType.ZDYBD) with its fields as "defined".
 * UpPhotoUrlQuery {photoIds "1;2"}: url, time and remark of each id from "photos", in order.
 * UpShopPolicyQuery {shopId}: the shop's rows of "shoppolicies".
 * UpPersonTargetStatQuery2 / UpPersonSaleStatQuery {date, personId}: the person's month targets
 * ("persontargets" {personId, month ("" every month), name, type visit/form/log/newshop, monthPlan}) and sale plans
 * ("personsaleplans" {personId, month ("" every month), commodityId, name, monthPlan in big units})
 * with what was done that day and that month: counted from visits, forms, logs and shops, summed
 * from the lines of the person's OrderHandlers "orders" that were not cancelled.
 * DbIo procedures: the inspection shop lists P_ShopListQueryByKey2_M, ByPerson2, ByDisplay2 and
 * ByPos3 (result sets: shops, their last visits, [{totalCount, managerRange}]),
 * P_StaffShopVisitDetail_Query_M (a visit's fields and whether its scheme matches),
 * P_StaffVisitList_Query2_M (visit records) and M_VisitStateQueryByChannel2 (a person's visits of
 * a day with route and visit log).
 */
public class InspectHandlers {
	public static final String VISITS = "visits";
	/** The visit type of a self-defined form (Config.VisitType.ZDYBD). */
	private static final int FORM_VISIT = 3;

	public static void register() {
		CrmServer.register("UpNearbyShopQuery2", InspectHandlers::nearbyShops);
		CrmServer.register("UpAddShopToLocal", InspectHandlers::addShopToLocal);
		CrmServer.register("UpVisitLogAdd", InspectHandlers::visitLog);
		CrmServer.register("UpDefinedForm", InspectHandlers::definedForm);
		CrmServer.register("UpPhotoUrlQuery", InspectHandlers::photoUrls);
		CrmServer.register("UpShopPolicyQuery", req -> Reply.json(Store.find("shoppolicies", "shopId", body(req).getIntValue("shopId"))));
		CrmServer.register("UpPersonTargetStatQuery2", InspectHandlers::targetStat);
		CrmServer.register("UpPersonSaleStatQuery", InspectHandlers::saleStat);
		DbIo.register("P_ShopListQueryByKey2_M", (req, a) -> shopList(req, a, 6, 8, 9, inGroups(DbIo.num(a, 0)), null,
				s -> contains(s, "customerName", DbIo.str(a, 2)) && (DbIo.num(a, 3) == 0 || s.getIntValue("countyId") == DbIo.num(a, 3))
						&& contains(s, "street", DbIo.str(a, 4)) && contains(s, "customerAddress", DbIo.str(a, 5))));
		DbIo.register("P_ShopListQueryByPerson2_M", InspectHandlers::byPerson);
		DbIo.register("P_ShopListQueryByDisplay2_M", (req, a) -> shopList(req, a, 5, 7, 8, inGroups(DbIo.num(a, 0)),
				new String[] { DbIo.str(a, 2), DbIo.str(a, 3) }, s -> hasDisplay(s, DbIo.str(a, 4))));
		DbIo.register("P_ShopListQueryByPos3_M", (req, a) -> shopList(req, a, 2, 4, 5, null, null,
				s -> (contains(s, "customerName", DbIo.str(a, 1)) || contains(s, "customerAddress", DbIo.str(a, 1)))
						&& distance(DbIo.dbl(a, 2), DbIo.dbl(a, 3), s) >= 0 && distance(DbIo.dbl(a, 2), DbIo.dbl(a, 3), s) <= DbIo.num(a, 0)));
		DbIo.register("P_StaffShopVisitDetail_Query_M", InspectHandlers::visitDetail);
		DbIo.register("P_StaffVisitList_Query2_M", InspectHandlers::visitList);
		DbIo.register("M_VisitStateQueryByChannel2", InspectHandlers::visitStateByChannel);
	}

	private static JSONObject body(Request req) {
		JSONObject o = req.json();
		return o == null ? new JSONObject() : o;
	}

	private static JSONObject ack(int ack, String msg) {
		JSONObject dn = new JSONObject();
		dn.put("ack", ack);
		dn.put("msg", msg);
		return dn;
	}

	private static boolean contains(JSONObject row, String field, String key) {
		if (key == null || key.length() == 0) {
			return true;
		}
		String value = row.getString(field);
		return value != null && value.contains(key);
	}

	private static String text(JSONObject row, String field) {
		return row.getString(field) == null ? "" : row.getString(field);
	}

	private static String day(String dateTime) {
		return dateTime == null || dateTime.length() < 10 ? "" : dateTime.substring(0, 10);
	}

	/** Metres from (lat, lon) in degrees to the shop, -1 when the shop has no position. */
	static int distance(double lat, double lon, JSONObject shop) {
		int x = shop.getIntValue("x");
		int y = shop.getIntValue("y");
		if (x <= 1 || y <= 1) {
			return -1;
		}
		double lat2 = y / 3600000.0, lon2 = x / 3600000.0;
		double dLat = Math.toRadians(lat2 - lat), dLon = Math.toRadians(lon2 - lon);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return (int) Math.round(6371000 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h)));
	}

	/** The ids of the users in the group and the groups under it; null (no filter) for no group. */
	static Set<Integer> inGroups(int groupId) {
		if (groupId <= 0) {
			return null;
		}
		Set<Integer> groups = new HashSet<Integer>();
		groups.add(groupId);
		boolean added = true;
		while (added) {
			added = false;
			for (Object o : Store.table("groups")) {
				JSONObject g = (JSONObject) o;
				if (groups.contains(g.getIntValue("parentGroupId")) && groups.add(g.getIntValue("groupId"))) {
					added = true;
				}
			}
		}
		Set<Integer> users = new HashSet<Integer>();
		for (Object o : Store.table("users")) {
			JSONObject u = (JSONObject) o;
			if (groups.contains(u.getIntValue("groupId"))) {
				users.add(u.getIntValue("id"));
			}
		}
		return users;
	}

	private static boolean ofUsers(JSONObject shop, Set<Integer> users) {
		if (users == null) {
			return true;
		}
		for (int userId : users) {
			if (ShopHandlers.isUsersShop(shop, userId)) {
				return true;
			}
		}
		return false;
	}

	/** Display names joined by ";": a shop with a display of one of them; no names: any display. */
	private static boolean hasDisplay(JSONObject shop, String names) {
		if (shop.getIntValue("haveRegisterPolicy") != 1) {
			return false;
		}
		if (names.length() == 0) {
			return true;
		}
		for (String name : names.split(";")) {
			if (name.equals(shop.getString("displayName"))) {
				return true;
			}
		}
		return false;
	}

	static String schemeName(int schemeId) {
		JSONObject scheme = Store.first("visitschemes", "schemeId", schemeId);
		return scheme == null ? "" : scheme.getString("name");
	}

	/** The shop's visits (of the users, in the days [from, to] when given), latest first. */
	static List<JSONObject> visitsOf(int shopId, Set<Integer> users, String[] days) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Object o : Store.find(VISITS, "shopId", shopId)) {
			JSONObject v = (JSONObject) o;
			String d = day(v.getString("inTime"));
			if ((users == null || users.contains(v.getIntValue("userId"))) && v.getIntValue("visitType") != FORM_VISIT
					&& (days == null || (d.compareTo(days[0]) >= 0 && d.compareTo(days[1]) <= 0))) {
				list.add(v);
			}
		}
		Collections.sort(list, (a, b) -> String.valueOf(b.getString("inTime")).compareTo(String.valueOf(a.getString("inTime"))));
		return list;
	}

	/** Shop rows and their last visits as InspectCheckShopDB.parserQueryVisitShop reads them. */
	static JSONArray shopList(Request req, List<Object> a, int latArg, int startArg, int endArg, Set<Integer> users,
			String[] days, java.util.function.Predicate<JSONObject> filter) {
		double lat = DbIo.dbl(a, latArg), lon = DbIo.dbl(a, latArg + 1);
		List<JSONObject> shops = new ArrayList<JSONObject>();
		for (Object o : Store.select(ShopHandlers.SHOP, s -> s.getIntValue("status") == 0 && ofUsers(s, users) && filter.test(s))) {
			shops.add((JSONObject) o);
		}
		Collections.sort(shops, (x, y) -> {
			int dx = distance(lat, lon, x), dy = distance(lat, lon, y);
			return (dx < 0 ? Integer.MAX_VALUE : dx) - (dy < 0 ? Integer.MAX_VALUE : dy);
		});
		JSONArray shopRows = new JSONArray(), visitRows = new JSONArray();
		for (Object o : DbIo.page(new JSONArray(new ArrayList<Object>(shops)), DbIo.num(a, startArg), DbIo.num(a, endArg))) {
			JSONObject s = (JSONObject) o;
			JSONObject row = new JSONObject();
			row.put("shopId", s.getIntValue("id"));
			row.put("shopName", s.getString("customerName"));
			row.put("shopAddress", s.getString("customerAddress"));
			row.put("policyState", s.getIntValue("haveRegisterPolicy"));
			row.put("saleCommodity", s.getString("saleCommodity"));
			row.put("lon", s.getIntValue("x"));
			row.put("lat", s.getIntValue("y"));
			row.put("distance", Math.max(distance(lat, lon, s), 0));
			shopRows.add(row);
			// 终端拜访 is the last visit of any other scheme, 在线拜访 the last of the scheme of that name
			JSONObject visit = new JSONObject();
			List<JSONObject> visits = visitsOf(s.getIntValue("id"), users, days);
			for (JSONObject v : visits) {
				boolean online = "在线拜访".equals(schemeName(v.getIntValue("schemeId")));
				String p = online ? "bj" : "bjj";
				if (!visit.containsKey(p + "VisitId")) {
					visit.put(p + "VisitId", v.getIntValue("id"));
					visit.put(p + "SchemeId", v.getIntValue("schemeId"));
					visit.put(p + "StartTime", v.getString("inTime"));
					visit.put(p + "EndTime", v.getString("outTime"));
					visit.put(p + "VisitPersonId", v.getIntValue("userId"));
					visit.put(online ? "isBelongBJ" : "isBelongBJJ", 1);
				}
			}
			for (String p : new String[] { "bj", "bjj" }) {
				if (!visit.containsKey(p + "VisitId")) {
					visit.put(p + "StartTime", "");
					visit.put(p + "EndTime", "");
				}
			}
			visitRows.add(visit);
		}
		JSONObject total = new JSONObject();
		total.put("totalCount", shops.size());
		JSONObject user = Store.first("users", "id", req.userId());
		total.put("managerRange", user != null && user.containsKey("managerRange") ? user.getIntValue("managerRange") : 1);
		JSONArray sets = new JSONArray();
		sets.add(shopRows);
		sets.add(visitRows);
		JSONArray totals = new JSONArray();
		totals.add(total);
		sets.add(totals);
		return sets;
	}

	/**
	 * (orgId, personId, name, startDate, endDate, visitData, lat, lon, start, end): the person's
	 * shops; visitData bits 1 visited / 2 not visited by him in the days, 4 with / 8 without display.
	 */
	static JSONArray byPerson(Request req, List<Object> a) {
		final int personId = DbIo.num(a, 1);
		final String[] days = { DbIo.str(a, 3), DbIo.str(a, 4) };
		final int bits = DbIo.num(a, 5);
		final Set<Integer> person = Collections.singleton(personId);
		return shopList(req, a, 6, 8, 9, person, days, s -> {
			if (!contains(s, "customerName", DbIo.str(a, 2))) {
				return false;
			}
			boolean visited = !visitsOf(s.getIntValue("id"), person, days).isEmpty();
			if ((bits & 3) == 1 && !visited || (bits & 3) == 2 && visited) {
				return false;
			}
			boolean display = s.getIntValue("haveRegisterPolicy") == 1;
			return !((bits & 12) == 4 && !display || (bits & 12) == 8 && display);
		});
	}

	static Reply nearbyShops(Request req) {
		JSONObject in = body(req);
		double lat = in.getDoubleValue("centerLat"), lon = in.getDoubleValue("centerLon");
		int radius = in.getIntValue("radius");
		String key = in.getString("nameOrAddress");
		int display = in.containsKey("isDisplay") ? in.getIntValue("isDisplay") : 3;
		List<JSONObject> shops = new ArrayList<JSONObject>();
		for (Object o : Store.table(ShopHandlers.SHOP)) {
			JSONObject s = (JSONObject) o;
			int d = distance(lat, lon, s);
			boolean hasDisplay = s.getIntValue("haveRegisterPolicy") == 1;
			if (d < 0 || d > radius || s.getIntValue("status") != 0 || display == 1 && !hasDisplay || display == 2 && hasDisplay
					|| !(contains(s, "customerName", key) || contains(s, "customerAddress", key))) {
				continue;
			}
			JSONObject row = new JSONObject();
			row.putAll(s);
			row.put("distance", d);
			row.put("postcode", s.getString("postCode"));
			List<JSONObject> visits = visitsOf(s.getIntValue("id"), null, null);
			if (!visits.isEmpty()) {
				row.put("visitPersonId", visits.get(0).getIntValue("userId"));
				row.put("startTime", visits.get(0).getString("inTime"));
				JSONObject user = Store.first("users", "id", visits.get(0).getIntValue("userId"));
				JSONObject group = user == null ? null : Store.first("groups", "groupId", user.getIntValue("groupId"));
				row.put("departName", group == null ? "" : group.getString("groupName"));
			}
			shops.add(row);
		}
		Collections.sort(shops, (x, y) -> x.getIntValue("distance") - y.getIntValue("distance"));
		return Reply.json(DbIo.page(new JSONArray(new ArrayList<Object>(shops)), in.getIntValue("beginNo"), in.getIntValue("endNo")));
	}

	static Reply addShopToLocal(Request req) {
		JSONObject shop = Store.first(ShopHandlers.SHOP, "id", body(req).getIntValue("shopId"));
		JSONObject dn = new JSONObject();
		if (shop == null) {
			dn.put("ack", 0);
			dn.put("errMsg", "门店不存在");
		} else if (ShopHandlers.isUsersShop(shop, req.userId())) {
			dn.put("ack", 0);
			dn.put("errMsg", "已是我的终端");
		} else {
			String staff = shop.getString("otherStaffList");
			shop.put("otherStaffList", (staff == null ? "" : staff) + req.userId() + ";");
			dn.put("ack", 1);
		}
		return Reply.json(dn);
	}

	static Reply visitLog(Request req) {
		JSONObject in = body(req);
		String date = day(in.getString("date"));
		JSONObject dn = ack(0, "日志日期有误");
		if (req.userId() <= 0 || date.length() == 0) {
			return Reply.json(dn);
		}
		JSONObject log = null;
		for (Object o : Store.find("visitlogs", "userId", req.userId())) {
			if (date.equals(((JSONObject) o).getString("date"))) {
				log = (JSONObject) o;
			}
		}
		if (log == null) {
			log = new JSONObject();
			log.put("userId", req.userId());
			log.put("date", date);
			Store.insert("visitlogs", log);
		}
		for (String key : new String[] { "highlight", "problem", "remark" }) {
			log.put(key, in.getString(key));
		}
		log.put("commitTime", in.getString("date"));
		dn = ack(1, "");
		dn.put("id", log.getIntValue("id"));
		return Reply.json(dn);
	}

	static Reply definedForm(Request req) {
		JSONObject in = body(req);
		JSONObject scheme = Store.first("formschemes", "schemeId", in.getIntValue("schemeId"));
		if (scheme == null || req.userId() <= 0) {
			return Reply.json(ack(0, "表单方案不存在"));
		}
		JSONArray fields = in.getJSONArray("fields") == null ? new JSONArray() : in.getJSONArray("fields");
		JSONArray defs = scheme.getJSONArray("fields") == null ? new JSONArray() : scheme.getJSONArray("fields");
		for (Object o : defs) {
			JSONObject def = (JSONObject) o;
			if (def.getIntValue("isMust") != 1) {
				continue;
			}
			boolean filled = false;
			for (Object f : fields) {
				JSONObject field = (JSONObject) f;
				filled |= def.getString("markId").equals(field.getString("markId")) && field.getString("value") != null
						&& field.getString("value").length() > 0;
			}
			if (!filled) {
				return Reply.json(ack(0, def.getString("name") + "未填写"));
			}
		}
		// the same form sent again (the visit service may send a visit twice) replaces the stored one
		JSONObject visit = null;
		for (Object o : Store.find(VISITS, "userId", req.userId())) {
			if (String.valueOf(in.get("visitId")).equals(((JSONObject) o).getString("visitId"))) {
				visit = (JSONObject) o;
			}
		}
		if (visit == null) {
			visit = new JSONObject();
			visit.put("userId", req.userId());
			Store.insert(VISITS, visit);
		}
		for (String key : new String[] { "visitId", "schemeId", "rightCode", "shopId", "shopName", "inTime", "outTime" }) {
			visit.put(key, in.get(key));
		}
		visit.put("visitType", FORM_VISIT);
		visit.put("defined", fields);
		return Reply.json(ack(1, ""));
	}

	static Reply photoUrls(Request req) {
		JSONArray rows = new JSONArray();
		String ids = body(req).getString("photoIds");
		for (String id : ids == null || ids.length() == 0 ? new String[0] : ids.split(";")) {
			JSONObject photo = Store.first("photos", "id", id.trim());
			JSONObject row = new JSONObject();
			row.put("photoUrl", photo == null ? "" : photo.getString("url"));
			row.put("photoTime", photo == null ? "" : photo.getString("time"));
			row.put("remark", photo == null ? "" : photo.getString("remark"));
			rows.add(row);
		}
		return Reply.json(rows);
	}

	/** How many of the person's records of a target type fall in the days [from, to]. */
	private static int count(String type, int personId, String from, String to) {
		String table = type.equals("log") ? "visitlogs" : type.equals("newshop") ? ShopHandlers.SHOP : VISITS;
		String userField = type.equals("newshop") ? "adscriptionManId" : "userId";
		String timeField = type.equals("log") ? "date" : type.equals("newshop") ? "upTime" : "inTime";
		int n = 0;
		for (Object o : Store.find(table, userField, personId)) {
			JSONObject r = (JSONObject) o;
			String d = day(r.getString(timeField));
			boolean isForm = r.getIntValue("visitType") == FORM_VISIT;
			if (d.compareTo(from) >= 0 && d.compareTo(to) <= 0
					&& (!table.equals(VISITS) || isForm == type.equals("form"))) {
				n++;
			}
		}
		return n;
	}

	private static JSONObject statRow(String name, Object day, Object plan, Object month) {
		JSONObject row = new JSONObject();
		row.put("name", name);
		row.put("dayStat", String.valueOf(day));
		row.put("monthPlan", String.valueOf(plan));
		row.put("monthStat", String.valueOf(month));
		return row;
	}

	static Reply targetStat(Request req) {
		JSONObject in = body(req);
		String date = day(in.getString("date"));
		int personId = in.getIntValue("personId");
		JSONArray rows = new JSONArray();
		for (Object o : Store.find("persontargets", "personId", personId)) {
			JSONObject t = (JSONObject) o;
			if (date.length() == 10 && date.startsWith(t.getString("month"))) {
				String type = t.getString("type");
				rows.add(statRow(t.getString("name"), count(type, personId, date, date), t.get("monthPlan"),
						count(type, personId, date.substring(0, 8) + "01", date)));
			}
		}
		return Reply.json(rows);
	}

	static Reply saleStat(Request req) {
		JSONObject in = body(req);
		String date = day(in.getString("date"));
		int personId = in.getIntValue("personId");
		JSONArray rows = new JSONArray();
		for (Object o : Store.find("personsaleplans", "personId", personId)) {
			JSONObject p = (JSONObject) o;
			if (date.length() != 10 || !date.startsWith(p.getString("month"))) {
				continue;
			}
			// sold: the lines of the commodity in the person's orders that were not cancelled, in big units
			JSONObject commodity = Store.first("commodities", "id", p.getIntValue("commodityId"));
			int ratio = commodity == null ? 0 : commodity.getIntValue("unitRatio");
			double dayNum = 0, monthNum = 0;
			for (Object s : Store.find(OrderHandlers.ORDERS, "userId", personId)) {
				JSONObject order = (JSONObject) s;
				String d = day(order.getString("date"));
				if (order.getIntValue("state") == 3 || !d.startsWith(date.substring(0, 8)) || d.compareTo(date) > 0
						|| order.getJSONArray("detail") == null) {
					continue;
				}
				for (Object l : order.getJSONArray("detail")) {
					JSONObject line = (JSONObject) l;
					if (line.getIntValue("id") == p.getIntValue("commodityId")) {
						double n = line.getDoubleValue("bigNum") + (ratio > 0 ? line.getDoubleValue("smallNum") / ratio : 0);
						monthNum += n;
						dayNum += d.equals(date) ? n : 0;
					}
				}
			}
			rows.add(statRow(p.getString("name"), num(dayNum), p.get("monthPlan"), num(monthNum)));
		}
		return Reply.json(rows);
	}

	private static String num(double d) {
		return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
	}

	/** (schemeId, visitId): set 1 [{visitDetail}] the visit's fields, set 2 [{ack}] 1 when the scheme matches. */
	static JSONArray visitDetail(Request req, List<Object> a) {
		JSONObject visit = Store.first(VISITS, "id", DbIo.num(a, 1));
		JSONArray sets = new JSONArray();
		JSONArray detail = new JSONArray();
		JSONObject check = new JSONObject();
		check.put("ack", visit != null && visit.getIntValue("schemeId") == DbIo.num(a, 0) ? 1 : 0);
		if (visit != null) {
			JSONObject row = new JSONObject();
			Object defined = visit.get("defined");
			row.put("visitDetail", defined instanceof String ? defined : JSON.toJSONString(defined == null ? new JSONArray() : defined));
			detail.add(row);
		}
		sets.add(detail);
		JSONArray checks = new JSONArray();
		checks.add(check);
		sets.add(checks);
		return sets;
	}

	/** (groupId, personId 0 = all of the group, startDate, endDate, start, end): visit records, latest first. */
	static JSONArray visitList(Request req, List<Object> a) {
		int personId = DbIo.num(a, 1);
		Set<Integer> users = personId > 0 ? Collections.singleton(personId) : inGroups(DbIo.num(a, 0));
		String from = DbIo.str(a, 2), to = DbIo.str(a, 3);
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (Object o : Store.table(VISITS)) {
			JSONObject v = (JSONObject) o;
			String d = day(v.getString("inTime"));
			if ((users == null || users.contains(v.getIntValue("userId"))) && d.compareTo(from) >= 0 && d.compareTo(to) <= 0) {
				JSONObject r = new JSONObject();
				r.put("personId", v.getIntValue("userId"));
				r.put("shopId", v.getIntValue("shopId"));
				JSONObject shop = Store.first(ShopHandlers.SHOP, "id", v.getIntValue("shopId"));
				r.put("shopName", shop != null ? shop.getString("customerName") : v.getString("shopName"));
				r.put("startTime", v.getString("inTime"));
				r.put("endTime", v.getString("outTime"));
				r.put("schemeId", v.getIntValue("schemeId"));
				r.put("visitId", v.getIntValue("id"));
				r.put("visitMemo", v.getString("remark") == null ? "" : v.getString("remark"));
				r.put("isCanceled", v.getIntValue("isCanceled"));
				r.put("relatedVisitId", v.getIntValue("relatedVisitId"));
				rows.add(r);
			}
		}
		Collections.sort(rows, (x, y) -> String.valueOf(y.getString("startTime")).compareTo(String.valueOf(x.getString("startTime"))));
		JSONArray sets = new JSONArray();
		sets.add(DbIo.page(new JSONArray(new ArrayList<Object>(rows)), DbIo.num(a, 4), DbIo.num(a, 5)));
		return sets;
	}

	/** (personId, date, start, end): set 1 the person's visits of the day, set 2 [{totalCount, routeName, visitlog}]. */
	static JSONArray visitStateByChannel(Request req, List<Object> a) {
		int personId = DbIo.num(a, 0);
		String date = DbIo.str(a, 1);
		JSONArray visits = new JSONArray();
		for (Object o : Store.find(VISITS, "userId", personId)) {
			JSONObject v = (JSONObject) o;
			if (!date.equals(day(v.getString("inTime"))) || v.getIntValue("visitType") == FORM_VISIT) {
				continue;
			}
			JSONObject shop = Store.first(ShopHandlers.SHOP, "id", v.getIntValue("shopId"));
			JSONObject r = new JSONObject();
			r.put("shopId", v.getIntValue("shopId"));
			r.put("shopName", shop != null ? shop.getString("customerName") : v.getString("shopName"));
			r.put("shopAddress", shop != null ? shop.getString("customerAddress") : "");
			r.put("channelId", shop != null ? shop.getIntValue("channelId") : 0);
			r.put("startTime", v.getString("inTime"));
			r.put("remark", v.getString("remark"));
			r.put("lightPhoto", v.getString("lightPhoto"));
			r.put("problemPhoto", v.getString("problemPhoto"));
			visits.add(r);
		}
		JSONObject route = new JSONObject();
		route.put("totalCount", visits.size());
		route.put("routeName", routeName(personId, date));
		for (Object o : Store.find("visitlogs", "userId", personId)) {
			JSONObject log = (JSONObject) o;
			if (date.equals(log.getString("date"))) {
				route.put("visitlog", text(log, "highlight") + "&" + text(log, "problem") + "&" + text(log, "remark"));
			}
		}
		JSONArray sets = new JSONArray();
		sets.add(DbIo.page(visits, DbIo.num(a, 2), DbIo.num(a, 3)));
		JSONArray routes = new JSONArray();
		routes.add(route);
		sets.add(routes);
		return sets;
	}

	/** The name of the route of the person's weekly plan ("calendar") on that date. */
	static String routeName(int personId, String date) {
		try {
			java.util.Calendar c = java.util.Calendar.getInstance();
			c.setTime(new java.text.SimpleDateFormat("yyyy-MM-dd").parse(date));
			int weekday = (c.get(java.util.Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
			for (Object o : Store.find("calendar", "userId", personId)) {
				JSONObject p = (JSONObject) o;
				if (p.getIntValue("weekday") == weekday) {
					JSONObject route = Store.first("routes", "id", p.getIntValue("id"));
					return route == null ? "" : route.getString("name");
				}
			}
		} catch (java.text.ParseException e) {
			return "";
		}
		return "";
	}
}
