/*
 * Hosts a two-tab delivery page. The first tab embeds DeliverTaskWaitActivity (waiting deliveries)
 * and the second DeliverByOrderActivity (finished ones). Each is started through the local
 * activity manager, and its window's decor view is added to a container of the tab layout.
 * initSubView sets the layout and title, passes the two tab titles, then calls initView,
 * addActivityView and registers this class as the page listener, in that order. Page changes
 * trigger no work.
 */
package com.zenvotec.crm.deliverorder.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.LinearLayout;

import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.views.CommonTabActivity;

import java.util.ArrayList;

public class DeliverOrderTabActivity extends CommonTabActivity implements CommonTabActivity.PageChangeListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initSubView();
	}
	
	
	 private void initSubView(){
		 
			//初始化页面标题,并设置标题按钮
			initLayoutAndTitle(R.layout.common_tab_page2,getResources().getString(R.string.deliver_order),"",new View.OnClickListener() { 
	    	 @Override
	         public void onClick(View v) {
	             finish();
	         }
	     }, null);

			// Tab titles are added in the same order as the two containers filled in
			// addActivityView: waiting first, then finished.
			ArrayList<String>titleArray = new ArrayList<String>();
			titleArray.add(getString(R.string.deliver_order_wait));
			titleArray.add(getString(R.string.deliver_order_finish));
	    		
	   		//设置标题显示的数组
	   		setTitleArray(titleArray);
	   		
	   		initView();
	   		addActivityView();
	   		// The registered pageChanged callback has an empty body, so switching tabs only
	   		// changes what is shown.
	   		setPageChangedListener(this);
}
	 
	 
 /** 页面切换回调 **/
	@Override
	public void pageChanged(int page) {
	}
	// 添加activity页面
	@Override
	public void addActivityView() {
			//待配送--------------------------------------------
			LinearLayout mOtherlayout1 = (LinearLayout) findViewById(R.id.linearlayout_other_1);
			Intent intent = new Intent(this,DeliverTaskWaitActivity.class);
			// The ids test1 and test2 keep the two embedded activities apart in the local activity
			// manager. The window's decor view is then placed into the container at full width and
			// height.
			Window subActivity1 = getLocalActivityManager().startActivity("test1",intent);
			mOtherlayout1.addView(subActivity1.getDecorView(), LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			
			//已完成--------------------------------------------
			LinearLayout mOtherlayout2 = (LinearLayout) findViewById(R.id.linearlayout_other_2);
			// The same intent variable is reused for the second embedded activity.
			intent = new Intent(this,DeliverByOrderActivity.class);
			Window subActivity2 = getLocalActivityManager().startActivity("test2",intent);
			mOtherlayout2.addView(subActivity2.getDecorView(), LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			
		}
	
}
