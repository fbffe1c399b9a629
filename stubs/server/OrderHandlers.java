/*
 * Stand-in for the vendor's CRM server (not the real server): the order commands of the local
 * replacement server in stubs/server (order query, phone orders, delivery tasks, deliver, cancel).
 */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;

/**
 * Orders are the rows of table "orders" {id (the orderId), orderNo, userId (the salesman),
 * shopId, date "yyyy-MM-dd HH:mm:ss", state (1 未配送, 2 已配送, 3 已取消, 4 配送中, 5 已退货),
 * type (1 拜访, 2 电话, 3 中心), remark, reason, detail [{id,bigNum,smallNum,bigPrice,smallPrice}],
 * gift [{id,bigNum,smallNum}], otherGift [{name,num}], franchiserName, taskNo, deliveredDetail,
 * deliveredGiftDetail, photo}; the shop's name, phone, boss, address and position come from
 * ShopHandlers' "shops", the salesman's name from "users" and phone from "persons".
 * Delivery tasks are the rows of "delivertasks" {taskNo, userId (the deliverer), state (1 未开始,
 * 2 配送中, 3 已完成), deliverDate, vehicleNo, deliverName}; a task's orders are those with its
 * taskNo, and its finishCount counts those delivered or cancelled.
 * UpOrderQuery {beginDate, endDate, shop (name key), state (0 = all), shopId (0 = all)}: the
 * caller's orders of those days, newest first.
 * UpPhoneOrderAdd {shopId, upTime, detail, gift, otherGift, remark, deliverMode, deliverName}:
 * stored as a phone order (type 2, state 1) of the caller; DnAck {ack 1}, ack 2 for an unknown
 * shop.
 * UpOrderCancel {orderId, reason} and UpOrderDeliver {orderId, commodityDetail "id,box,bottle;..",
 * giftDetail, photo, pos}: an order still waiting or in delivery (state 1 or 4) becomes 3 or 2;
 * DnAckWithId {ack 1, id}, else ack 2 with msg.
 * UpOperTaskState {taskNo, state, pos}: state 2 starts the caller's task (its waiting orders go to
 * 4), state 3 finishes it once no order waits or is in delivery.
 * DbIo P_DeliverTaskListQuery_M (state 0 = not finished, dateFrom, dateTo, start, end): the
 * caller's tasks of those days, newest first, paged, then the orders of those tasks, then
 * [{totalCount}]. P_DeliverOrderListQuery_M (orgId, personId, shopName key, state, dateFrom,
 * dateTo, start, end): the orders of that salesman in that group, paged, then [{totalCount}].
 * In both, detail and giftDetail are "id,bigNum,smallNum,bigPrice,smallPrice;.." and
 * "id,bigNum,smallNum;..".
 */
public class OrderHandlers {
	public static final String ORDERS = "orders";
	public static final String TASKS = "delivertasks";

