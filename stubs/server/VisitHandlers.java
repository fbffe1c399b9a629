/*
 * Stand-in for the vendor's CRM server (not the real server): the shop-visit commands of the local
 * replacement server in stubs/server (visit upload, last visit, shop salers, car-sale deliveries,
 * material logout).
 */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * UpDefinedVisit (DefinedVisitProtocol) {visitId, shopId, shopName, schemeId, rightCode, visitType,
 * inTime, outTime, isPass, passReason, hasOrder, relatedVisitId, isCheckVisit, defined
 * [{markId,type,value}], proc [{proc,value}], ...}: stored as a row of InspectHandlers' "visits"
 * with the caller as userId (a visitId already stored for the caller is not stored twice); the
 * shop's "shoplastvisits" row becomes this visit (its order, stock and memo taken from the
 * AdviceOrder/StockOrder, CheckStock and Memo fields); an order field with order lines becomes a
 * visit order (type 1, state 1) of OrderHandlers' "orders"; Car_Deliver and Car_Account fields
 * close the "deliveries" rows they name. DnAck {ack 1, id}; ack 0 with msg for an unknown shop or
 * a caller not logged in.
 * UpQueryLastVisit {shopId}: the shop's "shoplastvisits" rows. UpQueryShopSaler {shopId}: the
 * shop's "shopsalers". UpDeliveryQuery {queryType 0 送货单 / 1 欠款单, shopId}: the open
 * (state 0) "deliveries" rows {orderId, orderNo, shopId, date, type, totalMoney, currentPaid,
 * currentDiscount, detail} of that type for the shop. UpPolicyLogout {caseId, applyId, shopId,
 * reason}: the "definedshopmaterials" row with that id gets execState 4 and the reason;
 * DnPolicyLogout {ack 1, caseId, shopId, applyId}, ack 0 when no such row.
 * DbIo P_ShopLastVisitDetail_Query_M (shopId): set 1 [{visitDetail}] the fields of the shop's
 * latest uploaded visit, set 2 [{ack 1}] when there is one, else [{ack 0}].
 */
public class VisitHandlers {
	public static final String LAST_VISITS = "shoplastvisits";
	public static final String DELIVERIES = "deliveries";

