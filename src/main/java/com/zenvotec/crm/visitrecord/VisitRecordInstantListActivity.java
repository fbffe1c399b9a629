/*
 * Shows the visit records that match a group, person and date range passed in the launching
 * intent, in a pull-to-refresh list loaded page by page. onCreate reads the extras, builds the
 * view and list, then sends the first query. Each query goes through a new BaseDbIoProtocol, and
 * its result comes back in VisitRecordInformer. Pulling down resets paging and replaces the rows,
 * while pulling up requests the next page and appends it. The bUpRefresh flag carries which of the
 * two is running from the pull listeners to the result handler. Tapping a row opens that visit's
 * steps when a matching scheme exists and the record is not voided.
 */
package com.zenvotec.crm.visitrecord;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.zenvotec.crm.basicinfo.FormGroupPerson;
import com.zenvotec.crm.basicinfo.GroupInfoDB;
import com.zenvotec.crm.basicinfo.GroupPersonDB;
import com.zenvotec.crm.dbio.BaseDbIoProtocol;
import com.zenvotec.crm.dbio.DnDbIoProtocol;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.views.UniversalUIActivity;
import com.zenvotec.crm.views.WarningView;
import com.zenvotec.crm.views.YXOnClickListener;
import com.zenvotec.crm.views.pulllistview.PullToRefreshBase;
import com.zenvotec.crm.views.pulllistview.PullToRefreshListView;
import com.zenvotec.crm.visit.VisitSchemeDB;
import com.zenvotec.crm.visit.VisitSchemeInfo;
import com.zenvotec.crm.visit.VisitStepActivity;
import com.zenvotec.framework.common.AppType;
import com.zenvotec.framework.common.Informer;
import com.zenvotec.framework.utils.PageUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

@SuppressWarnings("static-access")
public class VisitRecordInstantListActivity extends UniversalUIActivity{
    /**
     * Rows shown by the adapter. A pull-down result clears it before adding, and a pull-up result
     * appends to it.
     */
    private ArrayList<VisitRecordForm> mList;
	private PullToRefreshListView mPullRefreshListView;
	private VisitRecordListAdapter mAdapter;
	private ListView mListView;
	private ProgressDialog mProgressDialog;
	/**
	 * Protocol of the latest query, replaced on every query. Cancelling the progress dialog stops
	 * this instance.
	 */
	private BaseDbIoProtocol mBaseDbIoProtocol;
	private int mSelectGroupId;//选中的组织id
	private int mPersonId = 0;//选中的人员id， 0表示某部门所有人员
	/**
	 * Date bounds are forwarded from the extras to the query unchanged. getStringExtra yields null
	 * when the extra is absent.
	 */
	private String mStartDate = "";
	private String mEndDate = "";
	
	/**
	 * Paging window. Its start and end go into each query, and it is marked ended once a page
	 * comes back shorter than the page size.
	 */
	private PageUtil mPage = new PageUtil();
	
