/*
 * Hosts two child activities as tab pages. AddVisitLogActivity is started under "test1" into the
 * first layout (page 0), and VistLogDetailActivity under "test2" into the second (page 1). The
 * children reach this class through getParent() to switch pages. The list page passes a selected
 * log with setmVistLogInfo and setIsModity, and pageChanged hands it to the add page when page 0
 * is shown. The screen opens on page 1.
 */
package com.zenvotec.crm.visit.log;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.views.CommonTabActivity;

import java.util.ArrayList;

public class VistLogTabActivity extends CommonTabActivity implements CommonTabActivity.PageChangeListener{
	private VistLogInfo mVistLogInfo;
	private LocalActivityManager mLocalActivityManager;
	private AddVisitLogActivity mAddVisitLogActivity;
	private LinearLayout mOtherlayout1,mOtherlayout2;
	private boolean mIsModity = false;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initSubView();
	}
	
	private void initSubView(){
    	initLayoutAndTitle(R.layout.common_tab_page2, "拜访日志", "", new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		}, null);
    	ArrayList<String> titleArray = new ArrayList<String>();
        titleArray.add("新增日志");
        titleArray.add("已登记日志");
        setTitleArray(titleArray);
        initView();
        addActivityView();
        // The listener is registered only after addActivityView has already switched to page 1.
        setPageChangedListener(this);
	}
	
    public void addActivityView(){
    	mOtherlayout1 = (LinearLayout) findViewById(R.id.linearlayout_other_1);
        Intent intent1 = new Intent(this, AddVisitLogActivity.class);
        // The ids "test1" and "test2" are also used by AddVisitLogActivity and getActivity below,
        // so they must stay in sync.
        Window subActivity1 = getLocalActivityManager().startActivity("test1",intent1);
        mOtherlayout1.addView(subActivity1.getDecorView(), ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT);
        
        mOtherlayout2 = (LinearLayout) findViewById(R.id.linearlayout_other_2);
        Intent intent2 = new Intent(this, VistLogDetailActivity.class);
        Window subActivity2 = getLocalActivityManager().startActivity("test2",intent2);
        mOtherlayout2.addView(subActivity2.getDecorView(), ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT);
        mLocalActivityManager = getLocalActivityManager();
        // Looked up after both children are started so the stored reference is not null when
        // pageChanged uses it.
        mAddVisitLogActivity = (AddVisitLogActivity) mLocalActivityManager.getActivity("test1");
        comeToPage1();
    }

	public void pageChanged(int page) {
		// Only page 0 with the flag set pushes the selected log into the add page; page 1 or an
		// unset flag does nothing.
		if(page==0&&mIsModity){
			mAddVisitLogActivity.refreshView(getmVistLogInfo());
		}
	}

	public VistLogInfo getmVistLogInfo() {
		return mVistLogInfo;
	}

	public void setmVistLogInfo(VistLogInfo mVistLogInfo) {
		this.mVistLogInfo = mVistLogInfo;
	}

	public void setIsModity(boolean flag) {
		mIsModity = flag;
	}
	
	public boolean getIsModity(){
		return mIsModity;
	}
}
