/*
 * Lists the current visit's return or exchange records for one shop. Users add records through a
 * dialog and delete them by long press. Shop id and record type come from the intent. Every add or
 * delete writes through BackChangeCommodityDB; refresh then reloads mRecords and rebuilds the
 * display strings in mRows, which the ArrayAdapter shows. The two lists must stay index-aligned,
 * because a long-pressed position selects the record to delete.
 */
package com.zenvotec.crm.gm.backcommodityquery;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import com.zenvotec.crm.basicinfo.CommodityDB;
import com.zenvotec.crm.basicinfo.FormCommodity;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.views.DialogView;
import com.zenvotec.crm.views.UniversalUIActivity;
import com.zenvotec.crm.views.WarningView;
import com.zenvotec.crm.views.YXOnClickListener;
import com.zenvotec.framework.preferences.PrefsSys;
import com.zenvotec.framework.utils.GpsUtils;

import java.util.ArrayList;

/**
 * 撤柜退货(Type 1)或换货(Type 2)：逐条登记商品、生产日期、数量等，长按删除
 */
public class BackChangeCommodityGroupActivity extends UniversalUIActivity {
	private int mShopId;
	/**
	 * 1 for return and 0 for exchange, matching the type values stored by BackChangeCommodityDB.
	 */
	private int mRecordType;
	private ArrayList<FormCommodity> mCommodities;
	private ArrayList<ContentValues> mRecords = new ArrayList<ContentValues>();
	private ArrayList<String> mRows = new ArrayList<String>();
	private ArrayAdapter<String> mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mShopId = getIntent().getIntExtra("ShopId", 0);
		// Any Type other than 1 maps to 0, so Type 2 gives exchange, and a missing extra defaults
		// to return.
		mRecordType = getIntent().getIntExtra("Type", 1) == 1 ? 1 : 0;
		// Loaded once; the add dialog's spinner positions index straight into this list.
		mCommodities = CommodityDB.getInstance().getCommodityList(false, mShopId);
		initLayoutAndTitle(R.layout.common_listview_activity, mRecordType == 1 ? "退货" : "换货", "",
				new YXOnClickListener() {
					@Override
					public void onNewClick(View v) {
						finish();
					}
				}, null);
		ListView listView = (ListView) findViewById(R.id.listview);
		// The adapter wraps mRows itself, so refresh clears and refills that same list instead of
		// replacing it.
		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mRows);
		listView.setAdapter(mAdapter);
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				new DialogView(BackChangeCommodityGroupActivity.this, new DialogView.ConfirmListener() {
					@Override
					public void onClick() {
						// position indexes mRecords, which works because refresh builds mRows in
						// the same order.
						BackChangeCommodityDB.getInstance().deleteRecord(mRecords.get(position).getAsInteger("_id"));
						refresh();
					}
				}, getResources().getString(R.string.visit_delrecord)).show();
				return true;
			}
		});
		initBottomButton(0, null, 0, null, 0, null, R.string.add, new YXOnClickListener() {
			@Override
			public void onNewClick(View v) {
				showAddDialog();
			}
		}, 0, null);
		refresh();
	}

	private void refresh() {
		// Reloads by shop, type and the current visit id from PrefsSys.
		mRecords = BackChangeCommodityDB.getInstance().getRecords(mShopId, mRecordType, PrefsSys.getVisitId());
		mRows.clear();
		for (ContentValues cv : mRecords) {
			// The first two elements returned by getCommodityNameScale are joined. For example, a
			// record with bignum 2 and smallnum 5 shows as the name, then "2/5", then its
			// production date.
			String[] name = CommodityDB.getInstance().getCommodityNameScale(GpsUtils.strToInt(cv.getAsString("id")));
			mRows.add(name[0] + name[1] + "  " + cv.getAsString("bignum") + "/" + cv.getAsString("smallnum") + "  "
					+ cv.getAsString("productdate"));
		}
		// The empty-state view shows only when there are no records.
		findViewById(R.id.linearlayout_smile).setVisibility(mRecords.size() == 0 ? View.VISIBLE : View.GONE);
		mAdapter.notifyDataSetChanged();
	}

	private EditText addEdit(LinearLayout layout, String hint, boolean number) {
		EditText edit = new EditText(this);
		edit.setHint(hint);
		if (number) {
			// Decimal input is allowed, although the quantity fields are later read through
			// strToInt.
			edit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		}
		layout.addView(edit);
		return edit;
	}

	private void showAddDialog() {
		String[] names = new String[mCommodities.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = mCommodities.get(i).getName();
		}
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		final Spinner commodity = new Spinner(this);
		commodity.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, names));
		layout.addView(commodity);
		final EditText date = addEdit(layout, "生产日期(yyyy-MM-dd)", false);
		final EditText bigNum = addEdit(layout, "大单位数量", true);
		final EditText smallNum = addEdit(layout, "小单位数量", true);
		// The fourth field changes meaning with the type. For returns it is the return amount,
		// entered as a number. For exchanges it is the target production date, entered as text.
		final EditText price = addEdit(layout, mRecordType == 1 ? "退货金额(元)" : "换货后生产日期(yyyy-MM-dd)",
				mRecordType == 1);
		final EditText remark = addEdit(layout, "备注", false);
		new AlertDialog.Builder(this).setTitle(mRecordType == 1 ? "登记退货" : "登记换货").setView(layout)
				.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						int position = commodity.getSelectedItemPosition();
						// Guards the case where the spinner has no selection, such as an empty
						// commodity list.
						if (position < 0) {
							new WarningView().toast(BackChangeCommodityGroupActivity.this, "请选择商品");
							return;
						}
						ContentValues cv = new ContentValues();
						cv.put("id", mCommodities.get(position).getId());
						cv.put("shopid", mShopId);
						cv.put("visitid", PrefsSys.getVisitId());
						cv.put("type", mRecordType);
						cv.put("productdate", date.getText().toString().trim());
						cv.put("bignum", GpsUtils.strToInt(bigNum.getText().toString().trim()));
						cv.put("smallnum", GpsUtils.strToInt(smallNum.getText().toString().trim()));
						cv.put("remark", remark.getText().toString().trim());
						if (mRecordType == 1) {
							// The bill code is "TH" followed by the digits of the current
							// date-time, with every non-digit stripped.
							cv.put("backbillcode", "TH" + GpsUtils.getDateTime().replaceAll("[^0-9]", ""));
							cv.put("backdate", GpsUtils.getDate());
							cv.put("totalmoney", price.getText().toString().trim());
						} else {
							cv.put("changedate", GpsUtils.getDate());
							// The exchange target reuses the source commodity and quantities; only
							// the target production date comes from its own field.
							cv.put("targetid", mCommodities.get(position).getId());
							cv.put("targetproductdate", price.getText().toString().trim());
							cv.put("targetbignum", GpsUtils.strToInt(bigNum.getText().toString().trim()));
							cv.put("targetsmallnum", GpsUtils.strToInt(smallNum.getText().toString().trim()));
						}
						// Saving is followed by refresh so the new record appears in the list
						// straight away.
						BackChangeCommodityDB.getInstance().saveRecord(cv);
						refresh();
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}
}
