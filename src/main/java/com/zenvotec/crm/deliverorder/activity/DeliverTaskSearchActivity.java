/*
 * Queries delivery tasks for a date range and task state, and shows them in a paged
 * pull-to-refresh list. Each row lists the goods of that task's orders, merged per commodity. The
 * query button, pull-down, pull-up and a return from the detail screen all go through
 * queryOrderList. QueryOrderInformer then caches every parsed row in DeliverTaskAndOrderDB, keeps
 * only task-type rows in mTaskList, and updates mPage to mark the last page. Pressing the row
 * button on a not-yet-started task sends a state-2 update and opens the detail screen;
 * UpOperTaskStateInformer and onActivityResult then write the new state back into mTaskList.
 */
package com.zenvotec.crm.deliverorder.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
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
import com.zenvotec.crm.views.YXDateView;
import com.zenvotec.crm.views.YXOnClickListener;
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
 * 送货单查询
 */
public class DeliverTaskSearchActivity extends UniversalUIActivity {
	
	
	/**
	 * Orders merged detail beans by commodity id, the first comma-separated field, in ascending
	 * order; for example "5,1,0" sorts before "12,3,4" because 5 - 12 is negative.
	 */
	public class MyComparator implements Comparator{  
		  
	    @Override  
	    public int compare(Object lhs, Object rhs) { 
	    	int result = 0;
	    	String lhs_str = ((DeliverTaskAndOrderBean)lhs).getDetail();
	    	String rhs_str = ((DeliverTaskAndOrderBean)rhs).getDetail();
	    	// Beans built by resetOrderAndGift carry either a detail or a gift detail, never both,
	    	// so the comparator falls back to the gift string when the detail is null.
	    	if(lhs_str == null){
	    		lhs_str = ((DeliverTaskAndOrderBean)lhs).getGiftDetail();
	    	}
	    	if(rhs_str == null){
	    		rhs_str = ((DeliverTaskAndOrderBean)rhs).getGiftDetail();
	    	}
	    	String[] lhs_value = lhs_str.split(",");
	    	String[] rhs_value = rhs_str.split(",");
	    	// If this check fails, result stays 0 and the two beans count as equal.
	    	if(lhs_value != null && lhs_value.length>0 && rhs_value != null && rhs_value.length>0){
	    		result = Integer.parseInt(lhs_value[0])-Integer.parseInt(rhs_value[0]);
	    	}
	    	
	        return result;
	    }  
	  
	}  


	/**
	 * Both dates are kept as zero-padded yyyy-MM-dd strings, so plain String.compareTo orders them
	 * correctly.
	 */
	private String mStrStartDate = "";// 记录开始时间
	private String mStrEndDate = "";// 记录结束时间

	/**
	 * Paging window whose start and end go into the query; fresh queries replace it with a new
	 * instance of page size 10.
	 */
	protected PageUtil mPage = new PageUtil();

	private PullToRefreshListView mPullRefreshListView;
	private Dialog mProgressDialog;
	private BaseDbIoProtocol mBaseDbIoProtocol;

	private TextView mStartDateTxt; // 开始日期
	private TextView mEndDateTxt; // 结束日期
	private TextView mOrderState;
	private TaskSearchAdapter mTaskSearchAdapter;
	// 查询下拉列表
	private LinearLayout mDownlayout;
	private LinearLayout mQueryConditionlayout;
	private Button mQueryBtn; // 查询按钮
	private ImageView mDownImg; // 下拉图标

	/**
	 * True while the query condition panel and the query button are shown.
	 */
	private boolean bShowDown = true; // 下拉显示

	/**
	 * Holds only task-type beans and backs TaskSearchAdapter; the order rows of each task are read
	 * from the database cache instead.
	 */
	private List<DeliverTaskAndOrderBean> mTaskList = new ArrayList<DeliverTaskAndOrderBean>();

	/**
	 * Task state 1, 2 or 3 picked in the state dialog; it stays 0 until the user picks one.
	 */
	private int orderState;
	
