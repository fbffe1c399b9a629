/*
 * Hosts product management for one brand as two tabs, each backed by a child activity that runs
 * inside this one through the local activity manager. The first tab is AddCheckStoreNewActivity
 * for entering data, and the second is CollectVerticalActivity for the summary, started with Type
 * 6 and the step id. The public stock ContentValues and the modify flag are state held here for
 * other code to set and read. Switching tabs calls setModifyChild on the first child or
 * refreshList on the second.
 */
package com.zenvotec.crm.visit.brandmanage;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.views.CommonTabActivity;
import com.zenvotec.crm.visit.AddCheckStoreNewActivity;
import com.zenvotec.crm.visit.CollectVerticalActivity;

import java.util.ArrayList;

/**
 * 品牌产品管理：第一页按品牌录入库存与零售价，第二页为该品牌的汇总
 */
public class ProductManageGroupActivity extends CommonTabActivity implements CommonTabActivity.PageChangeListener {
	private int mShopId;
	private int mBrandId;
	private int mStepId;
	/**
	 * Holds whatever was last passed to setStockContentValues; it is null until then.
	 */
	private ContentValues mStockInfo;
	private boolean mIsModity = false;
	private AddCheckStoreNewActivity mAddActivity;
	private CollectVerticalActivity mCollectActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mShopId = getIntent().getIntExtra("ShopId", 0);
		mBrandId = getIntent().getIntExtra("BrandId", 0);
		mStepId = getIntent().getIntExtra("StepId", 0);
		initLayoutAndTitle(R.layout.common_tab_page2, getIntent().getStringExtra("Title"), "", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		}, null);
		ArrayList<String> titles = new ArrayList<String>();
		titles.add(getResources().getString(R.string.visit_register));
		titles.add(getResources().getString(R.string.visit_sum));
		setTitleArray(titles);
		// initView runs before addActivityView because the child windows are added into the two
		// tab containers found by id.
		initView();
		addActivityView();
		// The listener is registered only after addActivityView has set both child references, so
		// pageChanged never sees them null.
		setPageChangedListener(this);
	}

	@Override
	public void addActivityView() {
		Intent intent1 = new Intent(this, AddCheckStoreNewActivity.class);
		intent1.putExtra("ShopId", mShopId);
		intent1.putExtra("BrandId", mBrandId);
		// The ids "test1" and "test2" are the keys used again below to fetch the running child
		// activities.
		Window window1 = getLocalActivityManager().startActivity("test1", intent1);
		((LinearLayout) findViewById(R.id.linearlayout_other_1)).addView(window1.getDecorView(),
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		Intent intent2 = new Intent(this, CollectVerticalActivity.class);
		intent2.putExtra("ShopId", mShopId);
		intent2.putExtra("Type", 6);
		intent2.putExtra("BrandId", mBrandId);
		intent2.putExtra("StepId", mStepId);
		Window window2 = getLocalActivityManager().startActivity("test2", intent2);
		((LinearLayout) findViewById(R.id.linearlayout_other_2)).addView(window2.getDecorView(),
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		mAddActivity = (AddCheckStoreNewActivity) getLocalActivityManager().getActivity("test1");
		mCollectActivity = (CollectVerticalActivity) getLocalActivityManager().getActivity("test2");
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
		// Any page other than 0 refreshes the summary child.
		if (page == 0) {
			mAddActivity.setModifyChild();
		} else {
			mCollectActivity.refreshList();
		}
	}
}
