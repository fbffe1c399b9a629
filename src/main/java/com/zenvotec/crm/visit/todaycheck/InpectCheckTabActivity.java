/*
 * Hosts four search tabs in one screen by starting each search activity inside a
 * LocalActivityManager and placing its window's decor view into one of four container layouts. The
 * tab titles are set in order (by shop, by person, by activity, nearby), and that order must match
 * the containers and the tab indices checked in onResume. After embedding, the child activities
 * are fetched back by their ids so that onResume can call refreshData on the one whose tab is
 * selected.
 */
package com.zenvotec.crm.visit.todaycheck;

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

public class InpectCheckTabActivity extends CommonTabActivity implements CommonTabActivity.PageChangeListener {
    private LinearLayout mOtherlayout1;
    private LinearLayout mOtherlayout2;
    private LinearLayout mOtherlayout3;
    private LinearLayout mOtherlayout4;
    
    /**
     * References to the embedded children, filled in by addActivityView from the manager by id;
     * they stay null until then.
     */
    private LocalActivityManager mLocalActivityManager;
    private InpectCheckByShopActivity byShopActivity;
    private InpectCheckByPersonActivity byPersonActivity;
    private InpectCheckByDisplayActivity byMovableActivity;
    private InpectCheckByPosActivity byPosActivity;
    
    protected String mRightCode;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        mRightCode = intent.getStringExtra("RightCode");
        initSubView();
    }

    private void initSubView() {
        // The layout holds the four container layouts that addActivityView fills.
        initLayoutAndTitle(R.layout.common_tab_page4, "巡查检核", "", new View.OnClickListener() {
            public void onClick(View v) {
                InpectCheckTabActivity.this.finish();
            }
        }, null);
        // Title positions are tab indices: 0 shop, 1 person, 2 activity, 3 nearby, matching
        // containers 1 to 4.
        ArrayList<String> titleArray = new ArrayList<String>();
        titleArray.add("按终端");
        titleArray.add("按人员");
        titleArray.add("按活动");
        titleArray.add("搜索周边");
        setTitleArray(titleArray);
        initView();
        addActivityView();
        setPageChangedListener(this);
    }

    public void pageChanged(int selectedTabId) {
        
    }

    /**
     * Each child is started under its own id ("test1" to "test4"), and the same ids are used below
     * to look the activities up, so the start and lookup ids must stay identical.
     */
    public void addActivityView() {
        mOtherlayout1 = (LinearLayout) findViewById(R.id.linearlayout_other_1);
        Intent intent1 = new Intent(InpectCheckTabActivity.this, InpectCheckByShopActivity.class);
        Window window = getLocalActivityManager().startActivity("test1", intent1);
        // Only the child's decor view is added, filling the container in both dimensions; the
        // child activity itself stays managed by the local manager.
        mOtherlayout1.addView(window.getDecorView(), ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        
        mOtherlayout2 = (LinearLayout) findViewById(R.id.linearlayout_other_2);
        Intent intent2 = new Intent(InpectCheckTabActivity.this, InpectCheckByPersonActivity.class);
        // Only the person tab's intent carries the IsTempVisit flag.
        intent2.putExtra("IsTempVisit", true);
        window = getLocalActivityManager().startActivity("test2", intent2);
        mOtherlayout2.addView(window.getDecorView(), ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        
        mOtherlayout3 = (LinearLayout) findViewById(R.id.linearlayout_other_3);
        Intent intent3 = new Intent(InpectCheckTabActivity.this, InpectCheckByDisplayActivity.class);
        window = getLocalActivityManager().startActivity("test3", intent3);
        mOtherlayout3.addView(window.getDecorView(), ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        
        mOtherlayout4 = (LinearLayout) findViewById(R.id.linearlayout_other_4);
        Intent intent4 = new Intent(InpectCheckTabActivity.this, InpectCheckByPosActivity.class);
        window = getLocalActivityManager().startActivity("test4", intent4);
        mOtherlayout4.addView(window.getDecorView(), ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        
        /** 得到所有的Activity **/
        mLocalActivityManager = getLocalActivityManager();
        // The casts assume each id was started with the matching class above; changing one without
        // the other fails with a ClassCastException.
        byShopActivity = (InpectCheckByShopActivity) mLocalActivityManager.getActivity("test1");
        byPersonActivity = (InpectCheckByPersonActivity) mLocalActivityManager.getActivity("test2");
        byMovableActivity = (InpectCheckByDisplayActivity) mLocalActivityManager.getActivity("test3");
        byPosActivity = (InpectCheckByPosActivity) mLocalActivityManager.getActivity("test4");
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Only the selected tab's child is refreshed on resume; the null checks cover children
        // that were not retrieved.
        int tabId = getSelectedPage();
        if(tabId == 0){
            if(byShopActivity != null){
                byShopActivity.refreshData();
            }
        } else if(tabId == 1){
            if(byPersonActivity != null){
                byPersonActivity.refreshData();
            } 
        } else if(tabId == 2){
            if(byMovableActivity != null){
                byMovableActivity.refreshData();
            }
        } else if(tabId == 3){
            if(byPosActivity != null){
                byPosActivity.refreshData();
            }
        }
    }
}
