/*
 * Builds the dealer-communication step of a visit at run time. It adds one label and one edit box
 * per Memo user code, prefilled from rows already saved for the current visit. Saving walks the
 * codes and the edit boxes in step and writes each trimmed text through FranchiserCommunicateDB,
 * where empty text deletes the row. It then marks the step with status 1 through VisitSchemeDB and
 * closes.
 */
package com.zenvotec.crm.memomanage;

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
import com.zenvotec.crm.visit.VisitSchemeDB;
import com.zenvotec.framework.preferences.PrefsSys;

import java.util.ArrayList;

/**
 * 经销商方面沟通步骤：按沟通类型(下拉代码Memo)各填一段内容
 */
public class FranchiserCommunicateGroupActivity extends UniversalUIActivity {
	private int mStepId;
	private ArrayList<FormUserCode> mItems;
	/**
	 * Filled in the same order as mItems, and the save loop relies on that index match.
	 */
	private ArrayList<EditText> mEdits = new ArrayList<EditText>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mStepId = getIntent().getIntExtra("StepId", 0);
		mItems = UserCodeDB.getInstance().getUserCode("Memo");
		ArrayList<CommunicationMemoInfo> saved = FranchiserCommunicateDB.getInstance().getCommunicationMemoInfos(
				PrefsSys.getVisitId());
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		for (FormUserCode item : mItems) {
			TextView label = new TextView(this);
			label.setText(item.getName());
			layout.addView(label);
			EditText edit = new EditText(this);
			// Saved rows are matched by the code's display name. If several saved rows share a
			// name, the last one wins.
			for (CommunicationMemoInfo info : saved) {
				if (item.getName().equals(info.getType())) {
					edit.setText(info.getContent());
				}
			}
			layout.addView(edit);
			mEdits.add(edit);
		}
		ScrollView scroll = new ScrollView(this);
		scroll.addView(layout);
		initLayoutAndTitle(scroll, "经销商沟通", "", new YXOnClickListener() {
			@Override
			public void onNewClick(View v) {
				finish();
			}
		}, null);
		initBottomButton(0, null, 0, null, 0, null, R.string.save, new YXOnClickListener() {
			@Override
			public void onNewClick(View v) {
				for (int i = 0; i < mItems.size(); i++) {
					FranchiserCommunicateDB.getInstance().saveCommunicate(PrefsSys.getVisitId(),
							mItems.get(i).getName(), mEdits.get(i).getText().toString().trim());
				}
				// The step is marked even when every box was left empty.
				VisitSchemeDB.getInstance().updateVisitStatus(PrefsSys.getVisitId(), mStepId, 1);
				finish();
			}
		}, 0, null);
	}
}
