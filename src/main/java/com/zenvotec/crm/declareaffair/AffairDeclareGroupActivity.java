/*
 * Shows a two-tab affair page that embeds AffairActivity and AlreadyDeclareAffairActivity as child
 * windows through the LocalActivityManager. onCreate sets the title, back handler and tab titles,
 * then addActivityView starts both children and keeps a reference to the AffairActivity. The
 * selected tab and the start and end dates held by AffairActivity are saved with the instance
 * state and written back into that child on restore.
 */
package com.zenvotec.crm.declareaffair;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.views.CommonTabActivity;

import java.util.ArrayList;

public class AffairDeclareGroupActivity extends CommonTabActivity {

	/*---------------------------DEFINE VARIABLES-----------------------*/
	private AffairActivity mAffairActivity; 
	private LinearLayout mOtherlayout1;
	private LinearLayout mOtherlayout2;
	/**
	 * Selected tab index, refreshed from getSelectedPage when state is saved.
	 */
	private int mCurTabIndex; 
	private LocalActivityManager mLocalActivityManager;
	/*---------------------------DEFINE FUNCTION------------------------*/
	@Override
    protected void onCreate(Bundle savedInstanceState)
	{        
        super.onCreate(savedInstanceState);
       
        // The back handler simply finishes the activity.
        initLayoutAndTitle(R.layout.common_tab_page2, getResources().getString(
        		R.string.declareaffair_affairdeclaregroupactivity_affair), null, 
        		new View.OnClickListener(){
            @Override
            public void onClick(View v) 
            {                   
                finish();               
            }
        }, null);
        
        ArrayList<String> titleArray = new ArrayList<String>();
        titleArray.add(getResources().
        		getString(R.string.declareaffair_affairdeclaregroupactivity_register_affair));
        titleArray.add(getResources().
        		getString(R.string.declareaffair_affairdeclaregroupactivity_already_register_affair));
        
        setTitleArray(titleArray);	   
	   
	    initView();
	    
	    addActivityView();
	}
	
	@Override
	public void addActivityView()
    {
		mOtherlayout1 = (LinearLayout) findViewById(R.id.linearlayout_other_1);
		 
		Intent intent1 = new Intent(this, AffairActivity.class);
		
		// The ids test1 and test2 are the keys later used to look the children up; each child's
		// decor view fills its own layout.
		Window w1 = getLocalActivityManager().startActivity("test1", intent1);
		
		mOtherlayout1.addView(w1.getDecorView(), LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		
		mOtherlayout2 = (LinearLayout) findViewById(R.id.linearlayout_other_2);
		
		Intent intent2 = new Intent(this, AlreadyDeclareAffairActivity.class);
		Window w2 = getLocalActivityManager().startActivity("test2", intent2);
		mOtherlayout2.addView(w2.getDecorView(),LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		
		mLocalActivityManager = getLocalActivityManager();
		// Kept so the save and restore handlers can read and set the dates; fetched with the same
		// id test1 used to start it.
		mAffairActivity = (AffairActivity)mLocalActivityManager.getActivity("test1");
		
		// After both children are attached, page 1 is shown first.
		comeToPage1();
    
    }
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
	    super.onSaveInstanceState(outState);
	    // The index and both date strings go under fixed keys that onRestoreInstanceState reads
	    // back.
	    mCurTabIndex = getSelectedPage();
	    outState.putInt("mCurTabIndex", mCurTabIndex);
	    outState.putString("mStrStartDate",mAffairActivity.getmStrStartDate());
	    outState.putString("mStrEndDate",mAffairActivity.getmStrEndDate());
	   
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) 
	{
		super.onRestoreInstanceState(savedInstanceState);
	    mCurTabIndex = savedInstanceState.getInt("mCurTabIndex");
	    
	    // mAffairActivity is already set here because onCreate, and with it addActivityView, runs
	    // before onRestoreInstanceState; both the shown text and the stored fields are updated so
	    // they agree.
	    mAffairActivity.getmStartDateTex().setText(savedInstanceState.getString("mStrStartDate"));
	    mAffairActivity.getmEndDateTex().setText(savedInstanceState.getString("mStrEndDate"));
	    mAffairActivity.setmStrStartDate(savedInstanceState.getString("mStrStartDate"));
	    mAffairActivity.setmStrEndDate(savedInstanceState.getString("mStrEndDate"));

	    // A missing key reads as 0 and opens page 0; any other saved index opens page 1.
	    if (mCurTabIndex == 0)
	    {
	    	comeToPage0();
	    }
	    else
	    {
	    	comeToPage1();
	    }

	}
	
}
