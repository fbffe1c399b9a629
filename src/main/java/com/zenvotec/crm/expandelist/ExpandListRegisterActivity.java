/*
 * Builds one checkbox per inherited row and pre-checks it when getSaved returns a record for that
 * row's id. On save it hands each row, a JSON array and the checkbox state to saveRow.
 * buildContent must run before save, because save reads mChecks by the same index as mRows.
 */
package com.zenvotec.crm.expandelist;

import android.content.ContentValues;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import org.json.JSONArray;

import java.util.ArrayList;

/**
 * 封装列表登记步骤(无采集项)：逐行勾选登记
 */
public class ExpandListRegisterActivity extends ExpandListGroupActivity {
	/**
	 * Filled in mRows order, so index i here pairs with mRows.get(i) in save.
	 */
	private ArrayList<CheckBox> mChecks = new ArrayList<CheckBox>();

	@Override
	protected View buildContent() {
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		for (ContentValues row : mRows) {
			CheckBox check = new CheckBox(this);
			check.setText(row.getAsString("name"));
			check.setChecked(getSaved(row.getAsInteger("id")) != null);
			layout.addView(check);
			mChecks.add(check);
		}
		return layout;
	}

	@Override
	protected void save() {
		for (int i = 0; i < mRows.size(); i++) {
			ContentValues row = mRows.get(i);
			JSONArray value = new JSONArray();
			value.put(row.getAsInteger("id"));
			value.put(row.getAsString("name"));
			// Every row carries the fixed third element "1"; whether the row counts as registered
			// is given by the checked flag passed to saveRow.
			value.put("1");
			saveRow(row, value, mChecks.get(i).isChecked());
		}
	}
}
