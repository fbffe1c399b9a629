/*
 * Shows delivery tasks from the last 30 days, loaded ten rows per page through a BaseDbIoProtocol
 * query whose reply arrives in QueryOrderInformer. The reply is parsed into beans and all of them
 * are cached in DeliverTaskAndOrderDB, but only task-type beans go into mTaskList, the list that
 * TaskWaitAdapter renders. Each task row reads that task's orders back from the cache, merges them
 * per commodity with resetOrderAndGift and shows them through a nested OrderDetailAdapter.
 * Starting a state-1 task uploads state 2 with the current position and opens the detail screen. A
 * returned result updates the row's state and reloads from the first page. mTaskList, mPage,
 * isRefresh and mCurTaskNo are shared between the UI listeners and the asynchronous callbacks.
 */
package com.zenvotec.crm.deliverorder.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvotec.crm.basicinfo.CommodityDB;
import com.zenvotec.crm.basicinfo.FormCommodity;
import com.zenvotec.crm.common.DnAckWithId;
import com.zenvotec.crm.common.Position;
import com.zenvotec.crm.dbio.BaseDbIoProtocol;
import com.zenvotec.crm.dbio.DnDbIoProtocol;
import com.zenvotec.crm.deliverorder.bean.DeliverTaskAndOrderBean;
import com.zenvotec.crm.deliverorder.db.DeliverTaskAndOrderDB;
import com.zenvotec.crm.deliverorder.interfaces.CommonValue;
import com.zenvotec.crm.deliverorder.protocol.UpOperTaskStateProtocol;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.views.UniversalUIActivity;
import com.zenvotec.crm.views.WarningView;
import com.zenvotec.crm.views.noScrollListView.NoScorllListView;
import com.zenvotec.crm.views.pulllistview.PullToRefreshBase;
import com.zenvotec.crm.views.pulllistview.PullToRefreshListView;
import com.zenvotec.framework.common.AppType;
import com.zenvotec.framework.common.Informer;
import com.zenvotec.framework.utils.GpsUtils;
import com.zenvotec.framework.utils.PageUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 配送任务列表activity
 */
@SuppressLint({"ResourceAsColor","InflateParams"})
public class DeliverTaskWaitActivity extends UniversalUIActivity {

