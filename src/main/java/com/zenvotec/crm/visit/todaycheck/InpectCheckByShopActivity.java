/*
 * Lets the user search shops by name, area, street and address, and lists the matches in a
 * pull-to-refresh list. onCreate sets the page size, loads the layout, finds the views and takes
 * the group id from preferences. The area is picked in a YXAreaView dialog, and a query runs only
 * once an area is set. queryVisitShopList sends the text fields, area, group, person and current
 * position to a database procedure with a QueryShopInformer callback, and showShopList only
 * toggles the result views by the list's size.
 */
package com.zenvotec.crm.visit.todaycheck;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvotec.crm.basicinfo.DistrictDB;
import com.zenvotec.crm.common.FormPosition;
import com.zenvotec.crm.common.Position;
import com.zenvotec.crm.dbio.BaseDbIoProtocol;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.views.WarningView;
import com.zenvotec.crm.views.YXAreaView;
import com.zenvotec.crm.views.YXOnClickListener;
import com.zenvotec.crm.views.pulllistview.PullToRefreshListView;
import com.zenvotec.framework.preferences.PrefsSys;

public class InpectCheckByShopActivity extends InspectCheckAbstractActivity {
    private int mOrgId, mPersonId;
    private EditText mNameEdt;
    private EditText mStreetEdt;
    private EditText mAddressEdt;

    private Button mQueryBtn;
    
    private TextView mAreaTxt;
    /**
     * Id of the chosen area; 0 means none has been picked, and the query button refuses to run
     * until it is set.
     */
    private int mAreaID;
    private LinearLayout mDownlayout;
    private LinearLayout mQueryConditionlayout;
    private ImageView mDownImg;
    private boolean bShowDown = true;
    private LinearLayout mLinearlist;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The page size is set before any view exists, and the query button sets it again before
        // each search.
        mPage.setPageSize(50);
        initLayoutAndTitle(R.layout.inpectcheck_shop_activity, "", "", new YXOnClickListener() {
            public void onNewClick(View v) {
                InpectCheckByShopActivity.this.finish();    
            }
        }, null);
        initView();
        initPullRefreshView();
        setListener();
    }

    private void initView() {
        mQueryConditionlayout = (LinearLayout) findViewById(R.id.queryConditionlayout);
        mNameEdt = (EditText)findViewById(R.id.name);
        mAreaTxt = (TextView)findViewById(R.id.area);
        mStreetEdt = (EditText)findViewById(R.id.street);
        mAddressEdt = (EditText)findViewById(R.id.address);
        mQueryBtn = (Button) findViewById(R.id.query);
        mDownlayout = (LinearLayout) findViewById(R.id.down_layout);
        mDownImg = (ImageView) findViewById(R.id.down_iv);
        mLinearlist = (LinearLayout) findViewById(R.id.linearlayout_list);
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.listview_result);
        
        mOrgId = PrefsSys.getGroupId();
    }

    protected void setListener() {
        mAreaTxt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new YXAreaView(InpectCheckByShopActivity.this, new YXAreaView.AreaListener() {
                    // A nonzero id replaces the name from the dialog with the full name from
                    // DistrictDB; a 0 id only updates the label and leaves mAreaID as it was.
                    public void onDateChange(String areaName, int areaid) {
                        if(areaid != 0){
                            InpectCheckByShopActivity.this.mAreaID = areaid;
                            areaName = DistrictDB.getInstance().getAreaFullNameByID(InpectCheckByShopActivity.this.mAreaID);
                        }
                        mAreaTxt.setText(areaName);
                    }
                }, mAreaID, true);
            }
        });
        mQueryBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // 必须选择一个片区才能进行查询
                if(mAreaID == 0){
                    new WarningView().toast(InpectCheckByShopActivity.this, 
                                            getResources().getString(R.string.areaselect_hint));
                } else {
                    // Each search restarts at the first page of 50 rows; mRestoreTag and mPage
                    // belong to the inherited class.
                    mRestoreTag = true;
                    mPage.setPageSize(50);
                    mPage.setStart(1);
                    queryVisitShopList();
                }
            }
       });
         // Collapsing hides the conditions and the query button; expanding shows them again and
         // swaps the arrow image.
         mDownlayout.setOnClickListener(new YXOnClickListener() {
            public void onNewClick(View v) {
                if(bShowDown){
                    mDownImg.setImageResource(R.drawable.imageview_expandlist_expand);
                    mQueryBtn.setVisibility(View.GONE);
                    mQueryConditionlayout.setVisibility(View.GONE);
                    bShowDown = false;
                }else{
                    mDownImg.setImageResource(R.drawable.imageview_expandlist_collpase);
                    mQueryConditionlayout.setVisibility(View.VISIBLE);
                    mQueryBtn.setVisibility(View.VISIBLE);
                    bShowDown = true;
                }
            }
        });
    }
    
    @Override
    protected void queryVisitShopList() {
        String name = mNameEdt.getText().toString();
        String street = mStreetEdt.getText().toString();
        String address = mAddressEdt.getText().toString();
        // The procedure name and callback are fixed; a new protocol object is made per query.
        mBaseDbIoProtocol = new BaseDbIoProtocol("P_ShopListQueryByKey2_M", new QueryShopInformer());
        FormPosition mPosForm = Position.getCurPos();
        // The argument order is positional: group, person, name, area id, street, address,
        // latitude, longitude, page start and page end.
        mBaseDbIoProtocol.startDbBaseProcess(mOrgId, mPersonId, name, 
                                             mAreaID, street, address, 
                                             mPosForm.getLat(), mPosForm.getLon(),
                                             mPage.getStart(), mPage.getEnd());
        // During an up-refresh the progress view is not shown.
        if(!bUpRefresh){
            showLoadProgressView();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    protected void showShopList() {
        // With no results, the list and its wrapper are both hidden.
        if(mShopInformList.size() == 0){
            mPullRefreshListView.setVisibility(View.GONE);
            mLinearlist.setVisibility(View.GONE);
        }else{
            mLinearlist.setVisibility(View.VISIBLE);
            mPullRefreshListView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
