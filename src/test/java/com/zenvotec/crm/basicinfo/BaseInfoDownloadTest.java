/*
 * Checks the base data that ends up in SQLite after login and after later syncs. loginToMain must
 * leave PrefsSys reporting the parse as finished, with each local table holding only the logged-in
 * user's rows. Data is changed in the Store, then pulled again either through Tools and the update
 * screen or directly by sync. sync pairs the upload query protocol with the download protocol and
 * waits on an Informer callback. A commodity table of over 3000 rows checks that an answer split
 * into parts still arrives whole.
 */
package com.zenvotec.crm.basicinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zenvotec.crm.CrmTestCase;
import com.zenvotec.crm.MainTabActivity;
import com.zenvotec.crm.MainViewManage;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.shopmemo.ShopMemoDB;
import com.zenvotec.crm.tools.ToolsActivity;
import com.zenvotec.crm.tools.UpdateBaseinfoActivity;
import com.zenvotec.crm.views.CommonTitleView;
import com.zenvotec.crm.visit.VisitSchemeDB;
import com.zenvotec.framework.common.AppType;
import com.zenvotec.framework.common.Informer;
import com.zenvotec.framework.preferences.PrefsSys;
import com.zenvotec.framework.utils.GpsUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import server.Store;

/** The base data downloaded after login and again from Tools, parsed into SQLite. */
public class BaseInfoDownloadTest extends CrmTestCase {

	@Test
	public void afterLoginTheUsersBaseDataIsInSqlite() {
		loginToMain();
		assertTrue(PrefsSys.getIsBaseInfoParserFinish());
		ArrayList<Integer> shops = new ArrayList<Integer>();
		for (FormShop shop : ShopDB.getInstance().getAllShopInfo()) {
			shops.add(shop.getId());
		}
		assertEquals("his shops only", 2, shops.size());
		assertTrue(shops.contains(1001) && shops.contains(1002));
		assertEquals("冰红茶", CommodityDB.getInstance().getCommodityDatailInfo(1).getName());
		assertEquals(2, CommodityDB.getInstance().getUnitsByCommodityID(1).length);
		assertEquals("大型超市", ChannelDB.getInstance().getChannelName(1));
		assertEquals(100, ChannelDB.getInstance().getChannelParentId(1));
		assertEquals(2, RouteDB.getInstance().getAllRouteInfo().size());
		// The route for the work date comes from the calendar table; either of the user's two
		// routes is accepted.
		int today = CalendarDB.getInstance().getRouteIdByDate(GpsUtils.getWorkDate());
		assertTrue("today has one of his routes", today == 1 || today == 2);
		assertEquals("沃尔玛", KACodeDB.getInstance().getKACodeNameById(1));
		assertTrue(ShopMemoDB.getInstance().isExistMemo(1001, 0));
		assertEquals("45.00", RouteLastVisitDB.getInstance().getLastOrderPrice(1001, 1)[0]);
		assertNotNull(VisitSchemeDB.getInstance().getSelfVisitModuleData("M_D_MDBF"));
		assertEquals("0", SystemCodeDB.getInstance().getSystemCode("HasDeliver"));
	}

