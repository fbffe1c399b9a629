/*
 * Builds a scrollable form with one labelled pair of number boxes per commodity of the shop given
 * in the intent. The boxes are pre-filled from the records already saved for the current visit.
 * Save walks the commodities by index and writes one OutAndTargetInfo for each row that has any
 * input. It then marks the intent's step as done for the visit and closes the page. The commodity
 * list and the two EditText lists must keep the same order and length, because save pairs them by
 * position.
 */
package com.zenvotec.crm.memomanage;

import android.os.Bundle;
import android.text.InputType;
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
import com.zenvotec.framework.preferences.PrefsSys;
import com.zenvotec.framework.utils.GpsUtils;

import java.util.ArrayList;

/**
 * 门店单品流出与库存步骤：门店在售商品各填本月流出数与库存数
 */
public class OutAndTargetGroupActivity extends UniversalUIActivity {
	private int mShopId;
	private int mStepId;
	/**
	 * Queried once in onCreate, and its order fixes the row order on screen.
	 */
	private ArrayList<FormCommodity> mCommodities;
	/**
	 * Index i holds the out box of the commodity at index i in mCommodities, and mTargetEdits
	 * mirrors it for the stock box.
	 */
	private ArrayList<EditText> mOutEdits = new ArrayList<EditText>();
	private ArrayList<EditText> mTargetEdits = new ArrayList<EditText>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mShopId = getIntent().getIntExtra("ShopId", 0);
		mStepId = getIntent().getIntExtra("StepId", 0);
		// If the query with true returns nothing, the query with false is used, so the page is
		// empty only when both queries are empty.
		mCommodities = CommodityDB.getInstance().getCommodityList(true, mShopId);
		if (mCommodities.size() == 0) {
			mCommodities = CommodityDB.getInstance().getCommodityList(false, mShopId);
		}
		ArrayList<OutAndTargetInfo> saved = OutAndTargetDb.getInstance().getOutAndTargetList(PrefsSys.getVisitId());
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		for (FormCommodity commodity : mCommodities) {
			TextView label = new TextView(this);
			label.setText(commodity.getName());
			layout.addView(label);
			LinearLayout row = new LinearLayout(this);
			EditText out = newNumEdit(row, "本月流出数");
			EditText target = newNumEdit(row, "本月库存数");
			// Every saved record is scanned without stopping, so if two records share this
			// commodity id, the later one's values are shown.
			for (OutAndTargetInfo info : saved) {
				if (info.getCommodityId() == commodity.getId()) {
					out.setText(String.valueOf(info.getOut()));
					target.setText(String.valueOf(info.getTarget()));
				}
			}
			layout.addView(row);
			mOutEdits.add(out);
			mTargetEdits.add(target);
		}
		ScrollView scroll = new ScrollView(this);
		scroll.addView(layout);
		initLayoutAndTitle(scroll, "单品流出与库存", "", new YXOnClickListener() {
			@Override
			public void onNewClick(View v) {
				finish();
			}
		}, null);
		// Only the save slot gets a label and a listener; every other slot is passed 0 and null.
		initBottomButton(0, null, 0, null, 0, null, R.string.save, new YXOnClickListener() {
			@Override
			public void onNewClick(View v) {
				save();
			}
		}, 0, null);
	}

	private EditText newNumEdit(LinearLayout row, String hint) {
		EditText edit = new EditText(this);
		edit.setInputType(InputType.TYPE_CLASS_NUMBER);
		edit.setHint(hint);
		// A width of 0 with a weight of 1 gives the two boxes equal halves of the row.
		row.addView(edit, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		return edit;
	}

	private void save() {
		for (int i = 0; i < mCommodities.size(); i++) {
			String out = mOutEdits.get(i).getText().toString().trim();
			String target = mTargetEdits.get(i).getText().toString().trim();
			// A row is skipped only when both boxes are blank, so one filled box is enough to save
			// it; the blank box's empty string still goes through strToInt.
			if (out.length() == 0 && target.length() == 0) {
				continue;
			}
			OutAndTargetInfo info = new OutAndTargetInfo();
			info.setVisitId(PrefsSys.getVisitId());
			info.setShopId(mShopId);
			info.setSortId(mCommodities.get(i).getSId());
			info.setCommodityId(mCommodities.get(i).getId());
			info.setOut(GpsUtils.strToInt(out));
			info.setTarget(GpsUtils.strToInt(target));
			OutAndTargetDb.getInstance().saveOutAndTarget(info);
		}
		// Runs even when every row was skipped, so saving an empty form still sets this step's
		// status to 1.
		VisitSchemeDB.getInstance().updateVisitStatus(PrefsSys.getVisitId(), mStepId, 1);
		finish();
	}
}
