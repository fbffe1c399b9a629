/*
 * Shows one self-defined visit step as up to four tabs, each tab a VisitSelfDefineActivity
 * embedded in its own page container. onCreate reads the shop, scheme and step ids from the
 * intent, loads the step's tabs, and sets the layout and titles. addActivityView then starts one
 * page per tab and keeps it in mPages. Saving asks each page to save in tab order, and only when
 * all succeed does it mark the step done for the current visit and close.
 */
package com.zenvotec.crm.visit;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.views.CommonTabActivity;
import com.zenvotec.crm.views.YXOnClickListener;
import com.zenvotec.framework.preferences.PrefsSys;

import java.util.ArrayList;

/**
 * 多Tab的自定义步骤：每个Tab一页自定义控件(最多四页)，保存时依次保存各页
 */
public class VisitSelfDefineGroupActivity extends CommonTabActivity {
	private static final int[] PAGE_IDS = { R.id.linearlayout_other_1, R.id.linearlayout_other_2,
			R.id.linearlayout_other_3, R.id.linearlayout_other_4 };
	private static final int[] PAGE_LAYOUTS = { R.layout.common_tab_page2, R.layout.common_tab_page2,
			R.layout.common_tab_page3, R.layout.common_tab_page4 };
	private int mShopId;
	private int mSchemeId;
	private int mStepId;
	private boolean mIsSingleStep;
	private ArrayList<VisitTabInfo> mTabs;
	private ArrayList<VisitSelfDefineActivity> mPages = new ArrayList<VisitSelfDefineActivity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mShopId = getIntent().getIntExtra("ShopId", 0);
		mSchemeId = getIntent().getIntExtra("SchemeId", 0);
		mStepId = getIntent().getIntExtra("StepId", 0);
		mIsSingleStep = getIntent().getBooleanExtra("IsSingleStep", false);
		mTabs = VisitSchemeDB.getInstance().getTabArrayData(mSchemeId, mStepId);
		// Tabs beyond four are dropped, since PAGE_IDS has only four page containers.
		while (mTabs.size() > PAGE_IDS.length) {
			mTabs.remove(mTabs.size() - 1);
		}
		VisitStepInfo stepInfo = VisitSchemeDB.getInstance().getStepData(mSchemeId, mStepId);
		// The layout index is the tab count minus one: one or two tabs use common_tab_page2, three
		// use common_tab_page3, and four use common_tab_page4.
		initLayoutAndTitle(PAGE_LAYOUTS[mTabs.size() - 1], stepInfo.getName(), "", new YXOnClickListener() {
			@Override
			public void onNewClick(View v) {
				finish();
			}
		}, null);
		ArrayList<String> titles = new ArrayList<String>();
		for (VisitTabInfo tab : mTabs) {
			titles.add(tab.getName());
		}
		setTitleArray(titles);
		initView();
		addActivityView();
		initBottomButton(0, null, 0, null, 0, null, R.string.save, new YXOnClickListener() {
			@Override
			public void onNewClick(View v) {
				for (VisitSelfDefineActivity page : mPages) {
					// Saving stops at the first page that fails. Pages before it have already
					// saved, and the step status is not updated.
					if (!page.saveData()) {
						return;
					}
				}
				VisitSchemeDB.getInstance().updateVisitStatus(PrefsSys.getVisitId(), mStepId, 1);
				finish();
			}
		}, 0, null);
	}

	@Override
	public void addActivityView() {
		for (int i = 0; i < mTabs.size(); i++) {
			Intent intent = new Intent(this, VisitSelfDefineActivity.class);
			intent.putExtra("ShopId", mShopId);
			intent.putExtra("SchemeId", mSchemeId);
			intent.putExtra("StepId", mStepId);
			intent.putExtra("TabId", mTabs.get(i).getId());
			intent.putExtra("IsSingleTab", false);
			intent.putExtra("IsSingleStep", mIsSingleStep);
			// Each page gets the id tab plus its index, which getActivity uses just below to fetch
			// that same instance.
			Window window = getLocalActivityManager().startActivity("tab" + i, intent);
			((LinearLayout) findViewById(PAGE_IDS[i])).addView(window.getDecorView(),
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			mPages.add((VisitSelfDefineActivity) getLocalActivityManager().getActivity("tab" + i));
		}
	}
}
