/*
 * Shows one display registration passed in the intent, turns its display types and preset gifts
 * into a list of choices, and uploads the one the user picks. onCreate builds the views and
 * adapter, then initData fills the header and runs queryDisplayList 500 ms later to fill
 * mDisplayList. DisplayAdapter binds each row, writes the derived start and end dates back into
 * the row's bean, and lets the user change the checked row, award type, cash and gifts. The
 * confirm button checks the row at mCheckPosition and posts it through UpTerminalDisplayProtocol.
 * On success it refreshes the shop flags, broadcasts "terminal_refresh" and opens a DialogComm
 * whose callbacks either start TerminalShowExcuteActivity or finish.
 */
package com.zenvotec.crm.displaymanager.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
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
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvotec.crm.basicinfo.CommodityDB;
import com.zenvotec.crm.basicinfo.FormCommodity;
import com.zenvotec.crm.basicinfo.FormShop;
import com.zenvotec.crm.basicinfo.ShopDB;
import com.zenvotec.crm.common.DnAckWithId;
import com.zenvotec.crm.deliverorder.interfaces.DialogCommDoneCallback;
import com.zenvotec.crm.displaymanager.bean.DisplayFlowTypeBean;
import com.zenvotec.crm.displaymanager.bean.DisplayRegisterBean;
import com.zenvotec.crm.displaymanager.db.DisplayFlowTypeDB;
import com.zenvotec.crm.displaymanager.protocol.UpTerminalDisplayProtocol;
import com.zenvotec.crm.displaymanager.untils.DialogComm;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.shopmanage.DnFormShopArray;
import com.zenvotec.crm.shopmanage.QueryDefinedShopProtocol;
import com.zenvotec.crm.shopmanage.ShopTempDB;
import com.zenvotec.crm.views.ComModifyNumView;
import com.zenvotec.crm.views.UniversalUIActivity;
import com.zenvotec.crm.views.WarningView;
import com.zenvotec.crm.views.YXDateView;
import com.zenvotec.crm.views.noScrollListView.NoScorllListView;
import com.zenvotec.crm.visit.AdviceOrderDB;
import com.zenvotec.crm.visit.CheckStoreGroupActivity;
import com.zenvotec.framework.common.AppType;
import com.zenvotec.framework.common.Informer;
import com.zenvotec.framework.preferences.PrefsSys;
import com.zenvotec.framework.utils.GpsUtils;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @category 终端展示投放详情
 */
