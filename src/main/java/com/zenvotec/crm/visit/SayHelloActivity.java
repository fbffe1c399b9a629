/*
 * Shows the current shop's name, contact, phone and address, read from the local shop table by the
 * ShopId extra, and marks the step done when the user confirms. The title bar's back button only
 * closes the screen and leaves the step status unchanged.
 */
package com.zenvotec.crm.visit;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenvotec.crm.basicinfo.FormShop;
import com.zenvotec.crm.basicinfo.ShopDB;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.views.UniversalUIActivity;
import com.zenvotec.crm.views.YXOnClickListener;
import com.zenvotec.framework.preferences.PrefsSys;

/**
 * 进店问候步骤：显示门店与联系人，确认问候后该步骤完成
 */
public class SayHelloActivity extends UniversalUIActivity {
	private int mStepId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mStepId = getIntent().getIntExtra("StepId", 0);
		FormShop shop = ShopDB.getInstance().getShopDetailInfo(getIntent().getIntExtra("ShopId", 0));
		TextView text = new TextView(this);
		text.setPadding(20, 20, 20, 20);
		text.setText(shop.getCustomerName() + "\n联系人：" + shop.getLinkMan() + "\n电话：" + shop.getLinkMobile()
				+ "\n地址：" + shop.getCustomerAddress());
		initLayoutAndTitle(text, getIntent().getStringExtra("Title"), "", new YXOnClickListener() {
			@Override
			public void onNewClick(View v) {
				finish();
			}
		}, null);
		initBottomButton(0, null, 0, null, 0, null, R.string.visit_sure, new YXOnClickListener() {
			@Override
			public void onNewClick(View v) {
				// Status 1 is the same completed value that the other step screens write through
				// updateVisitStatus.
				VisitSchemeDB.getInstance().updateVisitStatus(PrefsSys.getVisitId(), mStepId, 1);
				finish();
			}
		}, 0, null);
	}
}
