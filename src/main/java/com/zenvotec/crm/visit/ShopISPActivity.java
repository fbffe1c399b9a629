/*
 * Survey step form with one text box for every category/subcategory item in the base table read by
 * ShopProfitISPDB. Each box is prefilled with the value saved for this visit and step. Pressing
 * save writes every box back, sets the step's status to 1 and closes the screen.
 */
package com.zenvotec.crm.visit;

import android.content.ContentValues;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.views.UniversalUIActivity;
import com.zenvotec.crm.views.YXOnClickListener;
import com.zenvotec.framework.preferences.PrefsSys;

import java.util.ArrayList;

/**
 * 门店品类调查步骤：各一二级品类填写调查值
 */
public class ShopISPActivity extends UniversalUIActivity {
	private int mStepId;
	private ArrayList<ContentValues> mItems;
	private ArrayList<EditText> mEdits = new ArrayList<EditText>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mStepId = getIntent().getIntExtra("StepId", 0);
		// The order of mItems fixes the order of mEdits, and the save loop pairs the two by index.
		mItems = ShopProfitISPDB.getInstance().getISPItems();
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		for (ContentValues item : mItems) {
			TextView label = new TextView(this);
			// Label example: category "Drinks" and subcategory "Juice" show as "Drinks - Juice".
			label.setText(item.getAsString("category") + " - " + item.getAsString("subcategory"));
			layout.addView(label);
			EditText edit = new EditText(this);
			edit.setText(ShopProfitISPDB.getInstance().getISPValue(PrefsSys.getVisitId(), mStepId,
					item.getAsInteger("id"), item.getAsInteger("subid")));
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
				// Every item is saved, including empty ones, so clearing a box stores an empty
				// value instead of removing the row.
				for (int i = 0; i < mItems.size(); i++) {
					ShopProfitISPDB.getInstance().saveISPValue(mStepId, mItems.get(i),
							mEdits.get(i).getText().toString().trim());
				}
				VisitSchemeDB.getInstance().updateVisitStatus(PrefsSys.getVisitId(), mStepId, 1);
				finish();
			}
		}, 0, null);
	}
}
