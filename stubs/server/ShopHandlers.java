/*
 * Stand-in for the vendor's CRM server (not the real server): the shop commands of the local
 * replacement server in stubs/server (query, add, modify, delete, shop detail queries).
 */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Shops are the rows of table "shops" (FormShop's keys: id, customerName, customerCode, linkMan,
 * linkMobile, postCode, countyId, street, customerAddress, position, policyId, kaId, channelId,
 * adscriptionManId, adscriptionManName, otherStaffList "12;34;", oneselfLinkman / franchiser /
 * saleCommodity / defined as JSON text, s, x, y, status, visitPersonId, ...). A shop belongs to
 * the user named by adscriptionManId or listed in otherStaffList ({@link #isUsersShop}); the
 * base-info download sends a user his shops from this table, and the shop form's field
 * definitions from tables "shopscheme" (ShopScheme), "shopqueryscheme" (ShopQueryScheme) and
 * "shopdetailscheme" (ShopDetailScheme: its rows are the "detail" markIds).
 * UpDefinedShopQuery {"range","term":[{"markId","value"}]} and UpDefinedShopPageQuery (plus
 * "beginNo","endNo" 1-based, "isDisplay" 1 not visited / 2 visited / 3 all) answer the matching
 * shops: range 0 the caller's shops, 4 the shop of term "shopId", else all shops.
 * UpDefinedShopAdd / UpDefinedShopUpdate3 store the uploaded shop and answer DnDefinedShopAdd /
 * DnDefinedShopUpdate3 {"ack","id","msg"}: 1 stored, 3 another shop has the name, 6 refused
 * (msg). UpDefinedShopDelete {"id","reason","operType"} 2 unlinks the caller, 1 marks the shop
 * deleted pending approval (status 2).
 * UpShopDetailLinkPersonQuery / SalesPersonQuery / SalesCommodityQuery {"shopId"} answer the
 * shop's link men, its staff and one row per sale commodity.
 */
public class ShopHandlers {
	public static final String SHOP = "shops";

	public static void register() {
		CrmServer.register("UpDefinedShopQuery", ShopHandlers::query);
		CrmServer.register("UpDefinedShopPageQuery", ShopHandlers::query);
		CrmServer.register("UpDefinedShopAdd", req -> save(req, false));
		CrmServer.register("UpDefinedShopUpdate3", req -> save(req, true));
		CrmServer.register("UpDefinedShopDelete", ShopHandlers::delete);
		CrmServer.register("UpShopDetailLinkPersonQuery", ShopHandlers::linkPerson);
		CrmServer.register("UpShopDetailSalesPersonQuery", ShopHandlers::salesPerson);
		CrmServer.register("UpShopDetailSalesCommodityQuery", ShopHandlers::salesCommodity);
	}

	/** Whether the shop is the user's: its adscriptionManId or one of its otherStaffList ids. */
	public static boolean isUsersShop(JSONObject shop, int userId) {
		if (shop.getIntValue("adscriptionManId") == userId) {
			return true;
		}
		String staff = shop.getString("otherStaffList");
		return staff != null && (";" + staff).contains(";" + userId + ";");
	}

	/** The FormShop key of an uploaded key (the app sends "postcode" for FormShop's postCode). */
	private static String field(String key) {
		return key.equals("postcode") ? "postCode" : key;
	}

	private static boolean matches(JSONObject shop, JSONObject term) {
		String markId = term.getString("markId");
		String value = term.getString("value");
		if (markId == null || value == null || value.length() == 0) {
			return true;
		}
		if (markId.equals("shopId")) {
			return value.equals(shop.getString("id"));
		}
		if (markId.equals("channelId") || markId.equals("kaId") || markId.equals("policyId")
				|| markId.equals("countyId")) {
			return value.equals("0") || value.equals(String.valueOf(shop.getIntValue(markId)));
		}
		String field = shop.getString(field(markId));
		return field != null && field.contains(value);
	}

	static Reply query(Request req) {
		JSONObject body = req.json();
		if (body == null) {
			return Reply.error("bad query");
		}
		final int range = body.getIntValue("range");
		final JSONArray term = body.getJSONArray("term") == null ? new JSONArray() : body.getJSONArray("term");
		final int display = body.containsKey("isDisplay") ? body.getIntValue("isDisplay") : 3;
		final int userId = req.userId();
		JSONArray shops = Store.select(SHOP, shop -> {
			if (range == 0 && !isUsersShop(shop, userId)) {
				return false;
			}
			if ((display == 1 && shop.getIntValue("visitPersonId") > 0)
					|| (display == 2 && shop.getIntValue("visitPersonId") == 0)) {
				return false;
			}
			for (int i = 0; i < term.size(); i++) {
				JSONObject t = term.getJSONObject(i);
				if (range == 4 ? "shopId".equals(t.getString("markId")) && !matches(shop, t) : !matches(shop, t)) {
					return false;
				}
			}
			return true;
		});
		if (body.containsKey("beginNo")) {
			int begin = Math.max(body.getIntValue("beginNo"), 1);
			int end = Math.min(body.getIntValue("endNo"), shops.size());
			JSONArray page = new JSONArray();
			for (int i = begin - 1; i < end; i++) {
				page.add(shops.get(i));
			}
			shops = page;
		}
		return Reply.json(shops);
	}

	private static JSONObject ack(int ack, int id, String msg) {
		JSONObject dn = new JSONObject();
		dn.put("ack", ack);
		dn.put("id", id);
		dn.put("msg", msg);
		return dn;
	}

	static Reply save(Request req, boolean isModify) {
		JSONObject body = req.json();
		if (body == null) {
			return Reply.error("bad shop");
		}
		String name = body.getString("customerName");
		if (name == null || name.trim().length() == 0) {
			return Reply.json(ack(6, 0, "门店名称不能为空"));
		}
		final int id = isModify ? body.getIntValue("id") : 0;
		JSONObject shop = isModify ? Store.first(SHOP, "id", id) : new JSONObject();
		if (shop == null) {
			return Reply.json(ack(2, id, "门店不存在"));
		}
		final String trimmed = name.trim();
		if (!Store.select(SHOP, s -> trimmed.equals(s.getString("customerName")) && s.getIntValue("id") != id).isEmpty()) {
			return Reply.json(ack(3, id, "已存在同名门店"));
		}
		for (String key : new String[] { "customerName", "customerCode", "linkMan", "linkMobile", "countyId",
				"street", "customerAddress", "policyId", "channelId", "kaId", "photoId", "postcode", "position" }) {
			if (body.containsKey(key)) {
				shop.put(field(key), body.get(key));
			}
		}
		for (String key : new String[] { "oneselfLinkman", "franchiser", "saleCommodity", "defined" }) {
			if (body.containsKey(key)) {
				shop.put(key, JSON.toJSONString(body.get(key)));
			}
		}
		JSONObject pos = body.getJSONObject("pos");
		if (pos != null && pos.getIntValue("s") > 0) {
			shop.put("s", pos.getIntValue("s"));
			shop.put("x", pos.getIntValue("x"));
			shop.put("y", pos.getIntValue("y"));
		}
		if (body.containsKey("upTime")) {
			shop.put("upTime", body.getString("upTime"));
		}
		if (!isModify) {
			shop.put("adscriptionManId", req.userId());
			shop.put("adscriptionManName", req.userName());
			shop.put("isMainMan", 1);
			shop.put("status", 0);
			Store.insert(SHOP, shop);
		}
		return Reply.json(ack(1, shop.getIntValue("id"), ""));
	}

	static Reply delete(Request req) {
		JSONObject body = req.json();
		JSONObject shop = body == null ? null : Store.first(SHOP, "id", body.getIntValue("id"));
		if (shop == null) {
			return Reply.json(ack(3, 0, "门店不存在"));
		}
		int userId = req.userId();
		if (body.getIntValue("operType") == 2) {
			if (shop.getIntValue("adscriptionManId") == userId) {
				shop.put("adscriptionManId", 0);
			}
			String staff = shop.getString("otherStaffList");
			if (staff != null) {
				shop.put("otherStaffList", (";" + staff).replace(";" + userId + ";", ";").substring(1));
			}
		} else {
			shop.put("status", 2);
			shop.put("deleteReason", body.getString("reason"));
		}
		return Reply.json(ack(1, shop.getIntValue("id"), ""));
	}

	private static JSONObject shopOf(Request req) {
		JSONObject body = req.json();
		return body == null ? null : Store.first(SHOP, "id", body.getIntValue("shopId"));
	}

	private static JSONArray parseArray(String text) {
		try {
			JSONArray array = JSON.parseArray(text);
			return array == null ? new JSONArray() : array;
		} catch (RuntimeException e) {
			return new JSONArray();
		}
	}

	static Reply linkPerson(Request req) {
		JSONObject shop = shopOf(req);
		return Reply.json(shop == null ? new JSONArray() : parseArray(shop.getString("oneselfLinkman")));
	}

	static Reply salesPerson(Request req) {
		JSONObject shop = shopOf(req);
		JSONArray rows = new JSONArray();
		if (shop != null) {
			JSONObject row = new JSONObject();
			row.put("adscriptionManId", shop.getIntValue("adscriptionManId"));
			row.put("otherStaffList", shop.getString("otherStaffList"));
			rows.add(row);
		}
		return Reply.json(rows);
	}

	static Reply salesCommodity(Request req) {
		JSONObject shop = shopOf(req);
		JSONArray rows = new JSONArray();
		if (shop != null) {
			for (Object id : parseArray(shop.getString("saleCommodity"))) {
				JSONObject row = new JSONObject();
				row.put("saleCommodity", id);
				rows.add(row);
			}
		}
		return Reply.json(rows);
	}
}
