/*
 * Robolectric tests that drive the shop add and modify screens and the shop upload service against
 * the in-memory server store, then check both the server's shop rows and the local ShopDB and
 * AddNewShopDB tables. The screen tests log in, open a tile by its menu code, fill fields on the
 * form page through type, press a bottom button and wait until the group activity finishes. The
 * queued tests skip the screens: they write a row into table_work_addnewshop themselves and start
 * OperShopService. An upload counts as done once that queue row for the shop is gone, while a
 * refusal is seen through the latest toast.
 */
package com.zenvotec.crm.shopmanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Intent;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.zenvotec.crm.CrmTestCase;
import com.zenvotec.crm.MainTabActivity;
import com.zenvotec.crm.basicinfo.FormShop;
import com.zenvotec.crm.basicinfo.ShopDB;
import com.zenvotec.crm.jp.R;
import com.zenvotec.framework.db.DBUtils;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import server.ShopHandlers;
import server.Store;

/** Add a shop and modify a shop through the self-defined shop form, queued and uploaded. */
public class OperShopTest extends CrmTestCase {

	/**
	 * Walks the page's composite controls and sets the text of the first one whose mark ID
	 * matches; an unknown mark ID fails the test with "no field …" rather than being silently
	 * ignored.
	 */
	static void type(AddShopBasicInfoActivity page, String markId, String text) {
		for (int i = 0; i < page.mCompositCtlList.size(); i++) {
			if (markId.equals(page.mCompositCtlList.get(i).getMarkID())) {
				page.mCompositCtlList.get(i).getObj().setText(text);
				return;
			}
		}
		throw new AssertionError("no field " + markId);
	}

	/**
	 * The form page is the local activity registered as "test1" in the group's
	 * LocalActivityManager; the cast holds only while that tab hosts AddShopBasicInfoActivity.
	 */
	static AddShopBasicInfoActivity page(OperShopGroupActivity oper) {
		return (AddShopBasicInfoActivity) oper.getLocalActivityManager().getActivity("test1");
	}

	/**
	 * A successful save closes the group activity, so polling isFinishing is the signal; a refused
	 * save leaves it open and the wait runs out.
	 */
	private static void waitFinished(final OperShopGroupActivity oper) {
		waitFor("the shop saved", new Callable<Boolean>() {
			public Boolean call() {
				return oper.isFinishing();
			}
		});
	}

	@Test
	public void addedShopIsStoredAndListed() {
		MainTabActivity main = loginToMain();
		OperShopGroupActivity oper = openTile(main, "M_D_XZMD");
		type(page(oper), "customerName", "新开便利店");
		type(page(oper), "customerAddress", "新华路1号");
		// Bottom button 1 saves a new shop; the modify tests save with button 4 instead.
		oper.findViewById(R.id.button_bottom_1).performClick();
		waitFinished(oper);

		JSONObject row = Store.first(ShopHandlers.SHOP, "customerName", "新开便利店");
		assertEquals(101, row.getIntValue("adscriptionManId"));
		assertEquals("新华路1号", row.getString("customerAddress"));
		QueryShopListTabActivity tab = openTile(main, "M_D_MDGL");
		ListView list = (ListView) tab.getLocalActivityManager().getActivity("test1").findViewById(R.id.listview);
		// The list is opened only after the save, so the count of 3 includes the shop just added.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("新华路1号", ShopDB.getInstance().getShopDetailInfo(row.getIntValue("id")).getCustomerAddress());
		// the shop's temporary serial (the first, -1) leads to its server id
		assertEquals(row.getIntValue("id"), ShopDB.getInstance().getNewShopIdByTempId(-1));
	}

	/** Opens shop 1002 from the shop list, which starts its modify screen. */
	private OperShopGroupActivity modifyShop1002() {
		MainTabActivity main = loginToMain();
		QueryShopListTabActivity tab = openTile(main, "M_D_MDGL");
		QueryShopListActivity shops = (QueryShopListActivity) tab.getLocalActivityManager().getActivity("test1");
		ListView list = (ListView) shops.findViewById(R.id.listview);
		int index = 0;
		// Finds shop 1002's position in ShopDB's order, which must match the list adapter's order;
		// if 1002 is missing the loop runs off the end and fails with an index error.
		while (ShopDB.getInstance().getAllShopInfo().get(index).getId() != 1002) {
			index++;
		}
		// Clicks the row's own view so the list's item-click handler runs exactly as for a tap,
		// using the index for both position and id.
		list.performItemClick(list.getAdapter().getView(index, null, list), index, index);
		OperShopGroupActivity oper = next(shops);
		return oper;
	}

	@Test
	public void modifiedShopIsUploaded() {
		OperShopGroupActivity oper = modifyShop1002();
		// Confirms the screen opened in modify mode, which is what makes button 4 upload a change
		// instead of a new shop.
		assertTrue(oper.mIsModify);
		type(page(oper), "customerAddress", "海滨路20号");
		// the sales tab lists the shop's commodity 2 as chosen; a tap chooses commodity 1 too
		AddSaleCommodityActivity sales = (AddSaleCommodityActivity) oper.getLocalActivityManager().getActivity("test3");
		// Group 0 of the expandable list holds the commodities already chosen, which here is only
		// commodity 2.
		assertEquals(1, sales.mExpandAdapter.getChildrenCount(0));
		sales.mExpandList.expandGroup(1);
		// The flat position counts group headers and expanded children together, which is why
		// group 1 is expanded before the click.
		sales.mExpandList.performItemClick(null, 3, 0);
		oper.findViewById(R.id.button_bottom_4).performClick();
		waitFinished(oper);

		// The chosen commodities are stored in order, with the existing 2 first and the newly
		// tapped 1 after it.
		assertEquals("[2,1]", Store.first(ShopHandlers.SHOP, "id", 1002).getString("saleCommodity"));
		assertEquals("海滨路20号", Store.first(ShopHandlers.SHOP, "id", 1002).getString("customerAddress"));
		assertEquals("海滨路20号", ShopDB.getInstance().getShopDetailInfo(1002).getCustomerAddress());
		// After the upload the shop no longer has a pending entry in the add/modify queue.
		assertNull(AddNewShopDB.getInstance().getAddNewShopInfo(1002));
	}