	// 配送任务开始时间
	private String mStrStartDate="";
	// 配送任务结束时间
	private String mStrEndDate="";
	protected PullToRefreshListView mPullRefreshListView;
	// Paging window for the query; each full reload replaces it with a fresh instance rather than
	// resetting it.
	protected PageUtil mPage = new PageUtil();
	// Always the most recent query, so the dialog's cancel listener stops the request that is
	// currently running.
	private BaseDbIoProtocol mBaseDbIoProtocol;
	// Null whenever no dialog is shown; showLoadingDialog only builds one when this is null, so
	// repeated calls never stack dialogs.
	private Dialog mProgressDialog;
	// Holds only beans of type STATE_IS_TASK; the callback and resetAdapter refill this same
	// instance because the adapter reads it directly.
	private List<DeliverTaskAndOrderBean> mTaskList = new ArrayList<DeliverTaskAndOrderBean>();
	private TaskWaitAdapter mTaskWaitAdapter;
	// Task number of the last start-button tap, read later by UpOperTaskStateInformer; a second
	// tap before the reply overwrites it.
	private String mCurTaskNo;
	// True makes the next query reply replace mTaskList, false makes it append a further page.
	private boolean isRefresh = true;
	private TextView tv_notice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initSubView();
		initPullListView();
		// 清除数据库以前的数据
		DeliverTaskAndOrderDB.getInstance().clearTableData();
		isRefresh = true;
		 showLoadingDialog();
		 // First page of ten rows, starting at 1.
		 mPage.setPageSize(10);
		 mPage.setStart(1);
		// 请求配送任务列表数据
		 queryOrderList();
		
	}

	/**
	 * 初始化控件
	 */
	private void initSubView() {
		initLayoutAndTitle(R.layout.deliver_order_wait_activity, "", "", null,
				null);
		initBottomButton(0, null, 0, null, R.string.deliver_order_search,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(getApplicationContext(), DeliverTaskSearchActivity.class));
					}
				}, 0, null, 0, null);	
		
		tv_notice=(TextView) findViewById(R.id.tv_notice);
		// 初始化时间
		mStrEndDate=GpsUtils.getDate();
		// Query window runs from 30 days before today up to today.
		mStrStartDate= GpsUtils.getNextDateString(mStrEndDate, -30);
	}

	/**
	 * 初始化listview控件
	 */
	private void initPullListView() {
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.listview_result);
		ListView lv_order = mPullRefreshListView.getRefreshableView();
		View layout_order_null = getLayoutInflater().inflate(R.layout.common_nodata_view, null);
		lv_order.setEmptyView(layout_order_null);
		// listView的无数据界面
		LinearLayout layout_refresh=(LinearLayout) layout_order_null.findViewById(R.id.layout_refresh);
		layout_refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isRefresh = true;
				showLoadingDialog();
				mTaskList.clear();
				mPage = new PageUtil();
				mPage.toStart();
				mPage.setPageSize(10);
				queryOrderList();
			}
		});

		mPullRefreshListView.setPullUpLabel(getString(R.string.lv_sliding_more));
		mPullRefreshListView.setPullUpReleaseLabel(getString(R.string.lv_release_more));
		// Pull-down does a full reload: it clears the cache and the list and starts a new first
		// page.
		mPullRefreshListView.setOnPullDownRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh() {
				DeliverTaskAndOrderDB.getInstance().clearTableData();
				isRefresh = true;
				showLoadingDialog();
				mTaskList.clear();
				mPage = new PageUtil();
				mPage.toStart();
				mPage.setPageSize(10);
				queryOrderList();
				
			}
		});
		// Pull-up loads the next page with isRefresh false so the reply is appended; once mPage
		// reports the end, it only ends the refresh animation and shows a notice.
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh() {
				if(!mPage.getIsEnd()){
					isRefresh = false;
					mPage.nextPage();
					queryOrderList();
				}else{
					new WarningView().toast(DeliverTaskWaitActivity.this, getString(R.string.lv_all_data_load));
					mTaskWaitAdapter.notifyDataSetChanged();
					mPullRefreshListView.onRefreshComplete();
				}
			}
		});
		mTaskWaitAdapter = new TaskWaitAdapter();
		lv_order.setAdapter(mTaskWaitAdapter);
	}
	/**
	 * 请求配送任务列表
	 */
	public void queryOrderList() {
		// A new protocol per call, so mBaseDbIoProtocol always points at the request the dialog
		// can cancel.
		mBaseDbIoProtocol = new BaseDbIoProtocol(
				"P_DeliverTaskListQuery_M",
				new QueryOrderInformer());
		// Sends the fixed leading 0, the date window and the page's start and end indexes.
		mBaseDbIoProtocol.startDbBaseProcess(0,mStrStartDate,mStrEndDate,mPage.getStart(),mPage.getEnd());	
	}
	
	/**
	 * 重新整合订单信息和赠品信息
	 * @param list
	 * @return
	 */
	private List<DeliverTaskAndOrderBean> resetOrderAndGift(
			List<DeliverTaskAndOrderBean> list) {
		// Entries look like "id,boxes,bottles" joined by ";". Boxes and bottles are summed per
		// commodity id across every bean, with gifts kept apart from normal items. For example,
		// "5,1,2;7,0,3" and "5,2,1" give "5,3,3" and "7,0,3". Entries with fewer than three fields
		// are skipped. A non-numeric count throws NumberFormatException.
		List<DeliverTaskAndOrderBean> tempList = new ArrayList<DeliverTaskAndOrderBean>();
		Map<String, String> normalMap = new HashMap<String, String>();
		Map<String, String> giftMap = new HashMap<String, String>();
		for (DeliverTaskAndOrderBean bean : list) {
			// 订单
			if (bean.getDetail() != null && bean.getDetail().length() > 0) {
				String[] normal = bean.getDetail().split(";");
				if (normal != null && normal.length > 0) {
					for (String single : normal) {
						String[] detail = single.split(",");
						if (detail != null && detail.length > 2) {
							String id = detail[0];
							int boxes = Integer.parseInt(detail[1]);
							int bottle= Integer.parseInt(detail[2]);
							// The first time an id is seen, its entry is stored unchanged; later
							// entries rebuild it as exactly three fields with the summed counts.
							if(normalMap.get(id)==null){
								normalMap.put(id, single);					
							}else{
								String []temp=normalMap.get(id).split(",");
								if(temp!=null&&temp.length>2){
									int boxes_map=Integer.parseInt(temp[1]);
									int bottle_map=Integer.parseInt(temp[2]);
									String newSingle=new StringBuffer().append(id).append(",").append(boxes+boxes_map+"").append(",").append(bottle+bottle_map+"").toString();
									normalMap.put(id, newSingle);
								}
						
							}
						}
					}
				}
			}
			// 礼品
			if (bean.getGiftDetail() != null && bean.getGiftDetail().length() > 0) {
				String[] gift = bean.getGiftDetail().split(";");
				if (gift != null && gift.length > 0) {
					for (String single : gift) {
						String[] giftDetail = single.split(",");
						if (giftDetail != null && giftDetail.length > 2) {
							String id = giftDetail[0];
							int boxes = Integer.parseInt(giftDetail[1]);
							int bottle= Integer.parseInt(giftDetail[2]);
							if(giftMap.get(id)==null){
								giftMap.put(id, single);
							}else{
								String []temp=giftMap.get(id).split(",");
								if(temp!=null&&temp.length>2){
									int boxes_map=Integer.parseInt(temp[1]);
									int bottle_map=Integer.parseInt(temp[2]);
									String newSingle=new StringBuffer().append(id).append(",").append(boxes+boxes_map+"").append(",").append(bottle+bottle_map+"").toString();
									giftMap.put(id, newSingle);
								}
							
							}
						}
					}
				}
			}
		}
		// Each merged entry becomes its own bean with only detail or only giftDetail set, which is
		// how OrderDetailAdapter tells normal items from gifts.
		for (String normal : normalMap.keySet()) {
			DeliverTaskAndOrderBean bean = new DeliverTaskAndOrderBean();
			bean.setDetail(normalMap.get(normal));
			tempList.add(bean);
		}
		for (String gift : giftMap.keySet()) {
			DeliverTaskAndOrderBean bean = new DeliverTaskAndOrderBean();
			bean.setGiftDetail(giftMap.get(gift));
			tempList.add(bean);
		}
		// 排序
		Collections.sort(tempList, new MyComparator());
		return  tempList;
	}
	/**
	 * 自定义排序类
	 */
	@SuppressWarnings("rawtypes")
	public class MyComparator implements Comparator {
		@Override
		public int compare(Object lhs, Object rhs) {
			String lhs_str = ((DeliverTaskAndOrderBean) lhs).getDetail();
			String rhs_str = ((DeliverTaskAndOrderBean) rhs).getDetail();
			if (lhs_str == null) {
				lhs_str = ((DeliverTaskAndOrderBean) lhs).getGiftDetail();
			}
			if (rhs_str == null) {
				rhs_str = ((DeliverTaskAndOrderBean) rhs).getGiftDetail();
			}
			String[] lhs_value = lhs_str.split(",");
			String[] rhs_value = rhs_str.split(",");
			if (lhs_value != null && lhs_value.length > 0 && rhs_value != null
					&& rhs_value.length > 0) {
				return Integer.parseInt(lhs_value[0])
						- Integer.parseInt(rhs_value[0]);
			}
			return 0;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a CODE_RESULT with data applies the returned state to its row and then reloads the
		// first page, replacing the list.
		if (resultCode == CommonValue.CODE_RESULT && data != null) {
			DeliverTaskAndOrderBean bean = (DeliverTaskAndOrderBean) data.getSerializableExtra("task_data");
			if (bean != null) {
				resetAdapter(bean.getTaskNo(), bean.getState());
			}
			isRefresh = true;
			mPage = new PageUtil();
		    mPage.toStart();
		    mPage.setPageSize(10);
			queryOrderList();
		}
	}

	/**
	 * 加载框
	 */
	protected void showLoadingDialog() {
		if (mProgressDialog == null) {
			mProgressDialog = ProgressDialog.show(this, getResources()
					.getString(R.string.please_wait), getResources().getString(
					R.string.querying));
			// Cancelling the dialog by the user stops the running query.
			mProgressDialog.setCancelable(true);
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					mBaseDbIoProtocol.stopDbProcess();
				}
			});
		}
	}
	/**
	 * 取消加载框
	 */
	private void cancelLoadingDialog() {
		if (mProgressDialog != null) {
			// cancel() also fires the cancel listener set in showLoadingDialog, so stopDbProcess
			// is called on the finished query as well.
			mProgressDialog.cancel();
			mProgressDialog = null;
		}
	}
	/**
	 * 查询配送任务信息回调
	 */
	protected class QueryOrderInformer implements Informer {

		@Override
		public void informer(int ack, AppType obj) throws IOException {
			// The list is cleared before ack is checked, so a failed full reload leaves the list
			// empty.
			if(isRefresh){
				mTaskList.clear();	
			}	
			if (ack == 1) {				
				if (obj instanceof DnDbIoProtocol) {
					DnDbIoProtocol result = (DnDbIoProtocol) obj;
					String resultStr=result.getResult();
					if(result.getAck()==1&&resultStr!=null&&resultStr.length()>0){
						List<DeliverTaskAndOrderBean>dataList=new ArrayList<DeliverTaskAndOrderBean>();
						// 解析数据
						int mTotalCount=DeliverTaskAndOrderDB.getInstance().parserDeliverTaskAndOrder(resultStr,dataList,true);
						if(dataList!=null&&dataList.size()>0){
							tv_notice.setVisibility(View.VISIBLE);
							// 缓存本地
							DeliverTaskAndOrderDB.getInstance().saveDeliverTaskAndOrder(dataList);
							for(int i=0;i<dataList.size();i++){
								DeliverTaskAndOrderBean bean=dataList.get(i);
								if(bean.getType()==DeliverTaskAndOrderBean.STATE_IS_TASK){
									mTaskList.add(bean);
								}
							}						
							// When the total fits within this page, the page is marked as the last
							// one; for example, 23 rows with a page end of 30 stops further
							// pull-ups.
							if(mTotalCount<=mPage.getEnd()){
								mPage.toEnd(mTotalCount);
							}
						}else{
							tv_notice.setVisibility(View.GONE);
							new WarningView().toast(DeliverTaskWaitActivity.this, "查询记录不存在,请重新查询!");
						}
						
					}else{
						tv_notice.setVisibility(View.GONE);
						new WarningView().toast(DeliverTaskWaitActivity.this, "查询记录不存在,请重新查询!");
					}			
					
				}else{
					new WarningView().toast(DeliverTaskWaitActivity.this, "查询有误,请重新查询!");
				}
				
			} else {
				// Any ack other than 1 is reported through WarningView using the ack code itself.
				new WarningView().toast(DeliverTaskWaitActivity.this,ack, null);
			}
			// Runs on every path so the dialog, the pull animation and the list always settle
			// after a reply.
			cancelLoadingDialog();
			mPullRefreshListView.onRefreshComplete();
			mTaskWaitAdapter.notifyDataSetChanged();	
		}
	}
	
	class TaskWaitAdapter extends BaseAdapter {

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
			ViewHolder holder;
			// Standard view recycling: the holder is built once per inflated row and then reused,
			// so every field and listener is set again on each bind.
			if (convertView == null) {
				convertView = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.common_deliver_listview_item_1, null);
				holder = new ViewHolder();
				holder.tv_no=(TextView) convertView.findViewById(R.id.tv_no);
				holder.tv_deliver_task_check_detail = (TextView) convertView
						.findViewById(R.id.tv_deliver_task_check_detail);
				holder.tv_deliver_task_id = (TextView) convertView
						.findViewById(R.id.tv_deliver_task_id);
				holder.tv_deliver_task_car = (TextView) convertView
						.findViewById(R.id.tv_deliver_task_car);
				holder.tv_deliver_task_date = (TextView) convertView
						.findViewById(R.id.tv_deliver_task_date);
				holder.tv_deliver_task_name = (TextView) convertView
						.findViewById(R.id.tv_deliver_task_name);
				holder.tv_deliver_task_state = (TextView) convertView
						.findViewById(R.id.tv_deliver_task_state);
				holder.tv_deliver_task_num = (TextView) convertView
						.findViewById(R.id.tv_deliver_task_num);
				holder.btn_deliver_begin = (Button) convertView
						.findViewById(R.id.btn_deliver_begin);
				holder.layout_diliver_orderOrGift = (LinearLayout) convertView
						.findViewById(R.id.layout_diliver_orderOrGift);
				holder.lv_NoScorll = (NoScorllListView) convertView.findViewById(R.id.lv_NoScorll);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			int number=position+1;
			holder.tv_no.setText(number+".");
			if (mTaskList != null && mTaskList.size() > 0) {
				final DeliverTaskAndOrderBean item = mTaskList.get(position);
				holder.tv_deliver_task_id.setText(item.getTaskNo());
				holder.tv_deliver_task_car.setText(item.getVehicleNo());
				// Parses the stored date to a long and formats it back for display.
				holder.tv_deliver_task_date.setText(GpsUtils.dateLong2String(GpsUtils.dateString2Long(item.getDeliverDate())));
				holder.tv_deliver_task_name.setText(item.getDeliverName());
				String state = "";
				String btn_state = "";
				int btn_state_bg =R.drawable.button_blue;
				boolean isBtnClick =true;
				// 根据状态的不同,改变按钮文字、背景和可点击状态
				String[] arr = getResources().getStringArray(R.array.deliver_task_state);
				// States 1 and 2 leave the button blue and enabled with start or continue text.
				// State 3 shows the state text on a disabled normal button. Any other value shows
				// an empty state label with a blue, enabled button.
				switch (item.getState()) {
				case 1:
					state = arr[0];
					btn_state = getString(R.string.str_deliver_begin);
					btn_state_bg =R.drawable.button_blue;
					isBtnClick =true;
					break;
				case 2:
					state = arr[1];
					btn_state = getString(R.string.str_deliver_go_on);
					btn_state_bg =R.drawable.button_blue;
					isBtnClick =true;
					break;
				case 3:
					state = arr[2];
					btn_state =state;
					btn_state_bg =R.drawable.button_normal;
					isBtnClick =false;
					break;
				default:
					break;
				}
				holder.tv_deliver_task_state.setText(state);
				// Shown as finished orders over total orders, for example "3/8".
				holder.tv_deliver_task_num.setText(item.getFinishCount()+ "/"+ item.getOrderCount());
				
				holder.btn_deliver_begin.setText(btn_state);
				holder.btn_deliver_begin.setBackgroundResource(btn_state_bg);
				holder.btn_deliver_begin.setEnabled(isBtnClick);
			
				// Queries the local cache and rebuilds the merged order table on every bind of the
				// row.
				List<DeliverTaskAndOrderBean> list = DeliverTaskAndOrderDB.getInstance().getDeliverOrderByTaskNo(item.getTaskNo());
				holder.lv_NoScorll.setAdapter(new OrderDetailAdapter(resetOrderAndGift(list)));
				holder.tv_deliver_task_check_detail.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getApplicationContext(), DeliverTerminalDetailActivity.class);
						intent.putExtra("task_data", item);
						intent.putExtra("check_detail",true);
						startActivity(intent);
					}
				});
				
			    /*下划线*/
				holder.tv_deliver_task_check_detail.getPaint().setFlags(TextPaint.UNDERLINE_TEXT_FLAG);
				holder.btn_deliver_begin.setOnClickListener(new View.OnClickListener() {				
					@Override
					public void onClick(View v) {
						final String taskNo=item.getTaskNo();
						mCurTaskNo=taskNo;
						// Only a state-1 task uploads the change to state 2; the detail screen
						// opens at once in every state without waiting for the upload reply.
						if(item.getState()==1){
							// 发起配送
							JSONObject curPos=Position.getPosJSONObject();
							JSONObject jsonObj=new JSONObject();
							try {
								jsonObj.put("taskNo", taskNo);
								jsonObj.put("state", 2);
								jsonObj.put("pos", curPos);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// The reply arrives in UpOperTaskStateInformer, which finds the task
							// again through mCurTaskNo.
							UpOperTaskStateProtocol.getInstance().startUpOperTaskState(jsonObj, new UpOperTaskStateInformer());
						}
							
						Intent intent = new Intent(getApplicationContext(), DeliverTerminalDetailActivity.class);
						intent.putExtra("task_data", item);
						// Started for a result so onActivityResult can refresh the list when the
						// detail screen returns.
						startActivityForResult(intent,CommonValue.CODE_REQUEST);	
					}	
				});
			}
			return convertView;
		}

		class ViewHolder {
			TextView tv_deliver_task_id,tv_no;
			TextView tv_deliver_task_car;
			TextView tv_deliver_task_date;
			TextView tv_deliver_task_name;
			TextView tv_deliver_task_state;
			TextView tv_deliver_task_num;
			Button btn_deliver_begin;
			LinearLayout layout_diliver_orderOrGift;
			NoScorllListView lv_NoScorll;
			TextView tv_deliver_task_check_detail;

		}
	}

	/**
	 * 上传配送任务状态回调
	 */
	class UpOperTaskStateInformer implements Informer {

		@Override
		public void informer(int ack, AppType obj) throws IOException {
			// Only a successful reply changes anything: all of the task's cached orders are set to
			// 4 and the row moves to state 2. A failing ack with a DnAckWithId shows its message,
			// and other failures are silent.
			if (ack == 1) {
				if (obj instanceof DnAckWithId) {
					DnAckWithId result=(DnAckWithId) obj;
					if(result!=null){
						if (result.getAck() == 1) {
							DeliverTaskAndOrderDB.getInstance().upDateTaskAllOrderState(4,mCurTaskNo);
							resetAdapter(mCurTaskNo, 2);
							new WarningView().toast(DeliverTaskWaitActivity.this, R.string.success_state_task);
						} else {
							new WarningView().toast(DeliverTaskWaitActivity.this,result.getMsg());
						}
					}	
				}
			}
		}

	}

	/**
	 * 订单详情适配器
	 */
	class OrderDetailAdapter extends BaseAdapter {
		/**
		 * Each bean holds one merged commodity entry from resetOrderAndGift, with either detail or
		 * giftDetail set.
		 */
		private List<DeliverTaskAndOrderBean> mDataList = new ArrayList<DeliverTaskAndOrderBean>();

		public OrderDetailAdapter(List<DeliverTaskAndOrderBean> dataList) {
			this.mDataList = dataList;
		}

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
				convertView = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.common_deliver_listview_item_4, null);
				holder = new ViewHolder();
				holder.tv_table_cell_1 = (TextView) convertView.findViewById(R.id.tv_table_cell_1);
				holder.tv_table_cell_2 = (TextView) convertView.findViewById(R.id.tv_table_cell_2);
				holder.tv_table_cell_3 = (TextView) convertView.findViewById(R.id.tv_table_cell_3);
				holder.layout_cell_1 = (LinearLayout) convertView.findViewById(R.id.layout_cell_1);
				holder.layout_cell_2 = (LinearLayout) convertView.findViewById(R.id.layout_cell_2);
				holder.layout_cell_3 = (LinearLayout) convertView.findViewById(R.id.layout_cell_3);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			final DeliverTaskAndOrderBean bean = mDataList.get(position);
			if (bean != null) {
				String order = bean.getDetail();
				String gift = bean.getGiftDetail();
				if (order != null) {
					String[] arr_order = order.split(",");
					if(arr_order!=null&&arr_order.length>2){
						// Name, scale and units come from the local commodity table; the row's
						// text is only written when that lookup finds the id.
						FormCommodity formCommodity = CommodityDB.getInstance().getCommodityDatailInfo(Integer.parseInt(arr_order[0]));
						int box=Integer.parseInt(arr_order[1]);
						int bottle=Integer.parseInt(arr_order[2]);
						if(formCommodity!=null){
							holder.tv_table_cell_1.setText(formCommodity.getName() + "（"+ formCommodity.getScaleName() + "）");
							holder.tv_table_cell_2.setText("");
							holder.tv_table_cell_3.setText("需备货"+ box + formCommodity.getBigUnit() + bottle+ formCommodity.getSmallUnit());				
						}
					}
				} 
				if (gift != null) {
					String[] arr_gift = gift.split(",");
					if(arr_gift!=null&&arr_gift.length>2){
						FormCommodity formCommodity = CommodityDB.getInstance().getCommodityDatailInfo(Integer.parseInt(arr_gift[0]));
						int box=Integer.parseInt(arr_gift[1]);
						int bottle=Integer.parseInt(arr_gift[2]);
						if(formCommodity!=null){
							holder.tv_table_cell_1.setText(formCommodity.getName()+ "（"+ formCommodity.getScaleName() + "）");
							// The middle column is left blank for normal items and marked as a
							// gift here.
							holder.tv_table_cell_2.setText("赠品");
							holder.tv_table_cell_3.setText("需备货"+ box + formCommodity.getBigUnit() + bottle+ formCommodity.getSmallUnit());					
						}
					}	
				}
				// setPadding is in pixels: only the last row keeps a one-pixel bottom gap, and
				// other rows use 0 so the borders between rows are not doubled.
				if(position==mDataList.size()-1){
					holder.layout_cell_1.setPadding(1, 1, 1, 1);
					holder.layout_cell_2.setPadding(0, 1, 0, 1);
					holder.layout_cell_3.setPadding(1, 1, 1, 1);
				}else{
					holder.layout_cell_1.setPadding(1, 1, 1, 0);
					holder.layout_cell_2.setPadding(0, 1, 0, 0);
					holder.layout_cell_3.setPadding(1, 1, 1, 0);
				}
			
			}
			return convertView;
		}
		class ViewHolder {
			TextView tv_table_cell_1, tv_table_cell_2, tv_table_cell_3;
			LinearLayout layout_cell_1,layout_cell_2,layout_cell_3;			
		}
	}
	/**
	 * 重置适配器
	 * @param taskNo
	 * @param newState
	 */
	private void resetAdapter(String taskNo, int newState) {
		// Rebuilds mTaskList in the same order, changing only the matching task. States 1 to 3 are
		// applied and other values leave the bean unchanged. Every bean's task number must be
		// non-null for the equals call.
		List<DeliverTaskAndOrderBean> temp = new ArrayList<DeliverTaskAndOrderBean>();
		temp.addAll(mTaskList);
		mTaskList.clear();
		for (DeliverTaskAndOrderBean bean : temp) {
			if (bean.getTaskNo().equals(taskNo)) {
				switch (newState) {
				case 1:
					bean.setState(1);
					break;
				case 2:
					bean.setState(2);
					break;
				case 3:
					bean.setState(3);
					break;
				default:
					break;
				}
			}
			mTaskList.add(bean);
		}
		mTaskWaitAdapter.notifyDataSetChanged();
	}
}
