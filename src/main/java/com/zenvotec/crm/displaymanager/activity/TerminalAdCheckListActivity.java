/*
 * Lists the advertisement register items of one policy and shop and opens TerminalAdCheckActivity
 * for the items not yet accepted. onCreate reads the shop id and register bean, sets up the list,
 * shows a loading dialog and queries the server. QueryADRegisterDetailInformer refills
 * mDisplayList, closes the dialog and refreshes the adapter. Items in approve state 0 are drawn in
 * the normal color and open the check screen; other items are gray, and tapping one shows who
 * accepted it and when. Returning from the check screen runs the query again.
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

import com.zenvotec.crm.declareaffair.DnArrayAck;
import com.zenvotec.crm.displaymanager.bean.ADRegisterDetailBean;
import com.zenvotec.crm.displaymanager.bean.DisplayFlowTypeBean;
import com.zenvotec.crm.displaymanager.bean.DisplayRegisterBean;
import com.zenvotec.crm.displaymanager.db.DisplayFlowTypeDB;
import com.zenvotec.crm.displaymanager.protocol.UpADRegisterDetailQueryProtocol;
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

@SuppressLint({ "ResourceAsColor", "InflateParams" })
public class TerminalAdCheckListActivity extends UniversalUIActivity
{
	protected PullToRefreshListView mPullRefreshListView;
	// Shared by the adapter and the informer; it is cleared and refilled on each reply.
	private List<ADRegisterDetailBean> mDisplayList = new ArrayList<ADRegisterDetailBean>();
	private DisplayAdapter mDisplayAdapter;
	private Dialog	mProgressDialog;//加载对话框
	// Supplies the policy id for the query.
	private DisplayRegisterBean mBean;
	// Defaults to 0 when the intent has no "ShopId".
	private int mShopId;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		

		mShopId = getIntent().getIntExtra("ShopId", 0);
		mBean = (DisplayRegisterBean)getIntent().getSerializableExtra("terminal_data");
		
		initSubView();//子视图
		initPullListView();
		// The dialog is shown before the query starts, and the informer closes it.
		showLoadingDialog();
		initData();//初始化数据
	}
	private void initData()
	{
		queryDisplayList();
	}
	private void initSubView()
	{
		int layout_id = R.layout.terminal_ad_check_list_activity;
		String title = "终端广告验收列表";
		String middle_title = "";
		
		initLayoutAndTitle(layout_id, title, middle_title, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		}, null);
	}
	
	
	private void initPullListView()
	{
		mPullRefreshListView = (PullToRefreshListView)findViewById(R.id.listview_result);
		ListView lv_order = mPullRefreshListView.getRefreshableView();
		LayoutInflater inflater = getLayoutInflater();
		View layout_order_null = inflater.inflate(R.layout.common_nodata_view, null);
		TextView text_no_record_hint = (TextView)layout_order_null.findViewById(R.id.text_no_record_hint);
		text_no_record_hint.setText("暂无记录！");
		// The "暂无记录！" view is shown whenever the list is empty, including after a failed query.
		lv_order.setEmptyView(layout_order_null);
		// Pull-to-refresh is turned off, so the list reloads only at start and on return from the
		// check screen.
		mPullRefreshListView.setPullToRefreshEnabled(false);
		mDisplayAdapter = new DisplayAdapter();
		lv_order.setAdapter(mDisplayAdapter);
		lv_order.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id)
			{
				ADRegisterDetailBean bean = (ADRegisterDetailBean)parent.getAdapter().getItem(position);
				// Only state 0 opens the check screen; any other state shows the approver and
				// approval time instead.
				if(bean != null && bean.getApproveState() == 0)
				{
					Intent intent = new Intent();
					intent.setClass(TerminalAdCheckListActivity.this, TerminalAdCheckActivity.class);
					intent.putExtra("ShopId", mShopId);
					// TerminalAdCheckActivity reads the bean back under "display_order_put".
					intent.putExtra("display_order_put", bean);
					// onActivityResult runs the query again for any request code and any result.
					startActivityForResult(intent, 100);
				}
				else
				{
					new WarningView().toast(TerminalAdCheckListActivity.this, bean.getApprovePerson() + "于"
							+bean.getApproveTime()+"已经验收了,请不要重复验收！");
				}
			}
		});
	}
	
	class DisplayAdapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			// The adapter reads mDisplayList directly, so changes appear only after
			// notifyDataSetChanged.
			return mDisplayList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return mDisplayList.get(position);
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
			if(convertView == null)
			{
				// Inflates only when there is no recycled view and keeps the holder in the view's
				// tag.
				convertView = LayoutInflater.from(getApplicationContext()).inflate(
						R.layout.common_display_listview_item_14, null);
				holder = new ViewHolder();
				holder.tv_name = (TextView)convertView.findViewById(R.id.tv_name);
				holder.tv_end = (TextView)convertView.findViewById(R.id.tv_end);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder)convertView.getTag();
			}
			if(mDisplayList != null && mDisplayList.size() > 0)
			{
				ADRegisterDetailBean bean = mDisplayList.get(position);
				if(bean != null)
				{
					// State 0 is drawn in the normal text color and every other state in gray,
					// matching the click rule.
					if(bean.getApproveState() == 0)
					{
						holder.tv_name.setTextColor(getResources().getColor(R.color.text_color));
						holder.tv_end.setTextColor(getResources().getColor(R.color.text_color));
					}
					else
					{
						holder.tv_name.setTextColor(getResources().getColor(R.color.gray));
						holder.tv_end.setTextColor(getResources().getColor(R.color.gray));
					}
					DisplayFlowTypeBean displayFlowType = DisplayFlowTypeDB.getInstance().
							getSinglefeeType(bean.getFeeTypeId());
					// When the type is missing from the local table, the name text is not set for
					// this row.
					if(displayFlowType != null)
					{
						holder.tv_name.setText(displayFlowType.getFeeType());//具体陈列类型的名字
					}
				}
			}
			return convertView;
		}
		class ViewHolder
		{
			TextView tv_name;
			TextView tv_end;
		}
	}
	
	/**
	 * query the ad register details from server.
	 */
	private void queryDisplayList()
	{
		
		JSONObject jsonObj = new JSONObject();
		try
		{
			// mBean must be non-null here; the shop id is sent as read, so it may be 0.
			jsonObj.put("policyId", mBean.getPolicyId());
			jsonObj.put("shopId", mShopId);
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}

		UpADRegisterDetailQueryProtocol.getInstance().startUpTerminalAdQuery(jsonObj, new QueryADRegisterDetailInformer());
	}
	
	protected class QueryADRegisterDetailInformer implements Informer 
	{
		@SuppressWarnings("unchecked")
		@Override
		public void informer(int ack, AppType data) throws IOException 
		{
			// The list is cleared before the ack is checked, so any failure leaves it empty.
			mDisplayList.clear();

			if (ack == 1) 
			{
				DnArrayAck<ADRegisterDetailBean> result = (DnArrayAck<ADRegisterDetailBean>) data;
				if (result != null) 
				{
					ArrayList<ADRegisterDetailBean> displayList = result.getData();
					if (displayList != null && displayList.size() > 0) 
					{
						mDisplayList.addAll(displayList);
					} 
					else 
					{
						new WarningView().toast(TerminalAdCheckListActivity.this, "查询记录不存在,请重新查询!");
					}
				} 
				else 
				{
					new WarningView().toast(TerminalAdCheckListActivity.this,"查询有误,请重新查询!");
				}
			}
			else
				new WarningView().toast(TerminalAdCheckListActivity.this, ack, null);	
			// After every outcome the dialog is closed and the adapter is told to redraw.
			cancelLoadingDialog();
			mDisplayAdapter.notifyDataSetChanged();
		}
	}
	protected void showLoadingDialog() {
		// cancelLoadingDialog nulls the field, so each call made after a reply creates a new
		// dialog.
		if (mProgressDialog == null) 
		{
			mProgressDialog = ProgressDialog.show(
					TerminalAdCheckListActivity.this,
					getResources().getString(R.string.please_wait),
					getResources().getString(R.string.loading));
			mProgressDialog.setCancelable(true);
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() 
			{
				@Override
				public void onCancel(DialogInterface dialog) 
				{
				}
			});
		}
	}
	/**
	 * Cancel the loading dialog.
	 */
	private void cancelLoadingDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.cancel();
			mProgressDialog = null;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// The re-query from here does not call showLoadingDialog, so it runs without a dialog.
		initData();
	}
}
