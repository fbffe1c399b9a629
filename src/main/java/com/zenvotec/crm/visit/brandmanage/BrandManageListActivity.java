/*
 * Lists the first-level brands for one visit step and offers three actions per brand: display
 * photos by display type, a display-agreement record, or the product management screen. The brand
 * ids and names are loaded once in onCreate, and every dialog resolves its brand from the tapped
 * position. Agreement answers are stored in table_work_product_display, keyed by the current visit
 * id and brand id. Leaving through either the title button or the back key marks the step done
 * with status 1.
 */
package com.zenvotec.crm.visit.brandmanage;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zenvotec.crm.basicinfo.CommoditySortDB;
import com.zenvotec.crm.basicinfo.FormUserCode;
import com.zenvotec.crm.basicinfo.UserCodeDB;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.photomanage.MultiPhotoActivity;
import com.zenvotec.crm.photomanage.PhotoType;
import com.zenvotec.crm.photomanage.PicSumInfo;
import com.zenvotec.crm.views.UniversalUIActivity;
import com.zenvotec.crm.views.YXOnClickListener;
import com.zenvotec.crm.visit.VisitSchemeDB;
import com.zenvotec.framework.db.DBUtils;
import com.zenvotec.framework.preferences.PrefsSys;

import java.util.ArrayList;

/**
 * 品牌管理步骤：按一级品牌做陈列拍照、陈列协议登记及产品管理
 */
public class BrandManageListActivity extends UniversalUIActivity {
	/**
	 * The order matters: the action dialog maps index 0 to photos, 1 to the agreement and any
	 * other index to product management.
	 */
	private static final String[] OPERATIONS = { "陈列拍照", "陈列协议", "产品管理" };
	private int mShopId;
	private int mStepId;
	/**
	 * Filled together by getFirstBrand, so index i in mBrandIds and index i in mBrandNames
	 * describe the same brand; list positions rely on this.
	 */
	private ArrayList<Integer> mBrandIds = new ArrayList<Integer>();
	private ArrayList<String> mBrandNames = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing extra defaults to 0 for the shop, scheme and step ids.
		mShopId = getIntent().getIntExtra("ShopId", 0);
		int schemeId = getIntent().getIntExtra("SchemeId", 0);
		mStepId = getIntent().getIntExtra("StepId", 0);
		CommoditySortDB.getInstance().getFirstBrand(mBrandIds, mBrandNames);
		initLayoutAndTitle(R.layout.common_listview_activity, VisitSchemeDB.getInstance().getStepData(schemeId, mStepId)
				.getName(), "", new YXOnClickListener() {
			@Override
			public void onNewClick(View v) {
				// Marks this step as done (status 1) for the current visit before closing;
				// onBackPressed does the same, so both exits record the step.
				VisitSchemeDB.getInstance().updateVisitStatus(PrefsSys.getVisitId(), mStepId, 1);
				finish();
			}
		}, null);
		// The empty-state view shows only when no brand was loaded.
		findViewById(R.id.linearlayout_smile).setVisibility(mBrandIds.size() == 0 ? View.VISIBLE : View.GONE);
		ListView listView = (ListView) findViewById(R.id.listview);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mBrandNames));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				new AlertDialog.Builder(BrandManageListActivity.this).setTitle(mBrandNames.get(position))
						.setItems(OPERATIONS, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (which == 0) {
									showDisplayTypes(position);
								} else if (which == 1) {
									showProtocolDialog(position);
								} else {
									Intent intent = new Intent(BrandManageListActivity.this, ProductManageGroupActivity.class);
									intent.putExtra("ShopId", mShopId);
									intent.putExtra("BrandId", mBrandIds.get(position));
									intent.putExtra("StepId", mStepId);
									intent.putExtra("Title", mBrandNames.get(position));
									startActivity(intent);
								}
							}
						}).show();
			}
		});
	}

	@Override
	public void onBackPressed() {
		VisitSchemeDB.getInstance().updateVisitStatus(PrefsSys.getVisitId(), mStepId, 1);
		super.onBackPressed();
	}

	/** 按陈列类型(下拉代码Likeness)拍照 */
	private void showDisplayTypes(final int position) {
		// The display types come from the user code list named Likeness, and names[i] is built in
		// the same order so the chosen index maps back into types.
		final ArrayList<FormUserCode> types = UserCodeDB.getInstance().getUserCode("Likeness");
		String[] names = new String[types.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = types.get(i).getName();
		}
		new AlertDialog.Builder(this).setTitle("陈列类型").setItems(names, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				int brandId = mBrandIds.get(position);
				PicSumInfo picSum = new PicSumInfo();
				picSum.setVisitId(PrefsSys.getVisitId());
				picSum.setObjId(brandId);
				// Stores the brand and display type joined by a semicolon; for example, brand 12
				// and type 3 give "12;3".
				picSum.setOtherItem(brandId + ";" + types.get(which).getId());
				picSum.setPicType(PhotoType.LIKENESS.ordinal());
				Intent intent = new Intent(BrandManageListActivity.this, MultiPhotoActivity.class);
				intent.putExtra("Title", mBrandNames.get(position) + types.get(which).getName());
				// Caps the photo screen at 4 pictures for this brand and type.
				intent.putExtra("MaxNum", 4);
				intent.putExtra("PicSum", picSum);
				startActivity(intent);
			}
		}).show();
	}

	/** 陈列协议：是否有协议及备注 */
	private void showProtocolDialog(int position) {
		final int brandId = mBrandIds.get(position);
		// Stays null when no row exists yet for this visit and brand, which leaves the checkbox
		// unchecked and the remark empty.
		ContentValues saved = null;
		Cursor cur = DBUtils.getInstance().QueryBySQL(
				"select is_display, remark from table_work_product_display where visitid = ? and sortid = ?",
				new String[] { PrefsSys.getVisitId(), String.valueOf(brandId) });
		if (cur != null && cur.moveToFirst()) {
			saved = new ContentValues();
			saved.put("is_display", cur.getInt(0));
			saved.put("remark", cur.getString(1));
		}
		if (cur != null) {
			cur.close();
		}
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		final CheckBox hasProtocol = new CheckBox(this);
		hasProtocol.setText("有陈列协议");
		// Checked only when a saved row has is_display equal to 1; any other stored value shows as
		// unchecked.
		hasProtocol.setChecked(saved != null && saved.getAsInteger("is_display") == 1);
		layout.addView(hasProtocol);
		final EditText remark = new EditText(this);
		remark.setHint("备注");
		remark.setText(saved == null ? "" : saved.getAsString("remark"));
		layout.addView(remark);
		new AlertDialog.Builder(this).setTitle(mBrandNames.get(position)).setView(layout)
				.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Deletes before inserting, so there is at most one row per visit and
						// brand no matter how often the user saves.
						DBUtils.getInstance().delete("table_work_product_display", "visitid = ? and sortid = ?",
								new String[] { PrefsSys.getVisitId(), String.valueOf(brandId) });
						ContentValues cv = new ContentValues();
						cv.put("visitid", PrefsSys.getVisitId());
						cv.put("shopid", mShopId);
						cv.put("sortid", brandId);
						cv.put("remark", remark.getText().toString().trim());
						// The checkbox is stored as 1 or 0.
						cv.put("is_display", hasProtocol.isChecked() ? 1 : 0);
						DBUtils.getInstance().AddData(cv, "table_work_product_display");
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}
}
