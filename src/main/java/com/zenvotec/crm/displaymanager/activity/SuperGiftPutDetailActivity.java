/*
 * Shows the details of one gift-placement record passed in through the launching Intent, then asks
 * the server for that record's gift lines and lists them one commodity per row. onCreate must run
 * initSubView, then initPullListView, then initData, because initData writes into the header
 * TextViews and its query callback refreshes the adapter. The callback rebuilds mDisplayList,
 * which both the adapter and the bottom button read. The bottom button opens
 * CheckStoreGroupActivity for the first loaded row, but only when the record's state is 1 and rows
 * have been loaded.
 */
package com.zenvotec.crm.displaymanager.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvotec.crm.basicinfo.CommodityDB;
import com.zenvotec.crm.basicinfo.FormCommodity;
import com.zenvotec.crm.declareaffair.DnArrayAck;
import com.zenvotec.crm.displaymanager.bean.DisplayFlowTypeBean;
import com.zenvotec.crm.displaymanager.bean.DisplayRegisterBean;
import com.zenvotec.crm.displaymanager.bean.ShopGiftDetailBean;
import com.zenvotec.crm.displaymanager.db.DisplayFlowTypeDB;
import com.zenvotec.crm.displaymanager.protocol.UpShopGiftDetailQueryProtocol;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.views.UniversalUIActivity;
import com.zenvotec.crm.views.WarningView;
import com.zenvotec.crm.views.pulllistview.PullToRefreshListView;
import com.zenvotec.crm.visit.CheckStoreGroupActivity;
import com.zenvotec.framework.common.AppType;
import com.zenvotec.framework.common.Informer;
import com.zenvotec.framework.utils.GpsUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "ResourceAsColor", "InflateParams", "SimpleDateFormat" })
public class SuperGiftPutDetailActivity extends UniversalUIActivity{

	protected PullToRefreshListView mPullRefreshListView;
	private TextView tv_project_name,tv_display_indate,tv_policy_statue,
	tv_display_name,tv_put_statue,tv_franchiser_and_brand,tv_flow_type,
	tv_policy_describe;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initSubView();

		initPullListView();
		initData();
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
    
