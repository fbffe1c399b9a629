/*
 * Settles debt orders for one shop during a visit. onCreate shows a progress dialog and starts a
 * remote query with query type 1. QueryInformer closes the dialog and calls refresh, which reloads
 * the orders saved locally by CarDeliverDB and rebuilds the list rows. Tapping a row opens a
 * payment dialog, which writes a semicolon-separated money record and a status of 1 for that order
 * into VisitOtherDB and marks the step done. The query is stopped in onDestroy.
 */
package com.zenvotec.crm.visit.carsale;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.ordermanager.UpOrderQueryProtocol;
import com.zenvotec.crm.views.UniversalUIActivity;
import com.zenvotec.crm.views.WarningView;
import com.zenvotec.crm.views.YXOnClickListener;
import com.zenvotec.crm.visit.VisitOtherDB;
import com.zenvotec.crm.visit.VisitSchemeDB;
import com.zenvotec.framework.common.AppType;
import com.zenvotec.framework.common.Informer;
import com.zenvotec.framework.preferences.PrefsSys;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 车销交账：查询门店的欠款单，点选一单录入本次收款，确认后该单随拜访上传
 */
public class CarAccountActivity extends UniversalUIActivity {
	private int mShopId;
	private int mStepId;
	private Dialog mProgressDialog;
	/**
	 * mOrders and mRows line up by index, so a tapped list position picks the matching order.
	 */
	private ArrayList<ContentValues> mOrders = new ArrayList<ContentValues>();
	private ArrayList<String> mRows = new ArrayList<String>();
	private ArrayAdapter<String> mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mShopId = getIntent().getIntExtra("ShopId", 0);
		mStepId = getIntent().getIntExtra("StepId", 0);
		initLayoutAndTitle(R.layout.common_listview_activity, "交账", "", new YXOnClickListener() {
			@Override
			public void onNewClick(View v) {
				finish();
			}
		}, null);
		ListView listView = (ListView) findViewById(R.id.listview);
		// The adapter holds mRows itself, which is why refresh clears and refills that list
		// instead of replacing it.
		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mRows);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showPayDialog(mOrders.get(position));
			}
		});
		UpOrderQueryProtocol up = new UpOrderQueryProtocol();
		up.setShopId(mShopId);
		mProgressDialog = ProgressDialog.show(this, getResources().getString(R.string.please_wait), getResources()
				.getString(R.string.querying));
		// Query type 1 selects debt orders, the same value refresh passes to getOrders.
		CarDeliveryQueryProtocol.getInstance().startDeliveryQuery(1, up, new QueryInformer());
	}

	private void refresh() {
		// mOrders is replaced with a new list, which is allowed because the adapter never holds
		// it.
		mOrders = CarDeliverDB.getInstance().getOrders(mShopId, 1);
		mRows.clear();
		for (ContentValues order : mOrders) {
			// Each order's settled flag is read from VisitOtherDB under its order id, and a status
			// of 1 adds the settled mark to the row.
			int status = VisitOtherDB.getInstance().getOtherSingleStatus(PrefsSys.getVisitId(),
					VisitOtherDB.VisitOtherType.DEBTMONEYSTR.ordinal(), String.valueOf(order.getAsInteger("orderid")));
			mRows.add(order.getAsString("orderno") + "  " + order.getAsString("delierytime") + "  欠款"
					+ order.getAsString("totalmoney") + "元" + (status == 1 ? "  已交账" : ""));
		}
		// The empty-state view shows only when the query left no debt orders for this visit.
		findViewById(R.id.linearlayout_smile).setVisibility(mOrders.size() == 0 ? View.VISIBLE : View.GONE);
		mAdapter.notifyDataSetChanged();
	}

	private void showPayDialog(final ContentValues order) {
		final EditText edit = new EditText(this);
		edit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		edit.setHint("本次收款(元)");
		new AlertDialog.Builder(this).setTitle(order.getAsString("orderno")).setView(edit)
				.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String paid = edit.getText().toString().trim();
						// An empty amount is rejected with a toast and nothing is written; the
						// input type limits entry to digits and a decimal point.
						if (paid.length() == 0) {
							new WarningView().toast(CarAccountActivity.this, "请输入本次收款");
							return;
						}
						String orderId = String.valueOf(order.getAsInteger("orderid"));
						// 位置3为欠款总额，5为本次收款，6至9为汇款、整单折扣、本次优惠、预付款冲抵
						String money = order.getAsString("orderno") + ";" + order.getAsString("delierytime") + ";1;"
								+ order.getAsString("totalmoney") + ";" + order.getAsString("totalmoney") + ";" + paid
								+ ";0;0;0;0";
						int type = VisitOtherDB.VisitOtherType.DEBTMONEYSTR.ordinal();
						// Keyed by the order id, so each order keeps its own record, and paying
						// the same order again overwrites it.
						VisitOtherDB.getInstance().setOtherSingleContent(PrefsSys.getVisitId(), type, money, mStepId, orderId);
						VisitOtherDB.getInstance().setOtherSingleStatus(PrefsSys.getVisitId(), type, orderId, 1);
						VisitSchemeDB.getInstance().updateVisitStatus(PrefsSys.getVisitId(), mStepId, 1);
						refresh();
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}

	private class QueryInformer implements Informer {
		@Override
		public void informer(int result, AppType obj) throws IOException {
			if (mProgressDialog != null) {
				mProgressDialog.cancel();
			}
			// Any result other than 1 shows a warning, but refresh still runs and lists whatever
			// orders are stored locally.
			if (result != 1) {
				new WarningView().toast(CarAccountActivity.this, result, null);
			}
			refresh();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		CarDeliveryQueryProtocol.getInstance().stopDeliveryQuery();
	}
}
