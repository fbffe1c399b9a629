/*
 * Shows one delivery order's goods and gift lines, lets the user set signed big- and small-unit
 * counts per line, and offers cancel, a sign-off photo that triggers the delivery upload, and
 * Bluetooth printing. initSubView reads the order from the Intent, either a stored bean
 * ("order_data") or a query result ("order_data_list"), and wires views and adapters. initData
 * then fills mOrderList and mGiftList with beans holding comma-separated "id,big,small" strings,
 * and goods strings add two unit prices. OrderDetailAdapter renders those beans and writes signed
 * counts back into them, which the total, the print text and the upload strings all read. Cancel
 * and upload callbacks dismiss the progress dialog and, on success, update the local order and
 * finish.
 */
package com.zenvotec.crm.deliverorder.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvotec.crm.basicinfo.CommodityDB;
import com.zenvotec.crm.basicinfo.FormCommodity;
import com.zenvotec.crm.basicinfo.printbill.BillEnum;
import com.zenvotec.crm.basicinfo.printbill.BillItem;
import com.zenvotec.crm.basicinfo.printbill.PrintBillUtilDB;
import com.zenvotec.crm.common.Constant;
import com.zenvotec.crm.common.DnAckWithId;
import com.zenvotec.crm.common.Position;
import com.zenvotec.crm.deliverorder.bean.DeliverTaskAndOrderBean;
import com.zenvotec.crm.deliverorder.db.DeliverTaskAndOrderDB;
import com.zenvotec.crm.deliverorder.interfaces.CommonValue;
import com.zenvotec.crm.deliverorder.protocol.UpOrderCancelProtocol;
import com.zenvotec.crm.deliverorder.protocol.UpOrderDeliverProtocol;
import com.zenvotec.crm.deliverorder.untils.OrderCancelDialog;
import com.zenvotec.crm.deliverorder.untils.OrderCancelDialog.OrderConfirmListener;
import com.zenvotec.crm.displaymanager.untils.DisplayImageUtil;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.ordermanager.DnOrderQueryProtocol;
import com.zenvotec.crm.ordermanager.OrderDetail;
import com.zenvotec.crm.ordermanager.OrderGift;
import com.zenvotec.crm.photomanage.PhotoMsgDB;
import com.zenvotec.crm.photomanage.PhotoType;
import com.zenvotec.crm.photomanage.PicSumInfo;
import com.zenvotec.crm.photomanage.SinglePhotoActivity;
import com.zenvotec.crm.photomanage.UploadPhotoService;
import com.zenvotec.crm.views.ComModifyNumView;
import com.zenvotec.crm.views.UniversalUIActivity;
import com.zenvotec.crm.views.WarningView;
import com.zenvotec.crm.views.noScrollListView.NoScorllListView;
import com.zenvotec.crm.visit.AdviceOrderDB;
import com.zenvotec.crm.worklog.WorklogManage;
import com.zenvotec.framework.common.AppType;
import com.zenvotec.framework.common.Informer;
import com.zenvotec.framework.preferences.PrefsSys;
import com.zenvotec.framework.utils.GpsUtils;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 配送订单明细
 */
@SuppressLint("InflateParams")
public class DeliverOrderDetailActivity extends UniversalUIActivity {
	
	private NoScorllListView lv_order;
	private NoScorllListView lv_gift;
	private OrderDetailAdapter orderAdapter;
	private OrderDetailAdapter giftAdapter;
	private TextView tv_total_price;
	private Button btn_order_1;
	private Button btn_order_2;
	private Button btn_order_3;
	/**
	 * Stored order from the "order_data" extra, or null. Its state decides which buttons show and
	 * whether signed counts can be edited, and its delivered detail strings preload signed counts.
	 */
	private DeliverTaskAndOrderBean mData;
	/**
	 * Query result from the "order_data_list" extra, or null. When set, the cancel button is
	 * hidden and rows count as editable. If both sources are set, its order id is put into the
	 * JSON after mData's, so it replaces it.
	 */
	private DnOrderQueryProtocol dnOrderQuery;
	/**
	 * Shared by reference with orderAdapter, so initData fills the list the adapter already shows.
	 * Each bean's detail is "id,bigNum,smallNum,bigPrice,smallPrice", and the adapter skips goods
	 * rows with fewer than five fields.
	 */
	private List<DeliverTaskAndOrderBean> mOrderList = new ArrayList<DeliverTaskAndOrderBean>();
	/**
	 * Gift beans keep "id,bigNum,smallNum" in giftDetail with no prices. The list is shared by
	 * reference with giftAdapter.
	 */
	private List<DeliverTaskAndOrderBean> mGiftList = new ArrayList<DeliverTaskAndOrderBean>();
	/**
	 * Always two decimals, so 12.5 is shown as "12.50" and 3 as "3.00".
	 */
	private DecimalFormat decimalFormat;
	/**
	 * Photo ids read back after the photo screen returns. The first id goes into the upload
	 * request, and all of them go to the upload service once the server accepts.
	 */
	private ArrayList<String> mPhotoIds;
	/**
	 * Signed goods counts as "id,signedBig,signedSmall" entries joined by ';', rebuilt by
	 * resetUploadData just before each upload and stored locally on success. It stays "" when
	 * there are no goods lines.
	 */
	private String mDetail = "";
	/**
	 * Null whenever no progress dialog is showing. showLoadingDialog and cancelLoadingDialog keep
	 * that rule so that repeated shows do not stack dialogs.
	 */
	private Dialog mProgressDialog;
	private boolean isCheckDetail;
	/**
	 * Becomes true the first time any quantity dialog opens and is never reset here. From then on,
	 * getView shows the bean counts as they are, instead of replacing zero counts with ordered
	 * counts or loading delivered detail.
	 */
	private boolean isPressed;//按钮按下
	
