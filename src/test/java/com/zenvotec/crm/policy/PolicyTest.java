/*
 * Drives the policy flow from the M_HDFA tile through the case detail, the put-in shop list and
 * the apply screen. Results are checked in the Store's policyapplies table and in
 * DefinedShopMaterialDB. applyFor opens the apply screen for a given case and shop directly,
 * skipping the lists, and waitForToast polls for a refusal message. The refusal test edits the
 * server's case between two submits, so the rules are evaluated at submit time.
 */
package com.zenvotec.crm.policy;

import static com.zenvotec.crm.activitiesregistration.ActivitiesRegisterTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zenvotec.crm.CrmTestCase;
import com.zenvotec.crm.MainTabActivity;
import com.zenvotec.crm.basicinfo.DefinedShopMaterialDB;
import com.zenvotec.crm.basicinfo.FormDefinedMaterialCase;
import com.zenvotec.crm.jp.R;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.Store;

/** Policies (menu M_HDFA): a material case applied for a shop, and the applied list. */
public class PolicyTest extends CrmTestCase {

	@Test
	public void caseIsAppliedForAShopAndListed() {
		JSONObject materialCase = Store.first("definedmaterialcases", "caseId", 1);
		// Adds 地堆 between the case's types before login, so the client sees the edited case when
		// it loads. The replace changes nothing if the seed lacks "端架^挂旗".
		materialCase.put("defined", materialCase.getString("defined").replace("端架^挂旗", "端架^地堆^挂旗"));
		MainTabActivity main = loginToMain();
		PolicyListActivity policies = openTile(main, "M_HDFA");
		ListView cases = (ListView) policies.findViewById(R.id.listview);
		assertEquals(2, cases.getAdapter().getCount());
		// A fresh row built with a null convertView is inspected, since the list is not laid out
		// on screen.
		assertEquals("no 注销 in a policy row", View.GONE, cases.getAdapter().getView(0, null, cases).findViewById(R.id.logout_btn).getVisibility());
		int position = 0;
		// Finds case 1 by id, because the list order is not fixed. If the case were absent,
		// getItem would throw past the end.
		while (((FormDefinedMaterialCase) cases.getAdapter().getItem(position)).getCaseId() != 1) {
			position++;
		}
		cases.performItemClick(null, position, position);
		PolicyApplyActivity detail = next(policies);
		click(detail.findViewById(R.id.button_title_right));
		PolicyPutInListActivity putIn = next(detail);
		ListView shops = (ListView) putIn.findViewById(R.id.listview);
		// the case is for channels 1 and 2: both of the user's shops are in channel 1
		assertEquals(2, shops.getAdapter().getCount());
		View row = null;
		// The loop ends only when the shop's row is found. Without it, getView is asked past the
		// count and the test errors.
		for (int i = 0; row == null; i++) {
			View v = shops.getAdapter().getView(i, null, shops);
			if ("华联超市中山路店".equals(((TextView) v.findViewById(R.id.text_two_line_item_1)).getText().toString())) {
				row = v;
			}
		}
		click(row.findViewById(R.id.button1));
		final PolicyApplyActivity apply = next(putIn);
		// The apply screen's views with ids 201 and 202 are clicked before submitting.
		apply.findViewById(201).performClick();
		apply.findViewById(202).performClick();
		click(apply.findViewById(R.id.button_title_right));
		waitFor("the application", new Callable<Boolean>() {
			public Boolean call() {
				return apply.isFinishing();
			}
		});
		JSONObject stored = Store.first("policyapplies", "shopId", 1001);
		assertEquals(1, stored.getIntValue("caseId"));
		// The application records the case's first material type, 端架.
		assertEquals("端架", stored.getString("materialType"));
		// a put record per second-level type
		assertEquals(2, DefinedShopMaterialDB.getInstance().getMaterialPutCount(1001, 1));

		click(policies.findViewById(R.id.button_title_right));
		PolicyApplyListActivity applied = next(policies);
		// The applied list is expected to show two applications.
		assertEquals(2, ((ListView) applied.findViewById(R.id.listview)).getAdapter().getCount());
	}

	/**
	 * Logs in and opens the apply screen with OperType 1 for the given case and shop.
	 * PolicyCheckTest reuses this to create an application.
	 */
	public static PolicyApplyActivity applyFor(int caseId, int shopId) {
		loginToMain();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PolicyApplyActivity.class);
		intent.putExtra("OperType", 1);
		intent.putExtra("CaseId", caseId);
		intent.putExtra("ShopId", shopId);
		return start(intent);
	}

	/**
	 * Polls until the latest toast equals the text. The text also serves as the wait's label.
	 */
	static void waitForToast(final String text) {
		waitFor(text, new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	@Test
	public void shopOutOfChannelsAndCaseWithoutPointsAreRefused() {
		// case 2 is for channel 3 only; shop 1001 is in channel 1
		PolicyApplyActivity apply = applyFor(2, 1001);
		click(apply.findViewById(R.id.button_title_right));
		waitForToast("门店不在活动方案的有效范围内");
		// opened to channel 1, its single point is already given to shop 1003
		Store.first("definedmaterialcases", "caseId", 2).put("channelIds", "1,3");
		click(apply.findViewById(R.id.button_title_right));
		waitForToast("该方案无剩余可分配点数");
		// After both refusals the screen stays open, and neither the server nor the local database
		// has a record for the shop.
		assertFalse(apply.isFinishing());
		assertEquals(0, Store.find("policyapplies", "shopId", 1001).size());
		assertEquals(0, DefinedShopMaterialDB.getInstance().getMaterialPutCount(1001, 2));
	}
}
