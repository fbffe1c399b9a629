/*
 * Shows one registered scheme read-only. The form arrives as a serializable Intent extra, and its
 * fields become label/value rows of the base_text_item layout, grouped into two lists in mDatas.
 * The activity then registers itself with mScrollView as data source and delegate so the base
 * class can draw them. The back button only finishes the screen.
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
 * 活动巡查：门店活动方案详情（由 PolicyCheckShopSchemeListActivity 以 "shemeDetailForm" 传入方案）
 */
public class PolicyCheckShemeDetailActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ShopShemeDetailQueryForm shemeForm = (ShopShemeDetailQueryForm) getIntent().getSerializableExtra("shemeDetailForm");
		// A missing extra is replaced by an empty form, so the rows below are built with null
		// values instead of the getters being called on null.
		if (shemeForm == null) {
			shemeForm = new ShopShemeDetailQueryForm();
		}
		initLayoutAndTitle(getResources().getString(R.string.activity_schemedetail), "", new YXOnClickListener() {
			@Override
			public void onNewClick(View v) {
				finish();
			}
		}, null);
		LinkedList<BaseData> sectionData = new LinkedList<BaseData>();
		sectionData.add(new BaseData("方案名称", shemeForm.getPolicyName(), 0, R.layout.base_text_item));
		sectionData.add(new BaseData("项目编码", shemeForm.getProjectCode(), 0, R.layout.base_text_item));
		sectionData.add(new BaseData("项目名称", shemeForm.getProjectName(), 0, R.layout.base_text_item));
		sectionData.add(new BaseData("申请流程号", shemeForm.getApplyNo(), 0, R.layout.base_text_item));
		sectionData.add(new BaseData("类型", shemeForm.getType(), 0, R.layout.base_text_item));
		// Begin and end times are joined with "~", so if both are unset the string concatenation
		// yields "null~null".
		sectionData.add(new BaseData("投放时间", shemeForm.getBeginTime() + "~" + shemeForm.getEndTime(), 0, R.layout.base_text_item));
		sectionData.add(new BaseData("登记人", shemeForm.getPersonName(), 0, R.layout.base_text_item));
		mDatas.add(sectionData);
		LinkedList<BaseData> contentData = new LinkedList<BaseData>();
		contentData.add(new BaseData("方案内容", shemeForm.getContent(), 0, R.layout.base_text_item));
		mDatas.add(contentData);
		mScrollView.setDataSource(this);
		mScrollView.setDelegate(this);
	}
}
