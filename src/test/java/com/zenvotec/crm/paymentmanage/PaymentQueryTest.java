/*
 * Starts PaymentQueryResultActivity straight from an intent that carries a list of bills, with no
 * server query. It then checks the totals, the per-shop list and one shop's bill list. bill sets
 * the shop, order number, type, paid amount and discount on a bare DnDeliveryQueryProtocol.
 */
package com.zenvotec.crm.paymentmanage;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvotec.crm.CrmTestCase;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.visit.carsale.DnDeliveryQueryProtocol;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The payment query result — totals per shop and of all shops (refunds count negative), and a shop's bills. */
public class PaymentQueryTest extends CrmTestCase {

	static DnDeliveryQueryProtocol bill(int shopId, String orderNo, int type, String paid, String discount) {
		DnDeliveryQueryProtocol bill = new DnDeliveryQueryProtocol();
		bill.setShopId(shopId);
		bill.setOrderNo(orderNo);
		bill.setType(type);
		bill.setCurrentPaid(paid);
		bill.setCurrentDiscount(discount);
		return bill;
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void paymentsPerShopAndTheShopsBills() {
		loginToMain();
		ArrayList<DnDeliveryQueryProtocol> bills = new ArrayList<DnDeliveryQueryProtocol>();
		bills.add(bill(1001, "XS01", 1, "100.50", "5"));
		bills.add(bill(1002, "XS02", 1, "20", "1"));
		// Type 4 counts negative, so the received total is 100.50 + 20 − 30 = 90.50. The discounts
		// add up to 5 + 1 + 0 = 6.00.
		bills.add(bill(1001, "TH01", 4, "30", "0"));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaymentQueryResultActivity.class);
		intent.putExtra("paymentDate", "2024-05-20");
		intent.putExtra("QueryResult", bills);
		PaymentQueryResultActivity result = start(intent);
		View screen = result.getWindow().getDecorView();
		assertEquals("90.50", text(screen, R.id.edit_real_money));
		assertEquals("6.00", text(screen, R.id.edit_need_money));
		ListView shops = (ListView) result.findViewById(R.id.listview);
		assertEquals(2, shops.getAdapter().getCount());
		View first = shops.getAdapter().getView(0, null, shops);
		assertEquals("华联超市中山路店", text(first, R.id.text_two_line_item_1));
		// Shop 1001 gets 100.50 − 30 = 70.50; shop 1002 forms the second row.
		assertEquals("收款:70.50", text(first, R.id.text_two_line_item_8));

		shops.performItemClick(first, 0, 0);
		PaymentBillListActivity list = next(result);
		ListView rows = (ListView) list.findViewById(R.id.listview);
		assertEquals("the shop's two bills", 2, rows.getAdapter().getCount());
		// The type 4 bill, second of shop 1001, is shown with its sign as −30.00.
		assertEquals("收款:-30.00", text(rows.getAdapter().getView(1, null, rows), R.id.text_two_line_item_8));
		// The bill list repeats that shop's own total of 70.50.
		assertEquals("70.50", text(list.getWindow().getDecorView(), R.id.edit_real_money));
	}
}
