/*
 * Material-check step. It loads the materials placed in the shop from table_basic_shopmaterial and
 * lists each one with its check result for the current visit. Tapping a row opens a dialog to
 * record presence, intact rate and returned amount, or to open the multi-photo screen. Saving
 * replaces that material's row in table_work_material and refreshes the list; once every material
 * has a row, the step's status is set to 1. Check results are read from the database on every
 * refresh, never cached.
 */
package com.zenvotec.crm.visit;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.photomanage.MultiPhotoActivity;
import com.zenvotec.crm.photomanage.PhotoType;
import com.zenvotec.crm.photomanage.PicSumInfo;
import com.zenvotec.crm.views.UniversalUIActivity;
import com.zenvotec.crm.views.YXOnClickListener;
import com.zenvotec.framework.db.DBUtils;
import com.zenvotec.framework.preferences.PrefsSys;
import com.zenvotec.framework.utils.GpsUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 物料检查步骤：门店投放的各项物料登记是否在位、完好率、返还金额并拍照
 */
public class ShopMaterialListActivity extends UniversalUIActivity {
	private int mShopId;
	private int mStepId;
	/**
	 * Stays 1 when the step has no fields or its arguments fail to parse. A missing or zero count
	 * also becomes 1.
	 */
	private int mMaxNum = 1;
	/**
	 * Each entry holds only the material id and its display text. Its index order matches mRows,
	 * so a tapped row position selects its material.
	 */
	private ArrayList<ContentValues> mMaterials = new ArrayList<ContentValues>();
	private ArrayList<String> mRows = new ArrayList<String>();
	private ArrayAdapter<String> mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mShopId = getIntent().getIntExtra("ShopId", 0);
		int schemeId = getIntent().getIntExtra("SchemeId", 0);
		mStepId = getIntent().getIntExtra("StepId", 0);
		ArrayList<VisitFieldInfo> fields = VisitSchemeDB.getInstance().getFieldArrayData(schemeId, mStepId, 0);
		if (fields.size() > 0) {
			try {
				mMaxNum = Math.max(1, new JSONObject(fields.get(0).getArgs()).optInt("count"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Cursor cur = DBUtils.getInstance().QueryBySQL("select id, item, quantity, scale from table_basic_shopmaterial where shopId = ?",
				new String[] { String.valueOf(mShopId) });
		if (cur != null && cur.moveToFirst()) {
			do {
				ContentValues cv = new ContentValues();
				cv.put("id", cur.getInt(0));
				// Example: item "Poster", quantity 3 and scale "pcs" become "Poster 3pcs"; a null
				// scale is left out.
				cv.put("item", cur.getString(1) + " " + cur.getInt(2) + (cur.getString(3) == null ? "" : cur.getString(3)));
				mMaterials.add(cv);
			} while (cur.moveToNext());
		}
		if (cur != null) {
			cur.close();
		}
		initLayoutAndTitle(R.layout.common_listview_activity, VisitSchemeDB.getInstance().getStepData(schemeId, mStepId)
				.getName(), "", new YXOnClickListener() {
			@Override
			public void onNewClick(View v) {
				finish();
			}
		}, null);
		// The placeholder view is shown only when the shop has no materials.
		findViewById(R.id.linearlayout_smile).setVisibility(mMaterials.size() == 0 ? View.VISIBLE : View.GONE);
		ListView listView = (ListView) findViewById(R.id.listview);
		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mRows);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showCheckDialog(mMaterials.get(position));
			}
		});
		// Rows are built here and again after each save, because this screen does not refresh in
		// onResume.
		refresh();
	}

	/**
	 * Returns null when this visit has no saved check for the material. That null is what marks
	 * the material as unchecked in allChecked, in refresh and in the dialog's defaults.
	 */
	private ContentValues getCheck(int id) {
		ContentValues cv = null;
		Cursor cur = DBUtils.getInstance().QueryBySQL("select state, rate, backmoney from table_work_material where visitid = ? and id = ?",
				new String[] { PrefsSys.getVisitId(), String.valueOf(id) });
		if (cur != null && cur.moveToFirst()) {
			cv = new ContentValues();
			cv.put("state", cur.getInt(0));
			cv.put("rate", cur.getInt(1));
			cv.put("backmoney", cur.getString(2));
		}
		if (cur != null) {
			cur.close();
		}
		return cv;
	}

	/**
	 * Runs one query per material. An empty material list counts as fully checked.
	 */
	private boolean allChecked() {
		for (ContentValues material : mMaterials) {
			if (getCheck(material.getAsInteger("id")) == null) {
				return false;
			}
		}
		return true;
	}

	private void refresh() {
		mRows.clear();
		for (ContentValues material : mMaterials) {
			ContentValues check = getCheck(material.getAsInteger("id"));
			// Example row: "Poster 3pcs  在位  完好率80%". Only state 1 shows 在位; any other state shows
			// 不在位.
			mRows.add(material.getAsString("item") + (check == null ? "" : (check.getAsInteger("state") == 1 ? "  在位" : "  不在位")
					+ "  完好率" + check.getAsInteger("rate") + "%"));
		}
		mAdapter.notifyDataSetChanged();
	}

	private void showCheckDialog(final ContentValues material) {
		final int id = material.getAsInteger("id");
		ContentValues check = getCheck(id);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		final CheckBox state = new CheckBox(this);
		state.setText("在位");
		// A material that has no check yet starts as present. Otherwise the box follows the saved
		// state.
		state.setChecked(check == null || check.getAsInteger("state") == 1);
		layout.addView(state);
		final EditText rate = new EditText(this);
		rate.setInputType(InputType.TYPE_CLASS_NUMBER);
		rate.setHint("完好率(%)");
		// The rate and amount boxes start empty for a new check and show the saved values
		// otherwise.
		rate.setText(check == null ? "" : String.valueOf(check.getAsInteger("rate")));
		layout.addView(rate);
		final EditText back = new EditText(this);
		back.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		back.setHint("返还金额(元)");
		back.setText(check == null ? "" : check.getAsString("backmoney"));
		layout.addView(back);
		new AlertDialog.Builder(this).setTitle(material.getAsString("item")).setView(layout)
				.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ContentValues cv = new ContentValues();
						cv.put("visitid", PrefsSys.getVisitId());
						cv.put("shopid", mShopId);
						cv.put("id", id);
						cv.put("state", state.isChecked() ? 1 : 0);
						// The rate is stored as whatever integer GpsUtils.strToInt returns for the
						// typed text; the input type limits typing to digits.
						cv.put("rate", GpsUtils.strToInt(rate.getText().toString().trim()));
						cv.put("backmoney", back.getText().toString().trim());
						// Deleting before inserting keeps one row per visit and material and
						// rewrites every column, shopid included.
						DBUtils.getInstance().delete("table_work_material", "visitid = ? and id = ?",
								new String[] { PrefsSys.getVisitId(), String.valueOf(id) });
						DBUtils.getInstance().AddData(cv, "table_work_material");
						// allChecked queries again after the insert, so the material just saved
						// already counts.
						if (allChecked()) {
							VisitSchemeDB.getInstance().updateVisitStatus(PrefsSys.getVisitId(), mStepId, 1);
						}
						// The list is rebuilt after the save so the row shows the new state and
						// rate.
						refresh();
					}
				}).setNeutralButton("拍照", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The photo key uses the material id and the MATERIAL type, so each
						// material's photos stay apart from other materials and from fee photos.
						// Choosing this button closes the dialog without writing the typed values.
						PicSumInfo picSum = new PicSumInfo();
						picSum.setVisitId(PrefsSys.getVisitId());
						picSum.setStepId(mStepId);
						picSum.setObjId(id);
						picSum.setPicType(PhotoType.MATERIAL.ordinal());
						Intent intent = new Intent(ShopMaterialListActivity.this, MultiPhotoActivity.class);
						intent.putExtra("Title", material.getAsString("item"));
						intent.putExtra("MaxNum", mMaxNum);
						intent.putExtra("PicSum", picSum);
						startActivity(intent);
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}
}
