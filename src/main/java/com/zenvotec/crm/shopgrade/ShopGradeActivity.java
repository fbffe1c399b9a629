/*
 * Builds a score-deduction form for one visit step from the items array in the Field extra. Each
 * item gets a label with category, subcategory and full score, a deduction box and a remark box,
 * prefilled from table_work_shopgrade for the current visit id. The edit lists stay index-aligned
 * with mItems, and save replaces each item's row for this visit with the new values.
 */
package com.zenvotec.crm.shopgrade;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.views.UniversalUIActivity;
import com.zenvotec.crm.views.YXOnClickListener;
import com.zenvotec.framework.db.DBUtils;
import com.zenvotec.framework.preferences.PrefsSys;
import com.zenvotec.framework.utils.GpsUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 门店等级评定(扣分表)：步骤参数items列出各评分项(id、category、subcategory、score)，逐项填扣分与备注
 */
public class ShopGradeActivity extends UniversalUIActivity {
	private int mStepId;
	private ArrayList<JSONObject> mItems = new ArrayList<JSONObject>();
	private ArrayList<EditText> mMinusEdits = new ArrayList<EditText>();
	private ArrayList<EditText> mRemarkEdits = new ArrayList<EditText>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mStepId = getIntent().getIntExtra("StepId", 0);
		try {
			JSONArray items = new JSONObject(getIntent().getStringExtra("Field")).optJSONArray("items");
			// A missing items array, or a JSON error part way through, leaves mItems empty or
			// partly filled, and only those items get inputs.
			for (int i = 0; items != null && i < items.length(); i++) {
				mItems.add(items.getJSONObject(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		for (JSONObject item : mItems) {
			ContentValues saved = getSaved(item.optInt("id"));
			TextView label = new TextView(this);
			label.setText(item.optString("category") + " - " + item.optString("subcategory") + "(满分"
					+ item.optInt("score") + ")");
			layout.addView(label);
			EditText minus = new EditText(this);
			minus.setInputType(InputType.TYPE_CLASS_NUMBER);
			minus.setHint("扣分");
			minus.setText(saved == null ? "" : saved.getAsString("minus"));
			layout.addView(minus);
			EditText remark = new EditText(this);
			remark.setHint("备注");
			remark.setText(saved == null ? "" : saved.getAsString("remark"));
			layout.addView(remark);
			// Position i in both edit lists belongs to mItems.get(i), and save relies on that
			// order.
			mMinusEdits.add(minus);
			mRemarkEdits.add(remark);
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
	 * Looks up the stored deduction and remark for this visit and item, returning null when no row
	 * exists.
	 */
	private ContentValues getSaved(int id) {
		ContentValues cv = null;
		Cursor cur = DBUtils.getInstance().QueryBySQL(
				"select minus, remark from table_work_shopgrade where visitid = ? and id = ?", new String[] {
						PrefsSys.getVisitId(), String.valueOf(id) });
		if (cur != null && cur.moveToFirst()) {
			cv = new ContentValues();
			cv.put("minus", cur.getInt(0));
			cv.put("remark", cur.getString(1));
		}
		if (cur != null) {
			cur.close();
		}
		return cv;
	}

	private void save() {
		for (int i = 0; i < mItems.size(); i++) {
			JSONObject item = mItems.get(i);
			int minus = GpsUtils.strToInt(mMinusEdits.get(i).getText().toString().trim());
			// Read before the delete below, since lastMinus needs the previously stored deduction.
			ContentValues saved = getSaved(item.optInt("id"));
			ContentValues cv = new ContentValues();
			cv.put("visitid", PrefsSys.getVisitId());
			cv.put("id", item.optInt("id"));
			cv.put("visitstepid", mStepId);
			cv.put("category", item.optString("category"));
			cv.put("subcategory", item.optString("subcategory"));
			// The stored score is the full score less the deduction; for example, a full score of
			// 10 with 3 deducted stores 7.
			cv.put("score", item.optInt("score") - minus);
			cv.put("minus", minus);
			// lastMinus is the change since the previous save: 2 stored before and 5 now gives 3,
			// and on a first save it equals the deduction.
			cv.put("lastMinus", minus - (saved == null ? 0 : saved.getAsInteger("minus")));
			cv.put("remark", mRemarkEdits.get(i).getText().toString().trim());
			// Delete then insert makes each visit and item id hold exactly one row.
			DBUtils.getInstance().delete("table_work_shopgrade", "visitid = ? and id = ?", new String[] {
					PrefsSys.getVisitId(), String.valueOf(item.optInt("id")) });
			DBUtils.getInstance().AddData(cv, "table_work_shopgrade");
		}
		finish();
	}
}
