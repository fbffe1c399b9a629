/*
 * Shows one shop read-only. The shop form comes from the Intent, and its name, address, contact
 * and phone become four label/value rows in a single section of mDatas. The activity then
 * registers itself with mScrollView as data source and delegate, and the back button only finishes
 * the screen.
 */
package com.zenvotec.crm.policycheck;

import android.os.Bundle;
import android.view.View;

import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.views.BaseActivity;
import com.zenvotec.crm.views.BaseData;
import com.zenvotec.crm.views.YXOnClickListener;

import java.util.LinkedList;

/**
 * 活动巡查：门店详情（由 PolicyCheckShopSchemeListActivity 以 "shopForm" 传入门店）
 */
public class PolicyCheckShopDetailActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GroupPolicyRegisterQueryForm shopForm = (GroupPolicyRegisterQueryForm) getIntent().getSerializableExtra("shopForm");
		// Without the extra an empty form is used, so the four rows carry null values rather than
		// the getters being called on null.
		if (shopForm == null) {
			shopForm = new GroupPolicyRegisterQueryForm();
		}
		initLayoutAndTitle(getResources().getString(R.string.activity_shopdetail), "", new YXOnClickListener() {
			@Override
			public void onNewClick(View v) {
				finish();
			}
		}, null);
		LinkedList<BaseData> sectionData = new LinkedList<BaseData>();
		sectionData.add(new BaseData("门店名称", shopForm.getShopName(), 0, R.layout.base_text_item));
		sectionData.add(new BaseData("门店地址", shopForm.getShopAddress(), 0, R.layout.base_text_item));
		sectionData.add(new BaseData("联系人", shopForm.getLinkMan(), 0, R.layout.base_text_item));
		sectionData.add(new BaseData("联系电话", shopForm.getLinkTel(), 0, R.layout.base_text_item));
		mDatas.add(sectionData);
		mScrollView.setDataSource(this);
		mScrollView.setDelegate(this);
	}
}
