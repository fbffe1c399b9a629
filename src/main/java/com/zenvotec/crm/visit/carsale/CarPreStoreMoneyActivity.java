/*
 * Edits the prepaid amount for the current visit. The field starts with the PREMONEY value already
 * stored for the visit. Save requires non-empty trimmed text, stores it as PREMONEY for the visit
 * and step, marks the step status 1 and closes the screen. Apart from the empty check, the text is
 * not validated.
 */
package com.zenvotec.crm.visit.carsale;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.views.UniversalUIActivity;
import com.zenvotec.crm.views.WarningView;
import com.zenvotec.crm.views.YXOnClickListener;
import com.zenvotec.crm.visit.VisitOtherDB;
import com.zenvotec.crm.visit.VisitSchemeDB;
import com.zenvotec.framework.preferences.PrefsSys;

/**
 * 车销预存款：录入本次拜访客户的预存款金额
 */
public class CarPreStoreMoneyActivity extends UniversalUIActivity {
	private EditText mMoneyEdit;
	private int mStepId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing StepId gives 0, and the save and the status update use that 0.
		mStepId = getIntent().getIntExtra("StepId", 0);
		initLayoutAndTitle(R.layout.visit_premoney_edittext, "预存款", "", new YXOnClickListener() {
			@Override
			public void onNewClick(View v) {
				finish();
			}
		}, null);
		mMoneyEdit = (EditText) findViewById(R.id.edit_premoney);
		mMoneyEdit.setText(VisitOtherDB.getInstance().getOtherSingleContent(PrefsSys.getVisitId(),
				VisitOtherDB.VisitOtherType.PREMONEY.ordinal(), null));
		initBottomButton(0, null, 0, null, 0, null, R.string.save, new YXOnClickListener() {
			@Override
			public void onNewClick(View v) {
				String money = mMoneyEdit.getText().toString().trim();
				// Empty or whitespace-only input shows a toast and keeps the screen open with
				// nothing saved.
				if (money.length() == 0) {
					new WarningView().toast(CarPreStoreMoneyActivity.this, "请输入预存款金额");
					return;
				}
				VisitOtherDB.getInstance().setOtherSingleContent(PrefsSys.getVisitId(),
						VisitOtherDB.VisitOtherType.PREMONEY.ordinal(), money, mStepId, null);
				// The step is marked done only after the amount has been stored.
				VisitSchemeDB.getInstance().updateVisitStatus(PrefsSys.getVisitId(), mStepId, 1);
				finish();
			}
		}, 0, null);
	}
}
