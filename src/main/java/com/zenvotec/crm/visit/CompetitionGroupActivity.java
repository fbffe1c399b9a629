/*
 * Hosts one visit step as a two-tab page, embedding AddCompetitionRecordActivity in the first tab
 * and CollectVerticalActivity in the second through the LocalActivityManager. initParam must run
 * before initActivity, because the step info, max count and brand flag it reads feed the title and
 * the child intents. Switching tabs drives the children, calling setModifyChild on the first and
 * refreshList on the second. A stored screen preference can send the summary to
 * CollectHorizontalActivity, and its result may bring the user back to the first tab. Destroying
 * the page marks the step's visit status as 1.
 */
package com.zenvotec.crm.visit;

import android.app.LocalActivityManager;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.zenvotec.crm.basicinfo.SystemCodeDB;
import com.zenvotec.crm.common.Config;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.views.CommonTabActivity;
import com.zenvotec.crm.views.DialogView;
import com.zenvotec.framework.debug.YXLog;
import com.zenvotec.framework.preferences.PrefsSys;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CompetitionGroupActivity extends CommonTabActivity implements CommonTabActivity.PageChangeListener
{
	private LocalActivityManager mLocalActivityManager;
	private AddCompetitionRecordActivity mAddCheckStoreActivity;
	private CollectVerticalActivity mAlreadyReportedActivity;
	/**
	 * Request code for CollectHorizontalActivity; onActivityResult acts on a result only when this
	 * code comes back.
	 */
	private static final int SCREEN_LANDSCAPE = 0;
	/**
	 * Selected tab, saved and restored across recreation: 0 restores the register tab and any
	 * other value restores the summary tab.
	 */
	private int mCurTabIndex;
	private int mShopId;
	/**
	 * Shared holders that this class only stores and hands back through the setters and getters
	 * below; nothing in this class reads them.
	 */
	private ContentValues mStockInfo;
	private boolean mIsModity = false;
	private VisitStepInfo mStepInfo;
	/**
	 * Filled from the first field's args JSON: canAddBrand defaults to 0 when absent, while count
	 * is required.
	 */
	private int mCanAddBrand;
	private int mMaxNum;
	private int mStepId;
	/**
	 * When true, this page is the only step, so leaving it asks for confirmation to end the visit
	 * instead of just closing.
	 */
	private boolean mIsSingleStep;
	private LinearLayout mOtherlayout1;
	private LinearLayout mOtherlayout2;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		initParam();
		initActivity();
	}
	
	private void initParam()
	{
		mShopId=getIntent().getIntExtra("ShopId", 0);
		int schemeId = getIntent().getIntExtra("SchemeId", 0);
		mStepId=getIntent().getIntExtra("StepId", 0);
		mStepInfo = VisitSchemeDB.getInstance().getStepData(schemeId, mStepId);
		mIsSingleStep = getIntent().getBooleanExtra("IsSingleStep", false);
		// Assumes the step has at least one field; only the first field's args are read.
		ArrayList<VisitFieldInfo> fieldlist = VisitSchemeDB.getInstance().getFieldArrayData(schemeId, mStepId, 0);
		VisitFieldInfo info = fieldlist.get(0);
		String strArgs = info.getArgs();
		try 
		{
			// If count is missing, getInt throws after canAddBrand was already read, so mMaxNum
			// stays 0 while mCanAddBrand keeps its value; a malformed string leaves both at 0.
			JSONObject jsonObj = new JSONObject(strArgs);
			mCanAddBrand = jsonObj.optInt("canAddBrand");
			mMaxNum = jsonObj.getInt("count");
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
	}
	
	private void initActivity()
	{
		// The first listener handles the left button and the second the right button, which is
		// visible only on the summary tab.
		initLayoutAndTitle(R.layout.common_tab_page2, mStepInfo.getName(), "", new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				if(mIsSingleStep)
				{
					openQueryEndVisitDialog();
				}
				else
				{
					finish();
				}
			}
		}, new View.OnClickListener()
		{

			@Override
			public void onClick(View v) 
			{
				// Landscape is stored before it opens, so later switches to the summary tab open
				// the horizontal view automatically (see pageChanged).
				PrefsSys.setScreenCompetition(Config.ScreenType.SCREEN_LANDSCAPE.ordinal());
				
				Intent intent = new Intent();
				intent.putExtra("Type", 5);
				intent.putExtra("ShopId", mShopId);
				intent.setClass(CompetitionGroupActivity.this, CollectHorizontalActivity.class);
				startActivityForResult(intent, SCREEN_LANDSCAPE);
			}
			
		});
		ArrayList<String> titleArray = new ArrayList<String>();
		titleArray.add(getResources().getString(R.string.visit_register));//登记
		titleArray.add(getResources().getString(R.string.visit_sum));
		// Index 0 is the register tab and index 1 the summary, matching the page numbers in
		// pageChanged and comeToPage0/comeToPage1.
		setTitleArray(titleArray);
		initView();
		
		// Must run before onResume, which dereferences the embedded register activity.
		addActivityView();
		setPageChangedListener(this);
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
		YXLog.v("testgroup", "onresume");
		// When the register child's mIsClickAdd flag is set, it is cleared first so the child
		// refreshes once per set.
		if(mAddCheckStoreActivity.mIsClickAdd)
		{
			mAddCheckStoreActivity.mIsClickAdd=false;
			mAddCheckStoreActivity.refresh();
		}
	}
	
	@Override
	public void addActivityView()
	{
		mOtherlayout1 = (LinearLayout) findViewById(R.id.linearlayout_other_1);
		Intent intent=new Intent(this, AddCompetitionRecordActivity.class);
		intent.putExtra("MaxNum", mMaxNum);
		intent.putExtra("StepId", mStepId);
		intent.putExtra("ShopId", mShopId);
		intent.putExtra("CanAddBrand", mCanAddBrand);
		// The ids test1 and test2 are passed again to getActivity below to fetch the child
		// instances, so both places must use the same strings.
		Window window = getLocalActivityManager().startActivity("test1", intent);
		mOtherlayout1.addView(window.getDecorView(), LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		
		mOtherlayout2 = (LinearLayout) findViewById(R.id.linearlayout_other_2);
		Intent intent1=new Intent(this, CollectVerticalActivity.class);
		intent1.putExtra("ShopId", mShopId);
		intent1.putExtra("Type", 5);
		Window window1 = getLocalActivityManager().startActivity("test2", intent1);
		mOtherlayout2.addView(window1.getDecorView(),LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		
		mLocalActivityManager=getLocalActivityManager();
		mAddCheckStoreActivity=(AddCompetitionRecordActivity) mLocalActivityManager.getActivity("test1");
		mAlreadyReportedActivity=(CollectVerticalActivity) mLocalActivityManager.getActivity("test2");
	}

	public void setStockContentValues(ContentValues cv)
	{
		mStockInfo = cv;
	}
	  
	public ContentValues getStockContentValues()
	{
		return mStockInfo;
	}
	
	public void setIsModity(boolean flag)
	{
		mIsModity=flag;
	}
	
	public boolean getIsModity()
	{
		return mIsModity;
	}
	@Override
	public void pageChanged(int page) 
	{
		// Register tab hides the landscape button; the summary tab reopens landscape if that was
		// the last chosen mode, then shows the button and reloads the list.
		if(page==0)
		{
			mAddCheckStoreActivity.setModifyChild();
			btnTitleRight.setVisibility(View.INVISIBLE);	
		}
		else
		{
			if(PrefsSys.getScreenCompetition()==Config.ScreenType.SCREEN_LANDSCAPE.ordinal())
			{
				Intent intent=new Intent();
				intent.putExtra("ShopId", mShopId);
				intent.putExtra("Type", 5);
				intent.setClass(CompetitionGroupActivity.this, CollectHorizontalActivity.class);
				startActivityForResult(intent, SCREEN_LANDSCAPE);
			}
			btnTitleRight.setVisibility(View.VISIBLE);	
			btnTitleRight.setText(R.string.screen_landscape);
			mAlreadyReportedActivity.refreshList();
		}
	}
	  
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// The result's portrait value selects the tab: 0 goes back to the register tab, and getInt
		// also returns 0 when the key is absent; other values keep the current tab.
		if( null != data && requestCode==SCREEN_LANDSCAPE)
		{
			int orientation =data.getExtras().getInt("portrait");
			if(orientation==0 )
			{
				comeToPage0();
			}
		}
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		// Runs on every destroy, including after the end-visit confirmation, marking this step
		// with status 1 for the current visit.
		VisitSchemeDB.getInstance().updateVisitStatus(PrefsSys.getVisitId(), mStepId, 1);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) 
	{
		super.onSaveInstanceState(outState);
		// Read at save time rather than tracked on each page change.
		mCurTabIndex = getSelectedPage();
		outState.putInt("mCurTabIndex", mCurTabIndex);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) 
	{
		super.onRestoreInstanceState(savedInstanceState);
		mCurTabIndex = savedInstanceState.getInt("mCurTabIndex");
		if(mCurTabIndex == 0)
		{
			comeToPage0();
		}
		else
		{
			comeToPage1();
		}
	}
	
	private void openQueryEndVisitDialog() 
	{
		// The prompt is the confirmation string followed by the visit tag; confirming only
		// finishes the page, and onDestroy then records the step status.
		String name = SystemCodeDB.getInstance().getVisitTag();
		String prompt = getResources().getString(R.string.visit_query_endvisit);
		prompt += name;
		DialogView dialog = new DialogView(CompetitionGroupActivity.this,
				new DialogView.ConfirmListener() 
				{
					@Override
					public void onClick() 
					{
						finish();
					}
				}, prompt);
		dialog.show();
	}
	
	@Override
	public void onBackPressed() 
	{
		if(mIsSingleStep)
		{
			openQueryEndVisitDialog();
		}
		else
		{
			super.onBackPressed();
		}
	}
}
