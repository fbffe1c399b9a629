/*
 * Robolectric tests of the inspection-check screens: open logs in, sets a position through
 * TempVisitTest.locate, opens the M_XCJH tile and presses its title button to reach the tab
 * activity. Each test picks a tab page by its local activity id ("test2" for by-person, "test4"
 * for by-position), presses query and polls the list's row count with waitFor. rows strips any
 * header and footer wrapper so the counts cover data rows only. The tests cover the nearby-shop
 * list and its paging, the refusal when no position is known, the query that needs a person,
 * restoring a checked visit into the local work tables, and the route opened from a shop's
 * distance.
 */
package com.zenvotec.crm.visit.todaycheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.zenvotec.crm.CrmTestCase;
import com.zenvotec.crm.MainTabActivity;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.policycheck.BDMapRoutePlanActivity;
import com.zenvotec.crm.views.AutoLoadPull2RefreshListView;
import com.zenvotec.crm.visit.ShopDetailActivity;
import com.zenvotec.crm.visit.TempVisitTest;
import com.zenvotec.framework.db.DBUtils;
import com.zenvotec.framework.preferences.PrefsSys;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import server.ShopHandlers;
import server.Store;

/** Inspection check — the shops near the position with their last visits, opened as a check visit. */
public class InspectCheckTest extends CrmTestCase {

	/**
	 * Clears the baidu.location system property after each test so a position does not carry into
	 * the next test.
	 */
	@After
	public void clearPosition() {
		System.clearProperty("baidu.location");
	}

	private InpectCheckTabActivity open() {
		MainTabActivity main = loginToMain();
		TempVisitTest.locate("36.0,120.0");
		TodayInspectCheckActivity today = openTile(main, "M_XCJH");
		// Idles the main looper for a second so delayed start-up work on the screen runs before
		// the title button is pressed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		today.findViewById(R.id.button_title_right).performClick();
		return next(today);
	}

