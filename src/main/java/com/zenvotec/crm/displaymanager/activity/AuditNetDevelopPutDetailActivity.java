/*
 * Shows one display-register entry passed in the starting Intent, then lists the orders recorded
 * for that entry at the current shop. onCreate reads the shop id and binds the header views and
 * the list, in that order. initData then fills the header from the passed bean and from locally
 * stored register rows, and starts a remote order query. The query callback refills the shared
 * mDisplayList, closes the loading dialog and refreshes DisplayAdapter, which labels each order by
 * delivery state. Tapping a row opens AuditNetDevelopOrderDetailActivity for that order.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvotec.crm.declareaffair.DnArrayAck;
import com.zenvotec.crm.displaymanager.bean.DisplayOrderBean;
import com.zenvotec.crm.displaymanager.bean.DisplayRegisterBean;
import com.zenvotec.crm.displaymanager.db.DisplayRegisterDB;
import com.zenvotec.crm.displaymanager.protocol.UpNetDevelopOrderQueryProtocol;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.views.UniversalUIActivity;
import com.zenvotec.crm.views.WarningView;
import com.zenvotec.crm.views.pulllistview.PullToRefreshListView;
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

/**
 * 稽查人员-订单详情查询
 */
@SuppressLint({ "ResourceAsColor", "InflateParams", "SimpleDateFormat" })
public class AuditNetDevelopPutDetailActivity extends UniversalUIActivity{

	// Shop id from the "ShopId" extra, or 0 when the extra is absent; it keys both the local
	// register lookup and the "shopId" field of the remote query.
	private int mShopId;
	// Entry passed under "display_order_put"; when it is null, initData fills nothing and sends no
	// query.
	private DisplayRegisterBean mBean;
	private TextView tv_policy_describe;
	private TextView tv_franchiser_and_brand;
	private TextView tv_put_statue;
	private TextView tv_display_name;
	private TextView tv_flow_type;
	private TextView tv_policy_statue;
	private TextView tv_display_indate;
	private TextView tv_project_name;
	
	// Non-null from showLoadingDialog until cancelLoadingDialog, so a second show call does not
	// open a second dialog.
	private Dialog mProgressDialog;
	protected PullToRefreshListView mPullRefreshListView;
	private DisplayAdapter mDisplayAdapter;
	// Backing list for DisplayAdapter; only the query callback changes it, and it notifies the
	// adapter afterwards.
	private List<DisplayOrderBean> mDisplayList = new ArrayList<DisplayOrderBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read first because initData uses it for both the local lookup and the query payload.
		mShopId = getIntent().getIntExtra("ShopId", 0);
		// initData writes into the text views this call looks up, so the view setup must run
		// before it.
		initSubView();
		initPullListView();
		
