/*
 * Lists the slotting-fee detail rows for one policy and shop, and lets the user open an acceptance
 * screen for rows not yet accepted. onCreate reads the shop id and register bean from the intent,
 * builds the title and list, shows a progress dialog and sends the query. The query sends policyId
 * and shopId through UpMarketFeeDetailQueryProtocol, and QueryMarketFeeDetailInformer receives the
 * reply. The informer refills mDisplayList, closes the dialog and refreshes the adapter. Any
 * activity result reruns the same query.
 */
package com.zenvotec.crm.displaymanager.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvotec.crm.basicinfo.CommodityDB;
import com.zenvotec.crm.declareaffair.DnArrayAck;
import com.zenvotec.crm.displaymanager.bean.DisplayRegisterBean;
import com.zenvotec.crm.displaymanager.bean.MarketFeeDetailBean;
import com.zenvotec.crm.displaymanager.protocol.UpMarketFeeDetailQueryProtocol;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.views.UniversalUIActivity;
import com.zenvotec.crm.views.WarningView;
import com.zenvotec.crm.views.pulllistview.PullToRefreshListView;
import com.zenvotec.framework.common.AppType;
import com.zenvotec.framework.common.Informer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/*进场费验收列表*/
@SuppressLint({ "ResourceAsColor", "InflateParams" })
public class SlottingFeeCheckListActivity extends UniversalUIActivity {