	private void initData() {
		// The record arrives under the key "display_order_put", and the shop id under "ShopId",
		// which defaults to 0 when absent; nothing is shown or queried if the record is missing.
		mBean = (DisplayRegisterBean) getIntent().getSerializableExtra("display_order_put");
		mShopId = getIntent().getIntExtra("ShopId", 0);
		if (mBean != null) {
			tv_project_name.setText(mBean.getProjectName() + "/" + mBean.getProjectNo());
			tv_display_indate.setText(changeDateFormat(mBean.getStartDate()) + "~" + changeDateFormat(mBean.getEndDate()));
			tv_policy_statue.setText(DisplayRegisterActivity.getPolicyStatue(mBean.getState()));
			tv_display_name.setText(mBean.getName());
			tv_put_statue.setText(DisplayRegisterActivity.getPutStatue(mBean.getPutState()));
			DisplayFlowTypeBean DisplayFlowTypeBean = DisplayFlowTypeDB.getInstance().getSinglefeeType(mBean.getFeeTypeId());
			// feeTypeText stays empty when no fee type is found, or when its name is null or
			// empty, so that no extra "/" separator appears in the flow line.
			String feeTypeText = "";
			if(DisplayFlowTypeBean == null){
				feeTypeText = "";
			} else if(DisplayFlowTypeBean.getFeeType() == null){
			    feeTypeText = "";
			} else if (DisplayFlowTypeBean.getFeeType().length() == 0){
				feeTypeText = "";
			}else{
				feeTypeText = DisplayFlowTypeBean.getFeeType() + "/";
			}		
			String mflowTypeText = DisplayRegisterActivity.getFlowType(mBean.getFlowType())+ "/"+feeTypeText+ mBean.getFlowNo();
			// Only the part before the first "/" is coloured red, which is normally the flow type
			// name; for example "AB/fee/123" gives location 2 and turns characters 0 to 2 red.
			int location = mflowTypeText.indexOf("/");
            SpannableStringBuilder builder = new SpannableStringBuilder(mflowTypeText);
            ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
            builder.setSpan(redSpan, 0, location, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv_flow_type.setText(builder);
			tv_franchiser_and_brand.setText(mBean.getFranchiser() + "/"+mBean.getMarket()+"/"
					+ mBean.getBrand());
			tv_policy_describe.setText(getString(R.string.policy_des) + mBean.getContent());
			querySuperGift();
		}
	}

	// Converts the date string to epoch milliseconds through GpsUtils, then formats it as
	// yyyy/MM/dd in the device's default time zone.
	private String changeDateFormat(String date){
		long temp_date = GpsUtils.dateString2Long2(date);
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
		return formatter.format(new Date(temp_date));
	}
	private void initSubView() {
		initLayoutAndTitle(R.layout.super_gift_put_detail_activity, "商超赠品投放详情","", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SuperGiftPutDetailActivity.this.finish();
			}
		}, null);
		initBottomButton(0,null, 0,null,R.string.super_gift_register, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    // Editing is blocked with a toast unless the record's state is 1.
			    if(mBean.getState()!= 1){
			    	new WarningView().toast(SuperGiftPutDetailActivity.this, "该活动已加入核销，不允许修改。");
			    }
			    else{
					// No rows have been loaded yet, so there is no detail id to pass on and the
					// tap does nothing.
					if(mDisplayList.isEmpty()){
						return;
					}
					Intent intent= new Intent(SuperGiftPutDetailActivity.this, CheckStoreGroupActivity.class);					
					intent.putExtra("Type", 19);
					intent.putExtra("ShopId", mShopId);
					// Every row split from one server item carries that item's detailId, so the
					// first row identifies the first server item.
					intent.putExtra("detail_id",mDisplayList.get(0).getDetailId());
					SuperGiftPutDetailActivity.this.startActivity(intent);
			    }
			}
		}, 0,null,
				0,null);
		tv_policy_describe = (TextView) findViewById(R.id.tv_policy_describe);
		tv_franchiser_and_brand = (TextView) findViewById(R.id.tv_franchiser_and_brand);
		tv_put_statue = (TextView) findViewById(R.id.tv_put_statue);
		tv_display_name = (TextView) findViewById(R.id.tv_display_name);
		tv_flow_type = (TextView) findViewById(R.id.tv_flow_type);
		tv_policy_statue = (TextView) findViewById(R.id.tv_policy_statue);
		tv_display_indate = (TextView) findViewById(R.id.tv_display_indate);
		tv_project_name = (TextView) findViewById(R.id.tv_project_name);
	}

	private void initPullListView() {
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.listview_result);
		ListView lv_order = mPullRefreshListView.getRefreshableView();
		// Pull-to-refresh is disabled, so the list is filled only by the single query started from
		// initData.
		mPullRefreshListView.setPullToRefreshEnabled(false);
		mDisplayAdapter = new DisplayAdapter();
		lv_order.setAdapter(mDisplayAdapter);
	}

	private List<ShopGiftDetailBean> mDisplayList = new ArrayList<ShopGiftDetailBean>();
	private DisplayAdapter mDisplayAdapter;
	private DisplayRegisterBean mBean;
	private int mShopId;
	private Dialog mProgressDialog;

	// Only one loading dialog is created at a time. The back key can cancel it, but the empty
	// cancel listener does not stop the request, so the callback still runs later.
	protected void showLoadingDialog() {
		if (null == mProgressDialog) {
			mProgressDialog = ProgressDialog.show(this, getResources()
					.getString(R.string.please_wait), getResources()
					.getString(R.string.loading));
			mProgressDialog.setCancelable(true);
			mProgressDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {

						}
					});
		}
	}

	// The field is cleared after cancelling, so the next showLoadingDialog builds a new dialog
	// instead of reusing a dismissed one.
	private void cancelLoadingDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.cancel();
			mProgressDialog = null;
		}
	}

	private void querySuperGift() {
		if (mBean != null) {
			showLoadingDialog();
			// The request body holds policyId and shopId. The reply arrives asynchronously in
			// QueryShopGiftDetailInformer, which closes the dialog opened here.
			JSONObject jsonObj = new JSONObject();
			try {
				jsonObj.put("policyId", mBean.getPolicyId());
				jsonObj.put("shopId", mShopId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			UpShopGiftDetailQueryProtocol.getInstance().startUpShopGiftDetailQuery(jsonObj, new QueryShopGiftDetailInformer());
		}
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


		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder mHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(getApplicationContext()).inflate(
						R.layout.common_display_listview_item_10, null);
				mHolder = new ViewHolder();
				mHolder.tv_display_conent = (TextView) convertView.findViewById(R.id.tv_display_conent);
				mHolder.tv_display_title = (TextView) convertView.findViewById(R.id.tv_display_title);
				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}
			// Each row's detail is a single item produced by the ';' split in the informer.
			if (mDisplayList != null && mDisplayList.size()>0) {
				ShopGiftDetailBean bean = mDisplayList.get(position);
				if (bean != null) {
				    mHolder.tv_display_title.setVisibility(View.GONE);
					// An item such as "101,2,5" is shown as the commodity name and scale, four
					// spaces, then "2" with the big unit and "5" with the small unit. Items with
					// fewer than three fields, or whose commodity id is not in CommodityDB, get no
					// text set here.
					String[] detail_or_commodity = bean.getDetail().split(",");//0:商品ID 1：大单位数量 2：小单位数量
					if((detail_or_commodity != null) && (detail_or_commodity.length>2)){
						FormCommodity mFormCommodity = CommodityDB.getInstance().getCommodityDatailInfo(Integer.parseInt(detail_or_commodity[0]));
						if(mFormCommodity != null){
							mHolder.tv_display_conent.setText(mFormCommodity.getName()+"("+mFormCommodity.getScaleName()+")"+"    "+detail_or_commodity[1]+mFormCommodity.getBigUnit()+detail_or_commodity[2]+mFormCommodity.getSmallUnit());							
						}

					}
				}
			}

			return convertView;
		}

		/**
		 * Holds the row's two TextViews on the convertView tag, so recycled rows skip
		 * findViewById.
		 */
		class ViewHolder {
			TextView tv_display_conent;
			TextView tv_display_title;
		}
	}

	// Callback for the gift detail query. It turns each server item into one list row per
	// commodity and then refreshes the screen.
	protected class QueryShopGiftDetailInformer implements Informer {

		/**
		 * 请求是否成功回调函数
		 * 
		 * @param informationType
		 *            应答类型，1 表示成功
		 * @param ack
		 *            应答数据
		 */
		@Override
		public void informer(int informationType, AppType ack) throws IOException {
			// The list is cleared before the result is checked, so a failed query leaves the list
			// empty instead of showing stale rows.
			mDisplayList.clear();
			if (informationType == 1) {
				DnArrayAck<ShopGiftDetailBean> result = (DnArrayAck) ack;
                if(result != null){
                	ArrayList<ShopGiftDetailBean> displayList = result.getData();
                	if(displayList != null && displayList.size() > 0){
                		for(ShopGiftDetailBean bean : displayList){
                			// A server item's detail holds several commodity entries separated by
                			// ';'. For example "101,2,5;102,1,0" becomes two rows, each copying
                			// the parent's detailId, feeTypeId and putState.
                			String[] commodity = bean.getDetail().split(";");
                			for(String item : commodity){
                				ShopGiftDetailBean temp = new ShopGiftDetailBean();
                				temp.setDetail(item);
                				temp.setDetailId(bean.getDetailId());
                				temp.setFeeTypeId(bean.getFeeTypeId());
                				temp.setPutState(bean.getPutState());
                				mDisplayList.add(temp);
                			}
                		}  
                	}

                }
			} else {
				// On failure the response code is passed to WarningView for the toast message.
				new WarningView().toast(SuperGiftPutDetailActivity.this, informationType, null);
			}
			// The dialog is closed and the adapter notified on both the success and failure paths,
			// so the list always reflects the cleared or rebuilt data.
			cancelLoadingDialog();
			mDisplayAdapter.notifyDataSetChanged();
		}
	}

}