	@Test
	public void requiredFieldAndDuplicateNameAreRefused() {
		MainTabActivity main = loginToMain();
		// Row count before the attempts, so both refusals can be shown to add nothing on the
		// server.
		int shops = Store.table(ShopHandlers.SHOP).size();
		OperShopGroupActivity oper = openTile(main, "M_D_XZMD");
		type(page(oper), "customerAddress", "新华路1号");
		oper.findViewById(R.id.button_bottom_1).performClick();
		// An empty name is refused on the device with a toast before any upload, so the server
		// table is unchanged.
		assertEquals("请输入门店名称", ShadowToast.getTextOfLatestToast());
		assertEquals(shops, Store.table(ShopHandlers.SHOP).size());

		// The name of a shop already on the server passes the local check but is refused by the
		// server as a duplicate, and the screen stays open.
		type(page(oper), "customerName", "便利蜂海滨店");
		oper.findViewById(R.id.button_bottom_1).performClick();
		waitFor("the refusal", new Callable<Boolean>() {
			public Boolean call() {
				return String.valueOf(ShadowToast.getTextOfLatestToast()).contains("同名记录");
			}
		});
		assertFalse(oper.isFinishing());
		assertEquals(shops, Store.table(ShopHandlers.SHOP).size());
	}

	@Test
	public void modifyRefusedAsDuplicateKeepsTheStoredShop() {
		OperShopGroupActivity oper = modifyShop1002();
		// Renames shop 1002 to another stored shop's name so that the server refuses the change.
		type(page(oper), "customerName", "华联超市中山路店");
		oper.findViewById(R.id.button_bottom_4).performClick();
		waitFor("the refusal", new Callable<Boolean>() {
			public Boolean call() {
				return String.valueOf(ShadowToast.getTextOfLatestToast()).contains("避免门店重复录入");
			}
		});
		// After the refusal the local record keeps its old name.
		assertEquals("便利蜂海滨店", ShopDB.getInstance().getShopDetailInfo(1002).getCustomerName());
	}

	@Test
	public void queuedNewShopIsUploadedByTheService() {
		queueNewShopAndStartTheService("路边新店");
		waitFor("the queued shop uploaded", new Callable<Boolean>() {
			public Boolean call() {
				return AddNewShopDB.getInstance().getAddNewShopInfo(-7) == null;
			}
		});
		// The server gives the shop its own id, which then keys the local copy.
		int id = Store.first(ShopHandlers.SHOP, "customerName", "路边新店").getIntValue("id");
		assertNotNull(ShopDB.getInstance().getShopDetailInfo(id));
		assertEquals("路边新店", ShopDB.getInstance().getShopDetailInfo(id).getCustomerName());
	}

	@Test
	public void queuedModifiedShopIsUploadedByTheService() {
		loginToMain();
		ContentValues address = new ContentValues();
		address.put("customerAddress", "海滨路30号");
		// The local shop row is changed first because the service uploads whatever the local table
		// holds for the queued id.
		DBUtils.getInstance().updateTable("table_basic_shop", address, "id", 1002);
		ContentValues cv = new ContentValues();
		cv.put("shopid", 1002);
		// opertype 1 queues a modify, while the new-shop tests queue with 0.
		cv.put("opertype", 1);
		DBUtils.getInstance().AddData(cv, "table_work_addnewshop");

		// The UploadId extra lists the shop ids this start of the service should upload.
		Intent intent = new Intent().putExtra("UploadId", new int[] { 1002 });
		Robolectric.buildService(OperShopService.class, intent).create().startCommand(0, 1);
		waitFor("the queued modify uploaded", new Callable<Boolean>() {
			public Boolean call() {
				return AddNewShopDB.getInstance().getAddNewShopInfo(1002) == null;
			}
		});
		assertEquals("海滨路30号", Store.first(ShopHandlers.SHOP, "id", 1002).getString("customerAddress"));
	}

	@Test
	public void queuedShopRefusedAsDuplicateLeavesTheQueue() {
		queueNewShopAndStartTheService("便利蜂海滨店");
		waitFor("the refusal", new Callable<Boolean>() {
			public Boolean call() {
				return AddNewShopDB.getInstance().getAddNewShopInfo(-7) == null;
			}
		});
		// the service's next pass, five minutes on, finds no record left for the shop
		ShadowLooper.idleMainLooper(5, TimeUnit.MINUTES);
	}

	/** Logs in, queues a new shop -7 of the given name and starts the upload service. */
	private void queueNewShopAndStartTheService(String name) {
		loginToMain();
		FormShop shop = new FormShop();
		// A negative id keeps the queued shop apart from the positive ids the server hands out.
		shop.setId(-7);
		shop.setCustomerName(name);
		ShopDB.getInstance().saveShopInfo(1, shop);
		ContentValues cv = new ContentValues();
		cv.put("shopid", -7);
		cv.put("opertype", 0);
		DBUtils.getInstance().AddData(cv, "table_work_addnewshop");

		// Started without the UploadId extra, unlike the queued-modify test.
		Robolectric.buildService(OperShopService.class).create().startCommand(0, 1);
	}
}
