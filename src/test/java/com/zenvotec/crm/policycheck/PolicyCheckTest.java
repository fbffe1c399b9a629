/*
 * Checks the policy check screens for one shop's registered schemes, all opened directly by intent
 * after login. The schemes list gates its bottom buttons on a selected row, then opens the
 * execution photos and the suggestion screen for that row. A submitted suggestion appears both in
 * the history list and in the Store's policychecks table. The second test creates an application
 * through PolicyTest.applyFor and expects it to show up in the shop's scheme list.
 */
package com.zenvotec.crm.policycheck;

import static com.zenvotec.crm.activitiesregistration.ActivitiesRegisterTest.click;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.zenvotec.crm.CrmTestCase;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.policy.PolicyTest;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.Store;

/** Policy check of a shop's registered schemes: execution photos and a check suggestion. */
public class PolicyCheckTest extends CrmTestCase {

	/**
	 * Polls until the adapter exists and holds exactly count items. The adapter is set only after
	 * the data arrives.
	 */
	static void waitForCount(final android.widget.AdapterView<?> view, final int count) {
		waitFor(count + " items", new Callable<Boolean>() {
			public Boolean call() {
				return view.getAdapter() != null && view.getAdapter().getCount() == count;
			}
		});
	}

	@Test
	public void schemePhotosAndCheckSuggestion() {
		loginToMain();
		GroupPolicyRegisterQueryForm shop = new GroupPolicyRegisterQueryForm();
		shop.setShopId(1002);
		shop.setShopName("便利蜂海滨店");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PolicyCheckShopSchemeListActivity.class);
		// The screen is given the shop both as its form and as a plain id.
		intent.putExtra("shopForm", shop);
		intent.putExtra("shopId", 1002);
		PolicyCheckShopSchemeListActivity schemes = start(intent);
		ListView list = (ListView) schemes.findViewById(R.id.listview);
		waitForCount(list, 1);

		click(schemes.findViewById(R.id.button_bottom_2));
		// Asserted without waiting: with no row selected, the button is refused at once by a
		// toast.
		assertEquals("请先选择一个门店活动方案", ShadowToast.getTextOfLatestToast());
		list.performItemClick(null, 0, 0);
		// the chosen row is marked pink across the row
		assertEquals(schemes.getResources().getColor(R.color.listview_select_pink_color),
				((ColorDrawable) list.getAdapter().getView(0, null, list).getBackground()).getColor());
		// Robolectric does not pause the schemes screen, so its bottom buttons are clicked again
		// after the photos screen opens.
		click(schemes.findViewById(R.id.button_bottom_2));
		ExecutePhotoActivity photos = next(schemes);
		// the application's far and near photos
		waitForCount((GridView) photos.findViewById(R.id.gridview_photo), 2);

		click(schemes.findViewById(R.id.button_bottom_3));
		final PolicyCheckSuggestionActivity check = next(schemes);
		final ListView history = (ListView) check.findViewById(R.id.listview);
		waitForCount(history, 1);
		click(check.findViewById(R.id.button_bottom_1));
		// An empty suggestion is refused at once, before anything is sent.
		assertEquals("请输入考核建议", ShadowToast.getTextOfLatestToast());
		((EditText) check.findViewById(R.id.edit_suggestion)).setText("端架缺货，需补货");
		click(check.findViewById(R.id.radio_fail));
		click(check.findViewById(R.id.button_bottom_1));
		waitForCount(history, 2);
		JSONObject row = Store.first("policychecks", "suggestion", "端架缺货，需补货");
		assertEquals(1002, row.getIntValue("shopId"));
		assertEquals(1, row.getIntValue("registerId"));
		// Choosing radio_fail is recorded as result 2, against registration 1 of shop 1002.
		assertEquals(2, row.getIntValue("result"));
	}

	@Test
	public void appliedSchemeIsCheckedInTheShopsList() {
		// Submits case 1 for shop 1001 and waits until the server holds the application.
		PolicyTest.applyFor(1, 1001).findViewById(R.id.button_title_right).performClick();
		waitFor("the application", new Callable<Boolean>() {
			public Boolean call() {
				return !Store.find("policyapplies", "shopId", 1001).isEmpty();
			}
		});
		GroupPolicyRegisterQueryForm shop = new GroupPolicyRegisterQueryForm();
		shop.setShopId(1001);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PolicyCheckShopSchemeListActivity.class);
		intent.putExtra("shopForm", shop);
		intent.putExtra("shopId", 1001);
		PolicyCheckShopSchemeListActivity schemes = start(intent);
		ListView list = (ListView) schemes.findViewById(R.id.listview);
		waitForCount(list, 1);
		// The new row carries the applied case's name.
		assertEquals("冰红茶端架物料", ((ShopShemeDetailQueryForm) list.getAdapter().getItem(0)).getPolicyName());
	}
}