@SuppressLint({"ResourceAsColor", "InflateParams", "DefaultLocale", "SimpleDateFormat"})
public class TerminalShowPutDetailActivity extends UniversalUIActivity implements
		DialogCommDoneCallback {
	// Shows the rows of mDisplayList through DisplayAdapter.
	protected NoScorllListView mPullRefreshListView;
	private TextView tv_project_name, tv_display_indate, tv_policy_statue,
			tv_display_name, tv_put_statue, tv_flow_type, tv_franchiser_and_brand,
			tv_policy_describe;

	// Null when no loading dialog is showing; showLoadingDialog creates one only when this is
	// null, and cancelLoadingDialog resets it.
	private Dialog mProgressDialog;
	// Start date the user picked. While empty, getView derives each row's start from today and the
	// policy range; once set, every row uses it.
	private String mStrStartDate = ""; 
	// Filled once by queryDisplayList; mCheckPosition and mCurGiftPos are indexes into it.
	private List<DisplayFlowTypeBean> mDisplayList = new ArrayList<DisplayFlowTypeBean>();
	// Registration from the intent extra "display_order_put"; the confirm button, getView and
	// dialogCommConfirm read it without a null check.
	private DisplayRegisterBean mBean; 
	private DisplayAdapter mDisplayAdapter;
	// Runs the delayed list query on the main thread.
	private Handler mHander = new Handler();
	// Index of the last tapped row. It starts at 0, so an upload with nothing tapped checks row 0
	// and stops at the "not selected" toast.
	private int mCheckPosition; 
	// Id returned by a successful upload, passed on as "register_id".
	private int mDetailId; 
	// Gift text built by resetUpDisplayGiftData and sent as "gift" when the award type is 2.
	private String mDisplayGiftDetail = ""; 
	// Shop id from the intent extra "ShopId", 0 when absent.
	private int mShopId; 

	// Row whose gifts are being edited in CheckStoreGroupActivity; onActivityResult reads it back.
	private int mCurGiftPos; 
	// Formats cash amounts with two decimals.
	private DecimalFormat mDecimalFormat; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order matters: initSubView sets the layout and finds the header views that initData
		// writes, and initPullListView creates the adapter that queryDisplayList notifies.
		initSubView();
		initPullListView();
		initData();
	}
	private void initData(){
		mDecimalFormat = new DecimalFormat("0.00");
		// If this extra is missing, the header stays blank, no loading dialog is shown and the
		// list is never queried.
		mBean = (DisplayRegisterBean) getIntent().getSerializableExtra("display_order_put");
		mShopId = getIntent().getIntExtra("ShopId",0);
		if(mBean != null){
			tv_project_name.setText(mBean.getProjectName() + "/" + mBean.getProjectNo());
			// Both policy dates are parsed by GpsUtils and re-formatted by the local
			// dateLong2String as yyyy/MM/dd, then joined with "~".
			String indata = dateLong2String(GpsUtils.dateString2Long2(mBean.getStartDate())) + "~" + dateLong2String(GpsUtils.dateString2Long2(mBean.getEndDate()));
			tv_display_indate.setText(indata);
			tv_policy_statue.setText(DisplayRegisterActivity.getPolicyStatue(mBean.getState()));
			tv_display_name.setText(mBean.getName());
			tv_put_statue.setText(DisplayRegisterActivity.getPutStatue(mBean.getPutState()));

            DisplayFlowTypeBean temp_bean = DisplayFlowTypeDB.getInstance().getSinglefeeType(mBean.getFeeTypeId());
            // Fee-type segment: empty when the lookup returns nothing or the fee type is null or
            // empty, otherwise the fee type plus "/", so "A" becomes "A/".
            String fee_temp = temp_bean == null ? "" : temp_bean.getFeeType() == null ? "" : temp_bean.getFeeType().length() == 0 ? "" : temp_bean.getFeeType() + "/";
            String flow_type = DisplayRegisterActivity.getFlowType(mBean.getFlowType()) + "/" + fee_temp + mBean.getFlowNo();
            // A "/" is always appended after the flow-type label, so indexOf finds one. For
            // "X/A/7" the span colours only "X" red.
            int position = flow_type.indexOf("/");
            SpannableStringBuilder spannableStr = new SpannableStringBuilder(flow_type);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.RED);
            spannableStr.setSpan(colorSpan, 0, position, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tv_flow_type.setText(spannableStr);

			tv_franchiser_and_brand.setText(mBean.getFranchiser() + "/" + mBean.getMarket() + "/" +mBean.getBrand());
			tv_policy_describe.setText(getString(R.string.policy_des) + mBean.getContent());
			// The dialog is shown here and closed at the end of queryDisplayList, which the
			// handler runs 500 ms later.
			showLoadingDialog(false);
            mHander.postDelayed(new Runnable() {
                @Override
                public void run() {
                    queryDisplayList();
                }
            }, 500);
		}
	}
	private void initSubView(){
		initLayoutAndTitle(R.layout.terminal_show_put_detail_activity, "终端展示投放详情", "",new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		}, null);

		// Only registrations in state 1 may be uploaded; any other state shows a toast saying the
		// activity is already in verification.
		initBottomButton(0, null, 0, null, R.string.confirm_put, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mBean.getState() != 1){
					new WarningView().toast(TerminalShowPutDetailActivity.this, "该活动已加入核销，不允许修改。");
				}else{
					upTerminalDisplay();
				}
			}
		}, 0, null, 0, null);
		tv_policy_describe =  (TextView) findViewById(R.id.tv_policy_describe);
		tv_franchiser_and_brand = (TextView) findViewById(R.id.tv_franchiser_and_brand); 
		tv_put_statue = (TextView) findViewById(R.id.tv_put_statue);
		tv_display_name = (TextView) findViewById(R.id.tv_display_name);
		tv_flow_type = (TextView) findViewById(R.id.tv_flow_type);
		tv_policy_statue = (TextView) findViewById(R.id.tv_policy_statue);
		tv_display_indate = (TextView) findViewById(R.id.tv_display_indate);
		tv_project_name = (TextView) findViewById(R.id.tv_project_name);
	}
	private void initPullListView() {
		// The adapter starts empty; queryDisplayList fills the list it reads.
		mPullRefreshListView = (NoScorllListView) findViewById(R.id.listview_result);
		mDisplayAdapter = new DisplayAdapter();
		mPullRefreshListView.setAdapter(mDisplayAdapter);
	}
	/**
	 * @category 处理Activity返回结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 500 is the request code used when a row's gift text opens CheckStoreGroupActivity. The
		// result code is not checked, so the row's gifts are reloaded on any return.
		if(requestCode == 500){
			List<ContentValues> gift_list = new ArrayList<ContentValues>();
			DisplayFlowTypeBean temp_bean = mDisplayList.get(mCurGiftPos);
			// Loads the gifts stored under type 16 for this row's display id into a fresh list,
			// which replaces the row's gift list.
			AdviceOrderDB.getInstance().fillTerminalShowGiftDate(gift_list, 16, temp_bean.getId());
			temp_bean.setGiftList(gift_list);
			mDisplayAdapter.notifyDataSetChanged();
		}
	}
	// Adds the cycle, in days, to the start date. For cycle "30" it adds 30 × 86,400,000 ms; "1.5"
	// adds 36 hours. An empty cycle returns an empty end date.
	private String getAtuoEndDate(String str_start,String str_cycle){
		String str_end = "";
		if(!str_cycle.isEmpty()){
			double date_cycle = Double.parseDouble(str_cycle);	/** 获取终端展示执行时间 */
			// The start is parsed with the local yyyy-MM-dd parser, which returns 0 if parsing
			// fails.
			long date_cur = dateString2Long2(str_start);
			// The product is computed as a double before the cast, so long cycles do not overflow
			// int arithmetic.
			long date_last = (long) (date_cur + date_cycle * 24 * 3600 * 1000);
			str_end = GpsUtils.dateLong2String(date_last);
		}
		return str_end;
	}
	// isSubmit picks the "submitting" message over "loading". The dialog can be cancelled, and its
	// cancel listener does nothing.
	protected void showLoadingDialog(boolean isSubmit) {
		if (mProgressDialog == null) {
			mProgressDialog = ProgressDialog.show(TerminalShowPutDetailActivity.this,
					getResources().getString(R.string.please_wait),
					isSubmit ? getResources().getString(R.string.submitting) : getResources().getString(R.string.loading));
			mProgressDialog.setCancelable(true);
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                }	
            });
		}
	}
	private void cancelLoadingDialog() {
		if (mProgressDialog != null) {
			// The field is cleared so the next showLoadingDialog creates a new dialog.
			mProgressDialog.cancel();
			mProgressDialog = null;
		}
	}
	/** 展示列表数据填充 */
	private void queryDisplayList(){
		// showTypeAry holds display-type ids separated by ";", for example "3;5". Each non-empty
		// id is parsed with Integer.parseInt and looked up, and every row found gets the same
		// preset gifts.
		if(mBean != null){
			String arr = mBean.getShowTypeAry();
			if(!TextUtils.isEmpty(arr)){
				String[] temp_arr = arr.split(";");
				if(temp_arr != null && temp_arr.length > 0){
					String giftStr = mBean.getPresetGift();	
					for (String str: temp_arr){
						if(str.length() > 0){
							List<ContentValues> tempList = new ArrayList<ContentValues>();
							DisplayFlowTypeBean temp = DisplayFlowTypeDB.getInstance().getSingleDisplayFlowType(Integer.parseInt(str));
							if(temp != null){
								// Dates are cleared here because getView fills them in when the
								// row is bound.
								temp.setStartDate("");
								temp.setEndDate("");
								// The execute time becomes the row's cycle text, which
								// getAtuoEndDate parses as days.
								temp.setPutCycle(mBean.getExecuteTime()+ "");
								temp.setAwardType(mBean.getPutType());
								//解析默认赠品
								if(giftStr != null){
									// Preset gifts use the form "commodityId,smallNum;…", so
									// "12,3;15,1" gives two entries. Entries with fewer than two
									// comma parts are skipped.
									String[] giftArr = giftStr.split(";");
									if(giftArr != null && giftArr.length > 0){
										for(int i  = 0; i < giftArr.length; i ++){
											String[] giftDetail = giftArr[i].split(",");
											if(giftDetail.length > 1){
												ContentValues cv = new ContentValues();
												cv.put("commodityid", giftDetail[0]);
												cv.put("smallnum", giftDetail[1]);
												tempList.add(cv);
											}
										}
									}
								}
								if(tempList.size() > 0){
									temp.setGiftList(tempList);
									// Rows with preset gifts are marked so that the gift click
									// blocks editing and shows the "default gift" labels.
									temp.setIsNotSetData(true);
                                }else{
									temp.setIsNotSetData(false);
								}
								mDisplayList.add(temp);
							}
						}
					}
					//清除终端展示之前的赠品信息
					AdviceOrderDB.getInstance().deleteTerminalShowGiftData(PrefsSys.getVisitId(), 2, 16);
					mDisplayAdapter.notifyDataSetChanged();
				}
			}
		}
		// Runs whether or not anything was loaded, so the dialog from initData always closes.
		cancelLoadingDialog();
	}	

	// Builds "commodityId,0,smallNum;" per gift with the big count fixed at 0, so (12,"3") and
	// (15,"1") give "12,0,3;15,0,1;". It returns false for a null or empty list and leaves
	// mDisplayGiftDetail unchanged.
	private boolean resetUpDisplayGiftData(List<ContentValues> list){
		boolean result = false;
		if(list != null && list.size() > 0){
			StringBuffer buff_gift = new StringBuffer();
			for (ContentValues cv:list){
				int commodityID = cv.getAsInteger("commodityid");
				String smallNum = cv.getAsString("smallnum");
                //商品ID,大数,小数
				buff_gift.append(commodityID).append(",").append(0).append(",").append(smallNum).append(";"); 
			}
			mDisplayGiftDetail = buff_gift.toString();	
			result = true;
		}
		return result;
	}

	/** 投放上传 */
	private void upTerminalDisplay(){
		// Checks run in order: empty list, row not selected, missing end date, missing cash for
		// award type 1, missing gifts for award type 2.
		if(mDisplayList != null && mDisplayList.size() == 0){
			new WarningView().toast(TerminalShowPutDetailActivity.this,"暂无可投放终端展示数据！！");
		}else{
			DisplayFlowTypeBean temp_bean = mDisplayList.get(mCheckPosition);
			if(!temp_bean.getIsCheck()){
				new WarningView().toast(TerminalShowPutDetailActivity.this,"请选择终端展示！！");
			}else if(temp_bean.getEndDate() == null || (temp_bean.getEndDate() != null && temp_bean.getEndDate().isEmpty())){
				new WarningView().toast(TerminalShowPutDetailActivity.this,"请输入结束日期！！");
			}else if(temp_bean.getAwardType() == 1 && (temp_bean.getCash() == null || (temp_bean.getCash() != null && temp_bean.getCash().isEmpty()))){
				new WarningView().toast(TerminalShowPutDetailActivity.this,"请输入金额！！");
			}else if(temp_bean.getAwardType() == 2 && !resetUpDisplayGiftData(temp_bean.getGiftList())){
				new WarningView().toast(TerminalShowPutDetailActivity.this,"请输入约定赠品！！");
			}else{
				// Fields this screen does not use are sent as empty strings; money and gift are
				// filled only for their own award type.
				JSONObject jsonObj = new JSONObject();
				try {
					jsonObj.put("policyId", mBean.getPolicyId());
					jsonObj.put("shopId", mShopId);//店铺Id
					jsonObj.put("displayType", temp_bean.getId());//展示类型
					jsonObj.put("startDate",temp_bean.getStartDate());//开始日期
					jsonObj.put("endDate", temp_bean.getEndDate());//截止日期
					jsonObj.put("awardType", temp_bean.getAwardType());//奖励类型
					jsonObj.put("money",temp_bean.getAwardType() == 1 ? temp_bean.getCash() : "");//奖励金额
					jsonObj.put("gift", temp_bean.getAwardType() == 2 ? mDisplayGiftDetail : "");//赠品详细
					jsonObj.put("detail", "");//费用详细
					jsonObj.put("orderGift", "");
					jsonObj.put("deliverMode", "");
					jsonObj.put("deliverId", "");
					jsonObj.put("remark", "");
					jsonObj.put("signPhoto", "");
					jsonObj.put("photoId", "");
				} catch (JSONException e) {
					// A JSONException is only logged and the request is still sent.
					e.printStackTrace();
				}
				showLoadingDialog(true);
				UpTerminalDisplayProtocol.getInstance().startUpTerminalDisplay(jsonObj, new UpTerminalDisplayInformer());
			}
		}
	}
	// Handles the upload reply. The dialog is always closed first. Success needs both the
	// transport ack and the DnAckWithId ack to be 1. An inner failure shows the server message,
	// and any other reply does nothing further.
	class UpTerminalDisplayInformer implements Informer{
		@Override
		public void informer(int ack, AppType obj) throws IOException {
			cancelLoadingDialog();
			if(ack == 1 && obj instanceof DnAckWithId){
				DnAckWithId result = (DnAckWithId) obj;
				if(result != null){
					if(result.getAck() == 1){
						//刷新店铺Flag
						QueryShopDetail();
						mDetailId = result.getId();
						AdviceOrderDB.getInstance().deleteTerminalShowGiftData(PrefsSys.getVisitId(), 2, 16); //清除终端展示之前的赠品信息
						// Lets listening list screens reload with the "terminal_refresh" action.
						sendBroadcast(new Intent("terminal_refresh"));	//刷新列表
						DisplayFlowTypeBean temp_bean = mDisplayList.get(mCheckPosition);
						// This activity is passed as the DialogComm callback, so the dialog's
						// buttons lead to dialogCommConfirm or dialogCommCancel.
						new DialogComm(TerminalShowPutDetailActivity.this, TerminalShowPutDetailActivity.this, "终端展示执行", "下次再说！").show("已投放“" + temp_bean.getFeeType()+ "”、“" + temp_bean.getShowType() + "”，" + getString(R.string.terminal_sign_photo));
					}else{
						new WarningView().toast(TerminalShowPutDetailActivity.this,result.getMsg());
					}
				}
			}
		}
	}
	/** 展示列表Adapter */
	class DisplayAdapter extends BaseAdapter{
		/**
		 * Each row maps to one DisplayFlowTypeBean, and its id is its position.
		 */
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A new row view is inflated only when none is recycled; the holder is cached in the
			// view's tag.
			if(convertView == null){
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.common_display_listview_item_5, null);
				holder = new ViewHolder();
				holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
				holder.tv_put_start_date = (TextView) convertView.findViewById(R.id.tv_put_start_date);
				holder.tv_put_cycle = (TextView) convertView.findViewById(R.id.tv_put_cycle);
				holder.tv_put_end_date = (TextView) convertView.findViewById(R.id.tv_put_end_date);
				holder.tv_gift = (TextView) convertView.findViewById(R.id.tv_gift);
				holder.tv_cash = (TextView) convertView.findViewById(R.id.tv_cash);
				holder.tv_cash_head = (TextView) convertView.findViewById(R.id.tv_cash_head);
				holder.tv_second_title = (TextView) convertView.findViewById(R.id.tv_second_title);
				holder.rb_gift = (RadioButton) convertView.findViewById(R.id.rb_gift);
				holder.rb_cash = (RadioButton) convertView.findViewById(R.id.rb_cash);
				holder.layout_preset_gift = (LinearLayout) convertView.findViewById(R.id.layout_preset_gift);
				holder.rg_display_items = (RadioGroup) convertView.findViewById(R.id.rg_display_items);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			if(mDisplayList != null){
				if(mDisplayList.size() > 0){
					// The fee-type title appears only above the first row, so it reads as a
					// heading for the whole list.
					if(position == 0){
						holder.tv_title.setVisibility(View.VISIBLE);
					}else{
						holder.tv_title.setVisibility(View.GONE);
					}
					final DisplayFlowTypeBean bean = mDisplayList.get(position);
					if(bean != null){
						holder.tv_title.setText(bean.getFeeType());
						String start = GpsUtils.dateLong2String(GpsUtils.getCurDateLong());
						String end = "";
						// With no picked date, today is compared with the policy range: after the
						// start and up to the end gives today, on or before the start gives the
						// policy start, and after the end gives the policy end.
						if (mStrStartDate.length() == 0) {
							long curDate = GpsUtils.dateString2Long2(GpsUtils.dateLong2String(GpsUtils.getCurDateLong()));
							long startDate = GpsUtils.dateString2Long2(mBean.getStartDate());
							long endDate = GpsUtils.dateString2Long2(mBean.getEndDate());
							if (curDate > startDate && curDate <= endDate) {
								start = GpsUtils.dateLong2String(GpsUtils.getCurDateLong());
							} else if (curDate <= startDate) {
								start = mBean.getStartDate();
							} else if (curDate > endDate) {
								start = mBean.getEndDate();
							}

						} else {
							start = mStrStartDate;
						}
						// Binding writes the dates into the bean, so the upload sends whatever the
						// last bind computed.
						if(start.length() > 0){
							end = getAtuoEndDate(start,bean.getPutCycle()+"");
							bean.setStartDate(start);
							bean.setEndDate(end);
						}
						holder.tv_put_start_date.setText(start);
						holder.tv_put_end_date.setText(end);
						holder.tv_put_cycle.setText(bean.getPutCycle());
						holder.tv_second_title.setText(bean.getShowType());
						holder.tv_put_start_date.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
						holder.tv_put_end_date.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
						holder.tv_gift.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
						// Recycled rows keep earlier gift views, so the container is emptied
						// before refilling.
						holder.layout_preset_gift.removeAllViews();
						if(bean.getGiftList() != null && bean.getGiftList().size() > 0){	
							/** 预设赠品 */
							if(bean.getIsNotSetData()){
								holder.rb_gift.setText("统一赠品");
								holder.tv_gift.setText("方案已默认赠品，如下");
							}else{
								holder.rb_gift.setText("赠品");
								holder.tv_gift.setText("已选择");
							}
							// Each gift line shows the commodity's name, the small count and the
							// small unit from CommodityDB.
							for(ContentValues cv:bean.getGiftList()){
								TextView tv = new TextView(TerminalShowPutDetailActivity.this);
								tv.setTextColor(getResources().getColor(R.color.text_gray));
								tv.setPadding(0, GpsUtils.dip2px(3), 0, 0);
								int commodityID = cv.getAsInteger("commodityid");
								String smallNum = cv.getAsString("smallnum");
								FormCommodity mCommodity =  CommodityDB.getInstance().getCommodityDatailInfo(commodityID);
								tv.setText(mCommodity.getName() + "    " + smallNum + mCommodity.getSmallUnit());
								holder.layout_preset_gift.addView(tv);
							}
						}else{
							if(bean.getIsNotSetData()){
								holder.rb_gift.setText("统一赠品");
								holder.tv_gift.setText("方案已默认赠品，如下");
							}else{
								holder.rb_gift.setText("赠品");
								holder.tv_gift.setText("请输入约定赠品");
							}
						}
						// Award type 1 shows the cash controls and hides the gift controls; any
						// other value does the reverse.
						if(bean.getAwardType() == 1){//现金
							holder.tv_cash.setVisibility(View.VISIBLE);
							holder.tv_cash_head.setVisibility(View.VISIBLE);
							holder.tv_gift.setVisibility(View.GONE);
							holder.rb_gift.setVisibility(View.GONE);
							holder.rb_cash.setVisibility(View.VISIBLE);
						}else{
							holder.tv_cash.setVisibility(View.GONE);
							holder.tv_cash_head.setVisibility(View.GONE);
							holder.tv_gift.setVisibility(View.VISIBLE);
							holder.rb_gift.setVisibility(View.VISIBLE);
							holder.rb_cash.setVisibility(View.GONE);
						}
						// The selection mark is drawn as a left drawable on the show-type text.
						// setCompoundDrawables needs the bounds set first, or nothing is drawn.
						final Drawable img_on = getResources().getDrawable(R.drawable.single_unselect);
						if(bean.getIsCheck()){
							Drawable img = getResources().getDrawable(R.drawable.single_select);
							img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
							holder.tv_second_title.setCompoundDrawables(img, null, null, null);
						}else{
							img_on.setBounds(0, 0, img_on.getMinimumWidth(), img_on.getMinimumHeight());
							holder.tv_second_title.setCompoundDrawables(img_on, null, null, null);
						}
						holder.tv_put_start_date.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								int day,month,year;
                                // The picker starts on the row's start date; the month is turned
                                // zero-based by subtracting 1.
                                int[] day_int = GpsUtils.getCurDateBytes(bean.getStartDate());
                                year = day_int[0];
                                month = day_int[1] - 1;
                                day = day_int[2];
								new YXDateView(TerminalShowPutDetailActivity.this, new YXDateView.DateListener() {
									@Override
									public void onDateChange(int year, int month, int day) {
										String date = String.format("%04d-%02d-%02d", year, month, day);
										// Dates are compared as zero-padded "yyyy-MM-dd" strings,
										// where text order matches date order. A valid pick sets
										// mStrStartDate, which then applies to every row.
										if (date.compareTo(mBean.getStartDate()) < 0) {
											new WarningView().toast(TerminalShowPutDetailActivity.this, getString(R.string.notice_date_min_today));
										} else if (date.compareTo(mBean.getEndDate()) > 0) {
											new WarningView().toast(TerminalShowPutDetailActivity.this, getString(R.string.notice_date_max_today));
										} else {
											mStrStartDate = date;
											bean.setStartDate(mStrStartDate);
											mDisplayAdapter.notifyDataSetChanged();
										}
									}
								},year,month,day);
							}
						});
						// Final copy so the anonymous listener can pass the holder to the cash
						// dialog.
						final ViewHolder holder1 = holder;
						holder.tv_cash.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Cash can be entered only when the row's award type is 1.
								if(bean.getAwardType() == 1){
									ComModifyNumView modifyView = new ComModifyNumView(TerminalShowPutDetailActivity.this,
											R.style.mDialogNoFrame, new ComModifyNumOnConfirmListener(holder1.tv_cash,holder1,bean), null,
											"输入金额", "请输入金额", "元");
									modifyView.show();

								}else{
									new WarningView().toast(TerminalShowPutDetailActivity.this,"请选择现金！！");
								}
							}
						});	
						holder.tv_gift.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if(bean.getAwardType() == 2){
									// Rows with preset gifts cannot be edited. Otherwise the row
									// index is saved for onActivityResult and the picker opens
									// with type 16 and the row's display id.
									if(!bean.getIsNotSetData()){ //默认赠品不能编辑
										mCurGiftPos = position;
										Intent intent = new Intent(TerminalShowPutDetailActivity.this, CheckStoreGroupActivity.class);
										intent.putExtra("ShopId", mShopId);
										intent.putExtra("Type", 16);
										intent.putExtra("terminal_type", bean.getId());
										startActivityForResult(intent, 500);
									}else{
										new WarningView().toast(TerminalShowPutDetailActivity.this, "方案已默认赠品，如下");
									}
								}else{
									new WarningView().toast(TerminalShowPutDetailActivity.this, "请输入约定赠品！！");
								}
							}
						});	
						// Maps the gift button to award type 2 and the cash button to 1. The
						// adapter is not notified, so visibility changes wait until the next bind.
						holder.rg_display_items.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(RadioGroup group, int checkedId) {
								switch (checkedId) {
								case R.id.rb_gift:
									bean.setAwardType(2);
									break;
								case R.id.rb_cash:
									bean.setAwardType(1);
									break;
								default:
									break;
								}
							}
						});
						// Single selection: the tapped row is checked and any row with a different
						// id is unchecked; then all rows rebind.
						holder.tv_second_title.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								mCheckPosition = position;
								bean.setIsCheck(true);
								for(DisplayFlowTypeBean temp:mDisplayList){
									if(bean.getId() != temp.getId()){
										temp.setIsCheck(false);
									}
								}
								mDisplayAdapter.notifyDataSetChanged();
							}
						});
					}
				}
			}
			return convertView;
		}	
		/**
		 * Caches a row's child views so getView avoids repeated findViewById calls.
		 */
		class ViewHolder{
			TextView tv_title,tv_cash_head;
			TextView tv_second_title;
			TextView tv_put_start_date;
			TextView tv_put_cycle;
			TextView tv_put_end_date;
			TextView tv_gift;
			TextView tv_cash;
			RadioButton rb_gift,rb_cash;
			LinearLayout layout_preset_gift;
			RadioGroup rg_display_items;
		}
	}

	// Confirm listener for the cash dialog; oj is the TextView that shows the entered amount.
	private class ComModifyNumOnConfirmListener implements ComModifyNumView.ConfirmListener{
		private Object oj ;
		private DisplayAdapter.ViewHolder holder;
		private DisplayFlowTypeBean bean;
		public ComModifyNumOnConfirmListener(Object oj,DisplayAdapter.ViewHolder holder,DisplayFlowTypeBean bean) {
			this.oj = oj;
			this.holder = holder;
			this.bean = bean;
		}
		@Override
		public boolean onConfirm(String bigNum, String smallNum) {
			boolean result = false;
            // An empty entry shows a toast and returns false; any other entry returns true.
            if (bigNum.length() == 0) {
                Toast.makeText(TerminalShowPutDetailActivity.this, "请输入金额", Toast.LENGTH_SHORT).show();
            } else {
                // The raw text is stored as the cash, and "12.5" is shown as "12.50" through
                // mDecimalFormat.
                if (((TextView)oj).getId() == holder.tv_cash.getId()){
                    bean.setCash(bigNum);
					((TextView)oj).setText(mDecimalFormat.format(Double.parseDouble(bigNum)) + "");
                }
                result =true;
            }
			return result;
		}
	}
	// Queries one shop with a single condition whose markId is "shopId" and whose value is the
	// shop id as text; 4 is passed as the query type.
	private void QueryShopDetail(){
		JSONArray searchInfo = new JSONArray();
		JSONObject obj = new JSONObject();
		try {
			obj.put("markId", "shopId");
			obj.put("value", Integer.toString(mShopId));
			searchInfo.put(obj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		QueryDefinedShopProtocol.getInstance().startQueryDefinedShop(4,searchInfo,new QueryShopInformer());		
	}
	private class QueryShopInformer implements Informer{
		@Override
		public void informer(final int ack, final AppType obj) throws IOException {
			// On ack 1 the returned shops are saved to the temp table, and the first shop's
			// register-policy and sign flags are copied into ShopDB as 1 or 0.
			if(ack == 1){
				DnFormShopArray queryResult = (DnFormShopArray)obj;
				if(queryResult != null){
					ArrayList<FormShop> queryList = queryResult.getQueryFormShopResultList();
					if(queryList != null && queryList.size() > 0){
						ShopTempDB.getInstance().saveShopsToDateBase(queryList);
						FormShop mFormShop = queryList.get(0);
						if(mFormShop.getHaveRegisterPolicy() ==1){
							ShopDB.getInstance().updateShopRegisterPolicyState(mShopId,1);
						}else{
							ShopDB.getInstance().updateShopRegisterPolicyState(mShopId,0);
						}
						if(mFormShop.getHaveSign() == 1){
							ShopDB.getInstance().updateShopHaveSign(mShopId,1);
						}else{
							ShopDB.getInstance().updateShopHaveSign(mShopId,0);
						}
					}
				}
			}
		}	
	}
	@Override
    public void dialogCommConfirm(String content) {
		// Opens the execution screen with the shop id, the id from the upload and the policy id,
		// then closes this screen.
		Intent intent = new Intent(TerminalShowPutDetailActivity.this, TerminalShowExcuteActivity.class);
		intent.putExtra("ShopId", mShopId);
		intent.putExtra("register_id", mDetailId);
		intent.putExtra("policy_id",mBean.getPolicyId());
		startActivity(intent);
		finish();
	}
	@Override
	public void dialogCommCancel() {
		// Choosing "later" closes the screen without opening the execution screen.
		finish();
	}

	/**
	 * 长整型日期签转换为字符串.
	 *
	 * @param date
	 *            待转换日期
	 * @return 字符串日期
	 */
	public static String dateLong2String(long date) {
		// Creates a new formatter on each call and formats the time as yyyy/MM/dd in the default
		// time zone.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
		Date dt1 = new Date(date);
		return formatter.format(dt1);
	}
	/**
	 * 将特定格式的日期串解析为毫秒数.
	 *
	 * @param date 日期串.
	 * @return 毫秒数.
	 */
	public static long dateString2Long2(String date) {
		// Parses "yyyy-MM-dd" in the default time zone; a ParseException is logged and 0 is
		// returned.
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd");
		long time = 0;
		try {
			time = formatter.parse(date).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return time;
	}
}
