/*
 * Lists the delivery orders stored locally for this shop, then records the customer's confirmation
 * of one of them. Refresh reads the order headers and, for each order, the item lines from
 * CarDeliveryContentDB, and joins them into one text row per order. Tapping a row opens a confirm
 * dialog. On yes, the order's items are marked confirmed, the order status is set to 1, a money
 * string is stored for the visit step, the step is marked done, and the list is rebuilt.
 */
package com.zenvotec.crm.visit.carsale;

import android.content.ContentValues;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.views.DialogView;
import com.zenvotec.crm.views.UniversalUIActivity;
import com.zenvotec.crm.views.WarningView;
import com.zenvotec.crm.views.YXOnClickListener;
import com.zenvotec.crm.visit.VisitOtherDB;
import com.zenvotec.crm.visit.VisitSchemeDB;
import com.zenvotec.framework.preferences.PrefsSys;

import java.util.ArrayList;

/**
 * 车销送货：列出本次查到的送货单，点选一单经客户确认后记为已送货
 */
public class CarDeliveryActivity extends UniversalUIActivity {
	private int mShopId;
	private int mStepId;
	/**
	 * Kept parallel with mRows: row i in the list shows order i, and onItemClick relies on this to
	 * find the tapped order.
	 */
	private ArrayList<ContentValues> mOrders = new ArrayList<ContentValues>();
	/**
	 * The adapter is built on this exact list, so refresh clears and refills it in place rather
	 * than assigning a new list.
	 */
	private ArrayList<String> mRows = new ArrayList<String>();
	private ArrayAdapter<String> mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing extra gives 0 for both ids, and every later query and save uses that 0.
		mShopId = getIntent().getIntExtra("ShopId", 0);
		mStepId = getIntent().getIntExtra("StepId", 0);
		initLayoutAndTitle(R.layout.common_listview_activity, "送货单", "", new YXOnClickListener() {
			@Override
			public void onNewClick(View v) {
				finish();
			}
		}, null);
		ListView listView = (ListView) findViewById(R.id.listview);
		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mRows);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Reads mOrders at click time, so it always uses the list from the latest refresh.
				confirmDelivery(mOrders.get(position));
			}
		});
		refresh();
	}

	private void refresh() {
		// Replaces the whole list; mRows is rebuilt from it below so the positions stay aligned.
		mOrders = CarDeliverDB.getInstance().getOrders(mShopId, 0);
		mRows.clear();
		for (ContentValues order : mOrders) {
			// For order number "X1", total "120" and status 1, the header reads "X1  <time>  120元
			// 已送货"; any other status leaves off the suffix.
			StringBuilder sb = new StringBuilder(order.getAsString("orderno")).append("  ")
					.append(order.getAsString("delierytime")).append("  ").append(order.getAsString("totalmoney"))
					.append("元").append(order.getAsInteger("status") == 1 ? "  已送货" : "");
			// Each item line for this order in the current visit goes on its own line below the
			// header.
			for (String line : CarDeliveryContentDB.getInstance().getContentText(order.getAsInteger("orderid"))) {
				sb.append("\n").append(line);
			}
			mRows.add(sb.toString());
		}
		// The empty-state view shows only when there are no orders.
		findViewById(R.id.linearlayout_smile).setVisibility(mOrders.size() == 0 ? View.VISIBLE : View.GONE);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * The dialog's onClick runs only when the user confirms; cancelling changes nothing.
	 */
	private void confirmDelivery(final ContentValues order) {
		new DialogView(this, new DialogView.ConfirmListener() {
			@Override
			public void onClick() {
				int orderId = order.getAsInteger("orderid");
				String total = order.getAsString("totalmoney");
				// Item rows are confirmed first, then the order header status is set to 1, both
				// for this shop and order.
				CarDeliveryContentDB.getInstance().confirmOrder(orderId);
				CarDeliverDB.getInstance().setOrderStatus(mShopId, orderId, 1);
				// 位置2至5依次为应收、实收、本次付款、预付款冲抵
				String money = order.getAsString("orderno") + ";" + order.getAsString("delierytime") + ";" + total + ";"
						+ total + ";" + total + ";0";
				// For total "120" the string is "X1;<time>;120;120;120;0", which records full
				// payment with no prepaid offset. The order id goes in as the last argument, next
				// to the step id.
				VisitOtherDB.getInstance().setOtherSingleContent(PrefsSys.getVisitId(),
						VisitOtherDB.VisitOtherType.ORDERDELIVERYMONEYSTR.ordinal(), money, mStepId, String.valueOf(orderId));
				VisitSchemeDB.getInstance().updateVisitStatus(PrefsSys.getVisitId(), mStepId, 1);
				new WarningView().toast(CarDeliveryActivity.this, "已确认送货");
				// Rebuilds the rows so the confirmed order shows its new status.
				refresh();
			}
		}, "客户是否确认收货？").show();
	}
}
