/*
 * Shows a title bar and a paged view, and lets subclasses supply the pages after they are built by
 * calling notifyDataReady with one view per page. onCreate sets the layout and looks up both
 * views, so notifyDataReady must not run before onCreate.
 */
package com.zenvotec.crm.views;

import android.os.Bundle;
import android.view.View;

import com.zenvotec.crm.jp.R;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseBrowserActivity extends CommonActivity {
    private CommonTitleView mCommonTitleView;
    private PageControlView  mPageControlView;
    private List<View> mLayoutLists = new ArrayList<View>();
    
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_browser_activity);
        buildView();
    }
    
    private void buildView(){
        mCommonTitleView = (CommonTitleView)findViewById(R.id.view_commontitle);
        mPageControlView = (PageControlView)findViewById(R.id.view_pagecontrol);
        // The refresh callback is registered but does nothing.
        mPageControlView.setOnRefreshListener(new PageControlView.OnRefreshListener() {
            public void refreshView(View childView) {
                
            }
        });
    }
    
    /**
     * 数据准备完成时回调该方法
     */
    protected void notifyDataReady(ArrayList<View> layoutList){
    	mLayoutLists = layoutList;
    	fillData();
    }
    
    /**
     * 将准备好的页面填充到分页视图中
     */
    private void fillData(){
        // A null or empty list leaves the pages already shown as they are.
        if (mLayoutLists!=null && mLayoutLists.size()!=0) {
        	mPageControlView.setPageViews(mLayoutLists);
		}
    }
    
    public CommonTitleView getTitleNaviView() {
        return mCommonTitleView;
    }
}
