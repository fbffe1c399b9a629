/*
 * Tests the shop management tab: my shops in "test1" and the online query in "test2". From a query
 * result it opens the shop detail, with its link men and sales reps, and it removes a shop from my
 * shops by long press. row() finds a detail row by its title, because rows are addressed by
 * YXIndexPath. Online results are awaited through ShopRecentQueryDB, and unlinking is checked on
 * the server and in ShopDB.
 */
package com.zenvotec.crm.shopmanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvotec.crm.CrmTestCase;
import com.zenvotec.crm.MainTabActivity;
import com.zenvotec.crm.basicinfo.ShopDB;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.views.TableView;
import com.zenvotec.crm.views.YXIndexPath;
import com.zenvotec.crm.views.pulllistview.PullToRefreshListView;
import com.zenvotec.crm.visit.ShopDetailActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import server.ShopHandlers;
import server.Store;

/** Shop management — my shops, the paged online query, shop detail and its link men, delete. */
public class ShopManageTest extends CrmTestCase {

	/** The row of the shop detail's first section titled so. */
	static YXIndexPath row(ShopDetailActivity detail, String title) {
		// Builds each cell of section 0 and compares its text_1 title, so the lookup does not
		// depend on row order.
		for (int i = 0; i < detail.numberOfRowInSection(0); i++) {
			View cell = detail.cellForRowAtIndexPath(new YXIndexPath(0, i));
			if (title.equals(((TextView) cell.findViewById(R.id.text_1)).getText().toString())) {
				return new YXIndexPath(0, i);
			}
		}
		throw new AssertionError("no row " + title);
	}

	@Test
	public void myShopsOnlineQueryAndDetail() {
		MainTabActivity main = loginToMain();
		QueryShopListTabActivity tab = openTile(main, "M_D_MDGL");
		ListView mine = (ListView) tab.getLocalActivityManager().getActivity("test1").findViewById(R.id.listview);
		assertEquals(2, mine.getAdapter().getCount());
		// My-shops mode hides the nearby-search button.
		assertEquals("no 周边 in my shops", View.GONE, tab.getLocalActivityManager().getActivity("test1").findViewById(R.id.button_nearsearch).getVisibility());

		HighLevelQueryShopActivity online = (HighLevelQueryShopActivity) tab.getLocalActivityManager().getActivity("test2");
		// The query form's first control is filled with 家家乐.
		online.mCompositCtlList.get(0).getObj().setText("家家乐");
		online.findViewById(R.id.button_search).performClick();
		waitFor("the online query", new Callable<Boolean>() {
			public Boolean call() {
				// Query results are copied into ShopRecentQueryDB, and exactly one match (shop
				// 1003) is expected.
				return ShopRecentQueryDB.getInstance().getAllShopInfo().size() == 1;
			}
		});
		assertEquals(1003, ShopRecentQueryDB.getInstance().getAllShopInfo().get(0).getId());

		ListView result = ((PullToRefreshListView) online.findViewById(R.id.listview_result)).getRefreshableView();
		// Position 1 is used both for the checked row and for the item click below, so the row
		// inspected is the row opened.
		assertEquals("no 申请/详情 in a result row", View.GONE, result.getAdapter().getView(1, null, result).findViewById(R.id.layout_button).getVisibility());
		result.performItemClick(null, 1, 1);
		ShopDetailActivity detail = next(online);
		detail.didSelectRowAtIndexPath(row(detail, "联系人"));
		final LinkManActivity linkMen = next(detail);
		waitFor("the shop's link men", new Callable<Boolean>() {
			public Boolean call() {
				return ((ListView) linkMen.findViewById(R.id.listview_linkman)).getAdapter().getCount() == 1;
			}
		});
		detail.didSelectRowAtIndexPath(row(detail, "负责销售代表"));
		SaleManCollectTableActivity salesmen = next(detail);
		TableView table = (TableView) salesmen.findViewById(R.id.table_collect);
		// The table's second child is its row list, which holds one sales rep for this shop.
		assertEquals(1, ((ListView) table.getChildAt(1)).getAdapter().getCount());
	}

	@Test
	public void unlinkRemovesTheShopFromMine() {
		MainTabActivity main = loginToMain();
		QueryShopListTabActivity tab = openTile(main, "M_D_MDGL");
		ListView mine = (ListView) tab.getLocalActivityManager().getActivity("test1").findViewById(R.id.listview);
		// The first shop's id is read before unlinking, because the list and ShopDB lose it
		// afterwards.
		final int id = ShopDB.getInstance().getAllShopInfo().get(0).getId();
		// The long-click listener is called directly to open the confirm dialog.
		mine.getOnItemLongClickListener().onItemLongClick(mine, null, 0, 0);
		pressDialog(R.id.button_dialog_confirm);
		waitFor("the unlink", new Callable<Boolean>() {
			public Boolean call() {
				return String.valueOf(ShadowToast.getTextOfLatestToast()).contains("关系已解除");
			}
		});
		assertEquals(1, mine.getAdapter().getCount());
		// The server clears the shop's owner to 0, and the local ShopDB no longer holds the shop.
		assertEquals(0, Store.first(ShopHandlers.SHOP, "id", id).getIntValue("adscriptionManId"));
		assertFalse(ShopDB.getInstance().isHasShopFitCondition("id=?", new String[] { Integer.toString(id) }));
	}
}
