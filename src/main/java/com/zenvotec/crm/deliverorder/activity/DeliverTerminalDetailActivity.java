/*
 * Lists the orders of one delivery task, read from the local database by task number, with a
 * search box that filters them. The task arrives in the intent as task_data. When check_detail is
 * true the bottom buttons are not created, so the screen only shows data. Finishing is refused
 * while any order is in state 1 or 4. Otherwise startUpState sends the task number, state 3 and
 * the current position, and UpOperTaskStateInformer, on success, stores the new state in the task,
 * returns it as the activity result and closes. onResume reloads the list from the database each
 * time the screen returns.
 */
package com.zenvotec.crm.deliverorder.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvotec.crm.common.DnAckWithId;
import com.zenvotec.crm.common.Position;
import com.zenvotec.crm.deliverorder.bean.DeliverTaskAndOrderBean;
import com.zenvotec.crm.deliverorder.db.DeliverTaskAndOrderDB;
import com.zenvotec.crm.deliverorder.interfaces.CommonValue;
import com.zenvotec.crm.deliverorder.protocol.UpOperTaskStateProtocol;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.policycheck.BDMapRoutePlanActivity;
import com.zenvotec.crm.views.UniversalUIActivity;
import com.zenvotec.crm.views.WarningView;
import com.zenvotec.framework.common.AppType;
import com.zenvotec.framework.common.Informer;
import com.zenvotec.framework.utils.GpsUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ResourceAsColor")
public class DeliverTerminalDetailActivity extends UniversalUIActivity{
	/**
	 * Non-null only while the loading dialog is shown; cancelLoadingDialog resets it so that the
	 * next show creates a new dialog.
	 */
	private Dialog mProgressDialog;					
	protected ListView mListView;
	private TerminalAdapter mTerminalAdapter;	//终端列表适配器
	/**
	 * Shared by the adapter, the reload in initData and the search watcher, each of which replaces
	 * its contents and then notifies the adapter.
	 */
	private List<DeliverTaskAndOrderBean> mTaskList = new ArrayList<DeliverTaskAndOrderBean>();	//任务列表信息
	/**
	 * When the intent carries no task_data this stays null, and initData and startUpState then do
	 * nothing.
	 */
	private DeliverTaskAndOrderBean mTaskData;	//任务信息
	/** 任务状态 */
	private int mCurState;
	/** 任务编号 */
	private TextView tv_task_no;
	/** 配送日期 */
	private TextView tv_task_date;
	/** 总单数 */
	private TextView tv_total_order_num;
	/** 搜索 */
	private EditText et_ordre_detail_search;
	/** 检查详情 */
	private boolean isCheckDetail;
	/**
	 * Views and the adapter are created here, before onResume runs initData, which writes to the
	 * header views and notifies mTerminalAdapter.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initSubView();
		initListView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		initData();
	}
	
	private void initData() {
		if(mTaskData !=null){
			showLoadingDialog();
			List<DeliverTaskAndOrderBean> list = DeliverTaskAndOrderDB.getInstance().getDeliverOrderByTaskNo(mTaskData.getTaskNo());
			// An empty or null query result keeps whatever list was shown before and only shows a
			// toast.
			if(list!=null&&list.size()>0){
				mTaskList.clear();
				mTaskList.addAll(list);
				mTerminalAdapter.notifyDataSetChanged();
			}else{
				new WarningView().toast(DeliverTerminalDetailActivity.this, getString(R.string.no_local_data));
			}
			cancelLoadingDialog();
			tv_task_no.setText(getString(R.string.str_deliver_id)+mTaskData.getTaskNo());
			// The delivery date string is converted to a long and back, so the header shows it in
			// GpsUtils' format.
			tv_task_date.setText(getString(R.string.str_deliver_date)+GpsUtils.dateLong2String(GpsUtils.dateString2Long(mTaskData.getDeliverDate())));
			tv_total_order_num.setText(getString(R.string.total)+mTaskData.getOrderCount()+getString(R.string.order_num_)); 
		}
	}
	
	private void initListView() {
		mListView = (ListView) findViewById(R.id.listview_result);
		mTerminalAdapter = new TerminalAdapter();
		mListView.setAdapter(mTerminalAdapter);
		
	}

	/** 
	* @Title: initSubView 
	* @Description: 初始化子View
	*/ 
	@SuppressLint("InflateParams")
	private void initSubView() {
		// Defaults to false, so without the extra the pause and finish buttons are shown.
		isCheckDetail = getIntent().getBooleanExtra("check_detail", false);
		mTaskData = (DeliverTaskAndOrderBean) getIntent().getSerializableExtra("task_data");
		initLayoutAndTitle(R.layout.deliver_order_terminal_detail_activity, getResources().getString(R.string.deliver_terminal_detail),
				"", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				}, null);
		if(!isCheckDetail){
			// Pause only closes the screen without sending any state; the finish button checks the
			// orders first.
			initBottomButton(0, null, 0, null, R.string.deliver_pause, new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
				}
			}, R.string.deliver_finished, new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					//有未配送或配送中的订单时提示
					for(DeliverTaskAndOrderBean info : mTaskList){
						// State 4 is reported as 配送中 (in delivery) and state 1 as 未配送 (not
						// delivered). The first such order stops the check, is named in the toast,
						// and no request is sent.
						if((info.getState()==4) || (info.getState()==1)){
							new WarningView().toast(DeliverTerminalDetailActivity.this, info.getShopName()+(info.getState()==4 ? "配送中" : "未配送"));
							return;
						}
					}
					// State 3 is the value sent when every listed order is in neither state 1 nor
					// 4; an empty list also passes.
					startUpState(3);
				}
			}, 0, null);
		}
		tv_task_no = (TextView) findViewById(R.id.tv_task_no);
		tv_task_date = (TextView) findViewById(R.id.tv_task_date);
		tv_total_order_num = (TextView) findViewById(R.id.tv_total_order_num);
		
		/** 搜索查询 */
		et_ordre_detail_search = (EditText) findViewById(R.id.et_ordre_detail_search);
		et_ordre_detail_search.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Every edit rebuilds the list: empty input reloads all orders of the task, and
				// other input goes through searchInputData limited to the same task number.
				mTaskList.clear();
				String input = s.toString();
				if(input.isEmpty()){
					List <DeliverTaskAndOrderBean> list = DeliverTaskAndOrderDB.getInstance().getDeliverOrderByTaskNo(mTaskData.getTaskNo());
					mTaskList.addAll(list);
				}else {
					List <DeliverTaskAndOrderBean> list = DeliverTaskAndOrderDB.getInstance().searchInputData(input,mTaskData.getTaskNo()); 
					mTaskList.addAll(list);
				}
				mTerminalAdapter.notifyDataSetChanged();
				// The toast tells the user when the filter leaves no matching order.
				if(mTaskList!=null&&mTaskList.size()==0){
					new WarningView().toast(DeliverTerminalDetailActivity.this, getString(R.string.deliver_no_order));
				}
			}
		});
	}
	
	
	class UpOperTaskStateInformer implements Informer {
		@Override
		public void informer(int ack, AppType obj) throws IOException {
			// Only a call ack of 1 with a DnAckWithId is handled; the server's own ack of 1 means
			// success, and any other value shows its message and keeps the screen open.
			if (ack == 1 && obj instanceof DnAckWithId) {
				DnAckWithId result = (DnAckWithId) obj;
				if (result != null) {
					if(result.getAck() == 1){	//成功
						Intent intent = new Intent();
						// mCurState was stored by startUpState before the request, so the task
						// handed back under CODE_RESULT carries the state that was just sent.
						mTaskData.setState(mCurState);
						intent.putExtra("task_data", mTaskData);
						setResult(CommonValue.CODE_RESULT, intent);
						new WarningView().toast(DeliverTerminalDetailActivity.this, R.string.success_state_task);
						finish();
					}else{
						new WarningView().toast(DeliverTerminalDetailActivity.this, result.getMsg());
					}
				} 
			}
		}
		
	}

	
	
	/**
	 * 更新任务状态
	 * @param state	任务状态
	 */
	private void startUpState(int state) {
		if(mTaskData != null){
			// Kept in a field because the reply arrives later in UpOperTaskStateInformer, which
			// needs the requested state.
			mCurState = state;
			// 任务编号
			String taskNo = mTaskData.getTaskNo();
			//当前的位置信息
			JSONObject curPos = Position.getPosJSONObject();
			JSONObject jsonObj = new JSONObject();
			try {
				jsonObj.put("taskNo", taskNo);
				jsonObj.put("state", state);
				jsonObj.put("pos", curPos);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			UpOperTaskStateProtocol.getInstance().startUpOperTaskState(jsonObj,new UpOperTaskStateInformer());
		}
		
	}
	
	
	// 显示对话框
	protected void showLoadingDialog() {
		// The null check keeps a second call from opening another dialog while one is showing.
		if (mProgressDialog == null) {
			mProgressDialog = ProgressDialog.show(this, getResources().getString(
					R.string.please_wait), getResources().getString(
					R.string.querying));
			mProgressDialog.setCancelable(true);
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
				}
			});
		}
	}
	
	// 取消对话框
	private void cancelLoadingDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.cancel();
			mProgressDialog = null;
		}
	}
	
	
	@SuppressLint({ "ResourceAsColor", "InflateParams" })
	class TerminalAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return mTaskList.size();
		}

		@Override
		public Object getItem(int position) {
			return mTaskList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder viewHolder;
			// Rows are recycled: a ViewHolder is built once per inflated row and kept in the
			// view's tag, so later binds skip the findViewById lookups.
			if (convertView == null) {
				convertView = LayoutInflater.from(getApplicationContext()).inflate(
						R.layout.common_deliver_listview_item_2, null);
				viewHolder = new ViewHolder();
				viewHolder.tv_no = (TextView) convertView.findViewById(R.id.tv_no);
				viewHolder.tv_deliver_order_terminal = (TextView) convertView.findViewById(R.id.tv_deliver_order_terminal);
				viewHolder.tv_deliver_order_address = (TextView) convertView.findViewById(R.id.tv_deliver_order_address);
				viewHolder.tv_deliver_order_personInfo = (TextView) convertView.findViewById(R.id.tv_deliver_order_personInfo);
				viewHolder.tv_deliver_order_state = (TextView) convertView.findViewById(R.id.tv_deliver_order_state);
				viewHolder.tv_guide = (TextView) convertView.findViewById(R.id.tv_guide);
				viewHolder.btn_order_detail = (Button) convertView.findViewById(R.id.btn_order_detail);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Row numbers start at 1, so position 0 shows "1.".
			viewHolder.tv_no.setText(String.valueOf(position+1)+".");
			
			if(mTaskList != null && mTaskList.size()>0){
				final DeliverTaskAndOrderBean item = mTaskList.get(position);
				viewHolder.tv_deliver_order_terminal.setText(item.getShopName()+"-"+item.getShopBoss()+"("+item.getShopTel()+")");
				viewHolder.tv_deliver_order_address.setText(item.getAddress());
				String state="" ;
				// The array is ordered as states 1, 4, 2, 3: state 1 maps to arr[0], 4 to arr[1],
				// 2 to arr[2] and 3 to arr[3]. Any other state leaves the text empty.
				String[] arr = getResources().getStringArray(R.array.deliver_order_state);
				switch (item.getState()) {
				case 1:
					state = arr[0];
					break;
				case 2:
					state = arr[2];
					break;
				case 3:
					state = arr[3];
					break;
				case 4:
					state =  arr[1];
					break;
				default:
					break;
				}
				viewHolder.tv_deliver_order_personInfo.setText(item.getSaleman()+"("+item.getTel()+")"+GpsUtils.dateLong2String(GpsUtils.dateString2Long(item.getDate()))
						+"-");
				viewHolder.tv_deliver_order_state.setText(state);
				// The colour is set in both branches because a recycled row may still carry the
				// red of an earlier state-4 order.
				if(item.getState()==4){
					 viewHolder.tv_deliver_order_state.setTextColor(getResources().getColor(R.color.red));
				}else{
					 viewHolder.tv_deliver_order_state.setTextColor(getResources().getColor(R.color.text_color));
				}
				// Listeners are set again on every bind, so a recycled row acts on the order it
				// now shows and not the one it showed before.
				viewHolder.tv_guide.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// 导航
						Intent intent = new Intent(DeliverTerminalDetailActivity.this, BDMapRoutePlanActivity.class); 
						// Longitude and latitude are passed to the route planner as strings.
						intent.putExtra("POILon",  String.valueOf(item.getLon()));
						intent.putExtra("POILat",  String.valueOf(item.getLat()));
						intent.putExtra("ShopName", item.getShopName());
						startActivity(intent);
					}
				});
				viewHolder.tv_guide.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
				
				viewHolder.btn_order_detail.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(DeliverTerminalDetailActivity.this,DeliverOrderDetailActivity.class);
						// The whole order is passed under order_data, and check_detail is
						// forwarded so the detail screen receives the same flag.
						intent.putExtra("order_data", item);
						intent.putExtra("check_detail", isCheckDetail);
						startActivity(intent);
					}
				});
			}
			
			return convertView;
		
		}
		
		// Holds the row's child views so that getView can fill a recycled row without looking them
		// up again.
		class ViewHolder
		{
		 	/** 序号  */
			TextView tv_no;
	 		/**  客户信息 */
	        TextView tv_deliver_order_terminal;
	 		/** 客户地址信息  */
	        TextView tv_deliver_order_address;
			/** 业务员+日期  */
	        TextView tv_deliver_order_personInfo;
	        /** 状态 */
	        TextView tv_deliver_order_state;
	        /** 导航 */
	        TextView tv_guide;
	        /** 明细 */
	        Button btn_order_detail;
		}
	}
	

}
