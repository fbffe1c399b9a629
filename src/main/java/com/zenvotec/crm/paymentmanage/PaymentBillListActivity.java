/*
 * Shows the bills of one shop for one payment date. onCreate filters the serialized "QueryResult"
 * list by "ShopId", sums the signed paid and discount amounts into two read-only header fields,
 * then hands the filtered list to an inner adapter that draws one numbered row per bill. isRefund
 * is the only rule for sign, used by both the totals and each row, so the two always agree.
 */
package com.zenvotec.crm.paymentmanage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import com.zenvotec.crm.basicinfo.ShopDB;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.views.UniversalUIActivity;
import com.zenvotec.crm.views.YXOnClickListener;
import com.zenvotec.crm.visit.carsale.DnDeliveryQueryProtocol;
import com.zenvotec.framework.utils.GpsUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 收款单据列表: the bills of the one shop ("ShopId") chosen on PaymentQueryResultActivity, taken
 * from the full "QueryResult" list, one row each, with the shop's discount and paid totals. Types
 * 4 and 5 are refunds and count negative, as on the result screen.
 */
public class PaymentBillListActivity extends UniversalUIActivity {
	/**
	 * Filled once in onCreate and then read by the adapter; it holds only the bills whose shop id
	 * matches, in the order they came in the intent.
	 */
	private List<DnDeliveryQueryProtocol> mBillList = new ArrayList<DnDeliveryQueryProtocol>();

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String paymentDate = getIntent().getStringExtra("paymentDate");
		// A missing "ShopId" falls back to 0, so only bills with shop id 0 would be kept.
		int shopId = getIntent().getIntExtra("ShopId", 0);
		List<DnDeliveryQueryProtocol> queryResult = (List<DnDeliveryQueryProtocol>) getIntent().getSerializableExtra("QueryResult");
		// With no "QueryResult" the list stays empty, both totals show 0.00 and the list view has
		// no rows.
		if (queryResult != null) {
			for (DnDeliveryQueryProtocol bill : queryResult) {
				if (bill.getShopId() == shopId) {
					mBillList.add(bill);
				}
			}
		}

		initLayoutAndTitle(R.layout.visit_collect_carsale_vetivcal_activity,
				ShopDB.getInstance().getShopName(shopId) + " " + paymentDate, null,
				new YXOnClickListener() {
					@Override
					public void onNewClick(View v) {
						finish();
					}
				}, null);

		// The shared collection layout is reused: the prestore and discount rows are hidden and
		// the two amount fields are relabelled, so the "need" field holds the discount total and
		// the "real" field holds the paid total.
		findViewById(R.id.line_visit1).setVisibility(View.GONE);
		((TableRow) findViewById(R.id.row_prestore)).setVisibility(View.GONE);
		((TableRow) findViewById(R.id.row_discount)).setVisibility(View.GONE);
		((TextView) findViewById(R.id.text_need)).setText("优惠合计:");
		((TextView) findViewById(R.id.text_real)).setText("收款合计:");
		EditText needEdit = (EditText) findViewById(R.id.edit_need_money);
		EditText realEdit = (EditText) findViewById(R.id.edit_real_money);
		needEdit.setEnabled(false);
		realEdit.setEnabled(false);

		float totalMoney = 0f, discountMoney = 0f;
		for (DnDeliveryQueryProtocol bill : mBillList) {
			// Refunds subtract. Example: a type 1 bill paid "100" with discount "5" and a type 4
			// bill paid "30" with discount "0" give paid 70.00 and discount 5.00.
			int sign = isRefund(bill) ? -1 : 1;
			totalMoney += sign * GpsUtils.strToFloat(bill.getCurrentPaid());
			discountMoney += sign * GpsUtils.strToFloat(bill.getCurrentDiscount());
		}
		needEdit.setText(String.format("%.2f", discountMoney));
		realEdit.setText(String.format("%.2f", totalMoney));

		((ListView) findViewById(R.id.listview)).setAdapter(new BillListAdapter());
	}

	private boolean isRefund(DnDeliveryQueryProtocol bill) {
		return bill.getType() == 4 || bill.getType() == 5;
	}

	private class BillListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mBillList.size();
		}

		@Override
		public Object getItem(int position) {
			return mBillList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Fields 5 and 6 are hidden only when a row is first inflated and recycled rows
				// keep that state, while 7 and 8 are made visible on every bind.
				convertView = LayoutInflater.from(PaymentBillListActivity.this).inflate(R.layout.common_2_line_round_listview_item, null);
				convertView.findViewById(R.id.text_two_line_item_5).setVisibility(View.INVISIBLE);
				convertView.findViewById(R.id.text_two_line_item_6).setVisibility(View.INVISIBLE);
			}
			DnDeliveryQueryProtocol bill = mBillList.get(position);
			// Each row shows the stored amount with a "-" prefix for refunds, matching the sign
			// used in the totals.
			String sign = isRefund(bill) ? "-" : "";
			((TextView) convertView.findViewById(R.id.text_two_line_item_1)).setText((position + 1) + ". " + bill.getOrderNo());
			((TextView) convertView.findViewById(R.id.text_two_line_item_4)).setText(isRefund(bill) ? "退款" : "收款");
			TextView discount = (TextView) convertView.findViewById(R.id.text_two_line_item_7);
			TextView paid = (TextView) convertView.findViewById(R.id.text_two_line_item_8);
			discount.setVisibility(View.VISIBLE);
			paid.setVisibility(View.VISIBLE);
			discount.setText("优惠:" + sign + String.format("%.2f", GpsUtils.strToFloat(bill.getCurrentDiscount())));
			paid.setText("收款:" + sign + String.format("%.2f", GpsUtils.strToFloat(bill.getCurrentPaid())));
			return convertView;
		}
	}
}
