/*
 * Builds the input form for the communication step (Type 0) or the memo step (any other Type),
 * with one label and one text box for each code in the Communicate or Memo list. Each box starts
 * with the content that CommunicationDB holds under that code name. Pressing save writes every box
 * back under its code name, sets the step's status to 1 for the current visit and closes the
 * screen. When the screen is launched with bDisabled, the boxes are read-only and there is no save
 * button.
 */
package com.zenvotec.crm.visit;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenvotec.crm.basicinfo.FormUserCode;
import com.zenvotec.crm.basicinfo.UserCodeDB;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.views.UniversalUIActivity;
import com.zenvotec.crm.views.YXOnClickListener;
import com.zenvotec.framework.preferences.PrefsSys;

import java.util.ArrayList;

/**
 * 沟通管理(Type 0)与备忘(Type 1)步骤：按沟通事项(下拉代码Communicate或Memo)各填一段内容
 */
public class ShopCommunicationGroupActivity extends UniversalUIActivity {
	private int mType;
	private int mStepId;
	/**
	 * mItems and mEdits are filled in the same loop, so index i in one always belongs to index i
	 * in the other, and the save loop relies on that pairing.
	 */
	private ArrayList<FormUserCode> mItems;
	private ArrayList<EditText> mEdits = new ArrayList<EditText>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mType = getIntent().getIntExtra("Type", 0);
		mStepId = getIntent().getIntExtra("StepId", 0);
		boolean disabled = getIntent().getBooleanExtra("bDisabled", false);
		// Only Type 0 reads the Communicate codes; every other value falls through to Memo, and
		// the title follows the same rule.
		mItems = UserCodeDB.getInstance().getUserCode(mType == 0 ? "Communicate" : "Memo");
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		for (FormUserCode item : mItems) {
			TextView label = new TextView(this);
			label.setText(item.getName());
			layout.addView(label);
			EditText edit = new EditText(this);
			edit.setText(CommunicationDB.getInstance().getContent(mType, item.getName()));
			edit.setEnabled(!disabled);
			layout.addView(edit);
			mEdits.add(edit);
		}
		ScrollView scroll = new ScrollView(this);
		scroll.addView(layout);
		initLayoutAndTitle(scroll, mType == 0 ? "沟通管理" : "备忘", "", new YXOnClickListener() {
			@Override
			public void onNewClick(View v) {
				finish();
			}
		}, null);
		if (!disabled) {
			// The save button is only added when editing is allowed, so a disabled screen can only
			// be left through the title's back action.
			initBottomButton(0, null, 0, null, 0, null, R.string.save, new YXOnClickListener() {
				@Override
				public void onNewClick(View v) {
					for (int i = 0; i < mItems.size(); i++) {
						CommunicationDB.getInstance().saveOrderData(mType, mItems.get(i).getName(),
								mEdits.get(i).getText().toString().trim());
					}
					// The status is written only after every item has been saved, and it is
					// written even when all the boxes are empty.
					VisitSchemeDB.getInstance().updateVisitStatus(PrefsSys.getVisitId(), mStepId, 1);
					finish();
				}
			}, 0, null);
		}
	}
}
