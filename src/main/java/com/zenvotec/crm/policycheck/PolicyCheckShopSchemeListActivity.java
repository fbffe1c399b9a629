/*
 * Shows the policy schemes registered for one shop and lets the user open details for the scheme
 * they pick. On creation it reads the shop form and shop id from the launching intent, builds the
 * title bar, list and bottom buttons, then starts a query and shows a cancelable progress dialog.
 * The ShopShemeDetailInformer callback fills mShemeList, refreshes the adapter and closes the
 * dialog. Tapping a row only records mSelectIndex and redraws the list to highlight it. Three
 * bottom buttons then pass that row's data to the scheme detail, execution photo and check
 * suggestion screens, and the title's right-hand button opens the shop detail screen.
 */
package com.zenvotec.crm.policycheck;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.zenvotec.crm.dbio.BaseDbIoProtocol;
import com.zenvotec.crm.dbio.DnDbIoProtocol;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.views.UniversalUIActivity;
import com.zenvotec.crm.views.WarningView;
import com.zenvotec.crm.views.YXOnClickListener;
import com.zenvotec.framework.common.AppType;
import com.zenvotec.framework.common.Informer;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class PolicyCheckShopSchemeListActivity extends UniversalUIActivity
{
	private ListView          mListView;
	private shopListAdapter   mAdapter;
	/**
	 * Position of the highlighted row, or -1 when none is chosen; every bottom-button listener
	 * checks for -1 before reading mShemeList.
	 */
	private int               mSelectIndex  = -1;
	
	private ProgressDialog  	mProgressDialog;
	protected String            mName         = "";
    protected String            mDate         = "";
    
    private BaseDbIoProtocol    mBaseDbIoProtocol;
    
    /**
     * Backs the adapter and is refilled in place by the informer, so the adapter keeps pointing at
     * this same list across queries.
     */
    private ArrayList<ShopShemeDetailQueryForm> mShemeList      = new ArrayList<ShopShemeDetailQueryForm>();
    /**
     * Replaced in initPara by the intent's "shopForm" extra, so this default instance is discarded
     * once onCreate runs.
     */
    private GroupPolicyRegisterQueryForm mShopForm     = new GroupPolicyRegisterQueryForm();
	private int mShopId;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// initPara must run first, because initTitle reads the shop name from mShopForm.
		initPara();
		
		initTitle();
		
		// The adapter is created before querySheme so that notifyDataSetChanged has a target when
		// the results arrive.
		initView();
		
		initBottom();
		
		querySheme();
	}
	
	private void initPara(){
		mShopForm = (GroupPolicyRegisterQueryForm)getIntent().getSerializableExtra("shopForm");
		// Falls back to 0 when the launching intent has no "shopId" extra.
		mShopId = getIntent().getIntExtra("shopId", 0);
	}
	
	private void initTitle(){
		initLayoutAndTitle(R.layout.common_listview_activity, mShopForm.getShopName(), getResources().getString(R.string.activity_shopdetail), new View.OnClickListener(){
			@Override
			public void onClick(View v){
				finish();
			}
		}, shopDetailListener);
	}
	
	private void initView(){
		mListView = (ListView) findViewById(R.id.listview);
        mListView.setOnItemClickListener(itemClickListener);
        //创建适配器，并投放数据
        mAdapter = new shopListAdapter();
        mListView.setAdapter(mAdapter);
	}
	
	private void initBottom(){
		initBottomButton(getResources().getString(R.string.activity_schemedetail), schemeDetailListener, getResources().getString(R.string.activity_executepic), 
				executePicListener, getResources().getString(R.string.activity_checksuggestion), checkListener, "", null, "", null);
	}
	
	private void querySheme(){
		// The protocol is kept in a field so the progress dialog's cancel handler can stop this
		// same request.
		mBaseDbIoProtocol = new BaseDbIoProtocol("P_ShopPolicyRegister_Query_M", new ShopShemeDetailInformer());
		mBaseDbIoProtocol.startDbBaseProcess(mShopId, 1, 500);
		showLoadProgressView();
	}

	private void showLoadProgressView() {
		mProgressDialog = ProgressDialog.show(this, 
				getResources().getString(R.string.please_wait), 
				getResources().getString(R.string.querying)); 
		// Cancelling the dialog stops the pending query through the listener below. cancelProgress
		// also calls cancel() rather than dismiss(), so the listener and stopDbProcess run after a
		// normal completion as well.
		mProgressDialog.setCancelable(true);
		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				mBaseDbIoProtocol.stopDbProcess();
			}
		});
	}

	private void cancelProgress() {
		if(mProgressDialog != null)
		{
			mProgressDialog.cancel();
			// Clearing the field keeps a second call from cancelling the same dialog again.
			mProgressDialog = null;
		}
	}
	/**
     * 列表项被选择响应事件
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent,
                                View v,
                                int index,
                                long id) {
            // Only the selection changes here; the redraw lets getView apply the highlight colour
            // to the chosen row.
            mSelectIndex = index;
            mAdapter.notifyDataSetChanged();
        }
    };
    
    /**
     * 进入门店详情界面
     */
    private YXOnClickListener shopDetailListener = new YXOnClickListener() {
        @Override
        public void onNewClick(View v) {
           Intent regFormIntent = new Intent();
           regFormIntent.putExtra("shopForm", mShopForm);
           regFormIntent.setClass(PolicyCheckShopSchemeListActivity.this, PolicyCheckShopDetailActivity.class);
           startActivity(regFormIntent);
        }
    }; 
    
    /**
     * 进入方案详情界面
     */
    private YXOnClickListener schemeDetailListener = new YXOnClickListener() {
        @Override
        public void onNewClick(View v) {
        	if(mSelectIndex == -1)
            {
            	new WarningView().toast(PolicyCheckShopSchemeListActivity.this,"请先选择一个门店活动方案");
                return;
            }
        	
        	Intent shemeDetailIntent = new Intent();
        	// mSelectIndex is a list position, so it reads the form the user tapped in the current
        	// mShemeList.
        	shemeDetailIntent.putExtra("shemeDetailForm", (Serializable) mShemeList.get(mSelectIndex));
        	shemeDetailIntent.setClass(PolicyCheckShopSchemeListActivity.this, PolicyCheckShemeDetailActivity.class);
        	startActivity(shemeDetailIntent);
        }
    };
    
    /**
     * 进入执行照片界面
     */
    private YXOnClickListener executePicListener = new YXOnClickListener() {
        @Override
        public void onNewClick(View v) {
        	if(mSelectIndex == -1)
            {
            	new WarningView().toast(PolicyCheckShopSchemeListActivity.this,"请先选择一个门店活动方案");
                return;
            }
        	
        	ShopShemeDetailQueryForm shemeForm   = mShemeList.get(mSelectIndex);
        	
        	Intent photoIntent = new Intent();
        	photoIntent.setClass(PolicyCheckShopSchemeListActivity.this, ExecutePhotoActivity.class);
        	// Only these three fields of the selected scheme are passed on, as separate extras,
        	// instead of the whole form.
        	photoIntent.putExtra("RegisterId", shemeForm.getRegisterId());
        	photoIntent.putExtra("PolicyName", shemeForm.getPolicyName());
        	photoIntent.putExtra("PersonName", shemeForm.getPersonName());
            startActivity(photoIntent);
        }
    };
    
    /**
     * 进入考核建议界面
     */
    private YXOnClickListener checkListener = new YXOnClickListener() {
        @Override
        public void onNewClick(View v) {
        	if(mSelectIndex == -1)
            {
            	new WarningView().toast(PolicyCheckShopSchemeListActivity.this,"请先选择一个门店活动方案");
                return;
            }
        	
        	Intent checkIntent = new Intent();
        	// The shop id comes from the shop form here, not from the "shopId" extra that
        	// querySheme used.
        	checkIntent.putExtra("ShopId", mShopForm.getShopId());
        	checkIntent.putExtra("RegisterId", mShemeList.get(mSelectIndex).getRegisterId());
        	checkIntent.setClass(PolicyCheckShopSchemeListActivity.this, PolicyCheckSuggestionActivity.class);
        	startActivity(checkIntent);
        }
    }; 
    
	/************************** 内部类 ***********************************/
    private class shopListAdapter extends BaseAdapter
    {

        @Override
        public int getCount()
        {
            return mShemeList.size();
        }

        @Override
        public Object getItem(int position)
        {
            return mShemeList.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
			ViewHolder holder = null;
			if(convertView == null){
				// Inflates a new row only when there is no recycled view; otherwise the holder's
				// cached TextViews are reused, which avoids repeated findViewById lookups.
				convertView = LayoutInflater.from(PolicyCheckShopSchemeListActivity.this)
					.inflate(R.layout.define_shop_material_layout, null);
				holder = new ViewHolder();
				holder.nameTv = (TextView)convertView.findViewById(R.id.text_name_tv);
				holder.timeTv = (TextView)convertView.findViewById(R.id.time_tv);
				holder.projectCode = (TextView)convertView.findViewById(R.id.project_code_tv);
				holder.projectName= (TextView)convertView.findViewById(R.id.project_name_tv);
				holder.applyNoTv = (TextView)convertView.findViewById(R.id.serial_number_tv);
				holder.materailTypeTv = (TextView)convertView.findViewById(R.id.material_name_tv);
				holder.outLayout  = (LinearLayout)convertView.findViewById(R.id.out_layout);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			ShopShemeDetailQueryForm shemeForm = mShemeList.get(position);
			holder.nameTv.setText(shemeForm.getPolicyName());
			String timeStr = shemeForm.getBeginTime() + "~" + shemeForm.getEndTime();
			holder.timeTv.setText("投放时间: " + timeStr);
			holder.projectCode.setText("项目编码: " + shemeForm.getProjectCode());
			holder.projectName.setText("项目名称: " + shemeForm.getProjectName());
			holder.applyNoTv.setText("申请流程号: " + shemeForm.getApplyNo());
			holder.materailTypeTv.setText("类型：" + shemeForm.getType());
			holder.materailTypeTv.setTextColor(getResources().getColor(R.color.text_blue));
			holder.materailTypeTv.setVisibility(View.VISIBLE);
			
			// Both branches set a background because a recycled row may still carry the previous
			// row's highlight.
			if(mSelectIndex == position){
				holder.outLayout.setBackgroundResource(R.color.listview_select_pink_color);
			}else{
				holder.outLayout.setBackgroundResource(R.color.background);
			}
			return convertView;
		}
		
		class ViewHolder{
			TextView nameTv = null;
			TextView timeTv = null;
			TextView projectCode = null;
			TextView projectName = null;
			TextView applyNoTv = null;
			TextView materailTypeTv = null;
			LinearLayout outLayout = null;
		}
    }
    
    private class ShopShemeDetailInformer implements Informer
    {
        @Override
        public void informer(int ack, AppType obj) throws IOException
        {
        	// Only ack 1 goes on to parse the result; any other code is handed to WarningView on
        	// its own.
        	if(ack == 1)
        	{
        		if(obj instanceof DnDbIoProtocol )
    			{
    				DnDbIoProtocol result = (DnDbIoProtocol)obj;
    				String resultStr = result.getResult();
    				// A result of two characters or fewer, such as an empty "[]", is treated as no
    				// records found.
    				if(resultStr != null && resultStr.length() > 2){
    					try {
	    					JSONArray arr = new JSONArray(resultStr);
	    					// The result is an outer JSON array whose first element is itself the
	    					// JSON text of the scheme list, which fastjson then maps to
	    					// ShopShemeDetailQueryForm objects.
	    					String jsonStr = arr.optString(0);
	    					List<ShopShemeDetailQueryForm> resultInfos = JSON.parseArray(jsonStr, ShopShemeDetailQueryForm.class);
	    					// The list is cleared before the new rows are added, so running the
	    					// query again replaces the rows instead of appending duplicates.
	    					mShemeList.clear();
	    					mShemeList.addAll(resultInfos);
	    					mAdapter.notifyDataSetChanged();
	    				} catch (JSONException e) {
	    					// A parse failure leaves the previous list unchanged and only logs the
	    					// stack trace.
	    					e.printStackTrace();
	    				}
    				}else{
    					new WarningView().toast(PolicyCheckShopSchemeListActivity.this,"查询记录不存在,请重新查询!");
    				}
    			}else{
    				new WarningView().toast(PolicyCheckShopSchemeListActivity.this,"查询有误,请重新查询!");
    			}
        	}else {
    			new WarningView().toast(PolicyCheckShopSchemeListActivity.this, ack, null);
    		}
    		// Placed after every branch, so the progress dialog closes for success, empty,
    		// wrong-type and error acks alike.
    		cancelProgress();
        }
    }

}
