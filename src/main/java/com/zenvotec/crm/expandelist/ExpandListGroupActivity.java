/*
 * Builds a form for a list collection step. Each row gets a label and one text field per collect
 * item, and rows come from the step's items or, if there are none, from the shop's commodities.
 * buildContent fills mEdits in row order and save reads it by the same index, so buildContent must
 * run before save. Each row is stored as a JSON array of id, name and the entered texts, and a row
 * left fully blank has its record deleted. buildContent, save and saveRow are protected, so
 * subclasses can replace them.
 */
package com.zenvotec.crm.expandelist;

import android.content.ContentValues;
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
import com.zenvotec.crm.visit.VisitFieldInfo;
import com.zenvotec.crm.visit.VisitSchemeDB;
import com.zenvotec.framework.preferences.PrefsSys;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 封装列表采集步骤：步骤参数collectItem为采集项名称，items为行(id、name，缺省为门店商品)，逐行填各采集项
 */
public class ExpandListGroupActivity extends UniversalUIActivity {
	protected int mStepId;
	protected ArrayList<ContentValues> mRows = new ArrayList<ContentValues>();
	protected ArrayList<String> mColumns = new ArrayList<String>();
	private ArrayList<ArrayList<EditText>> mEdits = new ArrayList<ArrayList<EditText>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int shopId = getIntent().getIntExtra("ShopId", 0);
		int schemeId = getIntent().getIntExtra("SchemeId", 0);
		mStepId = getIntent().getIntExtra("StepId", 0);
		JSONObject args = new JSONObject();
		// Only the first field of the step supplies the arguments. With no field, args stays
		// empty, so there are no columns and no items.
		ArrayList<VisitFieldInfo> fields = VisitSchemeDB.getInstance().getFieldArrayData(schemeId, mStepId, 0);
		// One try covers all parsing. If the args string or collectItem is not valid JSON, parsing
		// stops there and any rows already added are kept.
		try {
			if (fields.size() > 0) {
				args = new JSONObject(fields.get(0).getArgs());
			}
			JSONArray cols = new JSONArray(args.optString("collectItem", "[]"));
			for (int i = 0; i < cols.length(); i++) {
				mColumns.add(cols.optString(i));
			}
			JSONArray items = args.optJSONArray("items");
			for (int i = 0; items != null && i < items.length(); i++) {
				ContentValues cv = new ContentValues();
				// A missing id becomes 0 and a missing name becomes an empty string.
				cv.put("id", items.getJSONObject(i).optInt("id"));
				cv.put("name", items.getJSONObject(i).optString("name"));
				mRows.add(cv);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (mRows.size() == 0) {
			for (FormCommodity commodity : CommodityDB.getInstance().getCommodityList(false, shopId)) {
				ContentValues cv = new ContentValues();
				cv.put("id", commodity.getId());
				cv.put("name", commodity.getName());
				mRows.add(cv);
			}
		}
		ScrollView scroll = new ScrollView(this);
		scroll.addView(buildContent());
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
				VisitSchemeDB.getInstance().updateVisitStatus(PrefsSys.getVisitId(), mStepId, 1);
				finish();
			}
		}, 0, null);
	}

	/** 该行已保存的值(JSON数组)，没有时为null */
	protected JSONArray getSaved(int id) {
		// Scans every record of this visit and step and returns the first one with the row id
		// whose value parses. A record that fails to parse is logged and the scan goes on.
		for (FormExpandRecord rec : ExpandRecordDB.getInstance().getExpandRecordList(PrefsSys.getVisitId(), mStepId)) {
			if (rec.getId() == id) {
				try {
					return new JSONArray(rec.getValue());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	protected View buildContent() {
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		for (ContentValues row : mRows) {
			TextView label = new TextView(this);
			label.setText(row.getAsString("name"));
			layout.addView(label);
			JSONArray saved = getSaved(row.getAsInteger("id"));
			ArrayList<EditText> edits = new ArrayList<EditText>();
			for (int i = 0; i < mColumns.size(); i++) {
				EditText edit = new EditText(this);
				edit.setHint(mColumns.get(i));
				if (saved != null) {
					// Saved arrays start with id and name, so column i sits at index i+2; a
					// shorter array gives an empty string.
					edit.setText(saved.optString(i + 2));
				}
				layout.addView(edit);
				edits.add(edit);
			}
			mEdits.add(edits);
		}
		return layout;
	}

	protected void save() {
		for (int i = 0; i < mRows.size(); i++) {
			ContentValues row = mRows.get(i);
			JSONArray value = new JSONArray();
			value.put(row.getAsInteger("id"));
			value.put(row.getAsString("name"));
			boolean empty = true;
			for (EditText edit : mEdits.get(i)) {
				String text = edit.getText().toString().trim();
				// empty stays true only while every field of the row is blank.
				empty &= text.length() == 0;
				value.put(text);
			}
			// Example: with columns price and stock, row 7 named A and entries 3.5 and blank give
			// [7,"A","3.5",""], which is kept. With both fields blank, the record for row 7 is
			// deleted. With no columns every row counts as blank, so saving deletes every row's
			// record.
			saveRow(row, value, !empty);
		}
	}

	protected void saveRow(ContentValues row, JSONArray value, boolean keep) {
		if (keep) {
			FormExpandRecord rec = new FormExpandRecord();
			rec.setVisitId(PrefsSys.getVisitId());
			rec.setStepId(mStepId);
			rec.setId(row.getAsInteger("id"));
			rec.setName(row.getAsString("name"));
			rec.setValue(value.toString());
			ExpandRecordDB.getInstance().saveExpandRecordData(rec);
		} else {
			ExpandRecordDB.getInstance().deleteExpandRecordData(PrefsSys.getVisitId(), mStepId, row.getAsInteger("id"));
		}
	}
}
