/*
 * Drives the temporary visit screen opened from the visit main line. locate sets the
 * baidu.location system property, asks GpsBaidu for a position and idles the looper. open logs in,
 * locates, opens the tab screen, and waits. query clicks the query button on the nearby tab and
 * waits until the list holds the expected count. The tests cover adding a nearby shop to my own
 * list, the nearby shops as map markers, the query under a German locale, and the toast shown when
 * there is no position.
 */
package com.zenvotec.crm.visit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.zenvotec.crm.CrmTestCase;
import com.zenvotec.crm.MainTabActivity;
import com.zenvotec.crm.basicinfo.ShopDB;
import com.zenvotec.crm.jp.R;
import com.zenvotec.framework.gps.GpsBaidu;

import java.time.Duration;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import server.ShopHandlers;
import server.Store;

/** A temporary visit from the visit main line — my shops, nearby shops by position, adding one to mine, the map. */
public class TempVisitTest extends CrmTestCase {

	/**
	 * Clears the position after every test, since a system property would otherwise carry over to
	 * the next test.
	 */
	@After
	public void clearPosition() {
		System.clearProperty("baidu.location");
	}

	private NearByShopTabActivity nearby(TempVistQueryShopTabActivity tab) {
		// "test3" is the id under which the tab screen hosts the nearby-shops tab.
		return (NearByShopTabActivity) tab.getLocalActivityManager().getActivity("test3");
	}

	/** The device's position (lat,lon,... as the location stand-in reads it; null: no fix), reported now. */
	public static void locate(String position) {
		if (position == null) {
			System.clearProperty("baidu.location");
		} else {
			System.setProperty("baidu.location", position);
		}
		// The request is only answered once the main looper idles, so the position is current
		// before the caller continues.
		GpsBaidu.getInstance().mLocationClient.requestLocation();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private TempVistQueryShopTabActivity open(String position) {
		MainTabActivity main = loginToMain();
		locate(position);
		VisitMainLineActivity line = openTile(main, "M_D_MDBF");
		line.findViewById(R.id.button_tempvisit).performClick();
		TempVistQueryShopTabActivity tab = next(line);
		// One second of looper time lets the tabs load before a test reads them.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return tab;
	}

	/** Queries the shops near the position and returns the list once the page came. */
	private ListView query(final NearByShopTabActivity near, final int count) {
		near.findViewById(R.id.query).performClick();
		final ListView list = (ListView) near.findViewById(R.id.listview);
		waitFor("the nearby shops", new Callable<Boolean>() {
			public Boolean call() {
				// The wait compares the unwrapped adapter's count, so header or footer rows are
				// not counted.
				return rows(list).getCount() == count;
			}
		});
		return list;
	}

	private static ListAdapter rows(ListView list) {
		ListAdapter a = list.getAdapter();
		// A list with header or footer views wraps its adapter in HeaderViewListAdapter;
		// unwrapping gives just the shop rows.
		return a instanceof android.widget.HeaderViewListAdapter ? ((android.widget.HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	@Test
	public void nearbyShopIsAddedToMine() {
		TempVistQueryShopTabActivity tab = open("36.0,120.0,山东省,青岛市,市南区,香港中路1号");
		// "test1" is the my-shops tab, which must list 2 shops for this user.
		ListView mine = (ListView) tab.getLocalActivityManager().getActivity("test1").findViewById(R.id.listview);
		assertEquals(2, mine.getAdapter().getCount());

		NearByShopTabActivity near = nearby(tab);
		ListView list = query(near, 2);
		// nearest first: my own 1001 at the position, last visited by 张三 of 销售一部, then 王五's 1701 about 210 m away
		TextView visited = (TextView) rows(list).getView(0, null, list).findViewById(R.id.text_two_line_item_5);
		assertTrue(visited.getText().toString().endsWith("【销售一部】 张三 2024-05-20 10:30:00"));
		View row = rows(list).getView(1, null, list);
		assertEquals("利群便利店香港路店", ((TextView) row.findViewById(R.id.text_two_line_item_1)).getText().toString());
		// the add icon stands in the area that takes the tap
		assertSame(row.findViewById(R.id.layout_right), row.findViewById(R.id.text_two_line_item_4).getParent());
		row.findViewById(R.id.layout_right).performClick();
		// Confirming the dialog sends the add request; success is seen through the toast.
		pressDialog(R.id.button_dialog_confirm);
		waitFor("the shop added to mine", new Callable<Boolean>() {
			public Boolean call() {
				return "门店提交成功！".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// The server record of 1701 must now list user 101 in otherStaffList, followed by a
		// semicolon, and the local ShopDB must hold the shop too.
		assertEquals("101;", Store.first(ShopHandlers.SHOP, "id", 1701).getString("otherStaffList"));
		assertTrue(ShopDB.getInstance().isHasShopFitCondition("id=?", new String[] { "1701" }));
	}

	@Test
	public void nearbyShopsOnTheMap() {
		TempVistQueryShopTabActivity tab = open("36.0,120.0");
		NearByShopTabActivity near = nearby(tab);
		query(near, 2);
		near.findViewById(R.id.button_map).performClick();
		NearByShopMapActivity map = next(near);
		int markers = 0;
		for (OverlayOptions o : ((MapView) map.findViewById(R.id.bmapView)).getMap().getOverlays()) {
			// Only marker overlays are counted, one per nearby shop.
			markers += o instanceof MarkerOptions ? 1 : 0;
		}
		assertEquals(2, markers);
		((MapView) map.findViewById(R.id.bmapView)).getMap().clickMarker(1);
		Intent detail = shadowOf(map).getNextStartedActivity();
		assertEquals(ShopDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(1701, detail.getIntExtra("ShopId", 0));
		assertTrue(detail.getBooleanExtra("isOnLine", false));
	}

	@Test
	public void nearbyShopsUnderADecimalCommaLocale() {
		NearByShopTabActivity near = nearby(open("36.0,120.0"));
		Locale before = Locale.getDefault();
		// Under GERMANY the decimal separator is a comma; the query must still return both shops.
		Locale.setDefault(Locale.GERMANY);
		try {
			query(near, 2);
		} finally {
			// The default locale is restored in finally, so a failed wait cannot leave other tests
			// under GERMANY.
			Locale.setDefault(before);
		}
	}

	@Test
	public void noPositionSendsNoQuery() {
		// With no position, the query is refused by a toast before any request is sent.
		TempVistQueryShopTabActivity tab = open(null);
		nearby(tab).findViewById(R.id.query).performClick();
		assertEquals("当前未定位，请稍后再试！", ShadowToast.getTextOfLatestToast());
	}
}
