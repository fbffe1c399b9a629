/*
 * Covers delivery tasks. tasksOfToday moves the seed dates to today so the screens' default ranges
 * include them. waitingTasks opens the task tab and waits for its one waiting task. orderDetail
 * opens an order row's detail from a task's terminal list. deliverATask starts the task, cancels
 * one order, delivers the other with a photo row and finishes the task. Other tests cover the
 * finish refusal, the state search and the by-person order query.
 */
package com.zenvotec.crm.deliverorder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zenvotec.crm.CrmTestCase;
import com.zenvotec.crm.deliverorder.activity.DeliverByOrderActivity;
import com.zenvotec.crm.deliverorder.activity.DeliverOrderDetailActivity;
import com.zenvotec.crm.deliverorder.activity.DeliverOrderTabActivity;
import com.zenvotec.crm.deliverorder.activity.DeliverTaskSearchActivity;
import com.zenvotec.crm.deliverorder.activity.DeliverTaskWaitActivity;
import com.zenvotec.crm.deliverorder.activity.DeliverTerminalDetailActivity;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.photomanage.PhotoType;
import com.zenvotec.crm.photomanage.PicSumInfo;
import com.zenvotec.crm.views.pulllistview.PullToRefreshListView;
import com.zenvotec.framework.db.DBUtils;
import com.zenvotec.framework.utils.GpsUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.OrderHandlers;
import server.Store;

/** Delivery tasks — waiting tasks from the menu, start, cancel and deliver its orders, finish; search; by order. */
public class DeliverOrderTest extends CrmTestCase {
	/**
	 * The one waiting seed task, whose two orders the tests cancel and deliver.
	 */
	static final String TASK = "PS20240521001";

