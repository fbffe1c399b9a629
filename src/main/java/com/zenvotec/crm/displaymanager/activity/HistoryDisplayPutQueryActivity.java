/*
 * Shows a shop's history of display placement registrations in a pull-to-refresh list, loaded ten
 * rows per page. onCreate reads the shop id and starts the first query; pulling down resets paging
 * and queries again, and pulling up moves to the next page unless mPage is already marked as
 * ended. Each query sends the shop id and the page window to the "M_ShopHistoryRegisterQuery"
 * process, and QueryHistoryDisplayInformer parses the reply into mDataList, which the adapter
 * reads directly. The isRefresh flag is set before every query and tells the callback whether to
 * replace the rows or append to them.
 */
package com.zenvotec.crm.displaymanager.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvotec.crm.dbio.BaseDbIoProtocol;
import com.zenvotec.crm.dbio.DnDbIoProtocol;
import com.zenvotec.crm.displaymanager.bean.DisplayFlowTypeBean;
import com.zenvotec.crm.displaymanager.bean.DisplayHistoryBean;
import com.zenvotec.crm.displaymanager.db.DisplayFlowTypeDB;
import com.zenvotec.crm.displaymanager.parser.HistoryDisplayParser;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.views.UniversalUIActivity;
import com.zenvotec.crm.views.WarningView;
import com.zenvotec.crm.views.pulllistview.PullToRefreshBase;
import com.zenvotec.crm.views.pulllistview.PullToRefreshListView;
import com.zenvotec.framework.common.AppType;
import com.zenvotec.framework.common.Informer;
import com.zenvotec.framework.utils.GpsUtils;
import com.zenvotec.framework.utils.PageUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@SuppressLint({"ResourceAsColor", "InflateParams"})
public class HistoryDisplayPutQueryActivity extends UniversalUIActivity {
	private HistoryDisplayAdapter mHistoryDisplayAdapter;
	private BaseDbIoProtocol mBaseDbIoProtocol;
	private Dialog mProgressDialog;
	// Holds the row window and the end flag for paging; pull-down replaces it with a fresh
	// instance, which clears any end mark left by an earlier load.
	protected PageUtil mPage = new PageUtil();
	// Shared list: the informer writes to it and the adapter reads it directly, so any change must
	// be followed by notifyDataSetChanged.
	private List<DisplayHistoryBean> mDataList = new ArrayList<DisplayHistoryBean>();
	// True means the next callback clears mDataList before adding rows; false means it appends.
	private boolean isRefresh = true;
	protected PullToRefreshListView mPullRefreshListView;
	private int mShopId;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Falls back to 0 when the intent has no "ShopId", and that value is still sent in the
		// query.
		mShopId = getIntent().getIntExtra("ShopId", 0);
		initSubView();
		initPullListView();
		// Set before the first query so the callback replaces the empty list instead of appending
		// to it.
		isRefresh =true;
		showLoadingDialog();
		mPage.setPageSize(10);
		mPage.setStart(1);
		queryHistoryDisplay();
		
	}

	private void initSubView(){
		initLayoutAndTitle(R.layout.history_display_put_query_activity,
				"门店投放活动", "",  new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				}, null);
	}
	/**
	 * 初始化，上拉刷新
	 */
	private void initPullListView() {
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.listview_result);
		ListView lv_order = mPullRefreshListView.getRefreshableView();
		View layout_order_null = getLayoutInflater().inflate(R.layout.common_nodata_view, null);
		TextView text_no_record_hint = (TextView) layout_order_null.findViewById(R.id.text_no_record_hint);
		text_no_record_hint.setText("暂无投放活动！");
		// ListView shows this view whenever the adapter count is zero, including after a failed
		// refresh empties the list.
		lv_order.setEmptyView(layout_order_null);
		mPullRefreshListView.setPullUpLabel(getString(R.string.lv_sliding_more));
		mPullRefreshListView.setPullUpReleaseLabel(getString(R.string.lv_release_more));
		// Pull-down reload: the list is cleared at once and paging restarts from the first window
		// at size 10.
		mPullRefreshListView.setOnPullDownRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh() {
				isRefresh = true;
				showLoadingDialog();
				mDataList.clear();
				mPage = new PageUtil();
				mPage.toStart();
				mPage.setPageSize(10);
				queryHistoryDisplay();
			}
		});
		// Pull-up load: isRefresh is set false so the callback appends the next page to the rows
		// already shown.
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (!mPage.getIsEnd()) {
					isRefresh = false;
					mPage.nextPage();
					queryHistoryDisplay();
				} else {
					// No query runs on this path, so the refresh indicator is closed here; nothing
					// else would call onRefreshComplete.
					new WarningView().toast(HistoryDisplayPutQueryActivity.this, getString(R.string.lv_all_data_load));
					mHistoryDisplayAdapter.notifyDataSetChanged();
					mPullRefreshListView.onRefreshComplete();
				}
			}
		});
		mHistoryDisplayAdapter = new HistoryDisplayAdapter();
		lv_order.setAdapter(mHistoryDisplayAdapter);
	}

	public void queryHistoryDisplay(){
		// A new protocol object is made for each query, and the field keeps the latest one so the
		// dialog's cancel handler stops the request that is running.
		mBaseDbIoProtocol = new BaseDbIoProtocol("M_ShopHistoryRegisterQuery", new QueryHistoryDisplayInformer());
		mBaseDbIoProtocol.startDbBaseProcess(mShopId, mPage.getStart(), mPage.getEnd());
	}
	
	// Handles every query reply: replace or append rows, record the last page, and then always
	// close the dialog and the refresh indicator.
	protected class QueryHistoryDisplayInformer implements Informer {
		@Override
		public void informer(int ack, AppType obj) throws IOException {
			// The clear happens before ack is checked, so a failed refresh still leaves the list
			// empty.
			if (isRefresh) {
				mDataList.clear();
			}
			if (ack == 1) {
				if (obj instanceof DnDbIoProtocol) {
					DnDbIoProtocol result = (DnDbIoProtocol) obj;
					String resultStr = result.getResult();
					if (result.getAck() == 1 && resultStr != null && resultStr.length() > 0) {
						List<DisplayHistoryBean> dataList = new ArrayList<DisplayHistoryBean>();
						// The parser fills dataList and returns the server's total row count,
						// which is used for the end-of-data check below.
						int mTotalCount = HistoryDisplayParser.getInstance().parserHistoryDisplayList(resultStr, dataList);
						if (dataList != null && dataList.size() > 0) {
							for (DisplayHistoryBean item : dataList) {
								mDataList.add(item);
							}
							// When the total fits within the current window, the page is marked as
							// ended so the next pull-up only shows a toast; for example, a total
							// of 7 against a page end of 10 calls toEnd(7).
							if (mTotalCount <= mPage.getEnd()) {
								mPage.toEnd(mTotalCount);
							}
						} else {
							new WarningView().toast(HistoryDisplayPutQueryActivity.this, "查询记录不存在,请重新查询!");
						}
					} else {
						new WarningView().toast(HistoryDisplayPutQueryActivity.this, "查询记录不存在,请重新查询!");
					}
				} else {
					new WarningView().toast(HistoryDisplayPutQueryActivity.this, "查询有误,请重新查询!");
				}
			} else {
				// Any ack other than 1 is passed straight to WarningView, which picks the message
				// from it.
				new WarningView().toast(HistoryDisplayPutQueryActivity.this, ack, null);
			}
			// These three steps run on every outcome, so the spinner and the pull indicator never
			// stay open after a reply.
			cancelLoadingDialog();
			mPullRefreshListView.onRefreshComplete();
			mHistoryDisplayAdapter.notifyDataSetChanged();

		}
	}
	


	// A dialog is only created when none exists, so repeated calls during one load do not stack
	// dialogs.
	protected void showLoadingDialog() {
		if (mProgressDialog == null) {
			mProgressDialog = ProgressDialog.show(this, getResources().getString(R.string.please_wait), getResources().getString(R.string.loading));
			mProgressDialog.setCancelable(true);
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// Cancelling the dialog stops the request held in mBaseDbIoProtocol.
					mBaseDbIoProtocol.stopDbProcess();
				}
			});
		}
	}

	private void cancelLoadingDialog() {
		if (mProgressDialog != null) {
			// Dialog.cancel() also fires the cancel listener above, so stopDbProcess runs here as
			// well.
			mProgressDialog.cancel();
			// Cleared so the next showLoadingDialog builds a new dialog.
			mProgressDialog = null;
		}
	}

	class HistoryDisplayAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mDataList.size();
		}

		@Override
		public Object getItem(int position) {
			return mDataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.common_display_listview_item_6, null);
				holder = new ViewHolder();
				holder.tv_policy_statue = (TextView) convertView.findViewById(R.id.tv_policy_statue);
				holder.tv_display_apply_num = (TextView) convertView.findViewById(R.id.tv_display_apply_num);
				holder.tv_policy_type = (TextView) convertView.findViewById(R.id.tv_policy_type);
				holder.tv_policy_name = (TextView) convertView.findViewById(R.id.tv_policy_name);
				holder.tv_fee_type = (TextView) convertView.findViewById(R.id.tv_fee_type);
				holder.tv_fee_date = (TextView) convertView.findViewById(R.id.tv_fee_date);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (mDataList != null && mDataList.size() > 0) {
				DisplayHistoryBean item = mDataList.get(position);
				holder.tv_display_apply_num.setText(item.getRegisterNo());
				holder.tv_policy_statue.setText(DisplayRegisterActivity.getPolicyStatue(item.getState()));
				// Flow type arrives as a string; Integer.parseInt throws NumberFormatException if
				// it is not numeric.
				holder.tv_policy_type.setText(DisplayRegisterActivity.getFlowType(Integer.parseInt(item.getFlowType())));
				holder.tv_policy_name.setText(item.getName());
				// An empty fee type shows blank text; otherwise its numeric id is looked up in the
				// local fee-type table.
				if(item.getFeeType().length() > 0){
					DisplayFlowTypeBean temp = DisplayFlowTypeDB.getInstance().getSinglefeeType(Integer.parseInt(item.getFeeType()));
					if(temp != null)
					holder.tv_fee_type.setText(temp.getFeeType());
				}else{
					holder.tv_fee_type.setText("");
				}
				// Each date string is converted to a long and back to display text, and the two
				// dates are joined with "~".
				holder.tv_fee_date.setText(TerminalShowPutDetailActivity.dateLong2String(GpsUtils.dateString2Long2(item.getStartDate()))
						+ "~" + TerminalShowPutDetailActivity.dateLong2String(GpsUtils.dateString2Long2(item.getEndDate())));
			}
			return convertView;
		}

		/**
		 * Cached on the row view through setTag, so recycled rows skip the findViewById lookups.
		 */
		class ViewHolder {
			TextView tv_display_apply_num; 	//申请编号	
			TextView tv_policy_statue; 		// 单据状态
			TextView tv_policy_type;		//政策类型
			TextView tv_policy_name;		//政策名称
			TextView tv_fee_type;			//费用类型
			TextView tv_fee_date;			//费用日期
		}

	}
}