	protected PullToRefreshListView mPullRefreshListView;
	private DisplayAdapter mDisplayAdapter;
	// Backing list read directly by the adapter; only the informer clears and refills it, so its
	// contents are the last reply.
	private List<MarketFeeDetailBean> mDisplayList = new ArrayList<MarketFeeDetailBean>();;
	private Dialog mProgressDialog;
	private DisplayRegisterBean mBean;
	// Falls back to 0 when the intent carries no "ShopId" extra.
	private int mShopId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mShopId = getIntent().getIntExtra("ShopId", 0);
		// queryDisplayList reads the policy id from this bean without a null check, so the intent
		// is expected to carry it.
		mBean = (DisplayRegisterBean) getIntent().getSerializableExtra("display_order_put");
		initSubView();
		initPullListView();
		// Shown before the query is sent; the informer's cancelLoadingDialog closes it on every
		// reply path.
		showLoadingDialog();
		initData();
	}
	private void initData() {
		queryDisplayList();
	}
	private void initSubView() {
		// 初始化标题
		initLayoutAndTitle(R.layout.slotting_fee_check_list_activity, "进场费验收列表", "", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		}, null);
	}
	private void initPullListView() {
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.listview_result);
		ListView lv_order = mPullRefreshListView.getRefreshableView();
		View layout_order_null = getLayoutInflater().inflate(R.layout.common_nodata_view, null);
		TextView tv_null = (TextView) layout_order_null.findViewById(R.id.text_no_record_hint);
		tv_null.setText("暂无记录！");
		lv_order.setEmptyView(layout_order_null);
		// The pull gesture is off, so the list reloads only through initData.
		mPullRefreshListView.setPullToRefreshEnabled(false);
		mDisplayAdapter = new DisplayAdapter();
		lv_order.setAdapter(mDisplayAdapter);
		lv_order.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				MarketFeeDetailBean bean = (MarketFeeDetailBean) arg0.getAdapter().getItem(arg2);
				// Approve state 0 means not yet accepted; any other value, e.g. 1, falls to the
				// toast naming who accepted it and when.
				if(bean != null && bean.getApproveState() == 0){
					Intent intent = new Intent();
					intent.setClass(SlottingFeeCheckListActivity.this, SlottingFeeCheckActivity.class);
					intent.putExtra("ShopId", mShopId);
					intent.putExtra("display_order_put",bean);
					// The request code is not checked on return; onActivityResult reloads for any
					// result.
					startActivityForResult(intent, 100);
				}else{
					new WarningView().toast(SlottingFeeCheckListActivity.this, bean.getApprovePerson() + "于" + bean.getApproveTime() + "已经验收了，请不要重复验收！");
				}
			}
		});
	}

	class DisplayAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mDisplayList.size();
		}

		@Override
		public Object getItem(int position) {
			return mDisplayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			View viewWindow = null;
			
			if (convertView == null) {
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.common_display_listview_item_14, null);
				holder = new ViewHolder();
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tv_end = (TextView) convertView.findViewById(R.id.tv_end);
				viewWindow = convertView;
				//给view设置一个tag，即上面创建的ViewHolder视图
				viewWindow.setTag(holder);
			}else {
				viewWindow = convertView;
				holder = (ViewHolder)viewWindow.getTag();
			}
			// With an empty list getCount is 0 and no rows are drawn, so this guard only matters
			// for stale positions.
			if(mDisplayList != null && mDisplayList.size() > 0){
				MarketFeeDetailBean bean = mDisplayList.get(position);
				if(bean != null){
					// Both branches set the colour because a recycled row may still carry the gray
					// of an accepted row.
					if(bean.getApproveState() == 0){
						holder.tv_name.setTextColor(getResources().getColor(R.color.text_color));
						holder.tv_end.setTextColor(getResources().getColor(R.color.text_color));
					}else{
						holder.tv_name.setTextColor(getResources().getColor(R.color.gray));
						holder.tv_end.setTextColor(getResources().getColor(R.color.gray));
					}
					// The commodity is looked up by id; a null result blanks the name so a
					// recycled row shows no stale text. tv_end only gets a colour here, never
					// text.
					if(CommodityDB.getInstance().getCommodityDatailInfo(bean.getCommodityId()) != null){
						holder.tv_name.setText(CommodityDB.getInstance().getCommodityDatailInfo(bean.getCommodityId()).getName() + "(" + CommodityDB.getInstance().getCommodityDatailInfo(bean.getCommodityId()).getScaleName() + ")");
					}else{
						holder.tv_name.setText("");
					}
				}
			}
			return convertView;
		}
		
		//使用了一个内部类的目的是每当convertView第一次被创建的时候，将内部的子view防盗ViewHolder中，
		//然后convertView用一个setTag()的函数存储起来，便于下面使用。这样做的好处在于每次convertView不为空的时候，
		//不需要每次都要执行一次findviewbyid操作。而是直接通过convertView.getTag()将之前存储的视图取出来，
		//再将其强制转化为ViewHolder类型的对象，这样实现起来就会方便多了。这个方法无疑是好的。
		//但是有一点需要注意，对于每个条目里面有两个相同类型视图，这个ConvertView会不会将第一个条目的的两个视图全部显示为第二个类型？
		class ViewHolder{
			TextView tv_name;
			TextView tv_end;
		}
	}

	protected void showLoadingDialog() {
		// At most one dialog exists; calling again while one is open does nothing.
		if(mProgressDialog == null) {
			mProgressDialog = ProgressDialog.show(SlottingFeeCheckListActivity.this, getResources().getString(R.string.please_wait),
					getResources().getString(R.string.loading));
			// Back can dismiss it; the empty listener leaves the field set until
			// cancelLoadingDialog clears it.
			mProgressDialog.setCancelable(true);
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			    public void onCancel(DialogInterface dialog) {
			    }
			});
		}
	}
	private void cancelLoadingDialog() {
		if(mProgressDialog != null) {
			mProgressDialog.cancel();
			// Nulling the field lets the next showLoadingDialog create a fresh dialog.
			mProgressDialog = null;
		}
	}
	
	private void queryDisplayList() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("policyId", mBean.getPolicyId());
			jsonObj.put("shopId", mShopId);
		} catch (JSONException e) {
			// A JSON error is only logged, and the request is still sent with whatever fields were
			// put.
			e.printStackTrace();
		}
		UpMarketFeeDetailQueryProtocol.getInstance().startUpMarketFeeDetailQuery(jsonObj, new QueryMarketFeeDetailInformer());
	}
	
	protected class QueryMarketFeeDetailInformer implements Informer {
		@Override
		public void informer(int ack, AppType obj) throws IOException {
			// Clearing first means any failed reply leaves an empty list, which shows the "no
			// record" empty view.
			mDisplayList.clear();
			// Ack 1 is success; any other ack code is handed to WarningView to pick the message.
			if(ack == 1) {
				@SuppressWarnings("unchecked")
				DnArrayAck<MarketFeeDetailBean> result = (DnArrayAck<MarketFeeDetailBean>) obj;
				if(result != null) {
					ArrayList<MarketFeeDetailBean> displayList = result.getData();
					if(displayList != null && displayList.size() > 0) {
						mDisplayList.addAll(displayList);
					}else{//为null或者size<=0
						new WarningView().toast(SlottingFeeCheckListActivity.this, "查询记录不存在,请重新查询!");
					}
				}else{//result为null
					new WarningView().toast(SlottingFeeCheckListActivity.this, "查询有误,请重新查询!");
				}
			}else{//没有收到回执
				new WarningView().toast(SlottingFeeCheckListActivity.this, ack, null);
			}
			cancelLoadingDialog();
			mDisplayAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads on every return, but without showing the loading dialog.
		initData();
	}
}