	@Test
	public void toolsUpdateDownloadsAgain() {
		MainTabActivity main = loginToMain();
		// The name is changed in the Store after login, so only a fresh download can bring it into
		// SQLite.
		Store.first("commodities", "id", 1).put("name", "冰红茶(新包装)");
		((CommonTitleView) main.findViewById(R.id.view_commontitle)).getRightButton().performClick();
		ToolsActivity tools = next(main);
		clickRow(tools, tools.getString(R.string.tools_toolsactivity_baseinfo_update));
		final UpdateBaseinfoActivity update = next(tools);
		ListView list = (ListView) ((ViewGroup) update.findViewById(R.id.linearlayout_content)).getChildAt(0);
		// every type that login downloads has its row
		ArrayList<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each adapter item is a String array whose element 0 is the row's data type.
			rows.add(((String[]) list.getAdapter().getItem(i))[0]);
		}
		// BASEINFO_TYPES is read from MainViewManage by reflection; every type in it must have a
		// row on the update screen.
		assertTrue(rows.containsAll(Arrays.asList((String[]) ReflectionHelpers.getStaticField(MainViewManage.class, "BASEINFO_TYPES"))));
		// Position 6 is taken as the commodity row, so this depends on the order of the update
		// list.
		int commodity = 6;
		// Clicks position 6 with a freshly built row view, passing 6 as the id too.
		list.performItemClick(list.getAdapter().getView(commodity, null, list), commodity, commodity);
		pressDialog(R.id.button_dialog_confirm);
		// The update is done once the parse flag is set and row 6's status reads 更新完成. The row is
		// rebuilt from the adapter on each poll, so it shows the current status.
		waitFor("the update", () -> PrefsSys.getIsBaseInfoParserFinish()
				&& "更新完成".equals(((TextView) list.getAdapter().getView(commodity, null, list).findViewById(R.id.text_status)).getText()));
		assertEquals("冰红茶(新包装)", CommodityDB.getInstance().getCommodityDatailInfo(1).getName());
	}

	@Test
	public void aDownloadLargerThanOnePacketComesInParts() {
		// 3000 extra commodities with ids 100 to 3099 make the commodity answer larger than one
		// packet.
		for (int i = 0; i < 3000; i++) {
			JSONObject c = new JSONObject();
			c.put("id", 100 + i);
			c.put("name", UUID.randomUUID().toString());
			c.put("flag", 1);
			Store.table("commodities").add(c);
		}
		loginToMain();
		// An ack of 1 means the whole download finished.
		assertEquals(1, MainTabActivity.getMainViewManage().getAckType());
		// 3099 = 100 + 2999 is the last id added, so finding it shows that the last part arrived.
		assertNotNull(CommodityDB.getInstance().getCommodityDatailInfo(3099));
	}

	@Test
	public void shopsNoLongerRelatedAreDroppedFromShopsAndRoutes() {
		loginToMain();
		// Assigning shop 1002 to person 103 ends its link to this user. Syncing Shop, then
		// RelatedShop, must remove it from the shop table and from route 1's shop list, leaving
		// "1001".
		Store.first("shops", "id", 1002).put("adscriptionManId", 103);
		sync("Shop");
		sync("RelatedShop");
		for (FormShop shop : ShopDB.getInstance().getAllShopInfo()) {
			assertTrue(shop.getId() != 1002);
		}
		assertEquals("1001", RouteDB.getInstance().getRouteInfoById(1).getShopIds());
	}

	@Test
	public void anUnknownDataTypeFails() {
		// A data type the server does not know ends with result 2.
		assertEquals(2, sync("NoSuchData"));
	}

	/** Syncs one data type as MainViewManage and the update screen do; returns the final answer. */
	private static int sync(String type) {
		// An array so that the anonymous Informer can write to it; 0 means no final answer yet.
		final int[] ack = {0};
		new UpOneManualSyncDataProtocol().startSendQuery(type, new DnSynDataProtocol(), new Informer() {
			public void informer(int result, AppType obj) {
				// Result 4 is not taken as the answer; any other value is stored and ends the
				// wait.
				if (result != 4) {
					ack[0] = result;
				}
			}
		});
		waitFor(type, () -> ack[0] != 0);
		return ack[0];
	}

	/** Taps the row of a grouped table whose title is the text. */
	static void clickRow(android.app.Activity activity, String title) {
		ArrayList<View> found = new ArrayList<View>();
		// findViewsWithText with FIND_VIEWS_WITH_TEXT matches views whose text contains the title,
		// ignoring case. The first match's parent is taken as the row and tapped.
		activity.getWindow().getDecorView().findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
		assertFalse("row " + title, found.isEmpty());
		((View) found.get(0).getParent()).performClick();
	}
}