		initData();
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	}
	
	private void initData() {
		mBean = (DisplayRegisterBean) getIntent().getSerializableExtra("display_order_put");
		if (mBean != null) {
			
			// The status comes from the first local register row that matches this policy and
			// shop; with no match the status view keeps its layout text.
			List<DisplayRegisterBean> list = DisplayRegisterDB.getInstance().getDisplayRegister(mBean.getPolicyId(), mShopId);
			if (list != null && list.size() > 0) {
				tv_policy_statue.setText(DisplayRegisterActivity.getPolicyStatue(list.get(0).getSubmitStatus()));
			}

			// Shown as "name/number"; String.valueOf turns a null project name into the text
			// "null" instead of throwing.
			tv_project_name.setText(new StringBuilder(String.valueOf(mBean.getProjectName())).append("/").append(mBean.getProjectNo()).toString());
			// Both ends pass through changeDateFormat, giving "yyyy/MM/dd~yyyy/MM/dd".
			tv_display_indate.setText(new StringBuilder(String.valueOf(changeDateFormat(mBean.getStartDate()))).append("~").append(changeDateFormat(mBean.getEndDate())).toString());
			tv_display_name.setText(mBean.getName());
			tv_put_statue.setText(DisplayRegisterActivity.getPutStatue(mBean.getPutState()));
			tv_flow_type.setText(new StringBuilder(String.valueOf(DisplayRegisterActivity.getFlowType(mBean.getFlowType()))).append("/").append(mBean.getFlowNo()).toString());
			// Joined as franchiser/market/brand, each separated by a slash.
			tv_franchiser_and_brand.setText(new StringBuilder(String.valueOf(mBean.getFranchiser())).append("/").append(mBean.getMarket()).append("/").append(mBean.getBrand()).toString());
			tv_policy_describe.setText("方案简要说明：" + mBean.getContent());
			
			// The query runs last, so the header is already filled while the loading dialog shows.
			queryDisplayList(mBean);
		}
	}

	// Parses the string with GpsUtils.dateString2Long2, treats the returned long as epoch
	// milliseconds, and formats that instant as yyyy/MM/dd in the device's default time zone.
	private String changeDateFormat(String date) {
		long temp_date = GpsUtils.dateString2Long2(date);
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
		String str = formatter.format(new Date(temp_date));
		return str;
	}

	private void initSubView() {
		// The title's back action just finishes the screen; no right-hand action is supplied.
		initLayoutAndTitle(R.layout.audit_net_develop_put_detail_activity, "终端客情投放详情", "", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		}, null );
		
		tv_policy_describe = (TextView)findViewById(R.id.tv_policy_describe);
		tv_franchiser_and_brand = (TextView)findViewById(R.id.tv_franchiser_and_brand);
		tv_put_statue = (TextView)findViewById(R.id.tv_put_statue);
		tv_display_name = (TextView)findViewById(R.id.tv_display_name);
		tv_flow_type = (TextView)findViewById(R.id.tv_flow_type);
		tv_policy_statue = (TextView)findViewById(R.id.tv_policy_statue);
		tv_display_indate = (TextView)findViewById(R.id.tv_display_indate);
		tv_project_name = (TextView)findViewById(R.id.tv_project_name);
	}

	
	/**
	 * 初始化下拉刷新控件
	 */
	private void initPullListView() {
		
		mPullRefreshListView = (PullToRefreshListView)findViewById(R.id.listview_result);
		ListView lv_order = mPullRefreshListView.getRefreshableView();
		
		// Pull-to-refresh is off, so the list is filled only by the single query from initData.
		mPullRefreshListView.setPullToRefreshEnabled(false);
		mDisplayAdapter = new DisplayAdapter();
		lv_order.setAdapter(mDisplayAdapter);
		lv_order.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Read through the adapter, so the bean is the one shown at the tapped position.
				DisplayOrderBean bean = (DisplayOrderBean) arg0.getAdapter().getItem(arg2);
				Intent intent = new Intent(AuditNetDevelopPutDetailActivity.this, AuditNetDevelopOrderDetailActivity.class);
				// Sent under the same "display_order_put" key this screen reads, but here it
				// carries an order bean.
				intent.putExtra("display_order_put", bean);
				startActivity(intent);
			}
		});
	}
	
	/**
	 * 下拉刷新的listview的数据适配
	 */
	class DisplayAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Adapter size tracks mDisplayList directly, so it must be notified after every change
			// to that list.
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
			// A row is inflated and its child views looked up only once; recycled rows get their
			// holder back from the view tag.
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.common_display_listview_item_11, null);
				holder = new ViewHolder();
				holder.tv_display_title = (TextView)convertView.findViewById(R.id.tv_display_title);
				holder.tv_display_conent = (TextView)convertView.findViewById(R.id.tv_display_conent);
				holder.tv_gift_des = (TextView)convertView.findViewById(R.id.tv_gift_des);
				holder.tv_person_name = (TextView)convertView.findViewById(R.id.tv_person_name);
				holder.layout_bg = (LinearLayout)convertView.findViewById(R.id.layout_bg);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (mDisplayList != null && mDisplayList.size() > 0) {
				final DisplayOrderBean bean = mDisplayList.get(position);
				if (bean != null) {
					// Styling is set on every bind, so a recycled row always ends up with the same
					// background, colours and hidden gift text.
					holder.layout_bg.setBackgroundDrawable(getResources().getDrawable(R.drawable.list_item_bg_for_netdevelop));
					holder.tv_gift_des.setVisibility(View.GONE);
					holder.tv_display_title.setTextColor(getResources().getColor(R.color.text_color));
					holder.tv_person_name.setTextColor(getResources().getColor(R.color.text_color));
					holder.tv_display_conent.setTextColor(getResources().getColor(R.color.text_color));
					// Starts as delivered, so any state other than 0, 1 or 2 also reads as
					// delivered; 0 reads not delivered and 2 cancelled.
					String statue = "已配送    》";
					if (bean.getState() == 0) {
						statue = "未配送    》";
					}else if (bean.getState() == 1) {
						statue = "已配送    》";
					}else if (bean.getState() == 2) {
						statue = "已取消    》";
					}
					// The title slot holds the order's creation time, and the content slot holds
					// the state label.
					holder.tv_display_title.setText(bean.getCreateTime());
					holder.tv_person_name.setText(bean.getPersonName());
					holder.tv_display_conent.setText(statue);
				}
			}
			
			return convertView;
		}
		class ViewHolder {
			TextView tv_display_title;
			TextView tv_display_conent;
			TextView tv_person_name;
			TextView tv_gift_des;
			LinearLayout layout_bg;
		}
	}
	
	/**
	 * 显示加载
	 */
	protected void showLoadingDialog() {
		// Back can cancel the dialog, and the cancel listener does nothing, so the query keeps
		// running and its callback still clears the field.
		if (mProgressDialog == null) {
			mProgressDialog = ProgressDialog.show(AuditNetDevelopPutDetailActivity.this,
					getResources().getString(R.string.please_wait), getResources().getString(R.string.loading));
			mProgressDialog.setCancelable(true); 
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
				}
			});
		}
	}
	
	private void cancelLoadingDialog() {
		if (mProgressDialog != null) {
			// Cancelled, then nulled, so the next showLoadingDialog builds a new dialog.
			mProgressDialog.cancel();
			mProgressDialog = null;
		}
	}
	
	protected class QueryDisplayGeneralizeOrderInformer implements Informer {
		@SuppressWarnings("unchecked")
		@Override
		public void informer(int ack, AppType obj) throws IOException {
			// Cleared before ack is checked, so a failed or empty reply leaves no old rows in the
			// list.
			mDisplayList.clear();
			// Only ack 1 is handled as success; any other code goes to the WarningView toast
			// overload that takes the ack.
			if (ack == 1) {
				DnArrayAck<DisplayOrderBean> result = (DnArrayAck<DisplayOrderBean>) obj;
				if (result != null) {
					ArrayList<DisplayOrderBean> displayList = result.getData();
					if (displayList != null && displayList.size() > 0) {
						mDisplayList.addAll(displayList);
					}else {
						new WarningView().toast(AuditNetDevelopPutDetailActivity.this, "查询记录不存在,请重新查询!");
					}
				}else {
					new WarningView().toast(AuditNetDevelopPutDetailActivity.this, "查询有误,请重新查询!");
				}
			}else {
				new WarningView().toast(AuditNetDevelopPutDetailActivity.this, ack, null);
			}
			// Runs on every branch, so the dialog always closes and the list always redraws.
			cancelLoadingDialog();
			mDisplayAdapter.notifyDataSetChanged();
		}
	}
	
	private void queryDisplayList(DisplayRegisterBean bean){
		if (bean != null) {
			showLoadingDialog();
			// The payload is {"policyId": bean's policy id, "shopId": mShopId}; if a put throws,
			// the partly built object is still sent.
			JSONObject jsonObj = new JSONObject();
			try {
				jsonObj.put("policyId", bean.getPolicyId());
				jsonObj.put("shopId", mShopId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			UpNetDevelopOrderQueryProtocol.getInstance().startNetDevelopOrder(jsonObj, new QueryDisplayGeneralizeOrderInformer());
		}
	}
}
