/*
 * Stand-in for the vendor's CRM server (not the real server): the base-info download and the
 * background and tools commands (link positions, calendar checks, real reports, password) of the
 * local replacement server in stubs/server.
 */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPOutputStream;

/**
 * UpOneManualSyncData (UpOneManualSyncDataProtocol): the request is the data type name
 * zero-padded to 50 bytes, a 4-byte offset and a 4-byte packet size. The reply DnOneManualSyncData
 * is a 4-byte length, an ack byte (0: no such data type), the 4-byte total length, offset and
 * chunk length, the chunk and a 4-byte checksum (sum of the unsigned bytes of the whole download).
 * The download is the GZIP of what AutoSynDataParserTask parses: per section a type-name length
 * byte, the type name, an ack byte (3: the full table), a 4-byte length and GBK JSON. A type is
 * sent from the table of the same data in {@link #TABLES}; rows with a "userId" go only to that
 * user, and rows with a "shopId" only to a user whose shop it is (ShopHandlers.isUsersShop).
 * Built, not stored: Shop and RelatedShop (the user's shops of "shops", isMainMan when he is their
 * adscriptionMan), Calendar (the dates of this and next week from the user's "calendar" rows
 * {userId, weekday 1=Monday..7, id = route id}), ShopDetailScheme ({"detail": rows of
 * "shopdetailscheme", lastOrder/lastMemo from system codes ShopDetail_LastOrder/_LastMemo}),
 * GroupPerson (the users with their "persons" row), GroupInfo (the user's group and the groups
 * under it), TotalGroupInfo (all "groups"), DeliverGroupInfo (groups with deliver 1),
 * MyShopLastVisit (from "shoplastvisits") and TodaySign (today's "signs" rows {userId, type 1..6,
 * signTime} as one object amBegin..nightEnd).
 * UpLA {"pos":[{s,x,y,t,poi}]} stores the positions in "linkpos" with the userId. UpCalendarCheckQuery
 * answers the ids of the user's "calendarchecks" rows with a result and not yet notified;
 * UpCalendarCheckAck {"ids"} marks them notified. UpRealReportAdd stores the report in
 * "realreports". UpModifyPassword {userName, oldPassword, newPassword} changes the password of
 * "users" when the old one matches (ack 1, else 0).
 */
public class BaseInfoHandlers {
	/** Data type to the table it is sent from. */
	static final Map<String, String> TABLES = new LinkedHashMap<String, String>();
	static {
		String[] pairs = { "Route", "routes", "Plan", "calendarplans", "CommoditySort", "commoditysorts",
				"DefineCommoditySort", "definecommoditysorts", "Commodity", "commodities", "AreaCommodity", "areacommodities",
				"ChannelCommodity", "channelcommodities", "FranchiserCommodity", "franchisercommodities", "Channel", "channels",
				"Franchiser", "franchisers", "District", "districts", "RelatedDistrict", "relateddistricts", "UserCode", "usercodes",
				"SystemCode", "systemcodes", "KACode", "kacodes", "ShopQueryScheme", "shopqueryscheme", "ShopScheme", "shopscheme",
				"VisitScheme", "visitschemes", "FormScheme", "formschemes", "WorkScheme", "workschemes", "ShopLastVisit",
				"shoplastvisits", "ShopMemo", "shopmemos", "Rival", "rivals", "RivalCommodity", "rivalcommodities", "PromotionCase",
				"promotioncases", "Proxy", "proxies", "ShopFee", "shopfees", "ShopMaterial", "shopmaterials", "DefinedMaterialCase",
				"definedmaterialcases", "DefinedShopMaterial", "definedshopmaterials", "ShopSaler", "shopsalers", "ShopBarcode",
				"shopbarcodes", "DisplayCheckItem", "displaycheckitems", "DisplayFlowType", "displayflowtypes", "ShopEquitpment",
				"shopequipments", "GMShopISP", "shopisps", "GMFoodSafeItem", "foodsafeitems", "BillPrintScheme", "billprintschemes",
				"WorkAreaBound", "workareabounds", "WorkTime", "worktimes", "WorkAchieveType", "workachievetypes",
				"ManagerAchieveType", "managerachievetypes", "DisplayRegister", "displayregisters", "DisplayPolicy",
				"displaypolicies" };
		for (int i = 0; i < pairs.length; i += 2) {
			TABLES.put(pairs[i], pairs[i + 1]);
		}
	}
	private static final Set<String> BUILT = new HashSet<String>(Arrays.asList("Shop", "RelatedShop", "Calendar",
			"ShopDetailScheme", "GroupPerson", "GroupInfo", "TotalGroupInfo", "DeliverGroupInfo", "MyShopLastVisit", "TodaySign"));
	private static final String[] SIGN_TYPES = { "amBegin", "amEnd", "pmBegin", "pmEnd", "nightBegin", "nightEnd" };