	public static void register() {
		CrmServer.register("UpDefinedVisit", VisitHandlers::visit);
		CrmServer.register("UpQueryLastVisit", req -> Reply.json(Store.find(LAST_VISITS, "shopId", body(req).getIntValue("shopId"))));
		CrmServer.register("UpQueryShopSaler", req -> Reply.json(Store.find("shopsalers", "shopId", body(req).getIntValue("shopId"))));
		CrmServer.register("UpDeliveryQuery", VisitHandlers::deliveryQuery);
		CrmServer.register("UpPolicyLogout", VisitHandlers::materialLogout);
		CrmServer.register("UpReturnOrder", VisitHandlers::returnOrder);
		DbIo.register("P_ShopLastVisitDetail_Query_M", VisitHandlers::lastVisitDetail);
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

	/** A field value as JSON (the app sends the values of the step fields as JSON text). */
	private static Object parse(String value) {
		try {
			return value == null ? null : JSON.parse(value);
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** A return order of the collect step: detail "commodityId,big,small,bigPrice,smallPrice;..." stored as its lines. */
	static Reply returnOrder(Request req) {
		JSONObject in = body(req);
		if (req.userId() <= 0) {
			return Reply.json(ack(0, "未登录"));
		}
		if (Store.first(ShopHandlers.SHOP, "id", in.getIntValue("shopId")) == null) {
			return Reply.json(ack(0, "门店不存在"));
		}
		JSONArray lines = new JSONArray();
		for (String line : String.valueOf(in.getString("detail")).split(";")) {
			String[] f = line.split(",");
			if (f.length == 5) {
				JSONObject l = new JSONObject();
				l.put("commodityId", Integer.parseInt(f[0].trim()));
				l.put("bigNum", f[1].trim());
				l.put("smallNum", f[2].trim());
				l.put("bigPrice", f[3].trim());
				l.put("smallPrice", f[4].trim());
				lines.add(l);
			}
		}
		if (lines.isEmpty()) {
			return Reply.json(ack(0, "没有退货商品"));
		}
		JSONObject order = new JSONObject();
		order.put("userId", req.userId());
		order.put("shopId", in.getIntValue("shopId"));
		order.put("reason", in.getString("reason"));
		order.put("time", in.getString("time"));
		order.put("lines", lines);
		JSONObject dn = ack(1, "");
		dn.put("id", Store.insert("returnorders", order));
		return Reply.json(dn);
	}

	static Reply visit(Request req) {
		JSONObject in = body(req);
		int shopId = in.getIntValue("shopId");
		if (req.userId() <= 0) {
			return Reply.json(ack(0, "未登录"));
		}
		if (Store.first(ShopHandlers.SHOP, "id", shopId) == null) {
			return Reply.json(ack(0, "门店不存在"));
		}
		for (Object o : Store.find(InspectHandlers.VISITS, "visitId", in.getString("visitId"))) {
			JSONObject old = (JSONObject) o;
			if (old.getIntValue("userId") == req.userId()) {
				JSONObject dn = ack(1, "");
				dn.put("id", old.getIntValue("id"));
				return Reply.json(dn);
			}
		}
		JSONArray defined = in.getJSONArray("defined") == null ? new JSONArray() : in.getJSONArray("defined");
		JSONObject visit = new JSONObject();
		for (String key : new String[] { "visitId", "shopId", "shopName", "schemeId", "rightCode", "visitType", "inTime",
				"inPos", "outTime", "outPos", "isPass", "passReason", "hasOrder", "isRouteVisit", "isTempVisit",
				"relatedVisitId", "isCheckVisit", "proc" }) {
			visit.put(key, in.get(key));
		}
		visit.put("userId", req.userId());
		visit.put("defined", defined);
		visit.put("isCanceled", 0);
		int id = Store.insert(InspectHandlers.VISITS, visit);

		JSONObject last = new JSONObject();
		last.put("shopId", shopId);
		last.put("visitTime", in.getString("inTime"));
		last.put("isPass", in.getIntValue("isPass"));
		last.put("visitPersonId", req.userId());
		last.put("memo", "");
		last.put("order", "");
		last.put("stock", "");
		last.put("flag", 1);
		for (Object o : defined) {
			JSONObject field = (JSONObject) o;
			String type = String.valueOf(field.getString("type"));
			Object value = parse(field.getString("value"));
			if ((type.equals("AdviceOrder") || type.equals("StockOrder") || type.equals("JingjiuAdviceOrder"))
					&& value instanceof JSONObject) {
				JSONObject order = (JSONObject) value;
				JSONArray lines = order.getJSONArray("order");
				if (lines != null && lines.size() > 0) {
					last.put("order", lines.toJSONString());
					last.put("orderMemo", order.getString("remark"));
					JSONObject row = new JSONObject();
					row.put("orderNo", "BF" + id);
					row.put("userId", req.userId());
					row.put("shopId", shopId);
					row.put("date", in.getString("outTime"));
					row.put("state", 1);
					row.put("type", 1);
					row.put("remark", order.getString("remark"));
					row.put("detail", lines);
					row.put("gift", order.getJSONArray("gift") == null ? new JSONArray() : order.getJSONArray("gift"));
					row.put("otherGift", order.getJSONArray("otherGift") == null ? new JSONArray() : order.getJSONArray("otherGift"));
					Store.insert(OrderHandlers.ORDERS, row);
				}
				if (type.equals("StockOrder") && order.getJSONArray("stock") != null) {
					last.put("stock", order.getJSONArray("stock").toJSONString());
				}
			} else if (type.equals("CheckStock") && value instanceof JSONArray) {
				last.put("stock", ((JSONArray) value).toJSONString());
			} else if (type.equals("Memo") && value instanceof JSONArray) {
				last.put("memo", ((JSONArray) value).toJSONString());
			} else if ((type.equals("Car_Deliver") || type.equals("Car_Account")) && value instanceof JSONArray) {
				for (Object d : (JSONArray) value) {
					int orderId = ((JSONObject) d).getIntValue("orderId");
					for (Object r : Store.find(DELIVERIES, "orderId", orderId)) {
						((JSONObject) r).put("state", 1);
					}
				}
			}
		}
		Store.delete(LAST_VISITS, r -> r.getIntValue("shopId") == shopId);
		Store.insert(LAST_VISITS, last);
		JSONObject dn = ack(1, "");
		dn.put("id", id);
		return Reply.json(dn);
	}

	static Reply deliveryQuery(Request req) {
		JSONObject in = body(req);
		int type = in.getIntValue("queryType");
		int shopId = in.getIntValue("shopId");
		return Reply.json(Store.select(DELIVERIES, r -> r.getIntValue("shopId") == shopId && r.getIntValue("type") == type
				&& r.getIntValue("state") == 0));
	}

	static Reply materialLogout(Request req) {
		JSONObject in = body(req);
		JSONObject material = Store.first("definedshopmaterials", "id", in.getIntValue("applyId"));
		JSONObject dn = ack(material == null ? 0 : 1, material == null ? "物料申请不存在" : "");
		if (material != null) {
			material.put("execState", 4);
			material.put("logoutReason", in.getString("reason"));
		}
		dn.put("caseId", in.getIntValue("caseId"));
		dn.put("shopId", in.getIntValue("shopId"));
		dn.put("applyId", in.getString("applyId"));
		return Reply.json(dn);
	}

	static JSONArray lastVisitDetail(Request req, List<Object> a) {
		int shopId = DbIo.num(a, 0);
		JSONObject latest = null;
		for (Object o : Store.find(InspectHandlers.VISITS, "shopId", shopId)) {
			JSONObject v = (JSONObject) o;
			if (latest == null || String.valueOf(v.getString("inTime")).compareTo(String.valueOf(latest.getString("inTime"))) > 0) {
				latest = v;
			}
		}
		JSONArray sets = new JSONArray();
		JSONArray detail = new JSONArray();
		JSONObject check = new JSONObject();
		check.put("ack", latest == null ? 0 : 1);
		if (latest != null) {
			JSONObject row = new JSONObject();
			Object defined = latest.get("defined");
			row.put("visitDetail", defined instanceof String ? defined : JSON.toJSONString(defined == null ? new JSONArray() : defined));
			detail.add(row);
		}
		sets.add(detail);
		JSONArray checks = new JSONArray();
		checks.add(check);
		sets.add(checks);
		return sets;
	}
}
