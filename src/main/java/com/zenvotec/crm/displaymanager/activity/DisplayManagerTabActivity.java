/*
 * Hosts two tabs for one shop, registered and unregistered displays, each an embedded activity
 * started through the local activity manager. Both get the same shop, visit and scheme ids from
 * the launching intent. A reference to the registered-display activity is kept, so that switching
 * back to its tab and any activity result received here are both forwarded to it. The unregistered
 * tab gets neither.
 */
package com.zenvotec.crm.displaymanager.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.views.CommonTabActivity;

import java.util.ArrayList;

public class DisplayManagerTabActivity extends CommonTabActivity implements CommonTabActivity.PageChangeListener{
	private Window      	   	  subActivity1;
	private Window      	   	  subActivity2;
	
	/**
	 * These ids are read from the launching intent with 0 as the default and passed on unchanged
	 * to both tabs.
	 */
	private int                mShopId;
	private int					mRelatedVisitId;
	private int					mRelatedSchemeId;
	/**
	 * The register tab's activity, set in addActivityView; it is null until then, so both
	 * forwarders check it first.
	 */
	private DisplayRegisterActivity mDisplayRegisterActivity;
	
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		initParams();
		initSubView();
	}
	
	private void initParams(){
		mShopId = getIntent().getIntExtra("ShopId", 0);
		mRelatedVisitId = getIntent().getIntExtra("RelatedVisitId", 0);
		mRelatedSchemeId = getIntent().getIntExtra("RelatedSchemeId", 0);
	}

	private void initSubView() {
		initLayoutAndTitle(R.layout.common_tab_page2, getResources().getString(R.string.display_manager), "",
			new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					finish();
				}
			}, null);
		
		// Tab titles in page order: index 0 is the register tab and index 1 the unregister tab.
		ArrayList<String>titleArray  = new ArrayList<String>();
		titleArray.add(getString(R.string.display_register));
		titleArray.add(getString(R.string.display_unregister));	
		
		setTitleArray(titleArray);
		initView();
		
		addActivityView();
		setPageChangedListener(this);
	}

	@Override
	public void pageChanged(int page) {
		// refresh the register page when switching back to it
		if (0 == page && null != mDisplayRegisterActivity) {
			// Reuses the embedded activity's result handler as the refresh hook, with request code
			// 100, result code 0 and null data.
			mDisplayRegisterActivity.onActivityResult(100, 0, null);
		}
	}

	@Override
	public void addActivityView() {	
		LinearLayout mOtherlayout1   = (LinearLayout)findViewById(R.id.linearlayout_other_1);
		Intent       intent1         = new Intent(this, DisplayRegisterActivity.class);
		intent1.putExtra("ShopId", mShopId);
		intent1.putExtra("RelatedVisitId", mRelatedVisitId);
		intent1.putExtra("RelatedSchemeId", mRelatedSchemeId);
		// The ids "test1" and "test2" key the embedded activities in the local activity manager;
		// the register activity is fetched back by "test1" below.
		subActivity1 = getLocalActivityManager().startActivity("test1", intent1);
		// The embedded activity's window decor view is placed into its tab container and fills it.
		mOtherlayout1.addView(subActivity1.getDecorView(), FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
		
		mDisplayRegisterActivity = (DisplayRegisterActivity) getLocalActivityManager().getActivity("test1");
		
		LinearLayout mOtherlayout2    = (LinearLayout)findViewById(R.id.linearlayout_other_2);
		Intent intent2        = new Intent(this, DisplayUnRegisterActivity.class);
		intent2.putExtra("ShopId", mShopId);
		intent2.putExtra("RelatedVisitId", mRelatedVisitId);
		intent2.putExtra("RelatedSchemeId", mRelatedSchemeId);
		subActivity2 = getLocalActivityManager().startActivity("test2", intent2);
		mOtherlayout2.addView(subActivity2.getDecorView(), FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result reaching this host goes only to the register tab, with its codes and data
		// unchanged.
		if (null != mDisplayRegisterActivity) {
			mDisplayRegisterActivity.onActivityResult(requestCode, resultCode, data);
		}
	}
}
