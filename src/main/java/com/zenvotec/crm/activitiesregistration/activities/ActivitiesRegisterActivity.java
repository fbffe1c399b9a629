/*
 * Shows the activity policies a user can register against and routes each one to its registration
 * or detail screen. Resuming or pulling down asks the server for the first page, and pulling up
 * asks for the next page. Both go through the QueryShopInformer callback, which caches the reply
 * in DisplayPolicyDB, filters it and fills mDisplayList, and RegisterAdapter then renders that
 * list. The static helpers serve registration screens: they serialize and restore advice-order and
 * gift rows, store deliver settings in VisitOtherDB, update photo rows, and map policy states and
 * fee types to text and local ids.
 */
package com.zenvotec.crm.activitiesregistration.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvotec.crm.activitiesregistration.protocol.UpDisplayPolicyListQueryProtocol;
import com.zenvotec.crm.basicinfo.SystemCodeDB;
import com.zenvotec.crm.declareaffair.DnArrayAck;
import com.zenvotec.crm.displaymanager.bean.DisplayPolicyBean;
import com.zenvotec.crm.displaymanager.db.DisplayFlowTypeDB;
import com.zenvotec.crm.displaymanager.db.DisplayPolicyDB;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.views.UniversalUIActivity;
import com.zenvotec.crm.views.WarningView;
import com.zenvotec.crm.views.YXOnClickListener;
import com.zenvotec.crm.views.pulllistview.PullToRefreshBase;
import com.zenvotec.crm.views.pulllistview.PullToRefreshListView;
import com.zenvotec.crm.visit.AdviceOrderDB;
import com.zenvotec.crm.visit.VisitOtherDB;
import com.zenvotec.framework.common.AppType;
import com.zenvotec.framework.common.Informer;
import com.zenvotec.framework.db.DBUtils;
import com.zenvotec.framework.db.Database;
import com.zenvotec.framework.utils.GpsUtils;
import com.zenvotec.framework.utils.PageUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ActivitiesRegisterActivity extends UniversalUIActivity {
	/**
	 * Opened once when the class loads and shared by the static query helpers, so they work
	 * without an activity instance.
	 */
	private static SQLiteDatabase mSQLiteDatabase = Database.getInstance().openSQLiteDatabase();
	private PullToRefreshListView mPullToRefreshListView = null;
	private Dialog mProgressDialog = null;
	private RegisterAdapter mAdapter = null;    
	/**
	 * Backs RegisterAdapter; the query callback and queryDisplayList both clear and refill this
	 * same list.
	 */
	private List<DisplayPolicyBean> mDisplayList = new ArrayList<DisplayPolicyBean>();
	private Handler mHander  = new Handler();
    /**
     * Paging state whose start and end go to every protocol request; a fresh PageUtil means a
     * reload from the first page.
     */
    private PageUtil mPage = new PageUtil();
    /**
     * True only while a pull-up load-more is pending, so the callback appends instead of clearing
     * and picks the "all delivered" toast on an empty page.
     */
    private boolean bUpRefresh = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView(); 
	}  

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the return from a registration or detail screen, and
		// reloads the list from the first page.
		initData();
	}  
	
	/**
	 * Resets paging and the load-more flag before requesting, so a resume always rebuilds the list
	 * from page one.
	 */
	private void initData(){
		bUpRefresh = false;
		mPage = new PageUtil();
		showLoadingDialog();
		UpDisplayPolicyListQueryProtocol.getInstance().start(mPage.getStart(), mPage.getEnd(), new QueryShopInformer());
	}
	
	/**
	 * Rebuilds the list from every locally cached policy with the same filter the query callback
	 * uses, then refreshes the adapter and hides the loading dialog.
	 */
	protected void queryDisplayList(){
		if(mDisplayList == null){
			mDisplayList = new ArrayList<DisplayPolicyBean>();
		}else{
			mDisplayList.clear();
		}
		DisplayPolicyBean mDisplayPolicy = null;
		List<DisplayPolicyBean> mDisplayPolicyList = DisplayPolicyDB.getInstance().getAllDisplayPolicy();
		if(mDisplayPolicyList != null && mDisplayPolicyList.size() > 0){
			for(int i = 0; i < mDisplayPolicyList.size(); i++){
				mDisplayPolicy = mDisplayPolicyList.get(i);
				int flowType = mDisplayPolicy.getFlowType();
				// The current time is formatted to a date string and parsed back, so it is
				// measured on the same scale as the parsed start and end dates.
				long curDate = GpsUtils.dateString2Long2(GpsUtils.dateLong2String(GpsUtils.getCurDateLong()));
				long startDate = GpsUtils.dateString2Long2(mDisplayPolicy.getStartDate());
				long endDate = GpsUtils.dateString2Long2(mDisplayPolicy.getEndDate());
				// 45 days is 45*24*60*60*1000 = 3,888,000,000 ms, which is larger than the int
				// maximum of 2,147,483,647; the 45L literal keeps the product in long arithmetic.
				long beforeCurDate = curDate - 45L*24*60*60*1000;
				long laterCurDate = curDate + 45L*24*60*60*1000;
				// Together the four date clauses keep a policy whose start-to-end span overlaps
				// the window from 45 days before to 45 days after today. Example: start 60 days
				// ago and end 10 days ago passes the second clause; start 60 days ago and end 60
				// days ahead passes the third; start 100 and end 50 days ago is dropped.
				if((flowType == 7 || flowType == 8) && mDisplayPolicy.getState() == 1
					 &&  //前后45天以内
					( (beforeCurDate<=startDate&&startDate<=laterCurDate) || 
						(beforeCurDate<=endDate&&endDate<=laterCurDate) ||
						( startDate<=beforeCurDate&&beforeCurDate<=endDate) ||
						( startDate<=laterCurDate&&laterCurDate<=endDate)  ) 
					){					
					mDisplayList.add(mDisplayPolicy);
				}
			}
		}
		// mAdapter is created in initView, which onCreate runs before any load.
		mAdapter.notifyDataSetChanged();
		cancelLoadingDialog();
	}
	/**
	 * Nulls the field after cancelling, so the next showLoadingDialog creates a new dialog.
	 */
	private void cancelLoadingDialog(){
		if (mProgressDialog != null) {
			mProgressDialog.cancel();
			mProgressDialog = null;
		}
	}
	/**
	 * Left empty on purpose: a user cancel only closes the dialog, and the running request and its
	 * callback carry on.
	 */
	private DialogInterface.OnCancelListener mOnCancelListener = new DialogInterface.OnCancelListener() {
		
		@Override
		public void onCancel(DialogInterface dialog) {
		}
	};
	/**
	 * Creates a dialog only when none is held, so repeated calls never stack dialogs.
	 */
	private void showLoadingDialog(){
		if(mProgressDialog == null){
			mProgressDialog = ProgressDialog.show(
					ActivitiesRegisterActivity.this, getResources().getString(R.string.please_wait),
					getResources().getString(R.string.querying));
				mProgressDialog.setCancelable(true);
				mProgressDialog.setOnCancelListener(mOnCancelListener);
		}
	}
	/**
	 * 初始化控件以及监听事件
	 */
	private void initView() {
		
		// The back listener passed here handles the title bar's back button.
		initLayoutAndTitle(
				R.layout.display_register_activity,
				getResources().getString(R.string.activity_launch_register),
				"",
				backClicklinster, null);
		initPullToRefreshListView();
	}
	
	@SuppressLint("InflateParams") 
	private void initPullToRefreshListView() {
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listview_result);
		mPullToRefreshListView.setPullUpLabel("滑动加载更多");
		mPullToRefreshListView.setPullUpReleaseLabel("释放加载更多");
		// Pull-down reloads page one without the loading dialog; clearing bUpRefresh makes the
		// callback replace the list rather than append.
		mPullToRefreshListView.setOnPullDownRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				bUpRefresh = false;
				mPage = new PageUtil();
				UpDisplayPolicyListQueryProtocol.getInstance().start(mPage.getStart(), mPage.getEnd(), new QueryShopInformer());

			}
		});
		// Pull-up load-more: it requests the next page unless paging has reached its end.
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener(){

			@Override
			public void onRefresh() {
				bUpRefresh = true;
				if (!mPage.getIsEnd()) {
					mPage.nextPage();
					UpDisplayPolicyListQueryProtocol.getInstance().start(mPage.getStart(), mPage.getEnd(), new QueryShopInformer());
				} else {
					// No request is sent at the end, so the refresh indicator must be completed
					// here or it would keep spinning.
					final WarningView warningView=new WarningView();
					warningView.toast(ActivitiesRegisterActivity.this, "所有数据已下发");
					mAdapter.notifyDataSetChanged();
					mPullToRefreshListView.onRefreshComplete();
				}
			
			}}
		);
		
		// The inflated hint view is set as the list's empty view and is shown whenever getCount
		// returns zero.
		final ListView lvOrder = mPullToRefreshListView.getRefreshableView();
		View layoutOrderNull = getLayoutInflater().inflate(R.layout.common_nodata_view, null);
		TextView tvNoshop = (TextView)layoutOrderNull.findViewById(R.id.text_no_record_hint);
		tvNoshop.setText("暂无可登记流程!");
		lvOrder.setEmptyView(layoutOrderNull);
		mAdapter = new RegisterAdapter();
		lvOrder.setAdapter(mAdapter);
	}
	
	//“返回”按钮
	private YXOnClickListener backClicklinster = new YXOnClickListener() {
		@Override
		public void onNewClick(View v) {
			onBackPressed();
		}
	};

	@Override
	public void onBackPressed() { 
		finish();
	}
	//活动列表
	private class RegisterAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Guards against a null list, although the field is initialised at construction.
			return mDisplayList == null ? 0 : mDisplayList.size();
		}
		@Override
		public Object getItem(int position) {
			return mDisplayList.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		/**
		 * Caches the row's child views on the recycled convertView, so findViewById runs once per
		 * inflated row.
		 */
		class ViewHolder{
			TextView tvDisplayIndate;
			TextView tvPolicyState;
			TextView tvFlowType;
			TextView tvDisplayName;
			TextView tvPutState;
			TextView tvFranchiser;
			TextView tvBrand;
			Button btnOrder;
			Button btnDetail;
			TextView tv_put_require; //要求
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			final DisplayPolicyBean item = (DisplayPolicyBean) getItem(position);
			if (convertView == null) { 
				convertView = LayoutInflater.from(
						ActivitiesRegisterActivity.this).inflate(R.layout.common_display_listview_item_1, parent, false);
				holder = new ViewHolder();
				holder.tvDisplayIndate = (TextView)convertView.findViewById(R.id.tv_display_indate);
				holder.tvPolicyState = (TextView)convertView.findViewById(R.id.tv_policy_statue);
				holder.tvFlowType = (TextView)convertView.findViewById(R.id.tv_flow_type);
				holder.tvDisplayName = (TextView)convertView.findViewById(R.id.tv_display_name);
				holder.tvPutState = (TextView)convertView.findViewById(R.id.tv_put_statue);
				holder.tvFranchiser = (TextView)convertView.findViewById(R.id.tv_franchiser);
				holder.tvBrand = (TextView)convertView.findViewById(R.id.tv_brand);
				holder.btnOrder = (Button)convertView.findViewById(R.id.btn_order);
				holder.btnDetail = (Button)convertView.findViewById(R.id.btn_detail);
				holder.tv_put_require = (TextView)convertView.findViewById(R.id.tv_put_require); 
				convertView.setTag(holder);			
			} else {
				holder = (ViewHolder)convertView.getTag();
			}	
			//要求
			holder.tv_put_require.setText( getResources().getString(R.string.policy_des)
					+ item.getContent());
			holder.tvDisplayIndate.setText(item.getStartDate()+"~"+item.getEndDate());
			holder.tvPolicyState.setText(getPlicyStateStr(item.getState()));
			String mFlowName = DisplayFlowTypeDB.getInstance().getFlowName(item.getFlowType());
			String mFeeType = DisplayFlowTypeDB.getInstance().getFeeType(item.getFlowType(),item.getFeeTypeId());
			String mFlowNo = item.getFlowNo();
			holder.tvFlowType.setText(mFlowName+"-"+mFeeType+"-"+mFlowNo);
			// Colors the first four characters red, meant to cover the flow name; setSpan needs
			// the text to be at least four characters long.
			SpannableStringBuilder builder = new SpannableStringBuilder(holder.tvFlowType.getText().toString());//如果有变化，这个也要改
			ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
			builder.setSpan(redSpan, 0,4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.tvFlowType.setText(builder);		
			holder.tvDisplayName.setText(item.getName());
			holder.tvFranchiser.setText(item.getFranchiser());
			// A null market is shown as an empty string before the slash.
			holder.tvBrand.setText((item.getMarket()==null?"":item.getMarket())+"/"+item.getBrand());
			holder.btnOrder.setText(R.string.activity_register);
			// Copied into finals so that the click listeners below capture this row's values.
			final int policyId =  item.getPolicyId();
			final int flowType = item.getFlowType();
			holder.btnOrder.setOnClickListener(new YXOnClickListener() {
				@Override
				public void onNewClick(View v) {
					// A non-empty hint, which only states 2 and 3 produce, blocks registration and
					// is shown as a toast.
					String msg = getPlicyStateHint(item.getState());
					if(!TextUtils.isEmpty(msg)){//2表示在核销中,3表示核销完成，都不能登记
						new WarningView().toast(ActivitiesRegisterActivity.this, msg);
						return;
					}
					Intent intent = null;
					String mFlowName = DisplayFlowTypeDB.getInstance().getFlowName(flowType);
					// The flow name picks the target screen, and inside the second flow the fee
					// type decides further. Every fee type other than the first one named goes to
					// the banquet screen with IsSupplement false. Any other flow name leaves
					// intent null.
					if(mFlowName.equals("公关赞助")){
						intent = new Intent(ActivitiesRegisterActivity.this, BrandActivitiesActivity.class);
					}else if(mFlowName.equals("消费培育")){
						String mFeeType = DisplayFlowTypeDB.getInstance().getFeeType(flowType,item.getFeeTypeId());
						if(mFeeType.equals("体验用酒")){
							intent = new Intent(ActivitiesRegisterActivity.this, ConsumeGuideRegisterActivity.class);
						} else if (mFeeType.equals("宴席推广")) {
							intent = new Intent(ActivitiesRegisterActivity.this,
									BanquetPromotionRegisterActivity.class);
							intent.putExtra("IsSupplement", false);
						} else {
							intent = new Intent(ActivitiesRegisterActivity.this,
									BanquetPromotionRegisterActivity.class);
							intent.putExtra("IsSupplement", false);
						}
					}
					if(intent==null){
						new WarningView().toast(ActivitiesRegisterActivity.this, "流程或费用类型异常！");
					}else{
						// Both targets receive the policy through the PolicyId extra, the same key
						// the detail button uses.
						intent.putExtra("PolicyId", policyId);
						startActivity(intent);
					}
					
				}
			});
			holder.btnDetail.setOnClickListener(new YXOnClickListener() {
				@Override
				public void onNewClick(View v) {
					Intent intent = new Intent(ActivitiesRegisterActivity.this, ActivitiesDetailActivity.class);
					intent.putExtra("PolicyId", policyId);
					startActivity(intent);
				}
			});
			return convertView;
		}
	}
	//============================================================
	//登记对外方法
	//============================================================
	public static String getPlicyStateHint(int state){
		String mHint = "";
		switch(state){
		case 1:
			break;
		case 2:
			mHint = "活动核销中，不允许操作!";
			break;
		case 3:
			mHint = "活动核销完毕，不允许操作!";
			break;
		case 4:
			break;
		}
		return mHint;
	}
	/**
	 * Maps states 1 to 4 to display labels; any other value gets the fallback label from default.
	 */
	public static String getPlicyStateStr(int state){
		String mStatus = "";
		switch(state){
		case 1:
			mStatus = "待核销";
			break;
		case 2:
			mStatus = "核销中";
			break;
		case 3:
			mStatus = "核销完毕";
			break;
		case 4:
			mStatus = "已取消";
			break;
		default:
			mStatus = "状态异常";
			break;
		}
		return mStatus;
	}
	
	/**
	 * Finds the fee type name for this flow and central fee type id, reading only the first row of
	 * a distinct query. It maps four known names to local ids 1 to 4 and returns 0 when there is
	 * no row or no name matches.
	 */
	public static int brandFeeTypeChange(int flowType, int centerfFeeType){
		int mLocalFeeTypeId = 0;
		Cursor cur  = mSQLiteDatabase.query(true, "table_display_flow_type", null, "flowType=? and feeTypeId=?", 
				new String[]{String.valueOf(flowType), String.valueOf(centerfFeeType)}, null, null, null, null);
		if(cur != null && cur.getCount()>0){
			cur.moveToFirst();
			String mfeeType = cur.getString(cur.getColumnIndex("feeType"));
			if(mfeeType.equals("赞助用酒")){ //赞助类
				mLocalFeeTypeId = 1;
			}else if(mfeeType.equals("活动场租")){
				mLocalFeeTypeId = 2;
			}else if(mfeeType.equals("消费联谊")){ //消费类
				mLocalFeeTypeId = 3;
			}else if(mfeeType.equals("品鉴会")){
				mLocalFeeTypeId = 4;
			}
		}
		return mLocalFeeTypeId;
	}
	/**
	 * Same local ids taken straight from fixed central ids: 16→1, 17→2, 18→3, 19→4, any other
	 * value→0.
	 */
	public static int brandFeeTypeChange(int centerfFeeType){
		int feeType = 0;
		switch(centerfFeeType){
		case 16: //赞助类
			feeType = 1;
			break;
		case 17:
			feeType = 2;
			break;
		case 18: //消费类
			feeType = 3;
			break;
		case 19:
			feeType = 4;
			break;
		}
		return feeType;
	}
	/**
	 * Serializes the advice-order rows for a type, commodity type and fee type, with feeType
	 * matched against the productcode column. Each row adds "commodityid,bignum,smallnum". Type 0
	 * also adds ",bigprice,smallprice;", and type 2 adds only ";". Example: type 0 with row
	 * 101,2,3,10,1 gives "101,2,3,10,1;". The result is the format restoreOrder parses.
	 */
	public static String getRegisterOrderDetail(int type, int commodityType, int feeType) {
		String detail = "";
		Cursor cur = mSQLiteDatabase.query(true, "table_work_adviceorder", null,
				"type=? and commoditytype=? and productcode=?", new String[] {
					String.valueOf(type), String.valueOf(commodityType), String.valueOf(feeType)
				}, null, null, null, null);
		// Returns an empty string when the cursor is null or holds no rows.
		if (cur != null) {
			if (cur.getCount() > 0) {
				cur.moveToFirst();
				StringBuffer sBuffer = new StringBuffer();
				do {
					sBuffer.append(cur.getString(cur.getColumnIndex("commodityid")));
					sBuffer.append(",");
					sBuffer.append(cur.getString(cur.getColumnIndex("bignum")));
					sBuffer.append(",");
					sBuffer.append(cur.getString(cur.getColumnIndex("smallnum")));
					if(commodityType == 0) {
						sBuffer.append(",");
						sBuffer.append(cur.getString(cur.getColumnIndex("bigprice")));
						sBuffer.append(",");
						sBuffer.append(cur.getString(cur.getColumnIndex("smallprice")));
						sBuffer.append(";");
					} else if(commodityType == 2) {
						sBuffer.append(";");
					}
				}while(cur.moveToNext());
				detail = sBuffer.toString();
			}
		}
		if (cur != null) {
			cur.close();
		}
		return detail;
	}
	/**
	 * True only when at least one row matches; false for a null cursor or zero rows.
	 */
	public static boolean isHasOrder(int type, int feeType) {
		boolean bHas = true;
		Cursor cur = mSQLiteDatabase.query(true,
				"table_work_adviceorder", null, "type=? and productcode=?",
				new String[] { String.valueOf(type), String.valueOf(feeType) },
				null, null, null, null);
		if (cur != null) {
			if (cur.getCount() > 0) {
			} else {
				bHas = false;
			}
		} else {
			bHas = false;
		}
		if (cur != null) {
			cur.close();
		}
		return bHas;
	}
	public static int getRegisterDeliverMode(int type, int feeType) {
		int deliverMode = 0;
		// The key joins the decimal text of type and feeType; for example type 1 and feeType 23
		// give "123". An empty or missing value leaves the result 0.
		String value = VisitOtherDB.getInstance().getOtherSingleContent(
				String.valueOf(String.valueOf(type)) + String.valueOf(feeType),
				VisitOtherDB.VisitOtherType.DELIVER_MODE.ordinal(), null);
		if (!TextUtils.isEmpty(value)) {
			deliverMode = GpsUtils.strToInt(value);
		}
		return deliverMode;
	}
	public static int getRegisterDeliverId(int type, int feeType) {
		int deliverId = 0;
		// Uses the same joined key as getRegisterDeliverMode, but reads the DELIVER_NAME slot.
		String fanValue = VisitOtherDB.getInstance().getOtherSingleContent(
				String.valueOf(String.valueOf(type)) + String.valueOf(feeType),
				VisitOtherDB.VisitOtherType.DELIVER_NAME.ordinal(), null);
		if (!TextUtils.isEmpty(fanValue)) {
			deliverId =  GpsUtils.strToInt(fanValue);
		}
		return deliverId;
	}
	/**
	 * 更新与照片id相关的数据而已
	 * @param uploadPhotoIds
	 * @param recId
	 */
	public static void changePhotoMsg(ArrayList<String> uploadPhotoIds,
			int recId) {
		// Only updates photo rows whose uploadid already exists, pointing their visitid at recId;
		// it inserts no new rows.
		for (int i = 0; i < uploadPhotoIds.size(); i++) {
			ContentValues cv = new ContentValues();
			cv.put("visitid", String.valueOf(recId));
			if (DBUtils.getInstance().isExistByStr("table_work_photomsg",
					"uploadid", uploadPhotoIds.get(i))) {
				DBUtils.getInstance().updateTable("table_work_photomsg", cv,
						"uploadid", uploadPhotoIds.get(i));
			}
		}
	}
	/**
	 * Reverses getRegisterOrderDetail. It splits on ';' and then ','. Three fields are id, big and
	 * small counts, saved with blank prices; five fields add big and small prices. Any other field
	 * count is skipped. Example: "101,2,0,10,1;102,0,0" saves 101 with prices 10 and 1, and skips
	 * 102 because both of its counts are zero.
	 */
	public static void restoreOrder(int type, int feeType, String detail) {
		if (!TextUtils.isEmpty(detail)) {
			String[] commodityArr = GpsUtils.yxStringSplit(detail, ';');
			for (int i = 0; i < commodityArr.length; ++i) {
				if (!TextUtils.isEmpty(commodityArr[i])) {
					String[] infoArr = GpsUtils.yxStringSplit(commodityArr[i],
							',');
					if (infoArr.length == 3) {
						String bigPrice = "";
						String smallPrice = "";
						String bigNum = infoArr[1];
						String smallNum = infoArr[2];
						ContentValues cv = new ContentValues();
						cv.put("commodityid", infoArr[0]);
						cv.put("shopid", Integer.valueOf(0));
						cv.put("visitid", "");
						cv.put("bigprice", bigPrice);
						cv.put("smallprice", smallPrice);
						int coverType = 0;
						int selNum = 0;
						// coverType and selNum are fixed at 0 just above, so only a non-zero big
						// or small count lets a row be saved.
						if (GpsUtils.strToInt(bigNum) != 0
								|| GpsUtils.strToInt(smallNum) != 0
								|| coverType != 0 || selNum != 0) {
							if (null == bigNum)
								bigNum = "";
							cv.put("bignum", bigNum);
							if (null == smallNum)
								smallNum = "";
							cv.put("smallnum", smallNum);
							cv.put("covertype",
									Integer.valueOf(coverType));
							cv.put("manager_check", "");
							AdviceOrderDB.getInstance().saveRegisterOrderData(
									cv, 0, type, feeType);
						}
					} else if (infoArr.length == 5) {
						String bigNum = infoArr[1];
						String smallNum = infoArr[2];
						String bigPrice = infoArr[3];
						String smallPrice = infoArr[4];
						ContentValues cv = new ContentValues();
						cv.put("commodityid", infoArr[0]);
						cv.put("shopid", Integer.valueOf(0));
						cv.put("visitid", "");
						if(null == bigPrice) bigPrice = "";
						cv.put("bigprice", bigPrice);
						if(null == smallPrice) smallPrice = "";
						cv.put("smallprice", smallPrice);
						int coverType = 0;
						int selNum = 0;
						if (GpsUtils.strToInt(bigNum) != 0
								|| GpsUtils.strToInt(smallNum) != 0
								|| coverType != 0 || selNum != 0) {
							if (null == bigNum)
								bigNum = "";
							cv.put("bignum", bigNum);
							if (null == smallNum)
								smallNum = "";
							cv.put("smallnum", smallNum);
							cv.put("covertype",
									Integer.valueOf(coverType));
							cv.put("manager_check", "");
							AdviceOrderDB.getInstance().saveRegisterOrderData(
									cv, 0, type, feeType);
						}
					}
				}
			}
		}
	}
	/**
	 * Only three-field entries are restored, as gift counts with blank prices. They are saved with
	 * kind 2, against kind 0 for order rows, and skipped when both gift counts are zero.
	 */
	public static void restoreGift(int type, int feeType, String gift) {
		if (!TextUtils.isEmpty(gift)) {
			String[] commodityArr = GpsUtils.yxStringSplit(gift, ';');
			String bigPrice = "";
			String smallPrice = "";
			for (int i = 0; i < commodityArr.length; ++i) {
				if (!TextUtils.isEmpty(commodityArr[i])) {
					String[] infoArr = GpsUtils.yxStringSplit(commodityArr[i],
							',');
					if (infoArr.length == 3) {
						String giftBigNum = infoArr[1];
						String giftSmallNum = infoArr[2];
						ContentValues cv = new ContentValues();
						cv.put("commodityid", infoArr[0]);
						cv.put("shopid", Integer.valueOf(0));
						cv.put("visitid", "");
						cv.put("bigprice", bigPrice);
						cv.put("smallprice", smallPrice);
						if (GpsUtils.strToInt(giftBigNum) != 0
								|| GpsUtils.strToInt(giftSmallNum) != 0) {
							cv.put("giftbignum", giftBigNum);
							cv.put("giftsmallnum", giftSmallNum);
							AdviceOrderDB.getInstance().saveRegisterOrderData(
									cv, 2, type, feeType);
						}
					}
				}
			}
		}
	}
	public static void restoreDeliverMode(int type, int feeType,
			int deliverMode) {
		// Zero means "no mode", so nothing is written and any stored value stays.
		if (deliverMode != 0) {
			VisitOtherDB.getInstance().setOtherSingleContent(
					String.valueOf(String.valueOf(type))
							+ String.valueOf(feeType),
					VisitOtherDB.VisitOtherType.DELIVER_MODE.ordinal(),
					String.valueOf(deliverMode), 0, null);
		}
	}
	public static void restoreDeliverId(int type, int feeType, int deliverId) {
		// As with the deliver mode, a zero id writes nothing, so an earlier stored id is kept.
		if (deliverId != 0) {
			VisitOtherDB.getInstance().setOtherSingleContent(
					String.valueOf(String.valueOf(type))
							+ String.valueOf(feeType),
					VisitOtherDB.VisitOtherType.DELIVER_NAME.ordinal(),
					String.valueOf(deliverId), 0, null);
		}
	}
	/**
	 * A null or empty list does nothing; one ContentValues holding the status is reused for every
	 * existing photo row.
	 */
	public static void setPhotoStatus(ArrayList<String> uploadPhotoIds, int status) {
		if (uploadPhotoIds != null && uploadPhotoIds.size() > 0) {
			ContentValues cv = new ContentValues();
			cv.put("isfinish", Integer.valueOf(status));
			for (String mPhotoId : uploadPhotoIds) {
				if (DBUtils.getInstance().isExistByStr("table_work_photomsg",
						"uploadid", mPhotoId)) {
					DBUtils.getInstance().updateTable("table_work_photomsg", cv,
							"uploadid", mPhotoId);
				}
			}
		}
	}
	
	/**
	 * Handles each paged query reply: a reason of 1 is success, and any other value is shown as a
	 * toast of that reason. It dismisses the loading dialog and ends the refresh indicator on the
	 * failure path and on the path where a reply arrives.
	 */
	private class QueryShopInformer implements Informer {
		@Override
		public void informer(int reason, AppType obj) throws IOException {
			// Hides the dialog first, so it closes whatever the outcome.
			cancelLoadingDialog();
			if (reason != 1) 
			{
				new WarningView().toast(ActivitiesRegisterActivity.this,reason,null);		
				mPullToRefreshListView.onRefreshComplete();
			} 
			else
			{
				DnArrayAck queryResult = (DnArrayAck)obj;
				if (queryResult != null)
				{
					ArrayList<DisplayPolicyBean> queryList = queryResult.getData();
					if(queryList.size() != 0)
					{
						if(!bUpRefresh)
							mDisplayList.clear();
						
						// Every returned policy is cached before filtering, so queryDisplayList
						// later reads rows this list does not show.
						DisplayPolicyDB.getInstance().saveDisplayPolicyDB(queryList);
						DisplayPolicyBean mDisplayPolicy = null;
						for(int i = 0; i < queryList.size(); i++){
							mDisplayPolicy = queryList.get(i);
							int flowType = mDisplayPolicy.getFlowType();
							long curDate = GpsUtils.dateString2Long2(GpsUtils.dateLong2String(GpsUtils.getCurDateLong()));
							long startDate = GpsUtils.dateString2Long2(mDisplayPolicy.getStartDate());
							long endDate = GpsUtils.dateString2Long2(mDisplayPolicy.getEndDate());
							long beforeCurDate = curDate - 45L*24*60*60*1000;
							long laterCurDate = curDate + 45L*24*60*60*1000;
							if((flowType == 7 || flowType == 8) && mDisplayPolicy.getState() == 1
								 &&  //前后45天以内
								( (beforeCurDate<=startDate&&startDate<=laterCurDate) || 
									(beforeCurDate<=endDate&&endDate<=laterCurDate) ||
									( startDate<=beforeCurDate&&beforeCurDate<=endDate) ||
									( startDate<=laterCurDate&&laterCurDate<=endDate)  ) 
								){					
								mDisplayList.add(mDisplayPolicy);
							}
						}
						
						// A short page marks the last page. With a page size of 20 and 7 rows
						// returned, toEnd(7) is called, and the next pull-up shows the "all
						// delivered" toast instead of requesting.
						if(queryList.size()<mPage.getPageSize())
							mPage.toEnd(queryList.size());
					}
					else
					{
						
						// An empty page during load-more means paging is exhausted; on a
						// first-page load it means there are no matching records, and this message
						// is shown.
						String message = getResources().getString(R.string.shopmanage_highleverqueryactivity_querynoshop) + SystemCodeDB.getInstance().getShopTag();
						if(bUpRefresh)
						{
							final WarningView warningView = new WarningView();
							warningView.toast(ActivitiesRegisterActivity.this, "所有数据已下发");
						}else
						{
							final WarningView warningView = new WarningView();
							warningView.toast(ActivitiesRegisterActivity.this, message);
						}
						
						
					}
				} 
				else if(queryResult == null)
				{
					String message = getResources().getString(R.string.shopmanage_highleverqueryactivity_querynoshop) + SystemCodeDB.getInstance().getShopTag();
					final WarningView warningView=new WarningView();
					warningView.toast(ActivitiesRegisterActivity.this, message);
					
				}
				
				mAdapter.notifyDataSetChanged();
				mPullToRefreshListView.onRefreshComplete();

			}		
			if (mProgressDialog != null) {
				mProgressDialog.cancel();
				mProgressDialog = null;
			}
		}
	}
}