	public static void register() {
		CrmServer.register("UpOrderQuery", OrderHandlers::orderQuery);
		CrmServer.register("UpPhoneOrderAdd", OrderHandlers::phoneOrder);
		CrmServer.register("UpOrderCancel", req -> changeOrder(req, 3));
		CrmServer.register("UpOrderDeliver", req -> changeOrder(req, 2));
		CrmServer.register("UpOperTaskState", OrderHandlers::taskState);
		DbIo.register("P_DeliverTaskListQuery_M", OrderHandlers::taskList);
		DbIo.register("P_DeliverOrderListQuery_M", OrderHandlers::orderList);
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

	private static String text(JSONObject row, String field) {
		return row == null || row.getString(field) == null ? "" : row.getString(field);
	}

	/** Whether the day of a date-time lies in [from, to]; an empty bound is open. */
	private static boolean inDays(String dateTime, String from, String to) {
		String day = dateTime == null || dateTime.length() < 10 ? "" : dateTime.substring(0, 10);
		return (from.length() == 0 || day.compareTo(from) >= 0) && (to.length() == 0 || day.compareTo(to) <= 0);
	}

	private static JSONArray sorted(JSONArray rows, String field) {
		rows.sort((a, b) -> text((JSONObject) b, field).compareTo(text((JSONObject) a, field)));
		return rows;
	}

	private static JSONArray totalCount(int n) {
		JSONObject total = new JSONObject();
		total.put("totalCount", n);
		JSONArray set = new JSONArray();
		set.add(total);
		return set;
	}

	/** A list field as a JSON array (the app may send it as an array or as its JSON text). */
	private static JSONArray list(Object value) {
		if (value instanceof JSONArray) {
			return (JSONArray) value;
		}
		if (value instanceof String && ((String) value).trim().startsWith("[")) {
			return JSON.parseArray((String) value);
		}
		return new JSONArray();
	}

	static Reply orderQuery(Request req) {
		final JSONObject q = body(req);
		final String from = text(q, "beginDate"), to = text(q, "endDate"), shop = text(q, "shop");
		final int state = q.getIntValue("state"), shopId = q.getIntValue("shopId");
		JSONArray out = new JSONArray();
		for (Object o : sorted(Store.select(ORDERS, r -> r.getIntValue("userId") == req.userId()
				&& inDays(r.getString("date"), from, to) && (state == 0 || r.getIntValue("state") == state)
				&& (shopId == 0 || r.getIntValue("shopId") == shopId)), "date")) {
			JSONObject order = (JSONObject) o;
			JSONObject s = Store.first(ShopHandlers.SHOP, "id", order.getIntValue("shopId"));
			if (!text(s, "customerName").contains(shop)) {
				continue;
			}
			JSONObject dn = new JSONObject();
			dn.put("orderId", order.getIntValue("id"));
			dn.put("shopId", order.getIntValue("shopId"));
			dn.put("shopName", text(s, "customerName"));
			dn.put("phone", text(s, "linkMobile"));
			for (String key : new String[] { "date", "state", "type", "remark", "reason" }) {
				dn.put(key, order.get(key));
			}
			dn.put("detail", list(order.get("detail")));
			dn.put("gift", list(order.get("gift")));
			dn.put("otherGift", list(order.get("otherGift")));
			out.add(dn);
		}
		return Reply.json(out);
	}

	static Reply phoneOrder(Request req) {
		JSONObject up = body(req);
		JSONObject dn = new JSONObject();
		if (Store.first(ShopHandlers.SHOP, "id", up.getIntValue("shopId")) == null) {
			dn.put("ack", 2);
			return Reply.json(dn);
		}
		JSONObject order = new JSONObject();
		order.put("userId", req.userId());
		order.put("shopId", up.getIntValue("shopId"));
		String time = text(up, "upTime");
		order.put("date", time.length() > 0 ? time : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		order.put("state", 1);
		order.put("type", 2);
		order.put("remark", text(up, "remark"));
		order.put("detail", list(up.get("detail")));
		order.put("gift", list(up.get("gift")));
		order.put("otherGift", list(up.get("otherGift")));
		order.put("deliverMode", up.getIntValue("deliverMode"));
		order.put("franchiserName", text(up, "deliverName"));
		int id = Store.insert(ORDERS, order);
		order.put("orderNo", String.format("DD%06d", id));
		dn.put("ack", 1);
		return Reply.json(dn);
	}

	/** Cancels (3) or delivers (2) an order that still waits or is in delivery. */
	static Reply changeOrder(Request req, int newState) {
		JSONObject up = body(req);
		int orderId = up.getIntValue("orderId");
		JSONObject order = Store.first(ORDERS, "id", orderId);
		if (order == null) {
			return Reply.json(ack(2, orderId, "订单不存在"));
		}
		int state = order.getIntValue("state");
		if (state != 1 && state != 4) {
			return Reply.json(ack(2, orderId, state == 3 ? "订单已取消" : "订单已配送，不能再操作"));
		}
		order.put("state", newState);
		if (newState == 3) {
			order.put("reason", text(up, "reason"));
		} else {
			order.put("deliveredDetail", text(up, "commodityDetail"));
			order.put("deliveredGiftDetail", text(up, "giftDetail"));
			order.put("photo", text(up, "photo"));
		}
		return Reply.json(ack(1, orderId, ""));
	}

	static Reply taskState(Request req) {
		JSONObject up = body(req);
		final String taskNo = text(up, "taskNo");
		int state = up.getIntValue("state");
		JSONObject task = Store.first(TASKS, "taskNo", taskNo);
		if (task == null || task.getIntValue("userId") != req.userId()) {
			return Reply.json(ack(2, 0, "配送任务不存在"));
		}
		JSONArray orders = Store.find(ORDERS, "taskNo", taskNo);
		if (state == 2) {
			for (Object o : orders) {
				if (((JSONObject) o).getIntValue("state") == 1) {
					((JSONObject) o).put("state", 4);
				}
			}
		} else if (state == 3) {
			for (Object o : orders) {
				int s = ((JSONObject) o).getIntValue("state");
				if (s == 1 || s == 4) {
					return Reply.json(ack(2, 0, "还有未完成配送的订单"));
				}
			}
		} else {
			return Reply.json(ack(2, 0, "任务状态不正确"));
		}
		task.put("state", state);
		return Reply.json(ack(1, 0, ""));
	}

	/** "a,b,c;.." from the given keys of each row of a list. */
	private static String joined(JSONArray rows, String... keys) {
		StringBuilder sb = new StringBuilder();
		for (Object o : rows) {
			JSONObject row = (JSONObject) o;
			if (sb.length() > 0) {
				sb.append(';');
			}
			for (int i = 0; i < keys.length; i++) {
				sb.append(i == 0 ? "" : ",").append(text(row, keys[i]));
			}
		}
		return sb.toString();
	}

	/** An order as the delivery screens read it (DeliverTaskAndOrderDB.parserDeliverTaskAndOrder). */
	private static JSONObject deliverOrder(JSONObject order) {
		JSONObject shop = Store.first(ShopHandlers.SHOP, "id", order.getIntValue("shopId"));
		JSONObject user = Store.first("users", "id", order.getIntValue("userId"));
		JSONObject person = Store.first("persons", "id", order.getIntValue("userId"));
		JSONObject row = new JSONObject();
		row.put("taskNo", text(order, "taskNo"));
		row.put("orderId", order.getIntValue("id"));
		for (String key : new String[] { "orderNo", "franchiserName", "date", "state", "deliveredDetail", "deliveredGiftDetail", "shopId" }) {
			row.put(key, order.get(key));
		}
		row.put("detail", joined(list(order.get("detail")), "id", "bigNum", "smallNum", "bigPrice", "smallPrice"));
		row.put("giftDetail", joined(list(order.get("gift")), "id", "bigNum", "smallNum"));
		row.put("shopName", text(shop, "customerName"));
		row.put("shopBoss", text(shop, "linkMan"));
		row.put("shopTel", text(shop, "linkMobile"));
		row.put("address", text(shop, "customerAddress"));
		row.put("lon", shop == null ? 0 : shop.getIntValue("x") / 3600000.0);
		row.put("lat", shop == null ? 0 : shop.getIntValue("y") / 3600000.0);
		row.put("saleman", text(user, "personName"));
		row.put("tel", text(person, "phone"));
		return row;
	}

	static JSONArray taskList(Request req, List<Object> a) {
		final int state = DbIo.num(a, 0);
		final String from = DbIo.str(a, 1), to = DbIo.str(a, 2);
		JSONArray tasks = sorted(Store.select(TASKS, t -> t.getIntValue("userId") == req.userId()
				&& inDays(t.getString("deliverDate"), from, to)
				&& (state == 0 ? t.getIntValue("state") != 3 : t.getIntValue("state") == state)), "deliverDate");
		JSONArray page = DbIo.page(tasks, DbIo.num(a, 3), DbIo.num(a, 4));
		JSONArray taskRows = new JSONArray(), orderRows = new JSONArray();
		for (Object o : page) {
			JSONObject task = (JSONObject) o;
			JSONArray orders = Store.find(ORDERS, "taskNo", task.getString("taskNo"));
			int finished = 0;
			for (Object order : orders) {
				int s = ((JSONObject) order).getIntValue("state");
				finished += (s == 2 || s == 3) ? 1 : 0;
				orderRows.add(deliverOrder((JSONObject) order));
			}
			JSONObject row = new JSONObject();
			for (String key : new String[] { "taskNo", "state", "deliverDate", "vehicleNo", "deliverName" }) {
				row.put(key, task.get(key));
			}
			row.put("orderCount", orders.size());
			row.put("finishCount", finished);
			taskRows.add(row);
		}
		JSONArray sets = new JSONArray();
		sets.add(taskRows);
		sets.add(orderRows);
		sets.add(totalCount(tasks.size()));
		return sets;
	}

	/** Whether the user's group is the group or one under it. */
	private static boolean inGroup(int userId, int groupId) {
		JSONObject user = Store.first("users", "id", userId);
		int g = user == null ? 0 : user.getIntValue("groupId");
		while (g > 0) {
			if (g == groupId) {
				return true;
			}
			JSONObject group = Store.first("groups", "groupId", g);
			g = group == null ? 0 : group.getIntValue("parentGroupId");
		}
		return false;
	}

	static JSONArray orderList(Request req, List<Object> a) {
		final int orgId = DbIo.num(a, 0), personId = DbIo.num(a, 1), state = DbIo.num(a, 3);
		final String key = DbIo.str(a, 2), from = DbIo.str(a, 4), to = DbIo.str(a, 5);
		Predicate<JSONObject> filter = o -> o.getIntValue("userId") == personId && inGroup(personId, orgId)
				&& o.getIntValue("state") == state && inDays(o.getString("date"), from, to)
				&& text(Store.first(ShopHandlers.SHOP, "id", o.getIntValue("shopId")), "customerName").contains(key);
		JSONArray orders = sorted(Store.select(ORDERS, filter), "date");
		JSONArray rows = new JSONArray();
		for (Object o : DbIo.page(orders, DbIo.num(a, 6), DbIo.num(a, 7))) {
			rows.add(deliverOrder((JSONObject) o));
		}
		JSONArray sets = new JSONArray();
		sets.add(rows);
		sets.add(totalCount(orders.size()));
		return sets;
	}
}
