/*
 * Hosts the simple order screen as two tabs, registration (SimpleOrderActivity) and summary
 * (SimpleOrderTotalActivity). Each tab is started through the LocalActivityManager and embedded by
 * its window's decor view. The commodity list arrives in the Intent as SkuList and is kept in a
 * public field that both child activities read and edit in place. Switching tabs refreshes the
 * page shown. Closing through back or the title button returns the edited list as SkuList with
 * RESULT_OK.
 */
package com.zenvotec.crm.visit;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.views.CommonTabActivity;

import java.util.ArrayList;

/**
 * 简版终端订货
 */
public class SimpleOrderTabActivity extends CommonTabActivity implements CommonTabActivity.PageChangeListener
{
	private LocalActivityManager mLocalActivityManager;
	private LinearLayout mOtherlayout1;
	private LinearLayout mOtherlayout2;
	private SimpleOrderActivity mSimpleOrderActivity;
	private SimpleOrderTotalActivity mSimpleOrderTotalActivity;
	/**所需要编辑的商品*/
	public int mCommodityId;
	/**是否编辑*/
	public boolean mIsModity = false;
	/**终端订货商品列表*/
	public ArrayList<AdviceOrderInfo> mSkuList;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The list must be read before the child activities start, because SimpleOrderActivity
		// takes mSkuList in its init.
		initData();
		initSubView();
	}
	
	private void initSubView()
	{
		initLayoutAndTitle(R.layout.common_tab_page2, "活动下单", "", new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				activityFinish();
			}
		}, null);
		
		ArrayList<String> titleArray = new ArrayList<String>();
		titleArray.add("登记");
		titleArray.add("汇总");
		// The title order fixes the page numbers used in pageChanged: 0 is registration and 1 is
		// summary.
		setTitleArray(titleArray);
		
		initView();
		addActivityView();
		setPageChangedListener(this);
	}
	
	private void initData()
	{
		mSkuList = (ArrayList<AdviceOrderInfo>) getIntent().getSerializableExtra("SkuList");
	}

	@Override
	public void pageChanged(int page)
	{
		if(page == 0)
		{
			// When an edit is pending for a commodity id, the dialog opens on each row with that
			// id, and the flag is then cleared so the request is handled once.
			if(mIsModity && mCommodityId > 0)
			{
				for(int i = 0; i < mSkuList.size(); i++)
				{
					int positon = i;
					if(mCommodityId == mSkuList.get(i).getCommodityid())
					{
						mSimpleOrderActivity.showEditDailog(positon);
					}
				}
				mIsModity = false;
			}
			mSimpleOrderActivity.notifyDataList();
		}
		else if(page == 1)
		{
			if(mSimpleOrderTotalActivity != null)
			{
				mSimpleOrderTotalActivity.refresh();
			}
		}
	}

	@Override
	public void addActivityView()
	{
		mOtherlayout1 = (LinearLayout) findViewById(R.id.linearlayout_other_1);
		Intent intent1 = new Intent(this, SimpleOrderActivity.class);
		// The ids "test1" and "test2" are used again below to fetch the started child activities.
		Window subActivity1 = getLocalActivityManager().startActivity("test1", intent1);
		mOtherlayout1.addView(subActivity1.getDecorView(), LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		
		mOtherlayout2 = (LinearLayout) findViewById(R.id.linearlayout_other_2);
		Intent intent2 = new Intent(this, SimpleOrderTotalActivity.class);
		Window subActivity2 = getLocalActivityManager().startActivity("test2", intent2);
		mOtherlayout2.addView(subActivity2.getDecorView() , LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT );
		
		//获取子页面
		mLocalActivityManager = getLocalActivityManager();
		// References kept so pageChanged can call the children directly.
		mSimpleOrderActivity = (SimpleOrderActivity) mLocalActivityManager.getActivity("test1");
		mSimpleOrderTotalActivity = (SimpleOrderTotalActivity) mLocalActivityManager.getActivity("test2");
	}
	
	public void activityFinish()
	{
		Intent intent = new Intent();
		Bundle b = new Bundle();
		// The list sent back is the same object the children edited.
		b.putSerializable("SkuList", mSkuList);
		intent.putExtras(b);
		setResult(RESULT_OK, intent);
		finish();
	}
	
	@Override
	public void onBackPressed()
	{
		activityFinish();
	}
	
}