	private String mGiftDetail = "";
	/**
	 * Read once when the activity is constructed. 0 prints the bill text once, and n > 0
	 * concatenates it n times.
	 */
	private int mPrintNum = PrefsSys.getPrintingNum();
	boolean isGo = true;
	
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initSubView must run first: it reads the extras and creates the adapters that initData
        // notifies at its end.
        initSubView();
        //初始化数据
        initData();
	}
	
	/**
	 * Builds beans from the query result and then from the stored bean. If both are present, lines
	 * from both end up in the same lists, and the stored bean's visibility choice wins because it
	 * runs second.
	 */
	private void initData() {
		if(dnOrderQuery!=null){
			List<OrderDetail> orderList = dnOrderQuery.getDetail();
			List<OrderGift> giftList = dnOrderQuery.getGift();
			//商品明细
			if(orderList!=null&&orderList.size()>0){
    			lv_order.setVisibility(View.VISIBLE);
    			for(OrderDetail order : orderList){
    				DeliverTaskAndOrderBean bean = new DeliverTaskAndOrderBean();
    				bean.setOrderId(dnOrderQuery.getOrderId());
    				// For example, item id 12 with 2 big and 3 small units becomes "12,2,3,"
    				// followed by the big and small unit prices, matching the layout the stored
    				// bean uses.
    				StringBuffer buff = new StringBuffer();
    				buff.append(order.getId()).append(",").append(order.getBigNum()).append(",").append(order.getSmallNum()).append(",")
    				.append(order.getBigPrice()).append(",").append(order.getSmallPrice());
    				bean.setDetail(buff.toString());
    				mOrderList.add(bean);
    			}
    		}else{
    			lv_order.setVisibility(View.GONE);
    		}
			//礼品明细
    		if(giftList!=null&&giftList.size()>0){
    			lv_gift.setVisibility(View.VISIBLE);
    			for(OrderGift orderGift : giftList){
    				DeliverTaskAndOrderBean bean = new DeliverTaskAndOrderBean();
    				bean.setOrderId(dnOrderQuery.getOrderId());
    				StringBuffer buff = new StringBuffer();
    				// Gift strings carry only id and the two counts, so the adapter's gift branch
    				// needs just three fields.
    				buff.append(orderGift.getId()).append(",").append(orderGift.getBigNum()).append(",").append(orderGift.getSmallNum());
    				bean.setGiftDetail(buff.toString());
    				mGiftList.add(bean);
    			}
    		}else{
    			lv_gift.setVisibility(View.GONE);
    		}
		}
		if(mData!=null){
			//商品明细
			if(mData.getDetail()!=null&&mData.getDetail().length()>0){
    			lv_order.setVisibility(View.VISIBLE);
    			// Entries are separated by ';' and fields by ','. Each goods entry is paired with
    			// the delivered entry whose first field (the id) matches.
    			String[] orderInfo = mData.getDetail().split(";");
    			String[] signInfo = null;
    			if(mData.getDeliveredDetail()!=null){
    				signInfo = mData.getDeliveredDetail().split(";");
    			}
    			for(String str : orderInfo){
    				DeliverTaskAndOrderBean bean = new DeliverTaskAndOrderBean();
    				bean.setDetail(str);
    				if(signInfo!=null&&signInfo.length>0){
    					for(String sign : signInfo){
        					// With detail "12,2,3,50,4.5;15,1,0,80,6" and delivered "15,1,0", only
        					// the second bean gets delivered detail "15,1,0". The break keeps the
        					// first match if an id repeats.
        					if(sign.split(",")[0].equals(str.split(",")[0])){
        						bean.setDeliveredDetail(sign);
        						break;
        					}
        				}
    				}
    				mOrderList.add(bean);
    			}
    		}else{
    			lv_order.setVisibility(View.GONE);
    		}
			//礼品明细
    		if(mData.getGiftDetail()!=null&&mData.getGiftDetail().length()>0){
    			lv_gift.setVisibility(View.VISIBLE);
    			String[] signInfo = null;
    			String[] orderInfo = mData.getGiftDetail().split(";");
    			if(mData.getDeliveredGiftDetail()!=null){
    				signInfo = mData.getDeliveredGiftDetail().split(";");
    			}
    			for(String str : orderInfo){
    				DeliverTaskAndOrderBean bean = new DeliverTaskAndOrderBean();
    				bean.setGiftDetail(str);
    				// Unlike the goods branch, there is no length check here, but an empty split
    				// result makes the loop run zero times anyway.
    				if(signInfo!=null){
    					for(String sign : signInfo){
        					if(sign.split(",")[0].equals(str.split(",")[0])){
        						bean.setDeliveredGiftDetail(sign);
        						break;
        					}
        				}
    				}
    				mGiftList.add(bean);
    			}
    		}else{
    			lv_gift.setVisibility(View.GONE);
    		}
		}
		// Both adapters hold these same list instances, so notifying is all that is needed to show
		// the new rows.
		orderAdapter.notifyDataSetChanged();
		giftAdapter.notifyDataSetChanged();
	}

	private void initSubView(){
		isCheckDetail = getIntent().getBooleanExtra("check_detail", false);
		mData = (DeliverTaskAndOrderBean) getIntent().getSerializableExtra("order_data");
		dnOrderQuery = (DnOrderQueryProtocol) getIntent().getSerializableExtra("order_data_list");
		decimalFormat  =new java.text.DecimalFormat("0.00");  
        initLayoutAndTitle(R.layout.deliver_order_detail_activity, 
        		getResources().getString(R.string.deliver_order_detail), "", new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		}, null);
        
        lv_order = (NoScorllListView) findViewById(R.id.lv_order);
        lv_gift = (NoScorllListView) findViewById(R.id.lv_gift);
        tv_total_price = (TextView) findViewById(R.id.tv_total_price);
        btn_order_1 = (Button) findViewById(R.id.btn_order_1);
        btn_order_2 = (Button) findViewById(R.id.btn_order_2);
        btn_order_3 = (Button) findViewById(R.id.btn_order_3);
        // Button rules by state: 3 hides all three buttons, 2 hides cancel and relabels the photo
        // button, and 4 in check-detail mode hides cancel and photo, leaving print. Any other
        // state keeps all three buttons visible.
        if(mData!=null){
        	if(mData.getState()==3){
            	btn_order_1.setVisibility(View.GONE);
            	btn_order_2.setVisibility(View.GONE);
            	btn_order_3.setVisibility(View.GONE);
            }else if(mData.getState()==2){
            	btn_order_1.setVisibility(View.GONE);
            	btn_order_2.setText(R.string.order_finish_photo);
            }else if(mData.getState()==4){
            	if(isCheckDetail){
            		btn_order_1.setVisibility(View.GONE);
                	btn_order_2.setVisibility(View.GONE);
            	}
            }
        }
        // Orders from a query result never offer cancel, whatever mData says.
        if(dnOrderQuery!=null){
        	btn_order_1.setVisibility(View.GONE);
        }
        btn_order_1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				new OrderCancelDialog(DeliverOrderDetailActivity.this, R.style.mDialogNoFrame,
						new CancelOrderListener(),false).show();
			}
		});
        btn_order_2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				takePhoto();
			}
		});
        btn_order_3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				print();
			}
		});
        // true selects goods rendering with prices and false selects gift rendering. The lists are
        // still empty here; initData fills them afterwards.
        orderAdapter = new OrderDetailAdapter(true,mOrderList);
        giftAdapter = new OrderDetailAdapter(false,mGiftList);
        lv_order.setAdapter(orderAdapter);
        lv_gift.setAdapter(giftAdapter);
	}
	
	/**
	 * 进度对话框
	 */
	protected void showLoadingDialog() {
		// Only creates a dialog when none exists. It can be cancelled with back, but the cancel
		// listener is empty, so cancelling only hides it; the request keeps running and its
		// callback still fires.
		if (mProgressDialog == null) {
			mProgressDialog = ProgressDialog.show(this, getResources().getString(R.string.please_wait),
					"\u63d0\u4ea4\u4e2d");
			mProgressDialog.setCancelable(true);
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					
				}
			});
		}
	}
	private void cancelLoadingDialog() {
		// Clearing the field lets the next showLoadingDialog create a fresh dialog. The call does
		// nothing when no dialog exists.
		if (mProgressDialog != null) {
			mProgressDialog.cancel();
			mProgressDialog = null;
		}
	}
	/*
	 * 取消订单
	 */
	class UpOrderCancelInformer implements Informer {
		
		/**
		 * Dismisses the dialog first in every case. Only when the transport ack and the server ack
		 * are both 1 does it mark the local order state 3 and return "cancel_order"=3 with
		 * CommonValue.CODE_RESULT. A server refusal shows the server's message, and a transport
		 * ack other than 1 only closes the dialog.
		 */
		@Override
		public void informer(int ack, AppType obj) throws IOException {
			cancelLoadingDialog();
			if (ack == 1 && obj instanceof DnAckWithId) {
				DnAckWithId result = (DnAckWithId)obj;
				if (result != null) {
					if (result.getAck() == 1) {
						if(mData!=null){
							DeliverTaskAndOrderDB.getInstance().upDateOrderState(3,mData.getOrderId());
						}
						Intent intent=new Intent();
						intent.putExtra("cancel_order", 3);
						setResult(CommonValue.CODE_RESULT, intent);
						new WarningView().toast(DeliverOrderDetailActivity.this,R.string.success_cancel_order);
						// finish is deferred 1500 ms on a main-thread Handler, so the success
						// toast is shown while the screen is still open.
						new Handler().postDelayed(new Runnable() {
							public void run() {
								finish();
							}
						}, 1500);
					}else{
						new WarningView().toast(DeliverOrderDetailActivity.this,result.getMsg());
					}
				}
				
			}
		}
	}
	/*
	 * 配送单上传
	 */
	class UpOrderDeliverInformer implements Informer {
		
		/**
		 * Same ack handling as the cancel callback. On success it stores state 2 plus mDetail and
		 * mGiftDetail, starts the photo upload and returns "cancel_order"=2.
		 */
		@Override
		public void informer(int ack, AppType obj) throws IOException {
			cancelLoadingDialog();
			if (ack == 1 && obj instanceof DnAckWithId) {
				DnAckWithId result = (DnAckWithId)obj;
				if (result != null) {
					if (result.getAck() == 1) {
						if(mData!=null){
							DeliverTaskAndOrderDB.getInstance().upDateOrderState(2,mData.getOrderId());
							// The signed strings written here are the ones resetUploadData built
							// in upLoadOrder, so they match what was just sent.
							DeliverTaskAndOrderDB.getInstance().upDateOrderSign(mDetail,mGiftDetail,mData.getOrderId());
						}
                        //开启照片传输service
                        startUploadPhoto();
						Intent intent=new Intent();
						intent.putExtra("cancel_order", 2);
						setResult(CommonValue.CODE_RESULT, intent);
						new WarningView().toast(DeliverOrderDetailActivity.this,R.string.success_upload_order);
						new Handler().postDelayed(new Runnable() {
							public void run() {
								finish();
							}
						}, 1500);
					}else{
						new WarningView().toast(DeliverOrderDetailActivity.this,result.getMsg());
					}
				}
				
				
				
			}
			
			
		}
	}
	/**
	 * 计算总价数额
	 */
	private void getTotalPrice(List<DeliverTaskAndOrderBean> mList){
		// Adds each bean's signed small- and big-unit prices. Beans of 2×50 + 3×4.5 = 113.5 and
		// 1×80 = 80 give "￥193.50". getView calls it while binding goods rows, and the quantity
		// dialog calls it after a goods edit.
		double totalPrice = 0;
		for(DeliverTaskAndOrderBean bean : mList){
			double singlePrice = bean.getSignBottlePrice()+bean.getSignBoxesPrice();
			totalPrice = totalPrice+singlePrice;
		}
		tv_total_price.setText("￥"+decimalFormat.format(totalPrice));
	}
	
	//打印
	private void print() {
        // Looks up the signature photo for this photo type with visit id "0". A present id other
        // than "-1" sends flag 1 and the "<id>.jpg" path under Constant.FILE_IMAGE_DIR; otherwise
        // flag 0 and an empty path go to StartBluetooth with the text from getPrintStrNew.
        int picType = PhotoType.DELIVER_TASK_ORDER.ordinal();
        String mSignatureId = PhotoMsgDB.getInstance().getSignaturePhotoId(picType, "0");
        String imagePath = "";
        int flag = 0;// flag==1为签名凭证，flag==0为不传
        if (!TextUtils.isEmpty(mSignatureId) && !mSignatureId.equals("-1")) {
            flag = 1;
            imagePath = Constant.FILE_IMAGE_DIR + mSignatureId + ".jpg";
        }
        String printerStr = getPrintStrNew();
        PrintBillUtilDB.getInstance().StartBluetooth(printerStr,this, flag,imagePath);
	}
	/**
	 * Renders a header with bill type 9 and the shop and franchiser info, a line of asterisks,
	 * then a body with bill type 10 built from one ContentValues row per line. Each row uses the
	 * signed counts the adapter stored, not the ordered ones. Lines whose commodity is missing
	 * from CommodityDB are left out. Finally the whole text is repeated mPrintNum times.
	 */
	public String getPrintStrNew() {
        StringBuffer printStr = new StringBuffer();
        BillItem billInfo = new BillItem();
        billInfo.setBillType(9);
        if (mData != null) {
        	PrintBillUtilDB.getShopInfoForPrint(mData.getShopId(), billInfo);
    		billInfo.setFranchiser(mData.getFranchiserName() + " 配送单");
        }
        // The header is rendered before the order number and customer name are set, which apply to
        // the body rendered later with the same billInfo.
        String tmpPrintStr = PrintBillUtilDB.getInstance().printBillNew(billInfo, BillEnum.BillType.CARCOMMONHEAD,this);
        printStr.append(tmpPrintStr);
        printStr.append("******************************\n");
        if (mData != null) {
        	billInfo.setOrderNum(mData.getOrderNo());
			billInfo.setCustomerName(mData.getShopName());
        }
        billInfo.setBillType(10);
        BillEnum.BillType mBillType = BillEnum.BillType.NETDEVELOPORDER;
		List<ContentValues> mStockInfo = new ArrayList<ContentValues>();
		if (mOrderList.size() > 0) {
			for (DeliverTaskAndOrderBean order : mOrderList) {
				if (order.getDetail() != null) {
					String[] arr_order = order.getDetail().split(",");
					// Signed counts come from the bean, as set by getView or by the quantity
					// dialog.
					int sign_bottle = order.getSignBottleNum();
					int sign_boxes = order.getSignBoxesNum();
					// Goods rows need all five fields, because the unit prices are read from
					// positions 3 and 4 as strings.
					if(arr_order != null && arr_order.length > 4) {
						FormCommodity formCommodity = CommodityDB.getInstance().getCommodityDatailInfo(Integer.parseInt(arr_order[0]));
						if(formCommodity != null) {
							ContentValues cv = new ContentValues();
							cv.put("bignum", sign_boxes);
							cv.put("smallnum", sign_bottle);
							cv.put("commodityid", arr_order[0]);// 商品id
							cv.put("bigprice", arr_order[3]);// 大单位单价
							cv.put("smallprice", arr_order[4]);// 小单位单价
							cv.put("commoditytype", 0);// 商品种类 0：订货
							mStockInfo.add(cv);

						}
					}
				}
			}
		}
		if (mGiftList.size() > 0) {
			for (DeliverTaskAndOrderBean gift : mGiftList) {
				if (gift.getGiftDetail() != null) {
					String[] arr_order = gift.getGiftDetail().split(",");
					int sign_bottle = gift.getSignBottleNum();
					int sign_boxes = gift.getSignBoxesNum();
					if(arr_order != null && arr_order.length > 0) {
						FormCommodity formCommodity = CommodityDB.getInstance().getCommodityDatailInfo(Integer.parseInt(arr_order[0]));
						if(formCommodity != null) {
							ContentValues cv = new ContentValues();
							cv.put("bignum", sign_boxes);
							cv.put("smallnum", sign_bottle);
							cv.put("commodityid", arr_order[0]);// 商品id
							// Gift rows carry no price keys and use commodity type 2, against 0
							// for goods.
							cv.put("commoditytype", 2);// 商品种类 2：赠品
							mStockInfo.add(cv);
						}
					}
				}
			}
		}
		// The collected rows and billInfo go to AdviceOrderDB before the body is rendered in the
		// NETDEVELOPORDER layout.
		AdviceOrderDB.getInstance().PrintOrderCommodityInfo(mStockInfo,billInfo);
        tmpPrintStr = PrintBillUtilDB.getInstance().printBillNew(billInfo, mBillType,this);
        printStr.append(tmpPrintStr);
        
        String finalPrinterStr = "";
        // For example, mPrintNum 2 yields header+body twice back to back, and 0 yields it once.
        if(mPrintNum == 0){
        	 finalPrinterStr = printStr.toString();
        }else{
        	for(int i = 0; i < mPrintNum; i++){
            	finalPrinterStr += printStr.toString();
            }
        }
		return finalPrinterStr;
    }
	/**
	 * Opens SinglePhotoActivity for this order's photo type with visit id "0" and at least one
	 * photo required. The query result's order id replaces the bean's when both are present.
	 * bDisabled is false only for state 4 or for check-detail with state 1. When only the query
	 * result is present, no bDisabled extra is sent.
	 */
	private void takePhoto() {
		PicSumInfo picSum = new PicSumInfo();
        picSum.setPicType(PhotoType.DELIVER_TASK_ORDER.ordinal());
        picSum.setVisitId("0");
		Intent intent = new Intent(this, SinglePhotoActivity.class);
		if (mData != null) {
			picSum.setObjId(mData.getOrderId());
			if(mData.getState()==4||(isCheckDetail&&mData.getState()==1)){
				intent.putExtra("bDisabled", false);
			}else{
				intent.putExtra("bDisabled", true);
			}
		}
		if (dnOrderQuery != null) {// 网络下发
			picSum.setObjId(dnOrderQuery.getOrderId());
		}
        
        intent.putExtra("PicSum", picSum);
        intent.putExtra("MinNum", 1);
        startActivityForResult(intent, CommonValue.CODE_REQUEST);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Uploads only when data came back and either this is the photo request outside
		// check-detail mode, or check-detail mode is on with state 1. The second case does not
		// test the request code.
		if(data!=null&&((requestCode == CommonValue.CODE_REQUEST&&!isCheckDetail)||(isCheckDetail&&mData.getState()==1))){
			PicSumInfo picSum = (PicSumInfo) data.getSerializableExtra("PicSum");
			// Photos are looked up by the type, object id and visit id echoed back in PicSum. The
			// first id found is sent as the delivery photo.
			mPhotoIds = PhotoMsgDB.getInstance().getPhotoIdByVisitid(picSum.getPicType(), picSum.getObjId(), picSum.getVisitId());
			if(mPhotoIds.size() > 0){
				showLoadingDialog();
				upLoadOrder(mPhotoIds.get(0));
			}
		}
	}
	
	private void upLoadOrder(String picId){
		// Rebuilds mDetail and mGiftDetail from the current signed counts before they are put into
		// the JSON.
		resetUploadData();
		JSONObject jsonObj = new JSONObject();
		try {
			JSONObject curPos = Position.getPosJSONObject();
			if(mData!=null){
				jsonObj.put("orderId", mData.getOrderId());
			}
			if(dnOrderQuery!=null){
				jsonObj.put("orderId", dnOrderQuery.getOrderId());
			}
			
			jsonObj.put("commodityDetail", mDetail);
			jsonObj.put("giftDetail", mGiftDetail);
			jsonObj.put("photo", picId);
			jsonObj.put("pos", curPos);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		UpOrderDeliverProtocol.getInstance().startUpOrderDeliver(jsonObj, new UpOrderDeliverInformer());
	}
	
	/**
	 * Two goods beans, id 12 signed 2/3 and id 15 signed 1/0, give "12,2,3;15,1,0" once substring
	 * drops the trailing ';'. An empty list leaves the previous value in place. Every bean in a
	 * list needs a non-null detail or gift string for the split.
	 */
	private void resetUploadData() {
		if (mOrderList.size() > 0) {
			String str_order = "";
			for (DeliverTaskAndOrderBean order : mOrderList) {
				StringBuffer buff_order = new StringBuffer();
				String objId = order.getDetail().split(",")[0];
				String signBoxex = String.valueOf(order.getSignBoxesNum());
				String signBottle = String.valueOf(order.getSignBottleNum());
				buff_order.append(objId).append(",").append(signBoxex).append(",").append(signBottle).append(";");
				str_order += buff_order.toString();
			}
			mDetail = str_order.substring(0, str_order.length() - 1);
		}
		if (mGiftList.size() > 0) {
			String str_gift = "";
			for (DeliverTaskAndOrderBean gift : mGiftList) {
				StringBuffer buff_gift = new StringBuffer();
				String objId = gift.getGiftDetail().split(",")[0];
				String signBoxex = String.valueOf(gift.getSignBoxesNum());
				String signBottle = String.valueOf(gift.getSignBottleNum());
				buff_gift.append(objId).append(",").append(signBoxex).append(",").append(signBottle).append(";");
				str_gift += buff_gift.toString();
			}
			mGiftDetail = str_gift.substring(0, str_gift.length() - 1);
		}

	}
	
    private void startUploadPhoto() {
    	// Records a worklog entry with the first photo id, marks all ids finished with flag 1,
    	// stores the count and passes the ids to UploadPhotoService as a String array.
    	if (mPhotoIds != null && mPhotoIds.size() > 0) {
            WorklogManage.saveWorklog(3, 0, "配送商品明细：" + mPhotoIds.get(0), 0);
            DisplayImageUtil.setPhotoFinish(mPhotoIds, 1);
            PrefsSys.setStorePhotoNum(mPhotoIds.size());
            Intent serviceIntent = new Intent();
            serviceIntent.putExtra("PhotoIds", GpsUtils.getStringArraybyArraylist(mPhotoIds));
            serviceIntent.setClass(this, UploadPhotoService.class);
            startService(serviceIntent);
		}
	}
    /**
     * Called by OrderCancelDialog with the reason text. It shows the progress dialog, sends
     * orderId (the query result's id when present) and reason to the cancel protocol, and returns
     * true.
     */
    private class CancelOrderListener implements OrderConfirmListener{

		@Override
		public boolean onConfirm(String content) {
			showLoadingDialog();
			JSONObject jsonObj = new JSONObject();
			try {
				if (mData != null) {
					jsonObj.put("orderId", mData.getOrderId());
				}
				if (dnOrderQuery != null) {// 网络下发
					jsonObj.put("orderId", dnOrderQuery.getOrderId());
				}
				jsonObj.put("reason", content);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			UpOrderCancelProtocol.getInstance().startUpOperTaskState(jsonObj, new UpOrderCancelInformer());
			return true;
		}
    	
    }
    /**
     * One instance per list: isOrder selects goods rows with prices or gift rows without them.
     * getView fills each row and installs tap handlers that open a quantity dialog.
     * ComModifyNumOnConfirmListener then validates the counts and writes them into the bean at
     * mCurPos.
     */
    class OrderDetailAdapter extends BaseAdapter{
    	
    	private boolean isOrder;//商品、礼品
    	private List<DeliverTaskAndOrderBean> mDataList = new ArrayList<DeliverTaskAndOrderBean>();
    	/**
    	 * -1 until a row's count field is tapped. The tap stores the row so the confirm listener
    	 * knows which bean to update.
    	 */
    	private int mCurPos = -1;
    	
    	public OrderDetailAdapter(boolean isOrder,List<DeliverTaskAndOrderBean> dataList){
    		this.isOrder = isOrder;
    		// Keeps the caller's list reference, replacing the initial empty list, so rows added
    		// to the activity's lists appear after notifyDataSetChanged.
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

		/**
		 * Rows are recycled through ViewHolder tags, so every visibility, background and text is
		 * set again on each bind rather than left from an earlier row.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.common_deliver_listview_item_3, null);
				holder = new ViewHolder();
				holder.tv_no = (TextView) convertView.findViewById(R.id.tv_no);
				holder.tv_order_des = (TextView) convertView.findViewById(R.id.tv_order_des);
				holder.tv_no = (TextView) convertView.findViewById(R.id.tv_no);
				holder.tv_order_name = (TextView) convertView.findViewById(R.id.tv_order_name);
				holder.tv_order_nums = (TextView) convertView.findViewById(R.id.tv_order_nums);
				holder.tv_order_price = (TextView) convertView.findViewById(R.id.tv_order_price);
				holder.tv_single_price = (TextView) convertView.findViewById(R.id.tv_single_price);
				holder.tv_sign_price = (TextView) convertView.findViewById(R.id.tv_sign_price);
				holder.str_sign_des_1 = (TextView) convertView.findViewById(R.id.str_sign_des_1);
				holder.str_sign_des_2 = (TextView) convertView.findViewById(R.id.str_sign_des_2);
				holder.str_sign_des_3 = (TextView) convertView.findViewById(R.id.str_sign_des_3);
				holder.et_sign_boxes = (TextView) convertView.findViewById(R.id.et_sign_boxes);
				holder.et_sign_bottle = (TextView) convertView.findViewById(R.id.et_sign_bottle);
				holder.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
				holder.layout_single_price = (LinearLayout) convertView.findViewById(R.id.layout_single_price);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			// Row numbers start at 1, so position 0 shows "1.".
			int number = position+1;
			holder.tv_no.setText(number+".");
			// Only the first row shows the section heading, which acts as a title for the whole
			// list.
			if(position != 0){
				holder.tv_order_des.setVisibility(View.GONE);
			}else{
				holder.tv_order_des.setVisibility(View.VISIBLE);
			}
			if(mDataList!=null&&mDataList.size()>0){
				final DeliverTaskAndOrderBean item = mDataList.get(position);
				// The non-editable background is reset first because a recycled row may carry the
				// editable one. It switches to the input background when the order is editable:
				// state 4, check-detail with state 1, or a query result, and also not in
				// check-detail mode unless state is 1.
				holder.et_sign_boxes.setBackgroundResource(R.drawable.bg_edit_input_black);
				holder.et_sign_bottle.setBackgroundResource(R.drawable.bg_edit_input_black);
				//可编辑时使用可输入背景
				if((mData!=null&&(mData.getState()==4||(isCheckDetail&&mData.getState()==1)))||dnOrderQuery!=null){
					if(!isCheckDetail){
						holder.et_sign_boxes.setBackgroundResource(R.drawable.bg_edit_input);
						holder.et_sign_bottle.setBackgroundResource(R.drawable.bg_edit_input);
					}else if(isCheckDetail&&(mData.getState()==1)){
						holder.et_sign_boxes.setBackgroundResource(R.drawable.bg_edit_input);
						holder.et_sign_bottle.setBackgroundResource(R.drawable.bg_edit_input);
					}
				}
				if(isOrder){
					//商品
					holder.tv_order_des.setText(R.string.order_info);
					holder.tv_num.setText(R.string.str_deliver_order_num);
					holder.layout_single_price.setVisibility(View.VISIBLE);
					holder.tv_order_price.setVisibility(View.VISIBLE);
					holder.tv_sign_price.setVisibility(View.VISIBLE);
					if(item!=null&&item.getDetail()!=null){
						String[] order = item.getDetail().split(",");
						if(order!=null&&order.length>4){
							FormCommodity formCommodity = CommodityDB.getInstance().getCommodityDatailInfo(Integer.parseInt(order[0]));
							if(formCommodity!=null){
								holder.tv_order_name.setText(formCommodity.getName()+"（"+formCommodity.getScaleName()+"）");
								int box = Integer.parseInt(order[1]);
								int bottle = Integer.parseInt(order[2]);
								double singlePriceForBox = Double.parseDouble(order[3]);
								double singlePriceForBottle = Double.parseDouble(order[4]);
								// With "12,2,3,50,4.5", the ordered total is 2×50 + 3×4.5 = 113.5,
								// shown as "￥113.50".
								double total_price = box * singlePriceForBox + bottle * singlePriceForBottle;
								holder.tv_order_price.setText("￥"+decimalFormat.format(total_price));
								
								holder.tv_order_nums.setText(box+formCommodity.getBigUnit()+bottle+formCommodity.getSmallUnit());
								holder.tv_single_price.setText(decimalFormat.format(singlePriceForBox)+"/"+formCommodity.getBigUnit()+"  "+decimalFormat.format(singlePriceForBottle)+"/"+formCommodity.getSmallUnit());
								// Before any edit, a signed count of 0 counts as unset and is
								// replaced by the ordered count and its price. So a real zero only
								// persists after isPressed is true and values are shown as stored.
								if(isPressed){
									holder.et_sign_boxes.setText(item.getSignBoxesNum()+"");
                                    holder.et_sign_bottle.setText(item.getSignBottleNum()+"");
								}else{
									holder.et_sign_boxes.setText(item.getSignBoxesNum()==0?box+"":item.getSignBoxesNum()+"");
                                    if(item.getSignBoxesNum()==0){
                                    	item.setSignBoxesNum(box);
                                        item.setSignBoxesPrice(box * singlePriceForBox);
                                    }
									holder.et_sign_bottle.setText(item.getSignBottleNum()==0?bottle+"":item.getSignBottleNum()+"");
									if(item.getSignBottleNum()==0){
										item.setSignBottleNum(bottle);
										item.setSignBottlePrice(bottle * singlePriceForBottle);
									}
								}
								//签收价格
								holder.tv_sign_price.setText("￥"+decimalFormat.format(item.getSignBottlePrice()+item.getSignBoxesPrice()));
								
								holder.str_sign_des_2.setText(formCommodity.getBigUnit());
								holder.str_sign_des_3.setText(formCommodity.getSmallUnit());
								String sign = item.getDeliveredDetail();
								//先判断界面中已有数据，再判断db是否有投递过
								if(sign!=null&&sign.split(",")!=null&&sign.split(",").length>2&&!isPressed&&mData!=null&&mData.getState()!=4){
									if(isCheckDetail&&(mData.getState()!=1)){
										int box_num = Integer.parseInt(sign.split(",")[1]);
										int bottle_num = Integer.parseInt(sign.split(",")[2]);
										item.setSignBoxesNum(box_num);
	                                    item.setSignBottleNum(bottle_num);
	                                    item.setSignBottlePrice(bottle_num * singlePriceForBottle);
	                                    item.setSignBoxesPrice(box_num * singlePriceForBox);
	                                    holder.tv_sign_price.setText("￥"+decimalFormat.format(item.getSignBottlePrice()+item.getSignBoxesPrice()));
										holder.et_sign_boxes.setText(box_num+"");
	                                    holder.et_sign_bottle.setText(bottle_num+"");
	                                    
									}
									if(!isCheckDetail){
										int box_num = Integer.parseInt(sign.split(",")[1]);
										int bottle_num = Integer.parseInt(sign.split(",")[2]);
										item.setSignBoxesNum(box_num);
	                                    item.setSignBottleNum(bottle_num);
	                                    item.setSignBottlePrice(bottle_num * singlePriceForBottle);
	                                    item.setSignBoxesPrice(box_num * singlePriceForBox);
	                                    holder.tv_sign_price.setText("￥"+decimalFormat.format(item.getSignBottlePrice()+item.getSignBoxesPrice()));
										holder.et_sign_boxes.setText(box_num+"");
	                                    holder.et_sign_bottle.setText(bottle_num+"");
									}
								}
								// The total is recomputed over the whole list on every goods-row
								// bind, so it follows whatever counts the rows have just defaulted
								// or loaded.
								getTotalPrice(mDataList);
								//------------------编辑数量
								holder.et_sign_boxes.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										// Uses the same editability test as the background. The
										// unit prices are copied onto the bean so the confirm
										// listener can price the new counts, and the dialog opens
										// with the current signed counts.
										if(((mData!=null&&(mData.getState()==4||(isCheckDetail&&mData.getState()==1)))||dnOrderQuery!=null)&&(!isCheckDetail||isCheckDetail&&mData.getState()==1)){
											isPressed = true;
											mCurPos = position;
											item.setSingleBottlePrice(singlePriceForBottle);
											item.setSingleBoxesPrice(singlePriceForBox);
				                            ComModifyNumView modifyView = new ComModifyNumView(DeliverOrderDetailActivity.this,
				                            		R.style.mDialogNoFrame, new ComModifyNumOnConfirmListener(),null,"选择数量",
				                            		getString(R.string.please_input_big),formCommodity.getBigUnit(), getString(R.string.please_input_small),
				                            		formCommodity.getSmallUnit(),item.getSignBoxesNum()+"",item.getSignBottleNum()+"");
				                            modifyView.show();
										}
									}
								});
								holder.et_sign_bottle.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										if(((mData!=null&&(mData.getState()==4||(isCheckDetail&&mData.getState()==1)))||dnOrderQuery!=null)&&(!isCheckDetail||isCheckDetail&&mData.getState()==1)){
											isPressed = true;
											mCurPos = position;
											item.setSingleBottlePrice(singlePriceForBottle);
											item.setSingleBoxesPrice(singlePriceForBox);
				                            ComModifyNumView modifyView = new ComModifyNumView(DeliverOrderDetailActivity.this,
				                            		R.style.mDialogNoFrame, new ComModifyNumOnConfirmListener(),null, "选择数量",
				                            		getString(R.string.please_input_big),formCommodity.getBigUnit(),
				                            		getString(R.string.please_input_small), formCommodity.getSmallUnit(),item.getSignBoxesNum()+"",item.getSignBottleNum()+"");
				                            modifyView.show();
										}
									}
								});
								//------------------编辑数量
							}
						}
					}
				}else{
					//礼品
					holder.tv_order_des.setText(R.string.gift_info);
					holder.tv_num.setText(R.string.str_deliver_gift_num);
					// Gift rows hide all price views and need only three fields in giftDetail.
					holder.layout_single_price.setVisibility(View.GONE);
					holder.tv_order_price.setVisibility(View.GONE);
					holder.tv_sign_price.setVisibility(View.GONE);
					if(item!=null&&item.getGiftDetail()!=null){
						String[] gift = item.getGiftDetail().split(",");
						if(gift!=null&&gift.length>2){
							FormCommodity formCommodity = CommodityDB.getInstance().getCommodityDatailInfo(Integer.parseInt(gift[0]));
							if(formCommodity!=null){
								holder.tv_order_name.setText(formCommodity.getName()+"（"+formCommodity.getScaleName()+"）");
								int box = Integer.parseInt(gift[1]);
								int bottle = Integer.parseInt(gift[2]);
								
								holder.tv_order_nums.setText(box+formCommodity.getBigUnit()+bottle+formCommodity.getSmallUnit());
								// Same defaulting rule as goods rows, but counts only, because
								// gifts have no prices to compute.
								if(isPressed){
									holder.et_sign_boxes.setText(item.getSignBoxesNum()+"");
                                    holder.et_sign_bottle.setText(item.getSignBottleNum()+"");
								}else{
									holder.et_sign_boxes.setText(item.getSignBoxesNum()==0?box+"":item.getSignBoxesNum()+"");
                                    if(item.getSignBoxesNum()==0){
                                    	item.setSignBoxesNum(box);
                                    }
									holder.et_sign_bottle.setText(item.getSignBottleNum()==0?bottle+"":item.getSignBottleNum()+"");
									if(item.getSignBottleNum()==0){
										item.setSignBottleNum(bottle);
									}
								}
								holder.str_sign_des_2.setText(formCommodity.getBigUnit());
								holder.str_sign_des_3.setText(formCommodity.getSmallUnit());
								String sign = item.getDeliveredGiftDetail();
								//先判断界面中已有数据，再判断db是否有投递过
								if(sign!=null&&sign.split(",")!=null&&sign.split(",").length>2&&!isPressed&&mData!=null&&mData.getState()!=4){
									if(isCheckDetail&&(mData.getState()!=1)){
										int box_num = Integer.parseInt(sign.split(",")[1]);
										int bottle_num = Integer.parseInt(sign.split(",")[2]);
										item.setSignBoxesNum(box_num);
	                                    item.setSignBottleNum(bottle_num);
										holder.et_sign_boxes.setText(sign.split(",")[1]);
		                                holder.et_sign_bottle.setText(sign.split(",")[2]);
									}
									if(!isCheckDetail){
										int box_num = Integer.parseInt(sign.split(",")[1]);
										int bottle_num = Integer.parseInt(sign.split(",")[2]);
										item.setSignBoxesNum(box_num);
	                                    item.setSignBottleNum(bottle_num);
	                                    holder.et_sign_boxes.setText(sign.split(",")[1]);
		                                holder.et_sign_bottle.setText(sign.split(",")[2]);
									}
								}
								//------------------编辑数量
								holder.et_sign_boxes.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										// Gift taps do not copy unit prices onto the bean, so the
										// confirm listener multiplies by whatever single prices
										// the bean already holds. Gift totals are never shown.
										if((((mData!=null&&(mData.getState()==4||(isCheckDetail&&mData.getState()==1)))||dnOrderQuery!=null))&&(!isCheckDetail||isCheckDetail&&mData.getState()==1)){
											isPressed = true;
											mCurPos = position;
				                            ComModifyNumView modifyView = new ComModifyNumView(DeliverOrderDetailActivity.this,
				                            		R.style.mDialogNoFrame, new ComModifyNumOnConfirmListener(),null,"选择数量",
				                            		getString(R.string.please_input_big),formCommodity.getBigUnit(), getString(R.string.please_input_small),
				                            		formCommodity.getSmallUnit(),item.getSignBoxesNum()+"",item.getSignBottleNum()+"");
				                            modifyView.show();
										}
									}
								});
								holder.et_sign_bottle.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										if((((mData!=null&&(mData.getState()==4||(isCheckDetail&&mData.getState()==1)))||dnOrderQuery!=null))&&(!isCheckDetail||isCheckDetail&&mData.getState()==1)){
											isPressed = true;
											mCurPos = position;
				                            ComModifyNumView modifyView = new ComModifyNumView(DeliverOrderDetailActivity.this,
				                            		R.style.mDialogNoFrame, new ComModifyNumOnConfirmListener(),null, "选择数量",
				                            		getString(R.string.please_input_big),formCommodity.getBigUnit(),
				                            		getString(R.string.please_input_small), formCommodity.getSmallUnit(),item.getSignBoxesNum()+"",item.getSignBottleNum()+"");
				                            modifyView.show();
										}
									}
								});
								//------------------编辑数量
							}
						}
					}
				}
			}
			return convertView;
		}
		/**
		 * Rejects input where both fields are empty or either contains '.', returning false, and
		 * treats one empty field as 0. It then checks the counts against the ordered ones;
		 * over-limit input shows a toast and returns true without changing the bean. Valid counts
		 * are written to the bean at mCurPos, repriced with its stored unit prices, and the list
		 * is refreshed.
		 */
		private class ComModifyNumOnConfirmListener implements ComModifyNumView.ConfirmListener {
			@Override
			public boolean onConfirm(String bigNum, String smallNum) {
				if (bigNum.length() == 0 && smallNum.length() == 0) {
					Toast.makeText(DeliverOrderDetailActivity.this, "数量不能为空", Toast.LENGTH_SHORT).show();
					return false;
				}
				//不能输入小数
				if(bigNum.contains(".")||smallNum.contains(".")){
					Toast.makeText(DeliverOrderDetailActivity.this,"数量只能为整数", Toast.LENGTH_SHORT).show();
					return false;
				}
				int   bigNum1  =  0 ,smallNum1  =  0 ;
				if(bigNum.length() != 0){
					bigNum1 = GpsUtils.strToInt(bigNum);
				}
				if(smallNum.length() != 0){
					smallNum1 = GpsUtils.strToInt(smallNum);
				}
				
				DeliverTaskAndOrderBean bean = mDataList.get(mCurPos);
				if(bean.getDetail()!=null){
					String[] detail = bean.getDetail().split(",");
					if(detail!=null&&detail.length>2){
						int boxes = Integer.parseInt(detail[1]);
						int bottle =  Integer.parseInt(detail[2]);
						// Signed big units may never exceed the ordered big units.
						if(bigNum1>boxes){
							Toast.makeText(DeliverOrderDetailActivity.this,R.string.notice_sign_null, Toast.LENGTH_SHORT).show();
							return true;
						}
						FormCommodity formCommodity = CommodityDB.getInstance().getCommodityDatailInfo(Integer.parseInt(detail[0]));
						if(formCommodity!=null&&formCommodity.getScaleName()!=null&&formCommodity.getScaleName().split("\\*")!=null&&formCommodity.getScaleName().split("\\*").length>0){
							// The per-big-unit count is the last '*'-separated number of the scale
							// name. Ordered 2 big and 3 small with scale "x*12": signing 1 big
							// allows up to (2-1)×12 = 12 small, and signing 2 big allows up to 3
							// small.
							int sum = Integer.parseInt((formCommodity.getScaleName()).split("\\*")[(formCommodity.getScaleName()).split("\\*").length-1]);
							if((boxes-bigNum1)>0){
								if((boxes-bigNum1)*sum<smallNum1){
									Toast.makeText(DeliverOrderDetailActivity.this,R.string.notice_sign_null, Toast.LENGTH_SHORT).show();
									return true;
								}
							}else if((boxes-bigNum1)==0){
								if(smallNum1>bottle){
									Toast.makeText(DeliverOrderDetailActivity.this,R.string.notice_sign_null, Toast.LENGTH_SHORT).show();
									return true;
								}
							}
						}
					}
				}
				// Gift beans get the same limits from giftDetail. A bean has only one of detail or
				// giftDetail set, so only one block applies.
				if(bean.getGiftDetail()!=null){
					String[] gift = bean.getGiftDetail().split(",");
					if(gift!=null&&gift.length>2){
						int boxes = Integer.parseInt(gift[1]);
						int bottle =  Integer.parseInt(gift[2]);
						if(bigNum1>boxes){
							Toast.makeText(DeliverOrderDetailActivity.this,R.string.notice_sign_null, Toast.LENGTH_SHORT).show();
							return true;
						}
						FormCommodity formCommodity = CommodityDB.getInstance().getCommodityDatailInfo(Integer.parseInt(gift[0]));
						if(formCommodity!=null&&formCommodity.getScaleName()!=null&&formCommodity.getScaleName().split("\\*")!=null&&formCommodity.getScaleName().split("\\*").length>0){
							int sum = Integer.parseInt((formCommodity.getScaleName()).split("\\*")[(formCommodity.getScaleName()).split("\\*").length-1]);
							if((boxes-bigNum1)>0){
								if((boxes-bigNum1)*sum<smallNum1){
									Toast.makeText(DeliverOrderDetailActivity.this,R.string.notice_sign_null, Toast.LENGTH_SHORT).show();
									return true;
								}
							}else if((boxes-bigNum1)==0){
								if(smallNum1>bottle){
									Toast.makeText(DeliverOrderDetailActivity.this,R.string.notice_sign_null, Toast.LENGTH_SHORT).show();
									return true;
								}
							}
						}
					}
				}
				if(bean != null){
					bean.setSignBottleNum(smallNum1);
                    bean.setSignBoxesNum(bigNum1);
                    bean.setSignBottlePrice(smallNum1* bean.getSingleBottlePrice());
                    bean.setSignBoxesPrice(bigNum1* bean.getSingleBoxesPrice());
                    // Only goods edits update the total, because gift rows carry no prices.
                    if(isOrder){
                    	getTotalPrice(mDataList);
                    }
                    // Refreshing rebinds every row. Since isPressed is now true, all rows show
                    // their stored counts as they are.
                    OrderDetailAdapter.this.notifyDataSetChanged();
				}
				return true;
			}
		}
		/**
		 * Holds the row's views, looked up once per inflated row and reused on later binds.
		 */
		class ViewHolder{
    		TextView tv_no,tv_order_des,tv_order_name,tv_order_price,tv_order_nums,tv_single_price,tv_sign_price,tv_sign_nums,
    		str_sign_des_1,str_sign_des_2,str_sign_des_3,et_sign_boxes,et_sign_bottle,tv_num;
    		LinearLayout layout_single_price;
    	}
    }
}
