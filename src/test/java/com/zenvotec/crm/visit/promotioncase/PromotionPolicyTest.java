/*
 * Tests the promotion policy list for shop 1001 against order lines written directly to
 * AdviceOrderDB for a fixed visit. Each row's status is read by building a fresh row view from the
 * adapter. Executing policy 2 from the detail screen stores a gift line in PromotionCalculatedDB.
 * The test checks that the remaining order cannot reach the policy again, and that cancelling the
 * executed policy removes the stored gift.
 */
package com.zenvotec.crm.visit.promotioncase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvotec.crm.CrmTestCase;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.visit.AdviceOrderDB;
import com.zenvotec.framework.preferences.PrefsSys;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The promotion policies of an order (seed policy 2: tea drinks, 10 boxes bought give 1 box of 冰红茶). */
public class PromotionPolicyTest extends CrmTestCase {

	@Before
	public void visit() {
		// Logs in and fixes the current visit id before any order line is written.
		loginToMain();
		PrefsSys.setVisitId("2024-06-01 10:00:00");
	}

	/** An order line of the visit (order table type 0) in boxes. */
	private static void order(int commodityId, String boxes) {
		// Writes one line for shop 1001 with the box count in bignum, empty small-unit count and
		// price, and a box price of 45.00.
		ContentValues cv = new ContentValues();
		cv.put("commodityid", commodityId);
		cv.put("shopid", 1001);
		cv.put("bignum", boxes);
		cv.put("smallnum", "");
		cv.put("bigprice", "45.00");
		cv.put("smallprice", "");
		AdviceOrderDB.getInstance().saveOrderData(cv, 0, 0);
	}

	/**
	 * Starts the policy list for shop 1001, the shop every order line is written for.
	 */
	private PromotionPolicyListActivity policies() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PromotionPolicyListActivity.class);
		intent.putExtra("ShopId", 1001);
		return start(intent);
	}

	/**
	 * Builds row `row` from the adapter with no recycled view and returns the status text in
	 * text_two_line_item_8.
	 */
	private static String status(PromotionPolicyListActivity list, int row) {
		ListView lv = (ListView) list.findViewById(R.id.listview);
		return ((TextView) lv.getAdapter().getView(row, null, lv).findViewById(R.id.text_two_line_item_8)).getText().toString();
	}

	@Test
	public void reachedPolicyIsExecutedAndCancelledWithTheOrder() {
		order(1, "6");
		order(2, "5");
		PromotionPolicyListActivity list = policies();
		// policy 1 has no set of its own, policy 2 is reached once by 11 boxes
		assertEquals("无匹配", status(list, 0));
		assertEquals("可促销计算", status(list, 1));
		ListView lv = (ListView) list.findViewById(R.id.listview);
		// Clicks row 1, policy 2, with its built view; this starts the detail activity that next
		// then returns.
		lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
		PromotionPolicyDetailActivity detail = next(list);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Confirming in the detail screen executes the policy and finishes the screen.
		detail.findViewById(R.id.button_bottom_4).performClick();
		assertTrue(detail.isFinishing());

		// The executed policy left gift data; filling for policy 1 yields one gift line of
		// commodity 1 with bignum "1".
		assertTrue(PromotionCalculatedDB.getInstance().getGiftData());
		List<ContentValues> gifts = new ArrayList<ContentValues>();
		PromotionCalculatedDB.getInstance().fillGiftOrderData(gifts, 1);
		assertEquals(1, gifts.size());
		assertEquals(1, (int) gifts.get(0).getAsInteger("commodityid"));
		assertEquals("1", gifts.get(0).getAsString("bignum"));
		// The list re-reads statuses only in onResume, so it is called before row 1 shows the
		// executed state.
		list.onResume();
		assertEquals("已促销计算", status(list, 1));
		// the 15 bottles left over do not reach the policy a second time
		assertEquals(0, PromotionCalculateUtils.promotionPolicyCalculate(
				PromotionCalculatedDB.getInstance().getRemainedCommodityOrder(1), new java.util.HashMap<Integer, ContentValues>(), 2));

		// changing the order drops what was calculated
		PromotionCalculatedDB.getInstance().cancleExcutedPolicy(1);
		assertFalse(PromotionCalculatedDB.getInstance().getGiftData());
	}

	@Test
	public void policyNotReachedHasNoMatch() {
		order(1, "5");
		// Five boxes of commodity 1 stay below the ten boxes policy 2 needs, so its row shows no
		// match.
		assertEquals("无匹配", status(policies(), 1));
	}
}