	/**
	 * Set when a row button is pressed and read later by UpOperTaskStateInformer to know which
	 * task its reply belongs to.
	 */
	private String mCurTaskNo;//当前送货任务号
	
	/**
	 * True for a fresh query, so QueryOrderInformer clears mTaskList first; false while a pull-up
	 * appends the next page.
	 */
	private boolean isRefresh = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initSubView must run first, because it looks up mPullRefreshListView, which
		// initPullListView then uses.
		initSubView();
		initPullListView();
		setOnclickListener();
	}

	private void initPullListView() {
		ListView lv_order = mPullRefreshListView.getRefreshableView();
		mPullRefreshListView
				.setPullUpLabel(getString(R.string.lv_sliding_more));
		mPullRefreshListView.setPullUpReleaseLabel(getString(R.string.lv_release_more));
		mPullRefreshListView
				.setOnPullDownRefreshListener(new PullToRefreshBase.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// Clears the cached table so that getDeliverOrderByTaskNo in getView only
						// sees orders from the new result.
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
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// Pull-up loads the next window with isRefresh false, so the new tasks are
						// appended. Once mPage reports the end, it only shows a toast and finishes
						// the refresh gesture.
						if (!mPage.getIsEnd()) {
							isRefresh = false;
							mPage.nextPage();
							queryOrderList();
						} else {
							new WarningView().toast(
									DeliverTaskSearchActivity.this,
									getString(R.string.lv_all_data_load));
							mTaskSearchAdapter.notifyDataSetChanged();
							mPullRefreshListView.onRefreshComplete();
						}
					}
				});

		mTaskSearchAdapter = new TaskSearchAdapter();
		lv_order.setAdapter(mTaskSearchAdapter);
	}

	/**
	 * 初始化界面数据
	 */
	private void initSubView() {
		initLayoutAndTitle(R.layout.deliver_order_search_activity,
				getResources().getString(R.string.deliver_order_search), "",
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				}, null);

		mQueryConditionlayout = (LinearLayout) findViewById(R.id.queryConditionlayout);
		mOrderState = (TextView) findViewById(R.id.tv_order_state);
		mStartDateTxt = (TextView) findViewById(R.id.startdate);
		mEndDateTxt = (TextView) findViewById(R.id.enddate);

		mDownlayout = (LinearLayout) findViewById(R.id.down_layout);
		mQueryBtn = (Button) findViewById(R.id.query);
		mDownImg = (ImageView) findViewById(R.id.down_iv);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.listview_result);

		// The default range runs from yesterday to today.
		mStrStartDate = GpsUtils.getNextDateString(GpsUtils.getDate(), -1);
		mStrEndDate = GpsUtils.getDate();
		mStartDateTxt.setText(mStrStartDate);
		mEndDateTxt.setText(mStrEndDate);

	}

	/**
	 * 设置事件监听
	 */
	protected void setOnclickListener() {
		/**
		 * 设置开始日期
		 */
		mStartDateTxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(mStrStartDate)) {
					mStrStartDate = GpsUtils.getDate();
				}
				// The date picker is given the month minus one; for example "05" is passed as 4.
				// The callback's month is formatted as it arrives.
				int date[] = GpsUtils.getCurDateBytes(mStrStartDate);
				int year = date[0];
				int month = date[1] - 1;
				int day = date[2];
				new YXDateView(DeliverTaskSearchActivity.this,
						new YXDateView.DateListener() {

							@Override
							public void onDateChange(int year, int month,
									int day) {
								String date = String.format("%04d-%02d-%02d",
										year, month, day);

								// A start date after today is rejected, and the old value is kept.
								if (date.compareTo(GpsUtils.getDate()) > 0) {
									new WarningView()
											.toast(DeliverTaskSearchActivity.this,
													getString(R.string.notice_date_not_today));
									return;
								}

								mStrStartDate = date;

								mStartDateTxt.setText(mStrStartDate);
							}
						}, year, month, day);
			}
		});

		/**
		 * 设置结束日期
		 */
		mEndDateTxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(mStrEndDate)) {
					mStrEndDate = GpsUtils.getDate();
				}
				int date[] = GpsUtils.getCurDateBytes(mStrEndDate);
				int year = date[0];
				int month = date[1] - 1;
				int day = date[2];
				new YXDateView(DeliverTaskSearchActivity.this,
						new YXDateView.DateListener() {

							@Override
							public void onDateChange(int year, int month,
									int day) {
								String date = String.format("%04d-%02d-%02d",
										year, month, day);

								// An end date earlier than the start date is rejected. The end
								// date is not checked against today.
								if (!TextUtils.isEmpty(mStrStartDate)) {
									if (date.compareTo(mStrStartDate) < 0) {
										new WarningView()
												.toast(DeliverTaskSearchActivity.this,
														getString(R.string.notice_date_end_inhead_start));
										return;
									}
								}

								mStrEndDate = date;

								mEndDateTxt.setText(mStrEndDate);
							}
						}, year, month, day);
			}
		});

		/**
		 * 开始查询提货单
		 */
		mQueryBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (TextUtils.isEmpty(mStrStartDate)) {
					new WarningView().toast(
							DeliverTaskSearchActivity.this,
							getResources()
									.getString(
											R.string.declare_please_input_start_date_interval));
					return;
				}

				if (TextUtils.isEmpty(mStrEndDate)) {
					new WarningView().toast(
							DeliverTaskSearchActivity.this,
							getResources().getString(
									R.string.declare_please_input_end_date_interval));
					return;
				}

				if (TextUtils.isEmpty(mOrderState.getText().toString())) {
					new WarningView().toast(
							DeliverTaskSearchActivity.this, getResources()
									.getString(R.string.hint_select_data_state));
					return;
				}

				// Allows at most 30 days between start and end: start plus 30 days must not come
				// before the end. In a 31-day month, the 1st to the 31st passes, while the 1st to
				// the 1st of the next month is rejected.
				String date = GpsUtils.getNextDateString(mStrStartDate, 30);
				if (date.compareTo(mStrEndDate) < 0) {
					new WarningView().toast(
							DeliverTaskSearchActivity.this,
							getString(R.string.notice_date_out_one_month));
					return;
				}
				// A fresh query resets paging to the first window of 10, and the informer clears
				// the list.
				isRefresh = true;
				showLoadingDialog();
				mPage = new PageUtil();
				mPage.toStart();
				mPage.setPageSize(10);
				queryOrderList();
			}
		});

		/**
		 * 隐藏显示下拉框
		 */
		mDownlayout.setOnClickListener(new YXOnClickListener() {

			@Override
			public void onNewClick(View v) {
				// Toggles the condition panel and the query button together, and swaps the arrow
				// icon.
				if (bShowDown) {
					mDownImg.setImageResource(R.drawable.imageview_expandlist_expand);
					mQueryBtn.setVisibility(View.GONE);
					mQueryConditionlayout.setVisibility(View.GONE);
					bShowDown = false;
				} else {
					mDownImg.setImageResource(R.drawable.imageview_expandlist_collpase);
					mQueryConditionlayout.setVisibility(View.VISIBLE);
					mQueryBtn.setVisibility(View.VISIBLE);
					bShowDown = true;
				}
			}
		});

		/**
		 * 提货单状态
		 */
		mOrderState.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final String[] arr = getResources().getStringArray(
						R.array.deliver_task_state);

				AlertDialog.Builder build = new AlertDialog.Builder(
						DeliverTaskSearchActivity.this)
						.setTitle(getString(R.string.notice_select))
						.setItems(arr, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Maps dialog index 0..2 to task state 1..3. getView reads the
								// same string array to label states, so the order of that array
								// must match this mapping.
								switch (which) {
								case 0:
									orderState = 1;
									break;
								case 1:
									orderState = 2;
									break;
								case 2:
									orderState = 3;
									break;

								default:
									break;
								}
								mOrderState.setText(arr[which]);
								dialog.dismiss();
							}
						});
				build.create().show();
			}
		});

	}

	/**
	 * 查询订单
	 */
	public void queryOrderList() {
		// A new protocol object is made for each query and kept in a field, so cancelling the
		// loading dialog can stop the request in progress. The procedure receives the state, both
		// dates and the page window.
		mBaseDbIoProtocol = new BaseDbIoProtocol(
				"P_DeliverTaskListQuery_M", new QueryOrderInformer());
		mBaseDbIoProtocol.startDbBaseProcess(orderState, mStrStartDate,
				mStrEndDate, mPage.getStart(), mPage.getEnd());
	}

	protected class QueryOrderInformer implements Informer {
		@Override
		public void informer(int ack, AppType obj) throws IOException {
			// 清空列表,生成新的数据
			if (isRefresh) {
				mTaskList.clear();
			}
			if (ack == 1) {
				if (obj instanceof DnDbIoProtocol) {
					DnDbIoProtocol result = (DnDbIoProtocol) obj;
					String resultStr = result.getResult();

					if (result.getAck() == 1
							&& resultStr != null && resultStr.length()>0) {
						List<DeliverTaskAndOrderBean> dataList = new ArrayList<DeliverTaskAndOrderBean>();
						// Parses resultStr into dataList, which gets both task and order rows, and
						// returns the total record count for paging.
						int mTotalCount = DeliverTaskAndOrderDB.getInstance()
								.parserDeliverTaskAndOrder(resultStr, dataList,
										true);
						if (dataList != null && dataList.size() > 0) {

							// 缓存提货单DB
							DeliverTaskAndOrderDB.getInstance()
									.saveDeliverTaskAndOrder(dataList);

							// 只保留任务类型的记录
							for (DeliverTaskAndOrderBean item : dataList) {
								if(item.getType() == DeliverTaskAndOrderBean.STATE_IS_TASK){
									mTaskList.add(item);
								}
							}

							// Marks the last page once the window end reaches the total count. For
							// example, with a total of 23 and a window ending at 30, toEnd(23) is
							// called, and the next pull-up only shows the "all loaded" toast.
							if (mTotalCount <= mPage.getEnd()) {
								mPage.toEnd(mTotalCount);
							}
						} else {
							new WarningView().toast(
									DeliverTaskSearchActivity.this,
									"查询记录不存在,请重新查询!");
						}
					} else {
						new WarningView().toast(
								DeliverTaskSearchActivity.this, "查询记录不存在,请重新查询!");
					}
				} else {
					new WarningView().toast(
							DeliverTaskSearchActivity.this, "查询有误,请重新查询!");
				}

			} else {
				// A non-success ack is passed to the toast, which builds its own message from the
				// code.
				new WarningView().toast(
						DeliverTaskSearchActivity.this, ack, null);
			}
			// Runs on every path, so the dialog closes, the pull gesture finishes and the list
			// redraws even after an error.
			cancelLoadingDialog();
			mPullRefreshListView.onRefreshComplete();
			mTaskSearchAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 显示提示框
	 */
	protected void showLoadingDialog() {
		// Only one dialog exists at a time. If the user cancels it, the running request is
		// stopped.
		if (mProgressDialog == null) {
			mProgressDialog = ProgressDialog.show(this, getResources()
					.getString(R.string.please_wait), getResources().getString(
					R.string.querying));
			mProgressDialog.setCancelable(true);
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					mBaseDbIoProtocol.stopDbProcess();
				}

			});
		}
	}

	private void cancelLoadingDialog() {
		if (mProgressDialog != null) {
			// Dialog.cancel() also fires the OnCancelListener set above, so stopDbProcess is
			// called here as well. Setting the field to null lets the next showLoadingDialog
			// create a new dialog.
			mProgressDialog.cancel();
			mProgressDialog = null;
		}
	}

	/**
	 * 构建适配器
	 * 
	 */
	class TaskSearchAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// One row per task in mTaskList.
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.common_deliver_listview_item_1, null);
				holder = new ViewHolder();
				holder.tv_no = (TextView) convertView.findViewById(R.id.tv_no);
				holder.tv_deliver_task_check_detail = (TextView) convertView.findViewById(R.id.tv_deliver_task_check_detail);
				holder.tv_deliver_task_id = (TextView) convertView.findViewById(R.id.tv_deliver_task_id);
				holder.tv_deliver_task_car = (TextView) convertView.findViewById(R.id.tv_deliver_task_car);
				holder.tv_deliver_task_date = (TextView) convertView.findViewById(R.id.tv_deliver_task_date);
				holder.tv_deliver_task_name = (TextView) convertView.findViewById(R.id.tv_deliver_task_name);
				holder.tv_deliver_task_state = (TextView) convertView.findViewById(R.id.tv_deliver_task_state);
				holder.tv_deliver_task_num = (TextView) convertView.findViewById(R.id.tv_deliver_task_num);
				holder.btn_deliver_begin = (Button) convertView.findViewById(R.id.btn_deliver_begin);
				holder.lv_NoScorll = (NoScorllListView) convertView.findViewById(R.id.lv_NoScorll);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) (convertView.getTag());
			}
			// Row numbers shown to the user start at 1.
			int number = position+1;
			holder.tv_no.setText(number + ".");
			if (mTaskList != null && mTaskList.size()>0) {
				final DeliverTaskAndOrderBean item = mTaskList.get(position);
				holder.tv_deliver_task_id.setText(item.getTaskNo());
				holder.tv_deliver_task_car.setText(item.getVehicleNo());
				// The delivery date goes string to long and back to string, which puts it in the
				// display format of GpsUtils.
				holder.tv_deliver_task_date.setText(GpsUtils
						.dateLong2String(GpsUtils.dateString2Long(item
								.getDeliverDate())));
				holder.tv_deliver_task_name.setText(item.getDeliverName());
				
				String state = "";
				String btn_state = "";
				int btn_state_bg = R.drawable.button_blue;
				boolean isBtnClick = true;
				String[] arr = getResources().getStringArray(R.array.deliver_task_state);
				// State 1 shows a "begin" button, state 2 a "continue" button, and state 3 a
				// disabled grey button labelled with the state. Any other value leaves the state
				// text empty and the button enabled in blue.
				switch (item.getState()) {
				case 1:
					state = arr[0];
					btn_state = getString(R.string.str_deliver_begin);
					btn_state_bg = R.drawable.button_blue;
					isBtnClick = true;
					break;
				case 2:
					state = arr[1];
					btn_state = getString(R.string.str_deliver_go_on);
					btn_state_bg = R.drawable.button_blue;
					isBtnClick = true;
					break;
				case 3:
					state = arr[2];
					btn_state = state;
					btn_state_bg = R.drawable.button_normal;
					isBtnClick = false;
					break;
				}
				holder.tv_deliver_task_state.setText(state);
				// Shown as finished orders over total orders, for example "3/5".
				holder.tv_deliver_task_num.setText(item.getFinishCount()+"/"+item.getOrderCount());
				holder.btn_deliver_begin.setText(btn_state);
				holder.btn_deliver_begin.setBackgroundResource(btn_state_bg);
				holder.btn_deliver_begin.setEnabled(isBtnClick);
				
				// Reads this task's order rows from the cache filled by QueryOrderInformer, then
				// merges their goods per commodity for the nested list.
				List<DeliverTaskAndOrderBean> list = DeliverTaskAndOrderDB.getInstance().getDeliverOrderByTaskNo(item.getTaskNo());
				
				holder.lv_NoScorll.setAdapter(new OrderDetailAdapter(resetOrderAndGift(list)));
				
				holder.btn_deliver_begin.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String taskNo = item.getTaskNo();
						mCurTaskNo = taskNo;
						//修改任务状态为配送中
						if(item.getState() == 1){
							JSONObject curPos = Position
									.getPosJSONObject();
							JSONObject jsonObj = new JSONObject();
							try {
								jsonObj.put("taskNo",
										taskNo);
								jsonObj.put("state",
										2);
								jsonObj.put("pos",
										curPos);						
								
							} catch (JSONException e) {
								// A JSON error is only printed, and the update is still sent with
								// whatever fields were added.
								e.printStackTrace();
							}
							UpOperTaskStateProtocol.getInstance()
							.startUpOperTaskState(jsonObj,
									new UpOperTaskStateInformer());
						}				
						Intent intent = new Intent(getApplicationContext(), DeliverTerminalDetailActivity.class);
						intent.putExtra("task_data", item);
						// Started for a result, so onActivityResult can update this task's state
						// and re-run the query.
						startActivityForResult(intent, CommonValue.CODE_REQUEST);
						
					}
				});
				
				
				holder.tv_deliver_task_check_detail.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getApplicationContext(), DeliverTerminalDetailActivity.class);
						intent.putExtra("task_data", item);
						// The check_detail flag opens the same screen for viewing only; it returns
						// no result and so causes no refresh.
						intent.putExtra("check_detail", true);
						startActivity(intent);
						
					}
				});
				
			}			
			return convertView;
		}

		class ViewHolder {
			TextView tv_no; //序号
			TextView tv_deliver_task_check_detail;//查看明细
			TextView tv_deliver_task_id;//配送单号
			TextView tv_deliver_task_car;//车辆
			TextView tv_deliver_task_date;//配送日期
			TextView tv_deliver_task_name;
			TextView tv_deliver_task_state;//状态
			TextView tv_deliver_task_num;//完成率
			Button btn_deliver_begin;
			LinearLayout layout_diliver_orderOrGift;
			NoScorllListView lv_NoScorll;
		}
	}
	
	
	/**
	 * Detail strings hold entries separated by ";", each "id,boxes,bottles". This method adds up
	 * boxes and bottles per commodity id across all orders of a task, keeping normal goods and
	 * gifts apart. For example, "7,1,2;9,0,5" plus "7,2,3" gives "7,3,5" and "9,0,5". Entries with
	 * fewer than three fields are skipped. The result is one bean per id, holding either a detail
	 * or a gift detail, sorted by id.
	 */
	private List<DeliverTaskAndOrderBean> resetOrderAndGift(List<DeliverTaskAndOrderBean> list){
		
		List<DeliverTaskAndOrderBean> tempList = new ArrayList<DeliverTaskAndOrderBean>();
		Map<String, String> normalMap = new HashMap<String, String>();
		Map<String, String> giftMap = new HashMap<String, String>();
		for(DeliverTaskAndOrderBean bean : list){
			if(bean.getDetail() != null && bean.getDetail().length()>0){
				String[] normal = bean.getDetail().split(";");
				if(normal != null && normal.length>0){
			    	for(String single : normal){
			    		String[] detail = single.split(",");
			    		if(detail != null && detail.length > 2){
			    			String id = detail[0];
			    			int boxes = Integer.parseInt(detail[1]);
			    			int bottle = Integer.parseInt(detail[2]);
			    			// The first entry for an id is stored as it is. Merged entries are
			    			// rebuilt from only the first three fields.
			    			if(normalMap.get(id) == null){
			    				normalMap.put(id, single);
			    			}else{
			    				String[] temp = normalMap.get(id).split(",");
			    				if(temp != null && temp.length > 2){
			    					int boxes_map = Integer.parseInt(temp[1]);
			    					int bottle_map = Integer.parseInt(temp[2]);
			    					// Writes the summed counts back as a new "id,boxes,bottles"
			    					// string.
			    					String newSingle = new StringBuffer().append(id).append(",").append(boxes+boxes_map+"").append(",").append(bottle+bottle_map+"").toString();
                                    normalMap.put(id, newSingle);
			    				}
			    			}
			    		}
			    	}
			    }
			}
			if(bean.getGiftDetail() != null && bean.getGiftDetail().length()>0){
				String[] gift = bean.getGiftDetail().split(";");
				if(gift != null && gift.length>0){

			    	for(String single : gift){
			    		String[] giftDetail = single.split(",");
			    		if(giftDetail != null && giftDetail.length > 2){
			    			String id = giftDetail[0];
			    			int boxes = Integer.parseInt(giftDetail[1]);
			    			int bottle = Integer.parseInt(giftDetail[2]);
			    			if(giftMap.get(id) == null){
			    				giftMap.put(id, single);
			    			}else{
			    				String[] temp = giftMap.get(id).split(",");
			    				if(temp != null && temp.length > 2){
			    					int boxes_map = Integer.parseInt(temp[1]);
			    					int bottle_map = Integer.parseInt(temp[2]);
			    					String newSingle = new StringBuffer().append(id).append(",").append(boxes+boxes_map+"").append(",").append(bottle+bottle_map+"").toString();
                                    giftMap.put(id, newSingle);
			    				}
			    			}
			    		}
			    	}
			    }
			}
		}
		
		
		// HashMap iteration order is arbitrary, so the list is sorted at the end. Normal beans are
		// added before gift beans, and Collections.sort is stable, so a normal row stays ahead of
		// a gift row with the same id.
		for(String normal : normalMap.keySet()){
			DeliverTaskAndOrderBean bean = new DeliverTaskAndOrderBean();
			bean.setDetail(normalMap.get(normal));
			tempList.add(bean);
		}
		for(String gift : giftMap.keySet()){
			DeliverTaskAndOrderBean bean = new DeliverTaskAndOrderBean();
			bean.setGiftDetail(giftMap.get(gift));
			tempList.add(bean);
		}
		
		Collections.sort(tempList, new MyComparator()); 
		
		return tempList;
		
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Only a CODE_RESULT reply that carries the task bean updates the state in the list
		// locally.
		if(resultCode == CommonValue.CODE_RESULT && data != null){
			final DeliverTaskAndOrderBean bean = (DeliverTaskAndOrderBean)data.getSerializableExtra("task_data");
			if(bean != null){
				resetAdapter(bean.getTaskNo(), bean.getState());
			}
		}
		
		// Re-runs the current query if the criteria still pass the same checks as the query
		// button. Unlike the button, it fails silently and shows no loading dialog.
		if(!TextUtils.isEmpty(mStrStartDate) && !TextUtils.isEmpty(mStrEndDate) && !TextUtils.isEmpty(mOrderState.getText().toString())){
			String date = GpsUtils.getNextDateString(mStrStartDate, 30);
			if(date.compareTo(mStrEndDate) >= 0){
				isRefresh = true;
				mPage = new PageUtil();
				mPage.toStart();
				mPage.setPageSize(10);
				queryOrderList();
			}
		}
	}
	
	/**
	 * Rebuilds mTaskList in the same order, setting the new state only on the bean with a matching
	 * task number. A state outside 1..3 leaves the bean unchanged.
	 */
	private void resetAdapter(String taskNo,int state){
		List<DeliverTaskAndOrderBean> temp = new ArrayList<DeliverTaskAndOrderBean>();
		temp.addAll(mTaskList);
		mTaskList.clear();
		for(DeliverTaskAndOrderBean bean : temp){
			if(bean.getTaskNo().equals(taskNo)){
				switch(state){
				case 1:
					bean.setState(1);
					break;
				case 2:
					bean.setState(2);
					break;
				case 3:
					bean.setState(3);
					break;
				}
			}
			mTaskList.add(bean);
		}
		mTaskSearchAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Shows the merged goods of one task, one row per commodity bean from resetOrderAndGift.
	 */
	class OrderDetailAdapter extends BaseAdapter {
		
		
		private List<DeliverTaskAndOrderBean> mDataList = new ArrayList<DeliverTaskAndOrderBean>();
		
		
		public OrderDetailAdapter(List<DeliverTaskAndOrderBean> dataList) {		
			mDataList = dataList;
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.common_deliver_listview_item_4, null);
				holder = new ViewHolder();
				holder.tv_table_cell_1 = (TextView)convertView.findViewById(R.id.tv_table_cell_1);
				holder.tv_table_cell_2 = (TextView)convertView.findViewById(R.id.tv_table_cell_2);
				holder.tv_table_cell_3 = (TextView)convertView.findViewById(R.id.tv_table_cell_3);	
				holder.layout_cell_1 = (LinearLayout)convertView.findViewById(R.id.layout_cell_1);
				holder.layout_cell_2 = (LinearLayout)convertView.findViewById(R.id.layout_cell_2);
				holder.layout_cell_3 = (LinearLayout)convertView.findViewById(R.id.layout_cell_3);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) (convertView.getTag());
			}
			
			
			DeliverTaskAndOrderBean bean = mDataList.get(position);
			if (bean != null) {
				String order = bean.getDetail();
				String gift = bean.getGiftDetail();
				
				 // Each bean carries either a normal detail or a gift detail, so only one of these
				 // two blocks fills the row.
				 if(order != null){
					
					    String[] arr_order =  order.split(",");
						if(arr_order != null && arr_order.length > 2){
							FormCommodity formCommodity = CommodityDB
									.getInstance()
									.getCommodityDatailInfo(
											Integer.parseInt(arr_order[0]));
						
							 int box=Integer.parseInt(arr_order[1]);
				             int bottle=Integer.parseInt(arr_order[2]);
						     
							 if (formCommodity != null) {
							 holder.tv_table_cell_1.setText(formCommodity.getName());
							 holder.tv_table_cell_2.setText("");
				             // For "7,3,5", cell 3 shows the stock-up text, then 3 and the
				             // commodity's big unit, then 5 and its small unit. Cell 2 stays blank
				             // for normal goods.
				             holder.tv_table_cell_3.setText("需备货"+box+formCommodity.getBigUnit()+bottle+formCommodity.getSmallUnit());
							} 
					    }
				   }
				 
				 if(gift != null){
					 String[] arr_gift =  gift.split(",");
						if(arr_gift != null && arr_gift.length > 2){
							FormCommodity formCommodity = CommodityDB
									.getInstance()
									.getCommodityDatailInfo(
											Integer.parseInt(arr_gift[0]));
						    
							int box=Integer.parseInt(arr_gift[1]);
				            int bottle=Integer.parseInt(arr_gift[2]);
						     
							 if (formCommodity != null) {
							 holder.tv_table_cell_1.setText(formCommodity.getName());
							 // Cell 2 marks the row as a gift; otherwise the text is built the
							 // same way as for normal goods.
							 holder.tv_table_cell_2.setText("赠品");
				             holder.tv_table_cell_3.setText("需备货"+box+formCommodity.getBigUnit()+bottle+formCommodity.getSmallUnit());
							} 
					    }
				 }
				// Only the last row gets a bottom padding of 1; every other row has 0 at the
				// bottom.
				if(position == mDataList.size()-1){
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
			LinearLayout layout_cell_1;
			LinearLayout layout_cell_2;
			LinearLayout layout_cell_3;
			TextView tv_table_cell_1;
			TextView tv_table_cell_2;
			TextView tv_table_cell_3;
		}
	}
	
	
	/**
	 * Handles the reply to the state-2 update sent from the row button. On success, it sets every
	 * cached order of mCurTaskNo to state 4 and the task itself to state 2 in the list. A
	 * server-side failure shows the returned message, and a transport failure (ack not 1) shows
	 * nothing.
	 */
	class UpOperTaskStateInformer implements Informer {

		@Override
		public void informer(int ack, AppType obj) throws IOException {
			if (ack == 1 && (obj instanceof DnAckWithId)) {
				DnAckWithId result = (DnAckWithId) obj;
				if (result != null) {
					if (result.getAck() == 1) {
						DeliverTaskAndOrderDB.getInstance().upDateTaskAllOrderState(4, mCurTaskNo);
						resetAdapter(mCurTaskNo, 2);
						new WarningView().toast(
								DeliverTaskSearchActivity.this,
								R.string.success_state_task);

					} else {
						new WarningView().toast(
								DeliverTaskSearchActivity.this, result.getMsg());
					}
				}
			}
		}
		
	}
}
