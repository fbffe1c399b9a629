/*
 * Edits an order remark stored through VisitOtherDB under the ORDERREMARK type, loading it in
 * onCreate and writing the trimmed text in saveData with the same key. A "Type" extra of 0 or more
 * replaces the visit id with that number and the step with 0, so Type 2 uses key "2". A missing
 * Type (-1) uses the current visit and StepId.
 */
package com.zenvotec.crm.visit;

import android.os.Bundle;

import com.zenvotec.crm.views.CommonContentInputActivity;
import com.zenvotec.crm.views.WarningView;
import com.zenvotec.framework.preferences.PrefsSys;

/**
 * 订单备注：拜访中的订单按visitid和步骤保存，营销类订单(带Type)按类型保存
 */
public class OrderRemarkActivity extends CommonContentInputActivity {
	private String mVisitId;
	private int mStepId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int type = getIntent().getIntExtra("Type", -1);
		if (type >= 0) {
			mVisitId = String.valueOf(type);
			mStepId = 0;
		} else {
			mVisitId = PrefsSys.getVisitId();
			mStepId = getIntent().getIntExtra("StepId", 0);
		}
		mContentEdt.setText(VisitOtherDB.getInstance().getVisitOtherContent(mVisitId,
				VisitOtherDB.VisitOtherType.ORDERREMARK.ordinal(), mStepId));
	}

	@Override
	public void saveData() {
		String remark = mContentEdt.getText().toString().trim();
		VisitOtherDB.getInstance().setVisitOtherContent(mVisitId, VisitOtherDB.VisitOtherType.ORDERREMARK.ordinal(),
				mStepId, remark);
		new WarningView().toast(this, "订单备注已保存");
		finish();
	}
}