	public static void register() {
		CrmServer.register("UpOneManualSyncData", BaseInfoHandlers::sync);
		CrmServer.register("UpLA", BaseInfoHandlers::link);
		CrmServer.register("UpCalendarCheckQuery", BaseInfoHandlers::calendarCheckQuery);
		CrmServer.register("UpCalendarCheckAck", BaseInfoHandlers::calendarCheckAck);
		CrmServer.register("UpRealReportAdd", BaseInfoHandlers::realReport);
		CrmServer.register("UpModifyPassword", BaseInfoHandlers::modifyPassword);
	}

	static Reply sync(Request req) throws IOException {
		byte[] in = req.data();
		String type = new String(in, 0, Math.min(50, in.length), Request.GBK).trim();
		int zero = type.indexOf('\0');
		if (zero >= 0) {
			type = type.substring(0, zero);
		}
		int offset = in.length >= 54 ? toInt(in, 50) : 0;
		int packet = in.length >= 58 ? toInt(in, 54) : 50 * 1024;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (!BUILT.contains(type) && !TABLES.containsKey(type)) {
			out.write(0);
			return Reply.payload(withLength(out.toByteArray()));
		}
		byte[] all = gzip(download(type, req.userId()));
		int start = Math.max(0, Math.min(offset, all.length));
		int len = Math.max(0, Math.min(packet > 0 ? packet : all.length, all.length - start));
		int sum = 0;
		for (byte b : all) {
			sum += b & 0xff;
		}
		out.write(1);
		out.write(intBytes(all.length));
		out.write(intBytes(start));
		out.write(intBytes(len));
		out.write(all, start, len);
		out.write(intBytes(sum));
		return Reply.payload(withLength(out.toByteArray()));
	}

