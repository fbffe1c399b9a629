/*
 * Records a banquet promotion through the marketing-promotion menu and finds it in the history,
 * reopens an edited cultivation record whose photo the server lacks, and checks the banquet form's
 * validation. openBanquet selects section 1, row 0 of the menu and returns the screen it opened;
 * fill sets the table count, address, contact and phone. A banquet is sent only with those fields,
 * a chosen type and an order restored through restoreOrder; the tests read the marketpromotes
 * table to see what the server stored.
 */
package com.zenvotec.crm.marketingpromotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.alibaba.fastjson.JSONObject;
import com.zenvotec.crm.CrmTestCase;
import com.zenvotec.crm.MainTabActivity;
import com.zenvotec.crm.displaymanager.DisplayManagerTest;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.marketingpromotion.bean.MarketingPromotionBean;
import com.zenvotec.crm.photomanage.MultiPhotoActivity;
import com.zenvotec.crm.views.YXIndexPath;
import com.zenvotec.framework.utils.GpsUtils;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import server.Store;

import static com.zenvotec.crm.activitiesregistration.ActivitiesRegisterTest.click;
import static org.robolectric.Shadows.shadowOf;

/** Marketing promotion (menu M_YXTG): a banquet promotion recorded and found in the history. */
public class MarketingPromotionTest extends CrmTestCase {

	static BanquetPromotionActivity openBanquet(MarketingPromotionActivity menu) {
		menu.didSelectRowAtIndexPath(new YXIndexPath(1, 0));
		return next(menu);
	}

	static void fill(BanquetPromotionActivity banquet) {
		((EditText) banquet.findViewById(R.id.edt_table_num)).setText("8");
		((EditText) banquet.findViewById(R.id.edt_address)).setText("崂山区海尔路88号");
		((EditText) banquet.findViewById(R.id.edt_contacts)).setText("赵女士");
		((EditText) banquet.findViewById(R.id.edt_contact_number)).setText("13900005555");
	}

	@Test
	public void banquetPromotionIsRecordedAndListedInHistory() {
		MainTabActivity main = loginToMain();
		MarketingPromotionActivity menu = openTile(main, "M_YXTG");
		BanquetPromotionActivity banquet = openBanquet(menu);
		fill(banquet);
		((Spinner) banquet.findViewById(R.id.sp_choose_type)).setSelection(2);
		// the order, as the order screen (CheckStoreGroupActivity, type 12) stores it
		MarketingPromotionActivity.restoreOrder(12, "1,2,0,45.00,3.00;");
		click(banquet.findViewById(R.id.button_bottom_4));
		pressDialog(R.id.button_dialog_confirm);
		waitFor("the record", new Callable<Boolean>() {
			public Boolean call() {
				// The table starts with one seeded record, so a count of two means the new one was
				// stored.
				return Store.table("marketpromotes").size() == 2;
			}
		});
		JSONObject row = Store.first("marketpromotes", "address", "崂山区海尔路88号");
		// A banquet is stored as promotion type 2 with the table count as num.
		assertEquals(2, row.getIntValue("promoteType"));
		assertEquals(2, row.getIntValue("subtype"));
		assertEquals(8, row.getIntValue("num"));
		assertEquals("1,2,0,45.00,3.00;", row.getString("detail"));
		assertEquals(101, row.getIntValue("userId"));

		click(menu.findViewById(R.id.button_title_right));
		HistoricalDataActivity history = next(menu);
		click(history.findViewById(R.id.query));
		ListView records = DisplayManagerTest.list(history, R.id.listview_result);
		// today's records only: the seeded one of an earlier day is not listed
		DisplayManagerTest.waitForRows(records, 1);
		MarketingPromotionBean bean = (MarketingPromotionBean) records.getAdapter().getItem(records.getHeaderViewsCount());
		assertEquals("赵女士", bean.getResponser());
		// The first ten characters of upTime must equal today's date as GpsUtils formats it.
		assertEquals(GpsUtils.getDate(), bean.getUpTime().substring(0, 10));
	}

	@Test
	public void anEditedCultivationWhosePhotoTheServerLacksStillOpensItsPhotos() {
		// A cultivation record (type 3) of user 101, dated now, is seeded with a photo id the
		// server has no photo for.
		JSONObject record = new JSONObject();
		record.put("recId", 2);
		record.put("promoteType", 3);
		record.put("subtype", 1);
		record.put("userId", 101);
		record.put("state", 1);
		record.put("upTime", GpsUtils.getDateTime());
		record.put("responser", "钱经理");
		record.put("tel", "13900006666");
		record.put("photoId", "0000006500000000000000009;");
		Store.insert("marketpromotes", record);
		MainTabActivity main = loginToMain();
		MarketingPromotionActivity menu = openTile(main, "M_YXTG");
		click(menu.findViewById(R.id.button_title_right));
		HistoricalDataActivity history = next(menu);
		click(history.findViewById(R.id.query));
		ListView records = DisplayManagerTest.list(history, R.id.listview_result);
		DisplayManagerTest.waitForRows(records, 1);
		// The modify button is taken from a row view the adapter builds afresh for the first data
		// row.
		click(records.getAdapter().getView(records.getHeaderViewsCount(), null, records).findViewById(R.id.btn_history_modify));
		final DeepCultivationActivity cultivation = next(history);
		// the server knows no such photo and leaves it out of its answer
		waitFor("the photo screen", new Callable<Boolean>() {
			// The click is repeated until one starts MultiPhotoActivity, because the record's
			// photos load asynchronously.
			public Boolean call() {
				click(cultivation.findViewById(R.id.img_cultivation_takephoto));
				Intent started = shadowOf(cultivation).getNextStartedActivity();
				return started != null && MultiPhotoActivity.class.getName().equals(started.getComponent().getClassName());
			}
		});
	}

	@Test
	public void incompleteBanquetIsNotSent() {
		MainTabActivity main = loginToMain();
		BanquetPromotionActivity banquet = openBanquet((MarketingPromotionActivity) openTile(main, "M_YXTG"));
		// Each send checks the form in order, so filling one part at a time reveals the next
		// refusal: the fields, then the type, then the order.
		click(banquet.findViewById(R.id.button_bottom_4));
		assertEquals("请填写！", ShadowToast.getTextOfLatestToast());
		fill(banquet);
		click(banquet.findViewById(R.id.button_bottom_4));
		assertEquals("请选择宴会推广类型！", ShadowToast.getTextOfLatestToast());
		((Spinner) banquet.findViewById(R.id.sp_choose_type)).setSelection(1);
		click(banquet.findViewById(R.id.button_bottom_4));
		assertEquals("请下单！", ShadowToast.getTextOfLatestToast());
		// Only the seeded record remains and the screen stays open, so none of the refused sends
		// reached the server.
		assertEquals(1, Store.table("marketpromotes").size());
		assertFalse(banquet.isFinishing());
	}
}
