/*
 * Stand-in for the vendor's CRM server (not the real server): the commands of activity query and
 * display management, activities registration, marketing promotion, policies, policy check,
 * coupons and the general photo-url query in the local replacement server in stubs/server.
 */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Activities are the rows of "displaypolicies" (DisplayPolicyBean's keys; flowType 1 terminal ad,
 * 2 slotting fee, 3 net develop, 5 super gift, 6 terminal show, 7 sponsorship, 8 consumption;
 * state 1 open .. 4 cancelled). UpDisplayPolicyListQuery {beginNo,endNo} pages them;
 * UpDisplayNameQuery {accountId} / UpDisplayNameQuery2 {beginNo,endNo,accountId} list them as
 * {displayId, displayType, displayName, putRequire}.
 * A shop's registers are "displayregisters" {registerId, shopId, policyId, personId, putState 0 not
 * put / 1 put / 2 cancelled, putType, executed 0/1, ...}; M_ShopRegisterQuery (shopId, start, end)
 * answers them joined with their activity ([[rows],[{totalCount}]]), M_ShopHistoryRegisterQuery
 * the same as history rows. Terminal shows put through UpTerminalDisplay are "terminaldisplays"
 * {detailId, registerId, policyId, shopId, displayType, awardType, startDate, endDate, money, gift,
 * isSendGift, executed}; UpTerminalDisplayQuery / Exec / Gift / Cancel read and change them.
 * Net-develop orders (UpDisplayOrder) are "displayorders"; UpDisplayOrderQuery / Cancel read and
 * change them. "displaycommodities" {policyId, channelId, commodity}, "adregisterdetails",
 * "marketfeedetails" and "shopgiftdetails" {detailId, policyId, shopId, ...} answer the
 * commodity, terminal-ad, slotting-fee and super-gift queries; their Approve / Gift / Add
 * commands mark the detail and the register executed.
 * Registrations of sponsorship and consumption activities (UpBrandRegisterAdd,
 * UpConsumerGuideAdd, UpDinnerPromoteAdd; UpIntroducerAdd completes a banquet) are
 * "activityregisters" {detailId, policyId, kind, userId, personName, state 1 joined / 3
 * cancelled, upTime, and the uploaded fields}. The activity query's totals
 * (UpDisplayTotalQuery), per-person rows (UpDisplayDetailQuery), terminals (UpDisplayShopInfoQuery2
 * for shops of the registers, 3 for the registrations; type 1 all, 2 joined, 3 cancelled, 4
 * executed, 5 not executed, 6 put, 7 not put) and one registration (UpDisplayInfoQuery) are
 * counted from those two tables.
 * Marketing records (UpGroupOrder 1, UpDinnerPromote 2, UpMarketBuild 3; recId 0 adds, else
 * modifies) are "marketpromotes"; UpMarketPromoteQuery {start,end,promoteType 0 all} answers the
 * caller's records of those days.
 * UpPolicyApply2 stores a material-case application in "policyapplies", a row and id per
 * second-level type (ack 2 no points left, 3 shop out of the case's channels); the policy check
 * reads them (P_ShopPolicyRegister_Query_M,
 * P_PolicyRegisterPhoto_Query_M) and keeps checks in "policychecks" (P_ShopCheckHistory_Query_M,
 * P_ShopCheckPolicy_Submit_M).
 * UpCouponActive {shopId, displayCode, code} activates a coupon of "coupons" {code, state 0 not
 * active / 1 active / 2 exchanged, endDate, hasReward}; the answer's ack is 1 or the failure code
 * CouponAssignActivity names. UpGeneralPhotoUrlQuery {photoIds "1;2"} answers {photoId, photoUrl}
 * of each id of "photos".
 */
public class DisplayHandlers {
	static final String POLICIES = "displaypolicies";
	static final String FLOW_TYPES = "displayflowtypes";
	static final String REGISTERS = "displayregisters";
	static final String TERMINAL_DISPLAYS = "terminaldisplays";
	static final String ORDERS = "displayorders";
	static final String ACTIVITY_REGISTERS = "activityregisters";
	static final String MARKET = "marketpromotes";
	static final String APPLIES = "policyapplies";
	static final String CHECKS = "policychecks";
	/** The policy fields a shop's register row carries. */
	private static final String[] POLICY_FIELDS = { "name", "projectName", "projectNo", "flowType", "feeTypeId",
			"showTypeAry", "flowNo", "startDate", "endDate", "state", "content", "franchiser", "market", "brand" };

	public static void register() {
		CrmServer.register("UpDisplayPolicyListQuery", req -> Reply.json(page(Store.table(POLICIES), body(req), "beginNo", "endNo")));
		CrmServer.register("UpDisplayNameQuery", req -> Reply.json(displayNames(Store.table(POLICIES))));
		CrmServer.register("UpDisplayNameQuery2", req -> Reply.json(page(displayNames(Store.table(POLICIES)), body(req), "beginNo", "endNo")));
		CrmServer.register("UpDisplayTotalQuery", DisplayHandlers::total);
		CrmServer.register("UpDisplayDetailQuery", DisplayHandlers::personDetail);
		CrmServer.register("UpDisplayShopInfoQuery2", DisplayHandlers::shopInfo2);
		CrmServer.register("UpDisplayShopInfoQuery3", DisplayHandlers::shopInfo3);
		CrmServer.register("UpDisplayInfoQuery", DisplayHandlers::displayInfo);
		DbIo.register("M_DisplayShopInfoQuery", DisplayHandlers::displayShops);
		DbIo.register("M_ShopRegisterQuery", (req, a) -> withTotal(DbIo.page(shopRegisters(DbIo.num(a, 0)), DbIo.num(a, 1), DbIo.num(a, 2)),
				shopRegisters(DbIo.num(a, 0)).size()));
		DbIo.register("M_ShopHistoryRegisterQuery", DisplayHandlers::history);

		CrmServer.register("UpDisplayCommodityQuery", req -> Reply.json(Store.find("displaycommodities", "policyId", body(req).getIntValue("policyId"))));
		CrmServer.register("UpDisplayOrder", DisplayHandlers::order);
		CrmServer.register("UpDisplayOrderQuery", req -> Reply.json(Store.select(ORDERS, ofShopPolicy(body(req)))));
		CrmServer.register("UpDisplayOrderCancel", DisplayHandlers::orderCancel);
		CrmServer.register("UpTerminalDisplay", DisplayHandlers::terminalDisplay);
		CrmServer.register("UpTerminalDisplayQuery", req -> Reply.json(Store.select(TERMINAL_DISPLAYS, ofShopPolicy(body(req)))));
		CrmServer.register("UpTerminalDisplayExec", req -> detailDone(req, TERMINAL_DISPLAYS, "executed"));
		CrmServer.register("UpTerminalDisplayGift", req -> detailDone(req, TERMINAL_DISPLAYS, "isSendGift"));
		CrmServer.register("UpTerminalDisplayCancel", DisplayHandlers::terminalCancel);
		CrmServer.register("UpADRegisterDetailQuery", req -> Reply.json(Store.select("adregisterdetails", ofShopPolicy(body(req)))));
		CrmServer.register("UpADRegisterApprove", req -> approve(req, "adregisterdetails"));
		CrmServer.register("UpMarketFeeDetailQuery", req -> Reply.json(Store.select("marketfeedetails", ofShopPolicy(body(req)))));
		CrmServer.register("UpMarketFeeApprove", req -> approve(req, "marketfeedetails"));
		CrmServer.register("UpMarketFeeGift", req -> detailDone(req, "marketfeedetails", "giftState"));
		CrmServer.register("UpShopGiftDetailQuery", req -> Reply.json(Store.select("shopgiftdetails", ofShopPolicy(body(req)))));
		CrmServer.register("UpShopGiftAdd", req -> detailDone(req, "shopgiftdetails", "putState"));

		CrmServer.register("UpBrandRegisterAdd", req -> activityRegister(req, "brand", "recId"));
		CrmServer.register("UpConsumerGuideAdd", req -> activityRegister(req, "consume", null));
		CrmServer.register("UpDinnerPromoteAdd", req -> activityRegister(req, "dinner", "detailId"));
		CrmServer.register("UpDinnerPromoteQuery", DisplayHandlers::dinnerQuery);
		CrmServer.register("UpIntroducerAdd", DisplayHandlers::introducer);

		CrmServer.register("UpGroupOrder", req -> marketSave(req, 1));
		CrmServer.register("UpDinnerPromote", req -> marketSave(req, 2));
		CrmServer.register("UpMarketBuild", req -> marketSave(req, 3));
		CrmServer.register("UpMarketPromoteQuery", DisplayHandlers::marketQuery);

		CrmServer.register("UpPolicyApply2", DisplayHandlers::policyApply);
		DbIo.register("P_ShopPolicyRegister_Query_M", DisplayHandlers::shopPolicyRegisters);
		DbIo.register("P_PolicyRegisterPhoto_Query_M", DisplayHandlers::registerPhotos);
		DbIo.register("P_ShopCheckHistory_Query_M", (req, a) -> sets(Store.select(CHECKS,
				c -> c.getIntValue("shopId") == DbIo.num(a, 0) && c.getIntValue("registerId") == DbIo.num(a, 1))));
		DbIo.register("P_ShopCheckPolicy_Submit_M", DisplayHandlers::checkSubmit);

		CrmServer.register("UpCouponActive", DisplayHandlers::couponActive);
		CrmServer.register("UpGeneralPhotoUrlQuery", DisplayHandlers::photoUrls);
	}

	private static JSONObject body(Request req) {
		JSONObject o = req.json();
		return o == null ? new JSONObject() : o;
	}

	private static JSONObject ack(int ack, String idKey, int id, String msg) {
		JSONObject dn = new JSONObject();
		dn.put("ack", ack);
		if (idKey != null) {
			dn.put(idKey, id);
		}
		dn.put("msg", msg);
		return dn;
	}

	/** Rows beginNo..endNo (1-based) of a list, as the keys of the request name them. */
	private static JSONArray page(JSONArray rows, JSONObject body, String begin, String end) {
		return DbIo.page(rows, body.getIntValue(begin), body.getIntValue(end));
	}

	/** The result sets of one set. */
	private static JSONArray sets(JSONArray rows) {
		JSONArray sets = new JSONArray();
		sets.add(rows);
		return sets;
	}

	/** [[rows],[{totalCount}]] */
	private static JSONArray withTotal(JSONArray rows, int total) {
		JSONArray sets = sets(rows);
		JSONObject count = new JSONObject();
		count.put("totalCount", total);
		JSONArray second = new JSONArray();
		second.add(count);
		sets.add(second);
		return sets;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static String personName(int userId) {
		JSONObject user = Store.first("users", "id", userId);
		return user == null ? "" : user.getString("personName");
	}

	private static JSONObject policy(int policyId) {
		return Store.first(POLICIES, "policyId", policyId);
	}

	private static Predicate<JSONObject> ofShopPolicy(JSONObject body) {
		final int shopId = body.getIntValue("shopId");
		final int policyId = body.getIntValue("policyId");
		return r -> r.getIntValue("shopId") == shopId && (policyId == 0 || r.getIntValue("policyId") == policyId);
	}

	// ---------------------------------------------------------------- activity query

	static JSONArray displayNames(JSONArray policies) {
		JSONArray rows = new JSONArray();
		for (Object o : policies) {
			JSONObject p = (JSONObject) o;
			JSONObject row = new JSONObject();
			row.put("displayId", p.getIntValue("policyId"));
			row.put("displayType", p.getIntValue("flowType"));
			row.put("displayName", p.getString("name"));
			row.put("putRequire", p.getString("content"));
			rows.add(row);
		}
		return rows;
	}

	private static boolean isRegistration(JSONObject policy) {
		int flowType = policy == null ? 0 : policy.getIntValue("flowType");
		return flowType == 7 || flowType == 8;
	}

	/** Whether a register (flow types 1..6) or a registration (7, 8) is of the terminal type 1..7. */
	static boolean ofType(JSONObject row, int type) {
		switch (type) {
		case 2:
			return row.getIntValue("state") == 1;
		case 3:
			return row.getIntValue("state") == 3;
		case 4:
			return row.getIntValue("executed") == 1;
		case 5:
			return row.getIntValue("executed") != 1;
		case 6:
			return row.getIntValue("putState") == 1;
		case 7:
			return row.getIntValue("putState") == 0;
		default:
			return true;
		}
	}

	/** The registers or registrations of an activity, of one person (0 all). */
	private static JSONArray activityRows(int displayId, int personId) {
		boolean registration = isRegistration(policy(displayId));
		final String personKey = registration ? "userId" : "personId";
		return Store.select(registration ? ACTIVITY_REGISTERS : REGISTERS,
				r -> r.getIntValue("policyId") == displayId && (personId == 0 || r.getIntValue(personKey) == personId));
	}

	private static JSONObject counts(JSONArray rows) {
		JSONObject c = new JSONObject();
		String[] keys = { "terminalPutNums", "hadAddNums", "cancelPutNums", "hadExcuteNums", "notExcuteNums", "hadPutNums", "notPutNums" };
		int[] types = { 1, 2, 3, 4, 5, 6, 7 };
		for (int i = 0; i < keys.length; i++) {
			int n = 0;
			for (Object o : rows) {
				if (ofType((JSONObject) o, types[i])) {
					n++;
				}
			}
			c.put(keys[i], n);
		}
		return c;
	}

	static Reply total(Request req) {
		int displayId = body(req).getIntValue("displayId");
		if (policy(displayId) == null) {
			return Reply.json(new JSONArray());
		}
		JSONArray rows = new JSONArray();
		rows.add(counts(activityRows(displayId, 0)));
		return Reply.json(rows);
	}

	static Reply personDetail(Request req) {
		JSONObject body = body(req);
		int displayId = body.getIntValue("displayId");
		String personKey = isRegistration(policy(displayId)) ? "userId" : "personId";
		Map<Integer, JSONArray> byPerson = new LinkedHashMap<Integer, JSONArray>();
		for (Object o : activityRows(displayId, 0)) {
			JSONObject r = (JSONObject) o;
			JSONArray list = byPerson.get(r.getIntValue(personKey));
			if (list == null) {
				list = new JSONArray();
				byPerson.put(r.getIntValue(personKey), list);
			}
			list.add(r);
		}
		JSONArray rows = new JSONArray();
		for (Map.Entry<Integer, JSONArray> e : byPerson.entrySet()) {
			JSONObject row = counts(e.getValue());
			JSONObject user = Store.first("users", "id", e.getKey());
			JSONObject group = user == null ? null : Store.first("groups", "groupId", user.getIntValue("groupId"));
			row.put("personId", e.getKey());
			row.put("personName", personName(e.getKey()));
			row.put("groupName", group == null ? "" : group.getString("groupName"));
			rows.add(row);
		}
		return Reply.json(page(rows, body, "beginNo", "endNo"));
	}

	static Reply shopInfo2(Request req) {
		JSONObject body = body(req);
		JSONArray shops = new JSONArray();
		for (Object o : activityRows(body.getIntValue("displayId"), body.getIntValue("personId"))) {
			JSONObject r = (JSONObject) o;
			JSONObject shop = Store.first(ShopHandlers.SHOP, "id", r.getIntValue("shopId"));
			if (shop != null && ofType(r, body.getIntValue("type"))) {
				shops.add(shop);
			}
		}
		return Reply.json(page(shops, body, "beginNo", "endNo"));
	}

	static Reply shopInfo3(Request req) {
		JSONObject body = body(req);
		JSONArray rows = new JSONArray();
		for (Object o : activityRows(body.getIntValue("displayId"), body.getIntValue("personId"))) {
			JSONObject r = (JSONObject) o;
			if (ofType(r, body.getIntValue("type"))) {
				JSONObject row = new JSONObject();
				row.put("detailId", r.getIntValue("detailId"));
				row.put("booker", r.getString("personName"));
				row.put("displayAddr", r.getString("address"));
				row.put("terminalName", r.getString("customerName"));
				row.put("displayTime", r.getString("time"));
				rows.add(row);
			}
		}
		return Reply.json(page(rows, body, "beginNo", "endNo"));
	}

	static Reply displayInfo(Request req) {
		JSONObject body = body(req);
		JSONArray rows = new JSONArray();
		JSONObject r = Store.first(ACTIVITY_REGISTERS, "detailId", body.getIntValue("detailId"));
		if (r != null && r.getIntValue("policyId") == body.getIntValue("displayId")) {
			JSONObject policy = policy(r.getIntValue("policyId"));
			JSONObject row = new JSONObject();
			row.put("name", r.getString("customerName"));
			row.put("address", r.getString("address"));
			row.put("type", policy == null ? "" : policy.getString("name"));
			row.put("registerPerson", r.getString("personName"));
			row.put("registerTime", r.getString("upTime"));
			String photos = r.getString("photo");
			String giftPhotos = r.getString("giftPhoto");
			row.put("photoIds", giftPhotos == null || giftPhotos.length() == 0 ? photos
					: photos == null || photos.length() == 0 ? giftPhotos : photos + ";" + giftPhotos);
			row.put("orderDeatil", r.getString("order"));
			row.put("deliverMode", r.getIntValue("deliverMode"));
			row.put("deliverId", r.getIntValue("deliverId"));
			row.put("sign", r.getString("signPhoto"));
			rows.add(row);
		}
		return Reply.json(rows);
	}

	/** (orgId, personId, startDate, endDate, displayId, start, end): the shops the activity was put in. */
	static JSONArray displayShops(Request req, List<Object> a) {
		int personId = DbIo.num(a, 1);
		String from = DbIo.str(a, 2);
		String to = DbIo.str(a, 3);
		JSONArray rows = new JSONArray();
		for (Object o : activityRows(DbIo.num(a, 4), personId)) {
			JSONObject r = (JSONObject) o;
			String putDate = r.getString("putDate") == null ? "" : r.getString("putDate");
			JSONObject shop = Store.first(ShopHandlers.SHOP, "id", r.getIntValue("shopId"));
			if (shop != null && r.getIntValue("putState") == 1 && (from.length() == 0 || putDate.compareTo(from) >= 0)
					&& (to.length() == 0 || putDate.substring(0, Math.min(10, putDate.length())).compareTo(to) <= 0)) {
				JSONObject row = new JSONObject();
				row.put("shopId", shop.getIntValue("id"));
				row.put("shopName", shop.getString("customerName"));
				row.put("shopAddress", shop.getString("customerAddress"));
				row.put("putDate", putDate);
				rows.add(row);
			}
		}
		return withTotal(DbIo.page(rows, DbIo.num(a, 5), DbIo.num(a, 6)), rows.size());
	}

	// ---------------------------------------------------------------- a shop's registers

	/** A shop's registers with the fields of their activities. */
	static JSONArray shopRegisters(int shopId) {
		JSONArray rows = new JSONArray();
		for (Object o : Store.find(REGISTERS, "shopId", shopId)) {
			JSONObject r = (JSONObject) o;
			JSONObject p = policy(r.getIntValue("policyId"));
			if (p == null) {
				continue;
			}
			JSONObject row = new JSONObject();
			for (String key : POLICY_FIELDS) {
				row.put(key, p.get(key));
			}
			row.putAll(r);
			rows.add(row);
		}
		return rows;
	}

	static JSONArray history(Request req, List<Object> a) {
		JSONArray rows = new JSONArray();
		for (Object o : shopRegisters(DbIo.num(a, 0))) {
			JSONObject r = (JSONObject) o;
			JSONObject type = Store.first(FLOW_TYPES, "feeTypeId", r.getIntValue("feeTypeId"));
			JSONObject row = new JSONObject();
			row.put("registerNo", r.getString("flowNo"));
			row.put("flowType", type == null ? "" : type.getString("flowName"));
			row.put("feeType", type == null ? "" : type.getString("feeType"));
			row.put("name", r.getString("name"));
			row.put("startDate", r.getString("startDate"));
			row.put("endDate", r.getString("endDate"));
			row.put("state", r.getIntValue("state"));
			rows.add(row);
		}
		return withTotal(DbIo.page(rows, DbIo.num(a, 1), DbIo.num(a, 2)), rows.size());
	}

	private static JSONObject register(int shopId, int policyId) {
		for (Object o : Store.find(REGISTERS, "shopId", shopId)) {
			if (((JSONObject) o).getIntValue("policyId") == policyId) {
				return (JSONObject) o;
			}
		}
		return null;
	}

	/** The register of an open activity, or the reason there is none. */
	private static Object openRegister(int shopId, int policyId) {
		JSONObject r = register(shopId, policyId);
		JSONObject p = policy(policyId);
		if (r == null || p == null) {
			return "门店未登记该活动";
		}
		if (p.getIntValue("state") != 1) {
			return "活动已核销或取消，不允许操作";
		}
		return r;
	}

	static Reply order(Request req) {
		JSONObject body = body(req);
		Object r = openRegister(body.getIntValue("shopId"), body.getIntValue("policyId"));
		if (r instanceof String) {
			return Reply.json(ack(0, "registerId", 0, (String) r));
		}
		String detail = body.getString("detail");
		String gift = body.getString("gift");
		if ((detail == null || detail.length() == 0) && (gift == null || gift.length() == 0)) {
			return Reply.json(ack(0, "registerId", 0, "订单为空"));
		}
		JSONObject register = (JSONObject) r;
		JSONObject row = new JSONObject();
		row.put("registerId", register.getIntValue("registerId"));
		row.put("policyId", body.getIntValue("policyId"));
		row.put("shopId", body.getIntValue("shopId"));
		row.put("personId", req.userId());
		row.put("personName", personName(req.userId()));
		row.put("createTime", now());
		row.put("detail", detail);
		row.put("orderGift", gift);
		row.put("deliverMode", body.getIntValue("deliverMode"));
		row.put("deliverId", body.getIntValue("deliverId"));
		row.put("signPhoto", body.getString("signPhoto"));
		row.put("photoId", body.getString("photoId"));
		row.put("state", 1);
		row.put("orderId", nextId(ORDERS, "orderId"));
		Store.insert(ORDERS, row);
		register.put("putState", 1);
		register.put("executed", 1);
		register.put("putDate", now());
		return Reply.json(ack(1, "registerId", register.getIntValue("registerId"), ""));
	}

	private static int nextId(String table, String key) {
		int max = 0;
		for (Object o : Store.table(table)) {
			max = Math.max(max, ((JSONObject) o).getIntValue(key));
		}
		return max + 1;
	}

	static Reply orderCancel(Request req) {
		JSONObject body = body(req);
		JSONObject order = Store.first(ORDERS, "orderId", body.getIntValue("orderId"));
		if (order == null) {
			return Reply.json(ack(0, "id", 0, "订单不存在"));
		}
		if (order.getIntValue("state") == 2) {
			return Reply.json(ack(0, "id", 0, "订单已取消"));
		}
		order.put("state", 2);
		order.put("cancelTime", body.getString("time"));
		order.put("reason", body.getString("reason"));
		return Reply.json(ack(1, "id", order.getIntValue("orderId"), ""));
	}

	static Reply terminalDisplay(Request req) {
		JSONObject body = body(req);
		int shopId = body.getIntValue("shopId");
		JSONObject type = Store.first(FLOW_TYPES, "id", body.getIntValue("displayType"));
		JSONObject register = null;
		for (Object o : shopRegisters(shopId)) {
			JSONObject r = (JSONObject) o;
			if (type != null && r.getIntValue("flowType") == type.getIntValue("flowType") && r.getIntValue("feeTypeId") == type.getIntValue("feeTypeId")) {
				register = register(shopId, r.getIntValue("policyId"));
				if (r.getIntValue("state") != 1) {
					return Reply.json(ack(0, "detailId", 0, "活动已核销或取消，不允许投放"));
				}
			}
		}
		if (register == null) {
			return Reply.json(ack(0, "detailId", 0, "门店未登记该展示"));
		}
		String start = body.getString("startDate");
		String end = body.getString("endDate");
		if (start == null || end == null || start.length() == 0 || start.compareTo(end) > 0) {
			return Reply.json(ack(0, "detailId", 0, "投放日期不正确"));
		}
		JSONObject row = new JSONObject();
		row.put("detailId", nextId(TERMINAL_DISPLAYS, "detailId"));
		row.put("registerId", register.getIntValue("registerId"));
		row.put("policyId", register.getIntValue("policyId"));
		row.put("shopId", shopId);
		row.put("displayType", body.getIntValue("displayType"));
		row.put("awardType", body.getIntValue("awardType"));
		row.put("startDate", start);
		row.put("endDate", end);
		row.put("money", body.getString("money"));
		row.put("gift", body.getString("gift"));
		row.put("isSendGift", 0);
		row.put("executed", 0);
		Store.insert(TERMINAL_DISPLAYS, row);
		register.put("putState", 1);
		register.put("putDate", now());
		return Reply.json(ack(1, "detailId", row.getIntValue("detailId"), ""));
	}

	/** Marks a detail of the table done (field = 1), and its shop's register executed. */
	static Reply detailDone(Request req, String table, String field) {
		JSONObject body = body(req);
		JSONObject detail = Store.first(table, "detailId", body.getIntValue("detailId"));
		if (detail == null) {
			return Reply.json(ack(0, "id", 0, "明细不存在"));
		}
		if (body.containsKey("shopId") && body.getIntValue("shopId") != detail.getIntValue("shopId")) {
			return Reply.json(ack(0, "id", 0, "不是该门店的明细"));
		}
		for (String key : body.keySet()) {
			if (!key.equals("detailId") && !key.equals("shopId")) {
				detail.put(key + "Up", body.get(key));
			}
		}
		detail.put(field, 1);
		JSONObject register = register(detail.getIntValue("shopId"), detail.getIntValue("policyId"));
		if (register != null) {
			register.put("executed", 1);
		}
		return Reply.json(ack(1, "id", detail.getIntValue("detailId"), ""));
	}

	static Reply approve(Request req, String table) {
		JSONObject detail = Store.first(table, "detailId", body(req).getIntValue("detailId"));
		if (detail != null && detail.getIntValue("approveState") != 0) {
			return Reply.json(ack(0, "id", 0, detail.getString("approvePerson") + "于" + detail.getString("approveTime") + "已经验收"));
		}
		Reply reply = detailDone(req, table, "approveState");
		if (detail != null) {
			detail.put("approvePerson", personName(req.userId()));
			detail.put("approveTime", now());
		}
		return reply;
	}

	static Reply terminalCancel(Request req) {
		JSONObject body = body(req);
		JSONObject detail = Store.first(TERMINAL_DISPLAYS, "detailId", body.getIntValue("detailId"));
		if (detail == null || detail.getIntValue("shopId") != body.getIntValue("shopId")) {
			return Reply.json(ack(0, "id", 0, "投放不存在"));
		}
		Store.delete(TERMINAL_DISPLAYS, r -> r == detail);
		JSONObject register = register(detail.getIntValue("shopId"), detail.getIntValue("policyId"));
		if (register != null && Store.select(TERMINAL_DISPLAYS, ofShopPolicy(detail)).isEmpty()) {
			register.put("putState", 0);
			register.put("executed", 0);
		}
		return Reply.json(ack(1, "id", detail.getIntValue("detailId"), ""));
	}

	// ---------------------------------------------------------------- activities registration

	static Reply activityRegister(Request req, String kind, String idKey) {
		JSONObject body = body(req);
		JSONObject policy = policy(body.getIntValue("policyId"));
		if (!isRegistration(policy)) {
			return Reply.json(ack(0, idKey, 0, "活动不存在"));
		}
		if (policy.getIntValue("state") != 1) {
			return Reply.json(ack(0, idKey, 0, "活动已核销或取消，不允许登记"));
		}
		String time = body.getString("time");
		if (time == null || time.length() == 0 || time.compareTo(policy.getString("startDate")) < 0
				|| time.substring(0, Math.min(10, time.length())).compareTo(policy.getString("endDate")) > 0) {
			return Reply.json(ack(0, idKey, 0, "活动时间不在活动有效期内"));
		}
		JSONObject row = new JSONObject();
		row.putAll(body);
		row.put("detailId", nextId(ACTIVITY_REGISTERS, "detailId"));
		row.put("kind", kind);
		row.put("userId", req.userId());
		row.put("personName", personName(req.userId()));
		row.put("state", 1);
		row.put("upTime", now());
		Store.insert(ACTIVITY_REGISTERS, row);
		return Reply.json(ack(1, idKey, row.getIntValue("detailId"), ""));
	}

	static Reply dinnerQuery(Request req) {
		final JSONObject body = body(req);
		final String from = body.getString("startDate") == null ? "" : body.getString("startDate");
		final String to = body.getString("endDate") == null ? "" : body.getString("endDate");
		final String address = body.getString("address") == null ? "" : body.getString("address");
		final int userId = req.userId();
		JSONArray rows = Store.select(ACTIVITY_REGISTERS, r -> {
			String day = r.getString("time") == null ? "" : r.getString("time");
			day = day.substring(0, Math.min(10, day.length()));
			return "dinner".equals(r.getString("kind")) && r.getIntValue("userId") == userId
					&& (body.getIntValue("type") == 0 || r.getIntValue("dinnerTypeId") == body.getIntValue("type"))
					&& (from.length() == 0 || day.compareTo(from) >= 0) && (to.length() == 0 || day.compareTo(to) <= 0)
					&& (r.getString("address") == null ? "" : r.getString("address")).contains(address);
		});
		return Reply.json(page(rows, body, "startNo", "endNo"));
	}

	static Reply introducer(Request req) {
		JSONObject body = body(req);
		JSONObject row = Store.first(ACTIVITY_REGISTERS, "detailId", body.getIntValue("detailId"));
		if (row == null || !"dinner".equals(row.getString("kind")) || row.getIntValue("policyId") != body.getIntValue("policyId")) {
			return Reply.json(ack(0, null, 0, "宴席登记不存在"));
		}
		String name = body.getString("introducer");
		if (name == null || name.trim().length() == 0) {
			return Reply.json(ack(0, null, 0, "介绍人不能为空"));
		}
		for (String key : new String[] { "introducer", "introducerTel", "introducerGift", "introducerPhoto" }) {
			row.put(key, body.get(key));
		}
		return Reply.json(ack(1, null, 0, ""));
	}

	// ---------------------------------------------------------------- marketing promotion

	static Reply marketSave(Request req, int promoteType) {
		JSONObject body = body(req);
		int recId = body.getIntValue("recId");
		JSONObject row = recId == 0 ? new JSONObject() : Store.first(MARKET, "recId", recId);
		if (row == null || (recId != 0 && (row.getIntValue("userId") != req.userId() || row.getIntValue("promoteType") != promoteType))) {
			return Reply.json(ack(0, "recId", 0, "记录不存在"));
		}
		String upTime = recId == 0 ? body.getString("upTime") : row.getString("upTime");
		if (recId != 0 && (upTime == null || !upTime.startsWith(now().substring(0, 10)))) {
			return Reply.json(ack(0, "recId", recId, "只能修改当天的记录"));
		}
		row.putAll(body);
		row.put("promoteType", promoteType);
		row.put("subtype", body.getIntValue("type"));
		row.put("num", body.containsKey("tableNum") ? body.getIntValue("tableNum") : body.getIntValue("num"));
		row.put("userId", req.userId());
		row.put("state", 1);
		row.put("upTime", upTime);
		if (recId == 0) {
			row.put("recId", nextId(MARKET, "recId"));
			Store.insert(MARKET, row);
		}
		return Reply.json(ack(1, "recId", row.getIntValue("recId"), ""));
	}

	static Reply marketQuery(Request req) {
		final JSONObject body = body(req);
		final String from = body.getString("start") == null ? "" : body.getString("start");
		final String to = body.getString("end") == null ? "" : body.getString("end");
		final int type = body.getIntValue("promoteType");
		final int userId = req.userId();
		return Reply.json(Store.select(MARKET, r -> {
			String day = r.getString("upTime") == null ? "" : r.getString("upTime");
			day = day.substring(0, Math.min(10, day.length()));
			return r.getIntValue("userId") == userId && (type == 0 || r.getIntValue("promoteType") == type)
					&& day.compareTo(from) >= 0 && day.compareTo(to) <= 0;
		}));
	}

	// ---------------------------------------------------------------- policies and policy check

	/** The value of a markId in a case's "defined" text [{markId, value}]. */
	static String defined(JSONObject materialCase, String markId) {
		try {
			for (Object o : JSONArray.parseArray(materialCase.getString("defined"))) {
				JSONObject f = (JSONObject) o;
				if (markId.equals(f.getString("markId"))) {
					return f.getString("value");
				}
			}
		} catch (RuntimeException e) {
			// no defined fields
		}
		return "";
	}

	static Reply policyApply(Request req) {
		JSONObject body = body(req);
		int caseId = body.getIntValue("caseId");
		int shopId = body.getIntValue("shopId");
		JSONObject materialCase = Store.first("definedmaterialcases", "caseId", caseId);
		JSONObject shop = Store.first(ShopHandlers.SHOP, "id", shopId);
		JSONObject dn = new JSONObject();
		dn.put("caseId", caseId);
		dn.put("shopId", shopId);
		dn.put("applyId", "");
		dn.put("msg", "");
		if (materialCase == null || shop == null) {
			dn.put("ack", 0);
			dn.put("msg", materialCase == null ? "方案不存在" : "门店不存在");
			return Reply.json(dn);
		}
		String channels = materialCase.getString("channelIds");
		if (channels != null && channels.length() > 0 && !("," + channels + ",").contains("," + shop.getIntValue("channelId") + ",")) {
			dn.put("ack", 3);
			return Reply.json(dn);
		}
		long used = Store.select(APPLIES, r -> r.getIntValue("caseId") == caseId && r.getIntValue("shopId") != shopId).stream()
				.map(r -> ((JSONObject) r).getIntValue("shopId")).distinct().count();
		boolean first = Store.select(APPLIES, r -> r.getIntValue("caseId") == caseId && r.getIntValue("shopId") == shopId).isEmpty();
		if (materialCase.getIntValue("putMode") == 1 && first && used >= materialCase.getIntValue("totalPoint")) {
			dn.put("ack", 2);
			return Reply.json(dn);
		}
		Store.delete(APPLIES, r -> r.getIntValue("caseId") == caseId && r.getIntValue("shopId") == shopId);
		String second = body.getString("secondMaterialType");
		String[] types = second == null || second.length() == 0 ? new String[] { "" } : second.split("\\^");
		StringBuilder applyId = new StringBuilder();
		for (String t : types) {
			int registerId = nextId(APPLIES, "registerId");
			applyId.append(applyId.length() == 0 ? "" : "|").append(t).append('&').append(registerId);
			JSONObject row = new JSONObject();
			row.putAll(body);
			row.put("secondMaterialType", t);
			row.put("registerId", registerId);
			row.put("userId", req.userId());
			row.put("personName", personName(req.userId()));
			row.put("applyTime", now());
			Store.insert(APPLIES, row);
		}
		dn.put("ack", 1);
		dn.put("applyId", applyId.toString());
		return Reply.json(dn);
	}

	/** (shopId, start, end): the shop's applications as scheme rows. */
	static JSONArray shopPolicyRegisters(Request req, List<Object> a) {
		JSONArray rows = new JSONArray();
		for (Object o : Store.find(APPLIES, "shopId", DbIo.num(a, 0))) {
			JSONObject r = (JSONObject) o;
			JSONObject c = Store.first("definedmaterialcases", "caseId", r.getIntValue("caseId"));
			if (c == null) {
				continue;
			}
			JSONObject row = new JSONObject();
			row.put("registerId", r.getIntValue("registerId"));
			row.put("policyName", defined(c, "name"));
			row.put("projectCode", defined(c, "projectCode"));
			row.put("projectName", defined(c, "projectName"));
			row.put("applyNo", defined(c, "applyNo"));
			row.put("content", defined(c, "demand"));
			String type = r.getString("secondMaterialType");
			row.put("type", type == null || type.length() == 0 ? r.getString("materialType") : type.replace('^', ','));
			row.put("beginTime", r.getString("startDate"));
			row.put("endTime", r.getString("endDate"));
			row.put("personName", r.getString("personName"));
			rows.add(row);
		}
		return sets(DbIo.page(rows, DbIo.num(a, 1), DbIo.num(a, 2)));
	}

	/** (registerId): the far and near photos of the application. */
	static JSONArray registerPhotos(Request req, List<Object> a) {
		JSONArray rows = new JSONArray();
		JSONObject r = Store.first(APPLIES, "registerId", DbIo.num(a, 0));
		if (r != null) {
			List<String> ids = new ArrayList<String>();
			for (String key : new String[] { "farPhoto", "nearPhoto" }) {
				String v = r.getString(key);
				for (String id : v == null ? new String[0] : v.split(";")) {
					if (id.trim().length() > 0) {
						ids.add(id.trim());
					}
				}
			}
			for (String id : ids) {
				JSONObject row = new JSONObject();
				row.put("photoId", id);
				rows.add(row);
			}
		}
		return sets(rows);
	}

	/** (shopId, registerId, result 1 pass / 2 fail, suggestion): [[{ack, msg}]] */
	static JSONArray checkSubmit(Request req, List<Object> a) {
		JSONObject dn = new JSONObject();
		JSONObject apply = Store.first(APPLIES, "registerId", DbIo.num(a, 1));
		if (apply == null || apply.getIntValue("shopId") != DbIo.num(a, 0)) {
			dn.put("ack", 0);
			dn.put("msg", "门店未登记该方案");
		} else if (DbIo.str(a, 3).trim().length() == 0) {
			dn.put("ack", 0);
			dn.put("msg", "考核建议不能为空");
		} else {
			JSONObject row = new JSONObject();
			row.put("shopId", DbIo.num(a, 0));
			row.put("registerId", DbIo.num(a, 1));
			row.put("result", DbIo.num(a, 2));
			row.put("suggestion", DbIo.str(a, 3));
			row.put("personName", personName(req.userId()));
			row.put("checkTime", now());
			Store.insert(CHECKS, row);
			dn.put("ack", 1);
			dn.put("msg", "");
		}
		JSONArray rows = new JSONArray();
		rows.add(dn);
		return sets(rows);
	}

	// ---------------------------------------------------------------- coupons and photos

	static Reply couponActive(Request req) {
		JSONObject body = body(req);
		JSONObject dn = new JSONObject();
		JSONObject coupon = Store.first("coupons", "code", body.getString("code"));
		JSONObject barcode = Store.first("shopbarcodes", "id", body.getIntValue("shopId"));
		String today = now().substring(0, 10);
		boolean expired = coupon != null && coupon.getString("endDate") != null && coupon.getString("endDate").compareTo(today) < 0;
		int ack;
		if (coupon == null) {
			ack = 9;
		} else if (barcode == null || !barcode.getString("barcode").equals(body.getString("displayCode"))) {
			ack = 8;
		} else if (coupon.getIntValue("state") == 2) {
			ack = 4;
		} else if (coupon.getIntValue("state") == 1) {
			ack = expired ? 7 : 3;
		} else if (expired) {
			ack = 5;
		} else if (coupon.getIntValue("hasReward") == 0) {
			ack = 6;
		} else {
			ack = 1;
			coupon.put("state", 1);
			coupon.put("shopId", body.getIntValue("shopId"));
			coupon.put("activeTime", now());
		}
		dn.put("ack", ack);
		return Reply.json(dn);
	}

	static Reply photoUrls(Request req) {
		JSONArray rows = new JSONArray();
		String ids = body(req).getString("photoIds");
		for (String id : ids == null ? new String[0] : ids.split(";")) {
			JSONObject photo = Store.first("photos", "id", id.trim());
			if (photo != null) {
				JSONObject row = new JSONObject();
				row.put("photoId", id.trim());
				row.put("photoUrl", photo.getString("url"));
				rows.add(row);
			}
		}
		return Reply.json(rows);
	}
}
