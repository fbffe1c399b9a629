/*
 * Shows one text field per shop commodity for a custom collection step, prefilled from the values
 * already saved for the current visit and step. Saving replaces all of that step's rows with the
 * non-blank entries, marks the step with status 1 in the visit scheme, and closes. The back action
 * closes without saving.
 */
package com.zenvotec.crm.expandelist;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenvotec.crm.basicinfo.CommodityDB;
import com.zenvotec.crm.basicinfo.FormCommodity;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.views.UniversalUIActivity;
import com.zenvotec.crm.views.YXOnClickListener;
import com.zenvotec.crm.visit.VisitSchemeDB;
import com.zenvotec.framework.db.DBUtils;
import com.zenvotec.framework.preferences.PrefsSys;

import java.util.ArrayList;

/**
 * 自定义商品采集步骤：门店商品逐个填写采集值
 */
public class DefinedCommodityListActivity extends UniversalUIActivity {
	private int mStepId;
	private ArrayList<FormCommodity> mCommodities;
	/**
	 * Filled in the same order as mCommodities, so index i of both lists is the same commodity;
	 * save relies on that pairing.
	 */
	private ArrayList<EditText> mEdits = new ArrayList<EditText>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Missing extras default to 0, which then selects commodities for shop 0 and step 0.
		int shopId = getIntent().getIntExtra("ShopId", 0);
		mStepId = getIntent().getIntExtra("StepId", 0);
		mCommodities = CommodityDB.getInstance().getCommodityList(false, shopId);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		for (FormCommodity commodity : mCommodities) {
			TextView label = new TextView(this);
			label.setText(commodity.getName());
			layout.addView(label);
			EditText edit = new EditText(this);
			edit.setText(getValue(commodity.getId()));
			layout.addView(edit);
			mEdits.add(edit);
		}
		ScrollView scroll = new ScrollView(this);
		scroll.addView(layout);
		initLayoutAndTitle(scroll, getIntent().getStringExtra("Title"), "", new YXOnClickListener() {
			@Override
			public void onNewClick(View v) {
				finish();
			}
		}, null);
		initBottomButton(0, null, 0, null, 0, null, R.string.save, new YXOnClickListener() {
			@Override
			public void onNewClick(View v) {
				save();
			}
		}, 0, null);
	}

	/**
	 * Returns an empty string when no row matches visit, step and commodity id, so the field
	 * starts blank.
	 */
	private String getValue(int id) {
		String value = "";
		Cursor cur = DBUtils.getInstance().QueryBySQL(
				"select value from table_work_definedcommodityrec where visitid = ? and stepId = ? and id = ?",
				new String[] { PrefsSys.getVisitId(), String.valueOf(mStepId), String.valueOf(id) });
		if (cur != null && cur.moveToFirst()) {
			value = cur.getString(0);
		}
		if (cur != null) {
			cur.close();
		}
		return value;
	}

	private void save() {
		// Deleting first makes save a full replace, so a field the user cleared loses its old row.
		// Example: three commodities entered as " 12 ", blank and "5" leave two rows, with values
		// 12 and 5.
		DBUtils.getInstance().delete("table_work_definedcommodityrec", "visitid = ? and stepId = ?", new String[] {
				PrefsSys.getVisitId(), String.valueOf(mStepId) });
		for (int i = 0; i < mCommodities.size(); i++) {
			String value = mEdits.get(i).getText().toString().trim();
			if (value.length() == 0) {
				continue;
			}
			ContentValues cv = new ContentValues();
			cv.put("visitid", PrefsSys.getVisitId());
			cv.put("stepId", mStepId);
			cv.put("id", mCommodities.get(i).getId());
			cv.put("value", value);
			DBUtils.getInstance().AddData(cv, "table_work_definedcommodityrec");
		}
		VisitSchemeDB.getInstance().updateVisitStatus(PrefsSys.getVisitId(), mStepId, 1);
		finish();
	}
}
