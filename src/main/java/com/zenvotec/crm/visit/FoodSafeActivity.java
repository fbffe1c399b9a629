/*
 * Shows one food-safety check step as a list of items, each with a row of three radio buttons, and
 * saves the chosen answers for the current visit. onCreate fills mTableData and mRecIds from
 * FoodSafeDB for the step and builds one RadioGroup per row into mGroups. Row i, record id i and
 * group i therefore share one index. Saving writes each answered item through FoodSafeItemDB and
 * then marks the step done.
 */
package com.zenvotec.crm.visit;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenvotec.crm.basicinfo.FoodSafeDB;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.views.UniversalUIActivity;
import com.zenvotec.crm.views.YXOnClickListener;
import com.zenvotec.framework.preferences.PrefsSys;

import java.util.ArrayList;

/**
 * 食品安全检查步骤：各检查项选符合、不符合或不适用
 */
public class FoodSafeActivity extends UniversalUIActivity {
	/**
	 * The order fixes the radio ids: the answer at index j gets id j + 1, and the save handler
	 * maps an id back with VALUES[id - 1].
	 */
	private static final String[] VALUES = { "符合", "不符合", "不适用" };
	private int mStepId;
	private ArrayList<ArrayList<String>> mTableData = new ArrayList<ArrayList<String>>();
	private ArrayList<Integer> mRecIds = new ArrayList<Integer>();
	private ArrayList<RadioGroup> mGroups = new ArrayList<RadioGroup>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mStepId = getIntent().getIntExtra("StepId", 0);
		FoodSafeDB.getInstance().getFoodSafeInfo(mTableData, mRecIds, mStepId, new ArrayList<ArrayList<Integer>>());
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		for (int i = 0; i < mTableData.size(); i++) {
			ArrayList<String> row = mTableData.get(i);
			TextView label = new TextView(this);
			label.setText(row.get(0));
			layout.addView(label);
			RadioGroup group = new RadioGroup(this);
			group.setOrientation(RadioGroup.HORIZONTAL);
			for (int j = 0; j < VALUES.length; j++) {
				RadioButton button = new RadioButton(this);
				button.setText(VALUES[j]);
				// Ids start at 1 because getCheckedRadioButtonId returns -1 when nothing is
				// checked; choosing the second button gives 2 and saves VALUES[1].
				button.setId(j + 1);
				group.addView(button);
				// 已选的一列存有图标
				if (row.size() > j + 1 && row.get(j + 1).length() > 0) {
					group.check(j + 1);
				}
			}
			layout.addView(group);
			mGroups.add(group);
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
				for (int i = 0; i < mGroups.size(); i++) {
					int checked = mGroups.get(i).getCheckedRadioButtonId();
					// Unanswered rows are skipped, but the step is still marked done below even
					// when no row was answered.
					if (checked > 0) {
						FoodSafeItemDB.getInstance().saveFoodSafeValue(mStepId, mRecIds.get(i),
								mTableData.get(i).get(0), VALUES[checked - 1]);
					}
				}
				VisitSchemeDB.getInstance().updateVisitStatus(PrefsSys.getVisitId(), mStepId, 1);
				finish();
			}
		}, 0, null);
	}
}
