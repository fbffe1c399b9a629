/*
 * Tab screen with two pages, "我的终端" and "在线搜索". Each page embeds a child activity through
 * LocalActivityManager. onCreate reads the RightCode and Title extras, builds the tab layout and
 * then embeds QueryShopListActivity and HighLevelQueryShopActivity into two containers. Changing
 * to page 0 refreshes the shop list, and resuming while page 1 is selected refreshes the search
 * page.
 */
package com.zenvotec.crm.shopmanage;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.zenvotec.crm.basicinfo.SystemCodeDB;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.views.CommonTabActivity;

import java.util.ArrayList;

public class QueryShopListTabActivity extends CommonTabActivity implements CommonTabActivity.PageChangeListener{

	private String mTitle;
	private String mRightCode;
	
	private LinearLayout mOtherlayout1, mOtherlayout2;
	private LocalActivityManager mLocalActivityManager;//反映当前布局的LocalActivityManager
	
	private QueryShopListActivity mQueryShopListActivity;//我的终端页Activity
	private HighLevelQueryShopActivity mHighLevelQueryShopActivity;//店铺高级查询Activity

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		initParam();
		initSubView();
		
	}
	
	private void initParam() {
		mRightCode = this.getIntent().getStringExtra("RightCode");
		mTitle = this.getIntent().getStringExtra("Title");
		// A missing or empty Title becomes the visit_temp string followed by the visit tag from
		// SystemCodeDB.
		if (TextUtils.isEmpty(mTitle)) {
			mTitle = getResources().getString(R.string.visit_temp)+SystemCodeDB.getInstance().getVisitTag();
		}
	}

	private void initSubView() {

		// The click listener given here finishes the screen.
		initLayoutAndTitle(R.layout.common_tab_page2, mTitle, "", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		}, null);

		ArrayList<String> titleArray = new ArrayList<String>();
		titleArray.add("我的终端");
		titleArray.add("在线搜索");
		setTitleArray(titleArray);
		// addActivityView runs after the layout is set, so findViewById can find both containers.
		initView();
		addActivityView();
		setPageChangedListener(this);
	}

	
	@Override
	public void pageChanged(int page) {
		switch (page) {
		case 0:
			if (mQueryShopListActivity != null) {
				mQueryShopListActivity.refreshShopInfo();
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * resume时执行的方法
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Page 1 is the search tab.
		if (getSelectedPage() == 1 && mHighLevelQueryShopActivity != null) {
			mHighLevelQueryShopActivity.refreshData();
		}
	}
	/**
	 * 动态添加两个布局
	 */
	@Override
	public void addActivityView() {

		mOtherlayout1 = (LinearLayout) findViewById(R.id.linearlayout_other_1);
		Intent it1;
		it1 = new Intent(this,QueryShopListActivity.class);
		// The child page gets the same Title and RightCode, with ShowTitle set to false.
		it1.putExtra("Title", mTitle);
		it1.putExtra("RightCode", mRightCode);
		it1.putExtra("ShowTitle", false);
		
		// The ids "test1" and "test2" must match the getActivity lookups below.
		Window window = getLocalActivityManager().startActivity("test1", it1);
		mOtherlayout1.addView(window.getDecorView(),
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);

		mOtherlayout2 = (LinearLayout) findViewById(R.id.linearlayout_other_2);
		it1 = new Intent(this,HighLevelQueryShopActivity.class);
		it1.putExtra("IsTempVisit", false);
		it1.putExtra("RightCode", mRightCode);
		it1.putExtra("TabPage", true);
		window = getLocalActivityManager().startActivity("test2", it1);
		mOtherlayout2.addView(window.getDecorView(),
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		
		mLocalActivityManager = this.getLocalActivityManager();
		// These casts hold because each id was started with an intent for that class.
		mQueryShopListActivity = (QueryShopListActivity) mLocalActivityManager.getActivity("test1");
		mHighLevelQueryShopActivity = (HighLevelQueryShopActivity) mLocalActivityManager.getActivity("test2");
		
	}

}
