/*
 * Hosts two child activities as tabs: AddCheckStoreNewActivity on the first page and
 * CollectVerticalActivity on the second. Both are started through the LocalActivityManager with
 * the shop id and IsStockOrder set. Switching tabs calls setModifyChild on the entry page or
 * refreshList on the summary page. A stock record and a modify flag are kept here for the child
 * pages through their accessors. onBackPressed asks for confirmation in single-step mode, and
 * onDestroy writes status 1 for this step of the current visit.
 */
package com.zenvotec.crm.visit;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.zenvotec.crm.basicinfo.SystemCodeDB;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.views.CommonTabActivity;
import com.zenvotec.crm.views.DialogView;
import com.zenvotec.framework.preferences.PrefsSys;

import java.util.ArrayList;

/**
 * 查库存并下单：第一页录入库存与订单数量，第二页为汇总
 */
public class CheckStoreAndOrderGroupActivity extends CommonTabActivity implements CommonTabActivity.PageChangeListener {
	private int mShopId;
	private int mStepId;
	private boolean mIsSingleStep;
	/**
	 * Not read by this class itself; it only passes through setStockContentValues and
	 * getStockContentValues.
	 */
	private ContentValues mStockInfo;
	private boolean mIsModity = false;
	private AddCheckStoreNewActivity mAddCheckStoreActivity;
	private CollectVerticalActivity mAlreadyReportedActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mShopId = getIntent().getIntExtra("ShopId", 0);
		mStepId = getIntent().getIntExtra("StepId", 0);
		mIsSingleStep = getIntent().getBooleanExtra("IsSingleStep", false);
		int schemeId = getIntent().getIntExtra("SchemeId", 0);
		VisitStepInfo stepInfo = VisitSchemeDB.getInstance().getStepData(schemeId, mStepId);
		// The title's back button routes through onBackPressed, so it gets the same single-step
		// confirmation as the hardware back key.
		initLayoutAndTitle(R.layout.common_tab_page2, stepInfo.getName(), "", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		}, null);
		ArrayList<String> titleArray = new ArrayList<String>();
		titleArray.add(getResources().getString(R.string.visit_register));
		titleArray.add(getResources().getString(R.string.visit_sum));
		setTitleArray(titleArray);
		initView();
		// Must run before setPageChangedListener, because pageChanged calls into the two child
		// instances fetched at the end of addActivityView.
		addActivityView();
		setPageChangedListener(this);
	}

	@Override
	public void addActivityView() {
		Intent intent1 = new Intent(this, AddCheckStoreNewActivity.class);
		intent1.putExtra("ShopId", mShopId);
		intent1.putExtra("IsStockOrder", true);
		// The ids "test1" and "test2" are the keys later used with getActivity to get the running
		// child instances. They must stay the same in both calls.
		Window window1 = getLocalActivityManager().startActivity("test1", intent1);
		((LinearLayout) findViewById(R.id.linearlayout_other_1)).addView(window1.getDecorView(),
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		Intent intent2 = new Intent(this, CollectVerticalActivity.class);
		intent2.putExtra("ShopId", mShopId);
		intent2.putExtra("Type", 0);
		// The summary page gets Type 0 and the step id, while the entry page only gets the shop
		// id.
		intent2.putExtra("StepId", mStepId);
		intent2.putExtra("IsStockOrder", true);
		Window window2 = getLocalActivityManager().startActivity("test2", intent2);
		((LinearLayout) findViewById(R.id.linearlayout_other_2)).addView(window2.getDecorView(),
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		mAddCheckStoreActivity = (AddCheckStoreNewActivity) getLocalActivityManager().getActivity("test1");
		mAlreadyReportedActivity = (CollectVerticalActivity) getLocalActivityManager().getActivity("test2");
	}

	public void setStockContentValues(ContentValues value) {
		mStockInfo = value;
	}

	public ContentValues getStockContentValues() {
		return mStockInfo;
	}

	public void setIsModity(boolean modify) {
		mIsModity = modify;
	}

	public boolean getIsModity() {
		return mIsModity;
	}

	@Override
	public void pageChanged(int page) {
		// Page 0 is the registration tab. Every other index is treated as the summary tab and
		// refreshes its list.
		if (page == 0) {
			mAddCheckStoreActivity.setModifyChild();
		} else {
			mAlreadyReportedActivity.refreshList();
		}
	}

	@Override
	public void onBackPressed() {
		// In single-step mode the activity closes only after the user confirms the end-visit hint
		// followed by the visit tag. Otherwise it closes right away.
		if (mIsSingleStep) {
			String hint = getResources().getString(R.string.visit_query_endvisit)
					+ SystemCodeDB.getInstance().getVisitTag();
			new DialogView(this, new DialogView.ConfirmListener() {
				@Override
				public void onClick() {
					finish();
				}
			}, hint).show();
		} else {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs however the activity ends, so this step's status for the current visit is set to 1
		// even without saving.
		VisitSchemeDB.getInstance().updateVisitStatus(PrefsSys.getVisitId(), mStepId, 1);
	}
}
