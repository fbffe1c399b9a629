/*
 * Shows a two-tab shop picker in which each tab embeds a child activity: ShopQueryActivity in the
 * first and OrderManageShopOnlineQueryActivity in the second. Each child is started through the
 * LocalActivityManager, and its window's decor view is added to a layout. initParam reads
 * RightCode and the renturn flag from the launching intent, and addActivityView forwards both to
 * each embedded activity.
 */
package com.zenvotec.crm.ordermanager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.LinearLayout;

import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.views.CommonTabActivity;

import java.util.ArrayList;

public class OrderManageShopQueryTabActivity extends CommonTabActivity implements CommonTabActivity.PageChangeListener
{

	private String mRightCode;
	private LinearLayout mOtherlayout1;//我的终端
	private LinearLayout mOtherlayout2;//在线搜索
	private boolean isReturn;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		initParam();
		initSubView();
	}

	private void initParam()
	{
		Intent intent = getIntent();
		mRightCode=intent.getStringExtra("RightCode");
		// Defaults to false when the extra is absent, as with the have-order button in
		// OrderManageActivity, which sends none.
		isReturn = intent.getBooleanExtra("renturn", false);
	}
	
	private void initSubView()
	{
		initLayoutAndTitle(R.layout.common_tab_page2, "选择门店","",new View.OnClickListener()
				{

					@Override
					public void onClick(View v) {
						finish();
					}
					
				}			
				,null);
		
		ArrayList<String> titleArray = new ArrayList<String>();
		titleArray.add("我的终端");
		titleArray.add("在线搜索");
		setTitleArray(titleArray);

		// addActivityView looks up linearlayout_other_1 and linearlayout_other_2, so the
		// common_tab_page2 layout set in initLayoutAndTitle must already be in place.
		initView();
		addActivityView();
		
 		setPageChangedListener(this);
	}
	@Override
	public void pageChanged(int index)
	{
		
	}
	@Override
	public void addActivityView() 
	{
		// 我的终端
		mOtherlayout1 =(LinearLayout)this.findViewById(R.id.linearlayout_other_1);
        Intent intent1 = new Intent(this, ShopQueryActivity.class); 
        intent1.putExtra("RightCode",mRightCode);
        intent1.putExtra("ShowTitle", false);
        intent1.putExtra("renturn", isReturn);   

        // The ids test1 and test2 are distinct, which keeps the two embedded activities apart in
        // the local activity manager.
        Window subActivity1 = getLocalActivityManager().startActivity("test1", intent1);  

        mOtherlayout1.addView(subActivity1.getDecorView(), LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
		//在线搜索
        mOtherlayout2 =(LinearLayout)this.findViewById(R.id.linearlayout_other_2); 
        Intent intent2 = new Intent(this, OrderManageShopOnlineQueryActivity.class); 
        // IsTempVisit and TabPage are set only for the online-search tab.
        intent2.putExtra("IsTempVisit", true);
        intent2.putExtra("RightCode",mRightCode);
    	intent2.putExtra("TabPage", true);
    	intent2.putExtra("renturn", isReturn);

        Window subActivity2 = getLocalActivityManager().startActivity("test2", intent2);
        mOtherlayout2.addView(subActivity2.getDecorView(), LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
	}
	
}
