/*
 * Exercises the activity query, its totals and terminal lists, the gift sign screen and a shop's
 * display register pages, and provides helpers other tests reuse. list unwraps a
 * PullToRefreshListView, waitForRows polls until the data rows equal a count, clickRow turns a
 * data row index into an adapter position and text reads a TextView. Each test seeds or changes
 * the fake server through Store, navigates by clicks, and checks the next started intent or the
 * values shown.
 */
package com.zenvotec.crm.displaymanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zenvotec.crm.CrmTestCase;
import com.zenvotec.crm.MainTabActivity;
import com.zenvotec.crm.displaymanager.activity.ActivityInfoActivity;
import com.zenvotec.crm.displaymanager.activity.ActivityQueryActivity;
import com.zenvotec.crm.displaymanager.activity.ActivityTerminalInfoActivity;
import com.zenvotec.crm.displaymanager.activity.ActivityTotalDetailActivity;
import com.zenvotec.crm.displaymanager.activity.DisplayManagerTabActivity;
import com.zenvotec.crm.displaymanager.activity.DisplayUnRegisterActivity;
import com.zenvotec.crm.displaymanager.activity.TerminalShowGiftSignActivity;
import com.zenvotec.crm.displaymanager.bean.DisplayQueryBean;
import com.zenvotec.crm.displaymanager.bean.DisplayRegisterBean;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.views.pulllistview.PullToRefreshListView;
import com.zenvotec.crm.visit.ShopVisitTest;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.Store;

/** Activity query (menu M_HDCX) and a shop's display registers (visit step). */
public class DisplayManagerTest extends CrmTestCase {

	public static ListView list(Activity activity, int id) {
		return ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
	}

	public static void waitForRows(final ListView list, final int rows) {
		waitFor(rows + " rows", new Callable<Boolean>() {
			public Boolean call() {
				ListAdapter adapter = list.getAdapter();
				// The adapter is null until the first load, and header and footer views are
				// subtracted so only data rows are counted.
				return adapter != null && adapter.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == rows;
			}
		});
	}

