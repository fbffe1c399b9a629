/*
 * Drives order management from the M_DDGL menu against the fake server's order table. It covers
 * the query result list, an order's detail, a cancel with a reason and a refused cancel, the phone
 * order path from the shop list, and the raw protocols for sending and querying a phone order.
 * Seeded orders appear in the query screen's default range only after ordersOfToday has moved them
 * to today. grant adds a right to user 101's server row and is always called before logging in.
 * Answer collects protocol callbacks, and the waits poll its ack until the callback has fired.
 */
package com.zenvotec.crm.ordermanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zenvotec.crm.CrmTestCase;
import com.zenvotec.crm.MainTabActivity;
import com.zenvotec.crm.common.Config;
import com.zenvotec.crm.declareaffair.DnAck;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.visit.CheckStoreGroupActivity;
import com.zenvotec.crm.visit.CollectHorizontalActivity;
import com.zenvotec.crm.visit.VisitedShopInfo;
import com.zenvotec.framework.common.AppType;
import com.zenvotec.framework.common.Informer;
import com.zenvotec.framework.preferences.PrefsSys;
import com.zenvotec.framework.utils.GpsUtils;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.OrderHandlers;
import server.Store;

/** Order management — the order query from the menu, its result, order detail and cancel. */
public class OrderManageTest extends CrmTestCase {

	/** Moves the seed orders to today (keeping their times), the query screen's default range. */
	static void ordersOfToday() {
		// Only the first ten characters, the date part, are replaced, so a value ending in "
		// 09:30:00" keeps that time on today's date.
		for (Object o : Store.table(OrderHandlers.ORDERS)) {
			JSONObject order = (JSONObject) o;
			order.put("date", GpsUtils.getDate() + order.getString("date").substring(10));
		}
	}

	static void grant(String code) {
		JSONObject right = new JSONObject();
		right.put("code", code);
		// Appends a right with the given code to user 101's rights array in the store.
		Store.first("users", "id", 101).getJSONArray("rights").add(right);
	}