	@Test
	public void nearbyShopOpensAsCheckVisit() {
		InpectCheckTabActivity tab = open();
		final InpectCheckByPosActivity pos = (InpectCheckByPosActivity) tab.getLocalActivityManager().getActivity("test4");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		pos.findViewById(R.id.query).performClick();
		final ListView list = (ListView) pos.findViewById(R.id.listview);
		waitFor("the shops near the position", new Callable<Boolean>() {
			public Boolean call() {
				return rows(list).getCount() == 2;
			}
		});
		// The ListView's own count adds header and footer views to the two data rows.
		assertEquals("the list shows the rows", list.getHeaderViewsCount() + 2 + list.getFooterViewsCount(), list.getCount());
		TextView visit = (TextView) rows(list).getView(0, null, list).findViewById(R.id.text_two_line_item_9);
		assertTrue(visit.getText().toString().contains("张三 拜访时间:2024-05-20 10:30"));
		assertEquals(2, InspectCheckShopDB.getInstance().getInspectCheckShopList().size());

		list.performItemClick(null, 1, 1);
		Intent detail = shadowOf(pos).getNextStartedActivity();
		assertEquals(ShopDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The detail screen gets the shop, the visit it relates to and a check-visit flag, all
		// read from the started intent's extras.
		assertEquals(1001, detail.getIntExtra("ShopId", 0));
		assertEquals(7001, detail.getIntExtra("RelatedVisitId", 0));
		assertEquals(1, detail.getIntExtra("IsCheckVisit", 0));
	}

	/** 50 more shops at the position (52 with the seed's two): a first page of 50 and a second of 2. */
	private static ListView firstPageOfNearbyShops(InpectCheckTabActivity tab) {
		// Adds 50 shops to the server store, each with a distinct x value; together with the
		// seed's two that makes 52 results, one more page than the 50 the first query returns.
		for (int i = 0; i < 50; i++) {
			JSONObject shop = new JSONObject();
			shop.put("customerName", "附近门店" + i);
			shop.put("customerAddress", "中山路" + i + "号");
			shop.put("x", 432000000 + i);
			shop.put("y", 129600000);
			Store.insert(ShopHandlers.SHOP, shop);
		}
		InpectCheckByPosActivity pos = (InpectCheckByPosActivity) tab.getLocalActivityManager().getActivity("test4");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		pos.findViewById(R.id.query).performClick();
		final ListView list = (ListView) pos.findViewById(R.id.listview);
		// The first page is complete at 50 rows, leaving 2 for the next page.
		waitFor("the first page", () -> rows(list).getCount() == 50);
		return list;
	}

	@Test
	public void nextPageOfNearbyShopsIsAppended() {
		final ListView list = firstPageOfNearbyShops(open());
		// the footer below the rows loads the next page
		list.getAdapter().getView(list.getCount() - 1, null, list).performClick();
		waitFor("both pages", () -> rows(list).getCount() == 52);
	}

	@Test
	public void pageNotLoadedWithoutAFixIsLoadedLater() {
		final ListView list = firstPageOfNearbyShops(open());
		// Removes the position so the footer's page load is refused with a toast and the list
		// stays at 50 rows.
		TempVisitTest.locate(null);
		list.getAdapter().getView(list.getCount() - 1, null, list).performClick();
		assertEquals("当前未定位，请稍后再试！", ShadowToast.getTextOfLatestToast());
		TempVisitTest.locate("36.0,120.0");
		// scrolling to the end again loads the page
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		// Scrolls until the last position, the footer, is visible, giving up after 100 steps so a
		// list that never reaches it cannot loop forever.
		for (int i = 0; i < 100 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
			list.scrollListBy(400);
		}
		((AutoLoadPull2RefreshListView) list).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor("both pages", () -> rows(list).getCount() == 52);
	}

	@Test
	public void byPersonNeedsAPerson() {
		InpectCheckTabActivity tab = open();
		InpectCheckByPersonActivity person = (InpectCheckByPersonActivity) tab.getLocalActivityManager().getActivity("test2");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Querying with no person chosen is refused with the selection hint.
		person.findViewById(R.id.query).performClick();
		assertEquals(person.getString(R.string.personselect_hint), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void checkedVisitIsRestored() {
		InpectCheckTabActivity tab = open();
		// The visit id set here keys the restored records, so both later queries select by the
		// same value.
		PrefsSys.setVisitId("2024-06-01 09:00:00");
		final boolean[] refreshed = new boolean[1];
		// Restores shop 1001's earlier visit 7001, the same ids the detail intent carries in the
		// nearby-shop test; the listener records that the screen was asked to refresh.
		new InspectVisitedManage(tab).queryVisitedData(1, 1001, 7001, new InspectVisitedManage.VisitedManageRefreshListener() {
			public void refresh() {
				refreshed[0] = true;
			}
		});
		waitFor("the restored visit", new Callable<Boolean>() {
			public Boolean call() {
				return "获取门店已拜访数据成功".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertTrue("the screen shows the restored visit", refreshed[0]);
		// The restored visit field shelfNum must be written under the current visit id.
		Cursor cur = DBUtils.getInstance().QueryBySQL(
				"select value from table_work_visitfieldrec where visitid=? and markid=?",
				new String[] { "2024-06-01 09:00:00", "shelfNum" });
		assertTrue(cur.moveToFirst());
		assertEquals("6", cur.getString(0));
		cur.close();
		cur = DBUtils.getInstance().QueryBySQL("select stock_bignum from table_work_checkstore where visitid=?",
				new String[] { "2024-06-01 09:00:00" });
		assertTrue(cur.moveToFirst());
		assertEquals("2", cur.getString(0));
		cur.close();

		// Mode 2 for the same shop and visit ends in a toast that the visit template has changed
		// instead of a restore.
		new InspectVisitedManage(tab).queryVisitedData(2, 1001, 7001, null);
		waitFor("the scheme check", new Callable<Boolean>() {
			public Boolean call() {
				return String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("门店拜访模板已变更");
			}
		});
	}

	@Test
	public void distanceOpensTheRouteToTheShop() {
		InpectCheckTabActivity tab = open();
		InpectCheckByPosActivity pos = (InpectCheckByPosActivity) tab.getLocalActivityManager().getActivity("test4");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Spinner distance = (Spinner) pos.findViewById(R.id.spinner_distance);
		// The spinner's last entry is the largest radius offered.
		assertEquals("the last radius is the last one mapped", "2000米", distance.getItemAtPosition(distance.getCount() - 1));
		pos.findViewById(R.id.query).performClick();
		final ListView list = (ListView) pos.findViewById(R.id.listview);
		waitFor("the shops near the position", new Callable<Boolean>() {
			public Boolean call() {
				return rows(list).getCount() == 2;
			}
		});
		// The distance field of the second data row opens the route plan to that shop.
		rows(list).getView(1, null, list).findViewById(R.id.text_two_line_item_4).performClick();
		BDMapRoutePlanActivity route = next(pos);
		PolylineOptions line = null;
		// Keeps the last polyline among the map's overlays, which is the drawn route.
		for (OverlayOptions o : ((MapView) route.findViewById(R.id.bmapView)).getMap().getOverlays()) {
			line = o instanceof PolylineOptions ? (PolylineOptions) o : line;
		}
		// from the position to 利群便利店 (36.001, 120.002 before the map's own offset)
		assertEquals(2, line.getPoints().size());
		assertTrue(line.getPoints().get(1).latitude > line.getPoints().get(0).latitude);
	}

	/**
	 * With header or footer views the ListView wraps its adapter, so this returns the inner
	 * adapter whose count and views are the data rows alone.
	 */
	static ListAdapter rows(ListView list) {
		ListAdapter a = list.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}
}