	/** Clicks a row as the user does: the list counts its refresh header. */
	public static void clickRow(ListView list, int row) {
		int position = row + list.getHeaderViewsCount();
		// performItemClick receives no row view, so it only suits lists whose item click reads the
		// position.
		list.performItemClick(null, position, position);
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void activityQueryCountsRegistrationsAndShowsOne() {
		MainTabActivity main = loginToMain();
		ActivityQueryActivity query = openTile(main, "M_HDCX");
		ListView activities = list(query, R.id.pullrefresh);
		// Every policy in the server table is expected as a row.
		waitForRows(activities, Store.table("displaypolicies").size());
		((EditText) query.findViewById(R.id.search_et)).setText("中秋");
		// After the search only the 中秋 row is shown, and the first shown row must open 308 rather
		// than whatever stood first in the full list.
		clickRow(activities, 0);
		assertEquals("the row shown opens", 308, shadowOf(query).getNextStartedActivity().getIntExtra("displayId", 0));
		((EditText) query.findViewById(R.id.search_et)).setText("");
		int row = 0;
		// The loop has no bound; a missing name ends in an exception from findBean once row passes
		// the list's end.
		while (!"春节宴席推广".equals(((DisplayQueryBean) findBean(query, row)).getDisplayName())) {
			row++;
		}
		// The index found in mTotalList is used as a list row, which holds only while the cleared
		// search shows the full list in that order.
		clickRow(activities, row);
		final ActivityTotalDetailActivity total = next(query);
		waitFor("the totals", new Callable<Boolean>() {
			public Boolean call() {
				// The totals load asynchronously, so the test polls until the terminal count ends
				// in 1.
				return text(total, R.id.terminal_num_tv).endsWith(" 1");
			}
		});
		assertEquals("已加入：1", text(total, R.id.join_num_tv));
		assertEquals("已取消：0", text(total, R.id.cancel_num_tv));

		total.findViewById(R.id.terminal_num_tv).performClick();
		ActivityTerminalInfoActivity terminals = next(total);
		ListView registrations = list(terminals, R.id.pullrefresh);
		waitForRows(registrations, 1);
		clickRow(registrations, 0);
		final ActivityInfoActivity info = next(terminals);
		waitFor("the registration", new Callable<Boolean>() {
			public Boolean call() {
				return text(info, R.id.name_tv).contains("王先生");
			}
		});
		assertTrue(text(info, R.id.address_tv).contains("香港中路酒店"));
	}

	/** A search keeps the tapped row: the registration shown opens, not the one at that place in the full list. */
	@Test
	public void filteredTerminalsOpenTheRowShown() {
		// A second registration of the same activity, detail 3, is added so the search below has
		// two rows to choose from.
		JSONObject second = (JSONObject) Store.first("activityregisters", "detailId", 1).clone();
		second.put("detailId", 3);
		second.put("customerName", "李女士");
		second.put("address", "市北区台东路");
		Store.insert("activityregisters", second);
		MainTabActivity main = loginToMain();
		Intent intent = new Intent(main, ActivityTerminalInfoActivity.class);
		// The extras name activity 301 with put type 1 and display type 8, the values this screen
		// reads to query its registrations.
		intent.putExtra("displayId", 301);
		intent.putExtra("displayPutType", 1);
		intent.putExtra("displayType", 8);
		ActivityTerminalInfoActivity terminals = start(intent);
		ListView registrations = list(terminals, R.id.pullrefresh);
		waitForRows(registrations, 2);
		((EditText) terminals.findViewById(R.id.search_et)).setText("李女士");
		waitForRows(registrations, 1);
		clickRow(registrations, 0);
		// Detail 3 proves the shown row was opened; detail 1 would be the first row of the
		// unfiltered list.
		assertEquals(3, shadowOf(terminals).getNextStartedActivity().getIntExtra("detailId", 0));
	}

	@Test
	public void backOnGiftSignAsksBeforeLeaving() {
		loginToMain();
		Activity sign = start(new Intent(RuntimeEnvironment.getApplication(), TerminalShowGiftSignActivity.class).putExtra("ShopId", 1001));
		// A full back press needs both the down and the up event.
		sign.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		sign.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse("the user is asked first", sign.isFinishing());
		// Confirming the dialog is what finishes the screen.
		pressDialog(R.id.button_dialog_confirm);
		assertTrue(sign.isFinishing());
	}

	/** A closed not-put page no longer answers a terminal show's cancel. */
	@Test
	public void closedNotPutPageStopsListening() {
		loginToMain();
		ActivityController<DisplayUnRegisterActivity> page = Robolectric.buildActivity(DisplayUnRegisterActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), DisplayUnRegisterActivity.class).putExtra("ShopId", 1001)).setup();
		// The page queries after a delay, so a second of looper time is run before waiting for its
		// rows.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitForRows(list(page.get(), R.id.listview_result), 1);
		page.get().finish();
		// Driving the lifecycle through destroy is what should remove the page's broadcast
		// receiver.
		page.pause().stop().destroy();
		// No receiver may remain for the terminal_show_cancel action.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("terminal_show_cancel")).isEmpty());
	}

	private static Object findBean(ActivityQueryActivity query, int row) {
		try {
			// A rename of the private field surfaces as an AssertionError.
			java.lang.reflect.Field f = ActivityQueryActivity.class.getDeclaredField("mTotalList");
			f.setAccessible(true);
			// Throws IndexOutOfBoundsException when row is past the end of the list.
			return ((java.util.List<?>) f.get(query)).get(row);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void shopRegistersSplitIntoPutAndNotPut() throws Exception {
		// the display step of a route visit of shop 1001
		DisplayManagerTabActivity tab = ShopVisitTest.openStep(ShopVisitTest.startVisit(), "陈列管理");
		// the register pages query half a second after they open
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The tab host names the put page test1 and the not-put page test2.
		Activity put = tab.getLocalActivityManager().getActivity("test1");
		Activity notPut = tab.getLocalActivityManager().getActivity("test2");
		ListView putList = list(put, R.id.listview_result);
		ListView notPutList = list(notPut, R.id.listview_result);
		// 1001 has three put registers of open activities and one terminal show not yet put
		waitForRows(putList, 3);
		waitForRows(notPutList, 1);
		// The first data row sits after the header views.
		DisplayRegisterBean show = (DisplayRegisterBean) notPutList.getAdapter().getItem(notPutList.getHeaderViewsCount());
		assertEquals(304, show.getPolicyId());
		assertEquals(6, show.getFlowType());

		// a register whose activity was closed drops out of both lists
		JSONObject policy = Store.first("displaypolicies", "policyId", 305);
		// State 3 closes activity 305, so its register should no longer be listed.
		policy.put("state", 3);
		// pageChanged(0) makes the put page query again; the second of looper time lets that
		// delayed query run, and the list drops from 3 rows to 2.
		tab.pageChanged(0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitForRows(putList, 2);
	}
}