	static OrderQueryResultActivity query(OrderManageActivity manage) {
		// button_inside_2 starts the query; next() returns the result screen it opened.
		manage.findViewById(R.id.button_inside_2).performClick();
		return next(manage);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void queryDetailAndCancel() {
		ordersOfToday();
		grant("M_DDGL_QXDD");
		MainTabActivity main = loginToMain();
		OrderManageActivity manage = openTile(main, "M_DDGL");
		OrderQueryResultActivity result = query(manage);
		ExpandableListView list = (ExpandableListView) result.findViewById(R.id.exListView);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		// The message states what the seed must yield: four orders of user 101 on today's date,
		// with the newest first.
		assertEquals("his four orders of today, newest first", 4, adapter.getGroupCount());
		// getGroupView builds a fresh row, so its texts reflect the adapter's data at this moment.
		View group = adapter.getGroupView(0, true, null, list);
		assertEquals("便利蜂海滨店", text(group, R.id.text_two_line_item_1));
		assertEquals("未配送", text(group, R.id.text_two_line_item_4));
		assertEquals("电话订单", text(group, R.id.text_two_line_item_8));

		// Child 0 of group 0 is the first order's button row: btn_order_1 opens the detail and
		// btn_order_3 starts the cancel.
		View buttons = adapter.getChildView(0, 0, true, null, list);
		buttons.findViewById(R.id.btn_order_1).performClick();
		OrderDetailActivity detail = next(result);
		assertEquals("便利蜂海滨店", text(detail.getWindow().getDecorView(), R.id.text_shopname_tex));
		assertEquals("144.00元", text(detail.getWindow().getDecorView(), R.id.text_ordersum_tex));

		buttons.findViewById(R.id.btn_order_3).performClick();
		// Idling lets the reason dialog appear before its EditText is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_dialog_text)).setText("门店停业");
		pressDialog(R.id.button_dialog_confirm);
		// Order 8002 is the one shown in group 0, the one being cancelled.
		final JSONObject order = Store.first(OrderHandlers.ORDERS, "id", 8002);
		// A new group view is built on each poll because one built earlier does not change with
		// the data.
		waitFor("the cancel", () -> "已取消".equals(text(adapter.getGroupView(0, true, null, list), R.id.text_two_line_item_4)));
		assertEquals(3, order.getIntValue("state"));
		assertEquals("门店停业", order.getString("reason"));
	}

	@Test
	public void aPhoneOrderStartsFromMyShops() {
		// The M_DDGL_XD right is granted for the phone order entry before logging in.
		grant("M_DDGL_XD");
		OrderManageActivity manage = openTile(loginToMain(), "M_DDGL");
		manage.findViewById(R.id.button_bottom_3).performClick();
		OrderManageShopQueryTabActivity tab = next(manage);
		// The tab hosts the user's own shops under the id "test1".
		ShopQueryActivity mine = (ShopQueryActivity) tab.getLocalActivityManager().getActivity("test1");
		ListView shops = (ListView) mine.findViewById(R.id.listview);
		assertEquals(2, shops.getAdapter().getCount());
		((EditText) mine.findViewById(R.id.edit_key)).setText("海滨");
		// Typing a key filters the shop list at once, down to the one matching shop.
		assertEquals(1, shops.getAdapter().getCount());
		shops.getAdapter().getView(0, null, shops).findViewById(R.id.call_btn).performClick();
		Intent order = shadowOf(mine).getNextStartedActivity();
		assertEquals(CheckStoreGroupActivity.class.getName(), order.getComponent().getClassName());
		// Type 3 and ShopId 1002 carry the phone order and the filtered shop to the order screen.
		assertEquals(3, order.getIntExtra("Type", 0));
		assertEquals(1002, order.getIntExtra("ShopId", 0));

		// with the landscape order summary, the phone order is committed from there
		PrefsSys.setScreenOrder(Config.ScreenType.SCREEN_LANDSCAPE.ordinal());
		CheckStoreGroupActivity group = start(order);
		group.comeToPage1();
		CollectHorizontalActivity summary = next(group);
		assertEquals(summary.getString(R.string.visit_commit_order),
				((TextView) summary.findViewById(R.id.button_bottom_4)).getText().toString());
	}

	@Test
	public void noOrderInTheRangeStaysOnTheQueryScreen() {
		MainTabActivity main = loginToMain();
		OrderManageActivity manage = openTile(main, "M_DDGL");
		manage.findViewById(R.id.button_inside_2).performClick();
		// Without ordersOfToday the seeded orders keep their own dates, outside the default range,
		// so the server finds nothing.
		waitFor("the answer", () -> "没有符合条件的订单".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(manage).getNextStartedActivity());
	}

	@Test
	public void aRefusedCancelKeepsTheOrder() {
		ordersOfToday();
		grant("M_DDGL_QXDD");
		OrderQueryResultActivity result = query(openTile(loginToMain(), "M_DDGL"));
		ExpandableListView list = (ExpandableListView) result.findViewById(R.id.exListView);
		// State 2 is set on the server after the list was loaded, so the client still offers the
		// cancel but the server refuses it.
		Store.first(OrderHandlers.ORDERS, "id", 8002).put("state", 2);
		list.getExpandableListAdapter().getChildView(0, 0, true, null, list).findViewById(R.id.btn_order_3).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_dialog_text)).setText("重复下单");
		pressDialog(R.id.button_dialog_confirm);
		waitFor("the refusal", () -> "订单已配送，不能再操作".equals(ShadowToast.getTextOfLatestToast()));
		// The row keeps its earlier state label after the refusal.
		assertEquals("未配送", text(list.getExpandableListAdapter().getGroupView(0, true, null, list), R.id.text_two_line_item_4));
	}

	/** Answers of a protocol, kept for the test. */
	static class Answer implements Informer {
		/**
		 * Stays 0 until the protocol answers, which is what the waits poll on.
		 */
		int ack;
		AppType data;

		public void informer(int ack, AppType data) {
			this.ack = ack;
			this.data = data;
		}
	}

	@Test
	public void aPhoneOrderIsStoredAndFoundByItsConditions() {
		loginToMain();
		VisitedShopInfo visit = new VisitedShopInfo();
		visit.setShopId(1001);
		visit.setOutTime(GpsUtils.getDate() + " 16:30:00");
		visit.setDefined("{\"detail\":[{\"id\":4,\"bigNum\":1,\"smallNum\":2,\"bigPrice\":\"60.00\",\"smallPrice\":\"5.00\"}],"
				+ "\"gift\":[],\"otherGift\":[],\"remark\":\"电话订货\"}");
		final Answer sent = new Answer();
		PhoneOrderProtocol.getInstance().startSendPhoneOrder(visit, sent);
		waitFor("the upload", () -> sent.ack != 0);
		// Ack 1 means the upload was accepted.
		assertEquals(1, sent.ack);

		UpOrderQueryProtocol up = new UpOrderQueryProtocol();
		up.setBeginDate(GpsUtils.getDate());
		up.setEndDate(GpsUtils.getDate());
		up.setShop("华联");
		// The query narrows to today, a fragment of the shop name and state 1, and only the order
		// just sent must match.
		up.setState(1);
		final Answer found = new Answer();
		OrderQueryProtocol.getInstance().startOrderQuery(up, found);
		waitFor("the query", () -> found.ack != 0);
		List<DnOrderQueryProtocol> orders = ((DnOrderQueryInfoArray) found.data).getQueryOrderResultList();
		assertEquals(1, orders.size());
		// Type 2 is what the server records for an order sent through PhoneOrderProtocol.
		assertEquals(2, orders.get(0).getType());
		assertEquals("电话订货", orders.get(0).getRemark());
		assertEquals(2, orders.get(0).getDetail().get(0).getSmallNum());

		// Shop 999 is not in the store, so the same visit is sent again to be refused.
		visit.setShopId(999);
		final Answer refused = new Answer();
		PhoneOrderProtocol.getInstance().startSendPhoneOrder(visit, refused);
		waitFor("the refusal", () -> refused.ack != 0);
		// The callback still fires with a nonzero ack; the refusal code 2 comes in the DnAck data.
		assertEquals("an unknown shop is refused", 2, ((DnAck) refused.data).getAck());
	}
}