	/**
	 * Set by the pull listeners just before they query, and read by the informer to decide whether
	 * mList is cleared first.
	 */
	private boolean bUpRefresh = false; //是否为上拉加载更多
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: initView creates the list view and adapter that initPullRefreshView wires
        // up, and the first query needs the filters set by initData.
        initData();
        initView();
        initPullRefreshView();
        queryVisitRouteList();
    }
    
    private void initData(){
    	mList = new ArrayList<VisitRecordForm>();
    	mSelectGroupId = getIntent().getIntExtra("SelectGroupId", 0);
    	mPersonId = getIntent().getIntExtra("PersonId", 0);
    	mStartDate = getIntent().getStringExtra("StartDate");
    	mEndDate = getIntent().getStringExtra("EndDate");
    }
    
    //发送 拜访记录查询协议
    private void queryVisitRouteList(){
    	// Parameters go in the order group id, person id, start date, end date, page start, page
    	// end.
    	mBaseDbIoProtocol = new BaseDbIoProtocol("P_StaffVisitList_Query2_M", new VisitRecordInformer());

		mBaseDbIoProtocol.startDbBaseProcess(mSelectGroupId, mPersonId, mStartDate, mEndDate, mPage.getStart(), mPage.getEnd());
		// The dialog stays up until the informer calls cancelProgress.
		showLoadProgressView();
    }
    
	private void initView() {
		initLayoutAndTitle(R.layout.visit_record_result_layout, "拜访记录查询结果", "", new YXOnClickListener(){

			@Override
			public void onNewClick(View v) {
				finish();
				
			}
			
		}, null);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.listview_result);
		// Created here but attached to the list view only in initPullRefreshView.
		mAdapter = new VisitRecordListAdapter();
	}
	
	private void initPullRefreshView() {
		// Fifty rows per page. The pull-down listener builds a new PageUtil, so it has to set the
		// same size again.
		mPage.setPageSize(50);
		mPullRefreshListView.setPullUpLabel("滑动加载更多");
		mPullRefreshListView.setPullUpReleaseLabel("释放加载更多");
		mPullRefreshListView
				.setOnPullDownRefreshListener(new PullToRefreshBase.OnRefreshListener() {
					public void onRefresh() {
						bUpRefresh = false;
						// A fresh PageUtil restarts from the first page. With bUpRefresh false,
						// the informer clears mList before adding the result.
						mPage = new PageUtil();
						mPage.setPageSize(50);
						queryVisitRouteList();
					}
				});
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			public void onRefresh() {
				bUpRefresh = true;

				// 更新数据
				if (!mPage.getIsEnd()) {
					mPage.nextPage();
					queryVisitRouteList();
				} else {
					new WarningView().toast(VisitRecordInstantListActivity.this, "所有数据已下发");
					mAdapter.notifyDataSetChanged();
					mPullRefreshListView.onRefreshComplete();
				}
			}
		});
		mListView = mPullRefreshListView.getRefreshableView();
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Row positions in this list view are one ahead of mList indices, so the position
				// is shifted down by one before the lookup.
				VisitRecordForm info = mList.get(position - 1);
				VisitSchemeInfo schemeInfo = VisitSchemeDB.getInstance().getSelfVisitModuleData(info.getSchemeId());
				if (schemeInfo == null) {
					new WarningView().toast(VisitRecordInstantListActivity.this, "未找到匹配的拜访模板, 无法显示拜访记录详情");
				} else if (info.getIsCanceled() == 1){
					new WarningView().toast(VisitRecordInstantListActivity.this, "此记录已作废，请查看其他记录");
				} else {
					Intent intent = new Intent();
					intent.putExtra("RelatedVisitId", info.getVisitId());
					intent.putExtra("RelatedSchemeId", info.getSchemeId());
					intent.putExtra("ShopId", info.getShopId());
					intent.putExtra("RightCode", schemeInfo.getRightCode());
					intent.putExtra("bDisabled", true);
					// 1 when the record links to another visit, which is the same test the adapter
					// uses to choose its fixed scheme label.
					intent.putExtra("IsCheckVisit", (info.getRelatedVisitId() > 0) ? 1 : 0);
					intent.setClass(VisitRecordInstantListActivity.this, VisitStepActivity.class);
					startActivity(intent);
				}
				
			}
		});

	}
	
	private void showLoadProgressView() {
		mProgressDialog = ProgressDialog.show(this, getResources().getString(
				R.string.please_wait), getResources().getString(
				R.string.querying));
		// Cancelling the dialog, for example with the back key, calls stopDbProcess on the current
		// protocol.
		mProgressDialog.setCancelable(true);
		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				mBaseDbIoProtocol.stopDbProcess();
			}
		});
	}

	private void cancelProgress() {
		// The null check makes this a no-op when no dialog is showing. Clearing the field keeps a
		// second call from cancelling twice.
		if (mProgressDialog != null) {
			mProgressDialog.cancel();
			mProgressDialog = null;
		}
	}
    
    /**
     * Handles each query result. A code of 1 means the call went through, after which the ack and
     * payload are checked; any other code goes to WarningView's toast. Every branch then closes
     * the dialog, ends the refresh animation and switches between the list and the empty view.
     */
    private class VisitRecordInformer implements Informer{

		@Override
		public void informer(int iCommandResult, AppType appType)
				throws IOException {
			if(iCommandResult == 1){
				if (appType instanceof DnDbIoProtocol) {
					DnDbIoProtocol dbIoProtocol = (DnDbIoProtocol) appType;
					String dbResult = dbIoProtocol.getResult();
					if ((dbIoProtocol.getAck() == 1) && (dbResult != null) && (dbResult.length() > 0)) {
		                JSONArray jArray;
		                try {
		                	jArray = new JSONArray(dbResult);
		                	// The payload is a JSON array whose first element, taken as a string,
		                	// holds the record list. fastjson maps that list to VisitRecordForm
		                	// objects.
		                	String resultArray = jArray.optString(0);
		                	List<VisitRecordForm> resultInfos = JSON.parseArray(resultArray, VisitRecordForm.class);
		                	// A null or empty page changes neither mList nor the paging state.
		                	if(resultInfos != null && resultInfos.size() > 0){
			    				if(!bUpRefresh){
									bUpRefresh = false;
			    					mList.clear();
			    				}
			    				
			    				mList.addAll(resultInfos);

			    				// A page shorter than the page size is taken as the last one. For
			    				// example, 12 rows back gives toEnd(12), and the next pull-up only
			    				// shows the all-loaded toast.
			    				if (resultInfos.size() < mPage.getPageSize()) {
			    					mPage.toEnd(resultInfos.size());
			    				}
		                	}
		                } catch (JSONException ex1) {
		                    ex1.printStackTrace();
		                }
					}else{
						new WarningView().toast(VisitRecordInstantListActivity.this, "查询记录不存在,请重新查询!");
					}
				}else{
					new WarningView().toast(VisitRecordInstantListActivity.this, "查询有误,请重新查询!");
				}
			}else{
				new WarningView().toast(VisitRecordInstantListActivity.this, iCommandResult, null);
			}
			cancelProgress();
			mAdapter.notifyDataSetChanged();
			mPullRefreshListView.onRefreshComplete();
			// With no rows at all, the empty-state layout takes the list's place.
			if (mList.size() == 0) {
				findViewById(R.id.linearlayout_smile).setVisibility(View.VISIBLE);
				mPullRefreshListView.setVisibility(View.GONE);
			} else {
				findViewById(R.id.linearlayout_smile).setVisibility(View.GONE);
				mPullRefreshListView.setVisibility(View.VISIBLE);
			}
			
		}    	
    }
    
    /**
     * Binds mList rows to the record item layout, using a tag-stored holder so recycled rows skip
     * the findViewById lookups.
     */
    class VisitRecordListAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return (mList == null) ? 0 : mList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewContainer vc;
	    	if(convertView == null){
	    		convertView = LayoutInflater.from(VisitRecordInstantListActivity.this).inflate(R.layout.visit_record_adapter_layout, parent, false);
	    		vc = new ViewContainer();
	    		vc.nameTv = (TextView) convertView.findViewById(R.id.name_tv);
	    		vc.schemeTv = (TextView) convertView.findViewById(R.id.scheme_tv);
	    		vc.personTv = (TextView) convertView.findViewById(R.id.person_tv);
	    		vc.vistTimeTv = (TextView) convertView.findViewById(R.id.vist_time_tv);
	    		vc.vistMemoTv = (TextView) convertView.findViewById(R.id.vist_memo_tv);
	    		vc.cancelImg = (ImageView) convertView.findViewById(R.id.image_isCanceled);;
	    		convertView.setTag(vc);
	    	}else{
	    		vc = (ViewContainer) convertView.getTag();
	    	}
	    	VisitRecordForm info = mList.get(position);
	    	VisitSchemeInfo schemeInfo = VisitSchemeDB.getInstance().getSelfVisitModuleData(info.getSchemeId());
	    	vc.nameTv.setText("门店名称: " + info.getShopName());
			// Label priority: a linked visit id comes first, then the scheme name found locally,
			// then a fixed fallback label.
			if (info.getRelatedVisitId() > 0) {
				vc.schemeTv.setText("巡查检核");
			} else if (schemeInfo != null){
				vc.schemeTv.setText(schemeInfo.getName());
			} else {
				vc.schemeTv.setText("在线拜访");
			}
			// The visitor is shown as group name and person name, both resolved through the local
			// DBs from the record's person id.
			FormGroupPerson person = GroupPersonDB.getInstance().getPersonById(info.getPersonId());
			String orgName = GroupInfoDB.getInstance().getGroupName(person.getGroupId());
			vc.personTv.setText("门店拜访人: " + orgName + "—" + person.getName());
			vc.vistTimeTv.setText("拜访时间: " + info.getStartTime());
			vc.vistMemoTv.setText("拜访备忘: " + info.getVisitMemo());
			
	    	// Visibility is set in both branches because rows are recycled, so a reused view could
	    	// otherwise keep the previous row's voided marker.
	    	if(info.getIsCanceled() == 1){
	    		vc.cancelImg.setVisibility(View.VISIBLE);
	    	}else{
	    		vc.cancelImg.setVisibility(View.GONE);
	    	}
			return convertView;
		}
		
		private class ViewContainer{
			public TextView nameTv;
			public TextView schemeTv;
			public TextView vistTimeTv;
			public TextView vistMemoTv;
			public TextView personTv;
			public ImageView cancelImg;
		}
    	
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