	/** Moves the seed tasks and orders to today (keeping their times), inside the screens' default ranges. */
	public static void tasksOfToday() {
		for (Object o : Store.table(OrderHandlers.TASKS)) {
			JSONObject task = (JSONObject) o;
			// Keeps everything after the 10-character date. For example, "2024-05-21 09:30:00"
			// becomes today's date plus " 09:30:00".
			task.put("deliverDate", GpsUtils.getDate() + task.getString("deliverDate").substring(10));
		}
		for (Object o : Store.table(OrderHandlers.ORDERS)) {
			JSONObject order = (JSONObject) o;
			order.put("date", GpsUtils.getDate() + order.getString("date").substring(10));
		}
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static ListView list(Activity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.listview_result)).getRefreshableView();
	}

	/** The rows of a pull-to-refresh list, without its refresh header. */
	public static android.widget.ListAdapter rows(ListView list) {
		// The pull-to-refresh list wraps its adapter in a HeaderViewListAdapter, so row 0 of the
		// wrapped adapter is the first task.
		return ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	public static DeliverTaskWaitActivity waitingTasks() {
		tasksOfToday();
		DeliverOrderTabActivity tab = openTile(loginToMain(), "M_PSRW");
		// Child "test1" of the tab is the waiting-task page.
		final DeliverTaskWaitActivity wait = (DeliverTaskWaitActivity) tab.getLocalActivityManager().getActivity("test1");
		waitFor("the waiting tasks", () -> rows(list(wait)).getCount() == 1);
		return wait;
	}

	/** The delivery detail of row i of the task's orders. */
	public static DeliverOrderDetailActivity orderDetail(DeliverTerminalDetailActivity terminals, int i) {
		ListView orders = (ListView) terminals.findViewById(R.id.listview_result);
		// The detail opens from the button in the row view that getView builds, not from an item
		// click.
		orders.getAdapter().getView(i, null, orders).findViewById(R.id.btn_order_detail).performClick();
		return next(terminals);
	}

	static JSONObject order(int id) {
		return Store.first(OrderHandlers.ORDERS, "id", id);
	}

	@Test
	public void deliverATask() {
		DeliverTaskWaitActivity wait = waitingTasks();
		final ListView tasks = list(wait);
		View row = rows(tasks).getView(0, null, tasks);
		assertEquals(TASK, text(row, R.id.tv_deliver_task_id));
		// "0/2" means none of the task's two orders is delivered yet.
		assertEquals("0/2", text(row, R.id.tv_deliver_task_num));
		row.findViewById(R.id.btn_deliver_begin).performClick();
		// The start goes to the server first. The row's button text changes to 继续配送 only after the
		// reply.
		waitFor("the task started", () -> "继续配送".equals(text(rows(tasks).getView(0, null, tasks), R.id.btn_deliver_begin)));
		// Starting sets the task to state 2 and its orders to state 4; order 8001 is checked.
		assertEquals(2, Store.first(OrderHandlers.TASKS, "taskNo", TASK).getIntValue("state"));
		assertEquals(4, order(8001).getIntValue("state"));
		DeliverTerminalDetailActivity terminals = next(wait);

		DeliverOrderDetailActivity cancel = orderDetail(terminals, 1);
		cancel.findViewById(R.id.btn_order_1).performClick();
		// Runs the main looper so the cancel dialog with its reason field is showing.
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_dialog_text)).setText("客户拒收");
		pressDialog(R.id.button_dialog_confirm);
		// The detail reports a completed action by setting result code 200.
		waitFor("the cancel", () -> shadowOf(cancel).getResultCode() == 200);
		// A cancelled order is in state 3.
		assertEquals(3, order(8001).getIntValue("state"));

		DeliverOrderDetailActivity deliver = orderDetail(terminals, 0);
		deliver.findViewById(R.id.btn_order_2).performClick();
		Intent camera = shadowOf(deliver).getNextStartedActivity();
		// The PicSumInfo passed to the camera is returned unchanged in the result.
		PicSumInfo picSum = (PicSumInfo) camera.getSerializableExtra("PicSum");
		ContentValues photo = new ContentValues();
		photo.put("pictype", PhotoType.DELIVER_TASK_ORDER.ordinal());
		photo.put("visitid", "0");
		photo.put("objid", 8002);
		photo.put("uploadid", "p8002");
		// The photo row is stored locally before the camera result, since the delivery takes its
		// photo id (uploadid) from that row.
		DBUtils.getInstance().AddData(photo, "table_work_photomsg");
		shadowOf(deliver).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("PicSum", picSum));
		waitFor("the delivery", () -> shadowOf(deliver).getResultCode() == 200);
		assertEquals(2, order(8002).getIntValue("state"));
		// deliveredDetail "3,3,0" is stored on the delivered order 8002, along with the photo id.
		assertEquals("3,3,0", order(8002).getString("deliveredDetail"));
		assertEquals("p8002", order(8002).getString("photo"));

		((EditText) terminals.findViewById(R.id.et_ordre_detail_search)).setText("");
		terminals.findViewById(R.id.button_bottom_4).performClick();
		waitFor("the task finished", () -> shadowOf(terminals).getResultCode() == 200);
		// The finish succeeds once no order is in delivery, and sets the task to state 3.
		assertEquals(3, Store.first(OrderHandlers.TASKS, "taskNo", TASK).getIntValue("state"));
	}

	@Test
	public void aTaskWithOrdersInDeliveryCannotFinish() {
		DeliverTaskWaitActivity wait = waitingTasks();
		final ListView tasks = list(wait);
		rows(tasks).getView(0, null, tasks).findViewById(R.id.btn_deliver_begin).performClick();
		waitFor("the task started", () -> "继续配送".equals(text(rows(tasks).getView(0, null, tasks), R.id.btn_deliver_begin)));
		DeliverTerminalDetailActivity terminals = next(wait);
		// Pressed right after the start, while both orders are still in delivery (state 4).
		terminals.findViewById(R.id.button_bottom_4).performClick();
		// The refusal toast names the terminal whose order is in delivery, and the task stays in
		// state 2.
		assertEquals("便利蜂海滨店配送中", ShadowToast.getTextOfLatestToast());
		assertEquals(2, Store.first(OrderHandlers.TASKS, "taskNo", TASK).getIntValue("state"));
	}

	@Test
	public void searchFindsTasksByState() {
		DeliverTaskWaitActivity wait = waitingTasks();
		wait.findViewById(R.id.button_bottom_3).performClick();
		final DeliverTaskSearchActivity search = next(wait);
		search.findViewById(R.id.tv_order_state).performClick();
		// Item 2 of the state dialog selects the state that matches only seed task PS20240519001.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		search.findViewById(R.id.query).performClick();
		waitFor("the finished tasks", () -> rows(list(search)).getCount() == 1);
		assertEquals("PS20240519001", text(rows(list(search)).getView(0, null, list(search)), R.id.tv_deliver_task_id));
	}

	@Test
	public void ordersByPersonNeedAPerson() {
		tasksOfToday();
		DeliverOrderTabActivity tab = openTile(loginToMain(), "M_PSRW");
		final DeliverByOrderActivity byOrder = (DeliverByOrderActivity) tab.getLocalActivityManager().getActivity("test2");
		byOrder.findViewById(R.id.query).performClick();
		// Querying before a person is chosen only shows the hint toast.
		assertEquals(byOrder.getString(R.string.personselect_hint), ShadowToast.getTextOfLatestToast());

		byOrder.findViewById(R.id.person_select).performClick();
		Intent select = shadowOf(byOrder).getNextStartedActivity();
		// The person picker's result carries personId and personText. Person 101 has two waiting
		// orders.
		shadowOf(byOrder).receiveResult(select, Activity.RESULT_OK, new Intent().putExtra("personId", 101).putExtra("personText", "张三"));
		byOrder.findViewById(R.id.query).performClick();
		waitFor("his waiting orders", () -> rows(list(byOrder)).getCount() == 2);
		// The terminal text joins the shop name, contact and phone with hyphens.
		assertEquals("便利蜂海滨店-李四-13800000002", text(rows(list(byOrder)).getView(0, null, list(byOrder)), R.id.tv_deliver_order_terminal));
	}
}