	/** The sections of one data type for the user. */
	static byte[] download(String type, int userId) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (type.equals("Shop") || type.equals("RelatedShop")) {
			JSONArray shops = Store.select(ShopHandlers.SHOP, r -> ShopHandlers.isUsersShop(r, userId));
			if (type.equals("Shop")) {
				section(out, "Shop", shops);
			}
			else {
				JSONArray related = new JSONArray();
				for (Object o : shops) {
					JSONObject rel = new JSONObject();
					rel.put("id", ((JSONObject) o).getIntValue("id"));
					rel.put("isMainMan", ((JSONObject) o).getIntValue("adscriptionManId") == userId ? 1 : 0);
					related.add(rel);
				}
				section(out, "RelatedShop", related);
			}
		}
		else if (type.equals("Calendar")) {
			section(out, type, calendar(userId));
		}
		else if (type.equals("ShopDetailScheme")) {
			JSONObject obj = new JSONObject();
			obj.put("detail", Store.table("shopdetailscheme"));
			obj.put("lastOrder", systemCode("ShopDetail_LastOrder"));
			obj.put("lastMemo", systemCode("ShopDetail_LastMemo"));
			section(out, type, obj);
		}
		else if (type.equals("GroupPerson")) {
			JSONArray persons = new JSONArray();
			for (Object o : Store.table("users")) {
				JSONObject user = (JSONObject) o;
				JSONObject p = new JSONObject();
				JSONObject more = Store.first("persons", "id", user.getIntValue("id"));
				if (more != null) {
					p.putAll(more);
				}
				p.put("id", user.getIntValue("id"));
				p.put("name", user.getString("personName"));
				p.put("groupId", user.getIntValue("groupId"));
				p.put("flag", 1);
				persons.add(p);
			}
			section(out, type, persons);
		}
		else if (type.endsWith("GroupInfo")) {
			section(out, type, groups(type, userId));
		}
		else if (type.equals("MyShopLastVisit")) {
			JSONArray rows = new JSONArray();
			for (Object o : ofUser(Store.table("shoplastvisits"), userId)) {
				JSONObject v = (JSONObject) o;
				JSONObject row = new JSONObject();
				row.put("shopId", v.getIntValue("shopId"));
				row.put("visitTime", v.getString("visitTime"));
				row.put("visitPersonId", v.getIntValue("visitPersonId"));
				row.put("departName", v.getString("departName"));
				rows.add(row);
			}
			section(out, type, rows);
		}
		else if (type.equals("TodaySign")) {
			String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
			JSONObject times = new JSONObject();
			for (Object o : Store.find("signs", "userId", userId)) {
				JSONObject sign = (JSONObject) o;
				String time = sign.getString("signTime");
				int t = sign.getIntValue("type");
				if (time != null && time.startsWith(today) && t >= 1 && t <= SIGN_TYPES.length) {
					times.put(SIGN_TYPES[t - 1], time);
				}
			}
			JSONArray array = new JSONArray();
			array.add(times);
			section(out, type, array);
		}
		else {
			section(out, type, ofUser(Store.table(TABLES.get(type)), userId));
		}
		return out.toByteArray();
	}

	/** The rows the user may see: those without a userId or shopId, his own, those of his shops. */
	static JSONArray ofUser(JSONArray rows, int userId) {
		JSONArray out = new JSONArray();
		for (Object o : rows) {
			JSONObject row = (JSONObject) o;
			if (row.containsKey("userId") && row.getIntValue("userId") != userId) {
				continue;
			}
			if (row.containsKey("shopId")) {
				JSONObject shop = Store.first(ShopHandlers.SHOP, "id", row.getIntValue("shopId"));
				if (shop == null || !ShopHandlers.isUsersShop(shop, userId)) {
					continue;
				}
			}
			out.add(row);
		}
		return out;
	}

	/** The route of each day of this and next week from the user's weekly plan. */
	static JSONArray calendar(int userId) {
		JSONArray days = new JSONArray();
		Calendar c = Calendar.getInstance();
		c.setFirstDayOfWeek(Calendar.MONDAY);
		c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		JSONArray plan = Store.find("calendar", "userId", userId);
		for (int i = 0; i < 14; i++) {
			int weekday = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
			for (Object o : plan) {
				JSONObject p = (JSONObject) o;
				if (p.getIntValue("weekday") == weekday) {
					JSONObject day = new JSONObject();
					day.put("id", p.getIntValue("id"));
					day.put("date", f.format(c.getTime()));
					day.put("flag", 1);
					days.add(day);
				}
			}
			c.add(Calendar.DAY_OF_MONTH, 1);
		}
		return days;
	}

	/** GroupInfo: the user's group and those under it; TotalGroupInfo: all; DeliverGroupInfo: deliver 1. */
	static JSONArray groups(String type, int userId) {
		JSONArray all = Store.table("groups");
		if (type.equals("TotalGroupInfo")) {
			return all;
		}
		if (type.equals("DeliverGroupInfo")) {
			return Store.find("groups", "deliver", 1);
		}
		JSONObject user = Store.first("users", "id", userId);
		Set<Integer> ids = new HashSet<Integer>();
		if (user != null) {
			ids.add(user.getIntValue("groupId"));
		}
		boolean added = true;
		while (added) {
			added = false;
			for (Object o : all) {
				JSONObject g = (JSONObject) o;
				if (ids.contains(g.getIntValue("parentGroupId")) && ids.add(g.getIntValue("groupId"))) {
					added = true;
				}
			}
		}
		JSONArray out = new JSONArray();
		for (Object o : all) {
			if (ids.contains(((JSONObject) o).getIntValue("groupId"))) {
				out.add(o);
			}
		}
		return out;
	}

	static int systemCode(String item) {
		JSONObject code = Store.first("systemcodes", "item", item);
		return code == null ? 0 : code.getIntValue("value");
	}

	static void section(ByteArrayOutputStream out, String type, Object data) throws IOException {
		byte[] name = type.getBytes(Request.GBK);
		byte[] json = JSON.toJSONString(data, SerializerFeature.WriteMapNullValue).getBytes(Request.GBK);
		out.write(name.length);
		out.write(name);
		out.write(3);
		out.write(intBytes(json.length));
		out.write(json);
	}

	static Reply link(Request req) {
		JSONObject in = req.json();
		JSONArray pos = in == null ? null : in.getJSONArray("pos");
		JSONObject dn = new JSONObject();
		dn.put("ack", pos == null ? 0 : 1);
		dn.put("count", pos == null ? 0 : pos.size());
		for (int i = 0; pos != null && i < pos.size(); i++) {
			JSONObject row = new JSONObject();
			row.putAll(pos.getJSONObject(i));
			row.put("userId", req.userId());
			Store.table("linkpos").add(row);
		}
		return Reply.json(dn);
	}

	static Reply calendarCheckQuery(Request req) {
		StringBuilder ids = new StringBuilder();
		for (Object o : Store.find("calendarchecks", "userId", req.userId())) {
			JSONObject check = (JSONObject) o;
			if (check.getIntValue("result") != 0 && check.getIntValue("notified") == 0) {
				ids.append(ids.length() > 0 ? "," : "").append(check.getIntValue("checkId"));
			}
		}
		JSONObject dn = new JSONObject();
		dn.put("ack", 1);
		dn.put("ids", ids.toString());
		return Reply.json(dn);
	}

	static Reply calendarCheckAck(Request req) {
		JSONObject in = req.json();
		List<String> ids = Arrays.asList(in == null ? new String[0] : in.getString("ids").split(","));
		for (Object o : Store.find("calendarchecks", "userId", req.userId())) {
			JSONObject check = (JSONObject) o;
			if (ids.contains(check.getString("checkId"))) {
				check.put("notified", 1);
			}
		}
		JSONObject dn = new JSONObject();
		dn.put("ack", 1);
		dn.put("ids", in == null ? "" : in.getString("ids"));
		return Reply.json(dn);
	}

	static Reply realReport(Request req) {
		JSONObject in = req.json();
		JSONObject dn = new JSONObject();
		if (in == null) {
			dn.put("ack", 0);
			return Reply.json(dn);
		}
		in.put("userId", req.userId());
		Store.insert("realreports", in);
		dn.put("ack", 1);
		return Reply.json(dn);
	}

	static Reply modifyPassword(Request req) {
		JSONObject in = req.json();
		JSONObject user = in == null ? null : Store.first("users", "name", in.getString("userName"));
		JSONObject dn = new JSONObject();
		String newPwd = in == null ? null : in.getString("newPassword");
		if (user == null || !user.getString("password").equals(in.getString("oldPassword")) || newPwd == null
				|| newPwd.isEmpty()) {
			dn.put("ack", 0);
		}
		else {
			user.put("password", newPwd);
			dn.put("ack", 1);
		}
		return Reply.json(dn);
	}

	static byte[] gzip(byte[] data) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		GZIPOutputStream gz = new GZIPOutputStream(bos);
		gz.write(data);
		gz.close();
		return bos.toByteArray();
	}

	static byte[] withLength(byte[] data) {
		byte[] out = new byte[data.length + 4];
		System.arraycopy(intBytes(data.length), 0, out, 0, 4);
		System.arraycopy(data, 0, out, 4, data.length);
		return out;
	}

	static byte[] intBytes(int v) {
		return new byte[] { (byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v };
	}

	static int toInt(byte[] b, int i) {
		return ((b[i] & 0xff) << 24) | ((b[i + 1] & 0xff) << 16) | ((b[i + 2] & 0xff) << 8) | (b[i + 3] & 0xff);
	}
}
