/*
 * Shows read-only details of one affair record passed in the intent under the key affairdetail.
 * initPara pulls the dates, remark, approval state and reason from that record, turning the state
 * code and reason id into display text, and loadData puts them as five label rows in one group of
 * mDatas. Only after both does onCreate hand this activity to mScrollView as data source and
 * delegate.
 */
package com.zenvotec.crm.declareaffair;

import android.os.Bundle;
import android.view.View;

import com.zenvotec.crm.basicinfo.FormUserCode;
import com.zenvotec.crm.basicinfo.UserCodeDB;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.views.BaseActivity;
import com.zenvotec.crm.views.BaseData;
import com.zenvotec.crm.views.YXIndexPath;

import java.util.ArrayList;
import java.util.LinkedList;

public class AffairDetailActivity extends BaseActivity{
    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {    
        super.onCreate(savedInstanceState);
        initLayoutAndTitle(getResources().getString(R.string.declareaffair_affairdetailctivity_affairdetail), 
        		getResources().getString(R.string.back),
        		new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		}, null);
        
        initPara();
        
        loadData();
        
        mScrollView.setDataSource(this);   
 	    mScrollView.setDelegate(this); 
    }
    
    /*---------------------------DEFINE VARIABLES-----------------------*/
    private String mStartDate = ""; //开始时间
    private String mEndDate = ""; //终止时间
    private String mRemarkContent = ""; //事项说明
    private String mApproveState = ""; //审批状态
    private String mAffairReason = ""; //事项原因

    private ArrayList<FormUserCode> mFormUserCode;
    /**
     * Replaced in initPara by the intent extra; this initial object serves only until then.
     */
    private DnAttendanceReportQueryProtocol mAffairDetailResult = new DnAttendanceReportQueryProtocol();
 /*---------------------------DEFINE FUNCTION------------------------*/
    private void initPara()
    {
        mAffairDetailResult = (DnAttendanceReportQueryProtocol)getIntent().getSerializableExtra("affairdetail");
        mStartDate =  mAffairDetailResult.getBeginTime();
        mEndDate =  mAffairDetailResult.getEndTime();
        
        // Only codes 2 and 3 get a label, verified and rejected; any other code leaves
        // mApproveState empty, so that row shows blank.
        int nApprove = mAffairDetailResult.getState();
        if(nApprove == 2)
        	mApproveState = getResources().getString(R.string.declare_approve_state_verified);
        else if(nApprove == 3)
        	mApproveState = getResources().getString(R.string.declare_approve_state_reject);
        
        // Reason names come from the user code list under the key Thing, and the UserCodeDB
        // instance is cleared straight after the list is read.
        mFormUserCode = UserCodeDB.getInstance().getUserCode("Thing");
        UserCodeDB.getInstance().clearInstance();
        
        int AffairReason = mAffairDetailResult.getReason();
        
        // Linear search for the first code whose id equals the record's reason; e.g. reason 4
        // takes the name of the entry with id 4, and no match keeps the empty string.
        for(int i = 0; i < mFormUserCode.size(); ++i)
        {
       	 if(mFormUserCode.get(i).getId() == AffairReason)
       	 {
       		 mAffairReason = mFormUserCode.get(i).getName();
       		 break;
       	 }
        }
        
        mRemarkContent = mAffairDetailResult.getRemark();      
    }
    
    private void loadData()
    {  
        // Every row uses base_text_left_item with 0 as third argument; they share one inner list,
        // so mDatas gains a single group of five rows in this order.
        LinkedList<BaseData> obj1 = new LinkedList<BaseData>();
        
        obj1.add(new BaseData(getResources().getString(R.string.start_date), mStartDate,
        		0, R.layout.base_text_left_item));
        obj1.add(new BaseData(getResources().getString(R.string.end_date), mEndDate,
        		0, R.layout.base_text_left_item));
        obj1.add(new BaseData(getResources().getString(R.string.declare_approve_state), mApproveState,
        		0, R.layout.base_text_left_item));
        obj1.add(new BaseData(getResources().
        		getString(R.string.declareaffair_affairdetailactivity_affair_reason), mAffairReason,
        		0, R.layout.base_text_left_item));
        
        obj1.add(new BaseData(getResources().
        		getString(R.string.realreport_addnewreportactivity_report_content), mRemarkContent, 
        		0, R.layout.base_text_left_item));

        mDatas.add(obj1);
    }
    
    
    /**
     * Left empty, so tapping a row does nothing.
     */
    @Override
    public void didSelectRowAtIndexPath(YXIndexPath path)
    {      
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) 
    {
    	super.onSaveInstanceState(outState);
	}
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
    	super.onRestoreInstanceState(savedInstanceState);
    
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
