/*
 * Hosts three shop-search pages for a temporary visit as tabs of one screen: the user's own shops,
 * an online search and a nearby search. Each page is its own activity, started through the
 * LocalActivityManager. Its window's decor view is placed into one of three layouts, and the
 * activity instance is then kept in a field. Tab switches and onResume call refresh methods on the
 * embedded activity being shown, and the nearby tab asks the user to turn on GPS when it is off.
 * onCreate reads the intent parameters first because initSubView needs the title and the embedded
 * intents need the right code.
 */
package com.zenvotec.crm.visit;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.zenvotec.crm.basicinfo.SystemCodeDB;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.shopmanage.HighLevelQueryShopActivity;
import com.zenvotec.crm.views.CommonTabActivity;
import com.zenvotec.crm.views.DialogView;
import com.zenvotec.framework.gps.GpsWork;
import com.zenvotec.framework.phone.Phone;

import java.util.ArrayList;

public class TempVistQueryShopTabActivity extends CommonTabActivity implements CommonTabActivity.PageChangeListener{

	/**
	 * Passed on to all three embedded activities.
	 */
	private String mRightCode;
	private String mTitle;
	private LocalActivityManager mLocalActivityManager;
	private LinearLayout mOtherlayout1, mOtherlayout2, mOtherlayout3;
	private TempVisitQueryShopListActivity localShopActivity;
	private HighLevelQueryShopActivity highLevelShopActivity;
	private NearByShopTabActivity nearbyShopTabActivity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.initParam();
		this.initSubView();
	}
	
	private void initParam() {
		mRightCode = getIntent().getStringExtra("RightCode");
		mTitle = getIntent().getStringExtra("Title");
		// When no Title extra is given, the title is built from a string resource followed by the
		// visit tag from SystemCodeDB.
		if (TextUtils.isEmpty(mTitle)) {
			mTitle = getResources().getString(R.string.visit_temp) + SystemCodeDB.getInstance().getVisitTag();
		}
	}

	private void initSubView() {
		initLayoutAndTitle(R.layout.common_tab_page3,
				mTitle,
				"", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						TempVistQueryShopTabActivity.this.finish();
					}
				}, null);
		ArrayList<String> titleArray = new ArrayList<String>();
		titleArray.add("我的终端");
		titleArray.add("在线搜索");
		titleArray.add("搜索周边");
		// The titles follow the order of the layouts filled in addActivityView, so tab 0 is own
		// shops, tab 1 is online search and tab 2 is nearby.
		setTitleArray(titleArray);
		initView();
		addActivityView();
		// Registered last, after addActivityView has assigned the embedded activity fields that
		// pageChanged reads.
		setPageChangedListener(this);
	}

	/* (non-Javadoc)
	 * @see com.zenvotec.crm.views.CommonTabActivity.PageChangeListener#pageChanged(int)
	 */
	@Override
	public void pageChanged(int page) {
		// Page 1 gets no work on a switch. Page 0 refreshes its shop info, and page 2 only checks
		// GPS.
		if (page == 0) {
			if (localShopActivity != null) {
				localShopActivity.refreshShopInfo();
			}
		} else if (page == 2) {
			if (nearbyShopTabActivity != null) {
				//每次切换到搜索周边页都询问一次GPS开关
				tipForOpenGPS();
			}
		}
	}

	@Override
	public void addActivityView() {
        mOtherlayout1 = (LinearLayout)findViewById(R.id.linearlayout_other_1);
        Intent intent1 = new Intent(this, TempVisitQueryShopListActivity.class);
        intent1.putExtra("RightCode", mRightCode);
        intent1.putExtra("TabPage", true);
        intent1.putExtra("ShowTitle", false);
        // The string id given to startActivity is the key that getActivity uses further down to
        // fetch the same instance.
        Window localWindow1 = getLocalActivityManager().startActivity("test1", intent1);
        mOtherlayout1.addView(localWindow1.getDecorView(), LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        mOtherlayout2 = (LinearLayout)findViewById(R.id.linearlayout_other_2);
        Intent intent2 = new Intent(this, HighLevelQueryShopActivity.class);
        intent2.putExtra("IsTempVisit", true);
        intent2.putExtra("RightCode", mRightCode);
        intent2.putExtra("TabPage", true);
        intent2.putExtra("isShowDisplay", true);
        Window localWindow2 = getLocalActivityManager().startActivity("test2", intent2);
        mOtherlayout2.addView(localWindow2.getDecorView(), LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        
        mOtherlayout3 = (LinearLayout)findViewById(R.id.linearlayout_other_3);
        Intent intent3 = new Intent(this, NearByShopTabActivity.class);
        // The nearby page receives the right code under the key mRightCode, whereas the other two
        // pages get it under RightCode.
        intent3.putExtra("mRightCode", mRightCode);
        intent3.putExtra("TabPage", true);
        Window localWindow3 = getLocalActivityManager().startActivity("test3", intent3);
        mOtherlayout3.addView(localWindow3.getDecorView(), LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        
        // Fetched only after all three activities have been started under their ids.
        mLocalActivityManager = getLocalActivityManager();
        localShopActivity = (TempVisitQueryShopListActivity)mLocalActivityManager.getActivity("test1");
        highLevelShopActivity = (HighLevelQueryShopActivity)mLocalActivityManager.getActivity("test2");
        nearbyShopTabActivity = (NearByShopTabActivity)mLocalActivityManager.getActivity("test3");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Only the tab on screen is refreshed on resume. Unlike pageChanged, this also covers the
		// online search tab.
		int pageIndex = getSelectedPage();
		if (pageIndex == 0) {
			if (localShopActivity != null) {
				localShopActivity.refreshData();
			}
		} else if (pageIndex == 1) {
			if (highLevelShopActivity != null) {
				highLevelShopActivity.refreshData();
			}
		} else if (pageIndex == 2) {
			if (nearbyShopTabActivity != null) {
				nearbyShopTabActivity.refreshData();
				//每次切到有GPS的tab时需判断是否开启GPS，没有开启询问用户是否手动开启
				tipForOpenGPS();
			}
		}
	}

	/**
	 * 提示是否开启GPS定位
	 */
	private void tipForOpenGPS() {
		// Nothing is shown when GPS is already on. Otherwise a confirm dialog offers to open the
		// GPS setting through Phone.openGps.
		if (! GpsWork.getInstance().isGpsEnable(this)) {
			DialogView dialogView = new DialogView(this, new DialogView.ConfirmListener() {
				@Override
				public void onClick() {
					Phone.openGps(TempVistQueryShopTabActivity.this);
				}},false,"可开启GPS定位更准确");
			dialogView.show();
        }
	}
}
