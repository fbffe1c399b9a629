/*
 * Summarises the records captured during a shop visit and lets the user print, sign, cancel or
 * submit them, with the integer mType choosing which local table fills the list, which bottom
 * buttons exist and which submit path runs. onCreate reads the intent in initPara, builds views
 * and the two delivery spinners in initControlView, and then lays out the buttons. Every onResume
 * calls refreshList, which refills the shared mStockInfo list and the mTotalStr summary through
 * resetAdapter. The adapter, the print builders, long-press deletion and the upload-string
 * builders all read that same list. Submitting either saves a visit record and starts
 * VisitService, or posts a JSON payload through a protocol object whose Informer callback closes
 * the progress dialog and finishes the screen 1500 ms later. Row taps and deletions are reported
 * to the hosting group activity through a getParent() cast, and the host's class depends on mType
 * and mIsStockOrder.
 */
package com.zenvotec.crm.visit;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvotec.crm.activitiesregistration.activities.ActivitiesRegisterActivity;
import com.zenvotec.crm.basicinfo.AreaCommodityDB;
import com.zenvotec.crm.basicinfo.CommodityDB;
import com.zenvotec.crm.basicinfo.CompetitionDB;
import com.zenvotec.crm.basicinfo.FormCommodity;
import com.zenvotec.crm.basicinfo.FormFranchiser;
import com.zenvotec.crm.basicinfo.FormPromotionCase;
import com.zenvotec.crm.basicinfo.FormShop;
import com.zenvotec.crm.basicinfo.FranchiserDB;
import com.zenvotec.crm.basicinfo.ShopDB;
import com.zenvotec.crm.basicinfo.UserCodeDB;
import com.zenvotec.crm.basicinfo.printbill.BillEnum;
import com.zenvotec.crm.basicinfo.printbill.BillItem;
import com.zenvotec.crm.basicinfo.printbill.PrintBillUtilDB;
import com.zenvotec.crm.common.Constant;
import com.zenvotec.crm.common.DnAckWithId;
import com.zenvotec.crm.common.Position;
import com.zenvotec.crm.displaymanager.bean.DisplayRegisterBean;
import com.zenvotec.crm.displaymanager.bean.NetDevelopCommodityBean;
import com.zenvotec.crm.displaymanager.db.NetDevelopCommodityDB;
import com.zenvotec.crm.displaymanager.protocol.UpMarketFeeGiftProtocol;
import com.zenvotec.crm.displaymanager.protocol.UpNetDevelopOrderProtocol;
import com.zenvotec.crm.displaymanager.protocol.UpShopGiftAddProtocol;
import com.zenvotec.crm.displaymanager.untils.DisplayImageUtil;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.marketingpromotion.MarketingPromotionActivity;
import com.zenvotec.crm.photomanage.MultiPhotoActivity;
import com.zenvotec.crm.photomanage.PhotoMsgDB;
import com.zenvotec.crm.photomanage.PhotoType;
import com.zenvotec.crm.photomanage.PhotoUtil;
import com.zenvotec.crm.photomanage.PicSumInfo;
import com.zenvotec.crm.photomanage.UploadPhotoService;
import com.zenvotec.crm.shopmanage.DnFormShopArray;
import com.zenvotec.crm.shopmanage.QueryDefinedShopProtocol;
import com.zenvotec.crm.shopmanage.ShopTempDB;
import com.zenvotec.crm.tools.SignatureActivity;
import com.zenvotec.crm.views.ComModifyNumView;
import com.zenvotec.crm.views.CornerListView;
import com.zenvotec.crm.views.DialogView;
import com.zenvotec.crm.views.UniversalUIActivity;
import com.zenvotec.crm.views.WarningView;
import com.zenvotec.crm.views.YXOnClickListener;
import com.zenvotec.crm.views.noScrollListView.NoScorllListView;
import com.zenvotec.crm.visit.brandmanage.ProductManageGroupActivity;
import com.zenvotec.crm.visit.promotioncase.PromotionCalculateUtils;
import com.zenvotec.crm.visit.promotioncase.PromotionCalculatedDB;
import com.zenvotec.crm.visit.promotioncase.PromotionPolicyListActivity;
import com.zenvotec.crm.visit.protocol.UpReturnProtocol;
import com.zenvotec.crm.worklog.WorklogManage;
import com.zenvotec.framework.common.AppType;
import com.zenvotec.framework.common.Informer;
import com.zenvotec.framework.db.DBUtils;
import com.zenvotec.framework.preferences.PrefsSys;
import com.zenvotec.framework.utils.GpsUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//此界面为汇总界面
@SuppressLint("InflateParams")
public class CollectVerticalActivity extends UniversalUIActivity {
	/**
	 * Rows shown in the list, refilled in place by resetAdapter from whichever table mType
	 * selects. The adapter, the print builders, delete-by-index and the upload-string builders all
	 * read this one list, so it must be refreshed before any of them need current data.
	 */
	private List<ContentValues> mStockInfo = new ArrayList<ContentValues>();
	private TextView mTxtTotal;
	private TextView mTxtHint1;
	private TextView mTxtHint2;
	/**
	 * Submission progress dialog. showLoadingDialog only creates one while this is null, and
	 * cancelLoadingDialog sets it back to null, so each upload gets a fresh dialog and a second
	 * call to show does nothing.
	 */
	private Dialog mProgressDialog;
	private CornerListView mListView;
	private ImageView mImageView;
	private Bitmap mBitmap;
	private StockCollectAdapter mAdapter;
	/**
	 * Screen mode from the "Type" extra, defaulting to 0. Almost every branch in the class keys on
	 * it: which table fills the list, which buttons appear, which signature type is used and which
	 * submit path runs.
	 */
	private int mType;
	/**
	 * Sub-mode from the "SubType" extra. It matters only with mType 21 and 22, where it scopes the
	 * delivery storage keys, the signature lookup, the delete condition (stored in productcode)
	 * and the list fill.
	 */
	private int subType;
	private int mShopId;
	/**
	 * Terminal type from the "terminal_type" extra, defaulting to -1. Only mType 16 reads it, for
	 * filling the list and for deleting a row.
	 */
	private int mTermianlId;
	private int mNeedSign;
	private int mNeedPrint;
	private int mNeedCalculate;
	private int mNeedRemark;
	/**
	 * Value used for the type column in table_work_adviceorder queries and deletes. It stays 0
	 * unless initPara copies mType 9 or 15 to 19 into it, so mType 1 and 3 orders are counted,
	 * printed and cancelled under type 0.
	 */
	private int mTableType = 0;
	private int mBrandId;
	private int mStepId;
	private boolean mIsStockOrder;
	/**
	 * Photo id of the current signature, filled by initControlView and setStatus. Print code
	 * treats both an empty value and the string "-1" as no signature; the mType 15 and 18 commit
	 * checks only reject null or empty.
	 */
	private String mSignatureId;
	/**
	 * Current time as a string, taken at start and again on cancel. For mType 15 and 18 it is the
	 * visit key under which photos and signatures are stored, so a cancel starts a fresh key and
	 * earlier captures are no longer found under it.
	 */
	private String mFlagDateTime;
	/**
	 * Summary text for mTxtTotal. Depending on mType, resetAdapter stores either a row count or an
	 * amount string returned by the DB helper, and the print builders reuse it as the bill
	 * account.
	 */
	private String mTotalStr = "";
	private int mTotalNum = 0;
	private TextView mTextView;
	private Button mBottomButton;
	private boolean bDisabled;
	/**
	 * Number of copies, read once from preferences when the activity is built. The print builders
	 * treat 0 like 1 and otherwise repeat the whole bill this many times.
	 */
	private int mPrintNum = PrefsSys.getPrintingNum();
	/**
	 * Guards the generic commit path so the visit record is saved and the service started at most
	 * once per activity instance, even if the confirm dialog is accepted twice. It is also saved
	 * and restored with instance state.
	 */
	private boolean mIsFinish = false;
	protected boolean mHaSigned = false;
	/**
	 * Delivery-mode labels for the first spinner, with a default prompt at index 0 so that a real
	 * mode always has an index of 1 or more.
	 */
	private String[] mDeliverAry;
	/**
	 * Id of the chosen delivery mode, looked up by label. It stays 0 until a real mode is chosen
	 * and is sent as deliverMode by the JSON uploads.
	 */
	private int mDeliverModeId;
	/**
	 * Deliverer names for the second spinner: index 0 is the please-select prompt and index i+1
	 * holds franchiser i.
	 */
	private String[] mDeliverName;
	/**
	 * Id of the chosen franchiser, sent as deliverId and used for the header of getPrintStrNew. It
	 * stays 0 until a real entry is chosen.
	 */
	private int mDeliverId;
	
	//退货增加内容
	private EditText et_return_text; //退货原因
	/**
	 * Return detail string built by resetUpOrderReturnData. It stays empty when there are no rows.
	 */
	private String mOrderReturnDetail = "";
	
	//陈列类型数据
	private DisplayRegisterBean mDisplayRegister;//陈列类型申请单数据
	/**
	 * Photo ids captured for mType 15, replaced from PhotoMsgDB each time the multi-photo screen
	 * returns. startUploadPhoto appends the signature id before handing the list to the upload
	 * service.
	 */
	private ArrayList<String> mPhotoIds = new ArrayList<String>(); //陈列拍照ids
	/**
	 * Photo ids joined into one string for the photoId field. It stays empty until
	 * resetUpDisplayOrderData sees at least one photo, and while it is empty an mType 15 commit is
	 * refused.
	 */
	private String mDisplayPhotos = "";
	private String mDisplayOrderDetail = "";//陈列销售商品明细
	private String mDisplayGiftDetail = "";//赠品信息
	
	private List<NetDevelopCommodityBean> mGiftList = new ArrayList<NetDevelopCommodityBean>();//赠品商品明细
	/**
	 * Gift beans keyed by the first comma field of each gift entry, so an id listed under several
	 * display commodities appears only once; the entry read last wins.
	 */
	private Map<String, NetDevelopCommodityBean> mMapList = new HashMap<String, NetDevelopCommodityBean>();//数据缓存
	private LinearLayout layout_display_order;//陈列类型布局
	private NoScorllListView lv_display_gift;//赠品列表
	private GiftAdapter mGiftAda;
	/**
	 * Value of the "detail_id" extra, default 0, sent as detailId by upSuperGift.
	 */
	private int mDetailId;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initLayoutAndTitle(R.layout.visit_collect_vetical_activity, 0, 0, null, null);
		//先初始化，再控制view
		initPara();
		// initControlView must run before the button setup and before onResume, because it assigns
		// mAdapter, mTxtTotal and mBottomButton, which the listeners and refreshList dereference.
		initControlView();
		initBottomButtonView();
	}

	private void initPara() {
		// Current time in the long form from GpsUtils, kept as text so it can be passed as a visit
		// id to the photo and signature queries.
		mFlagDateTime = String.valueOf(GpsUtils.getCurDateLong());
		Intent intent = getIntent();
		// May be null when the caller sent no bean. upDisplayOrder and upMarketFee read its policy
		// id, and getPrintStrNew checks it for null.
		mDisplayRegister = (DisplayRegisterBean) getIntent().getSerializableExtra("display_order_put");
		mDetailId=intent.getIntExtra("detail_id", 0);
		mShopId = intent.getIntExtra("ShopId", 0);
		mTermianlId = intent.getIntExtra("terminal_type", -1);
		mType = intent.getIntExtra("Type", 0);
		subType = intent.getIntExtra("SubType", 0);
		mNeedPrint = intent.getIntExtra("NeedPrint", 0);
		mNeedSign = intent.getIntExtra("NeedSign", 0);
		mNeedCalculate = intent.getIntExtra("NeedCalculate", 0);
		mStepId = intent.getIntExtra("StepId", 0);		
		mBrandId = intent.getIntExtra("BrandId", 0);
		bDisabled = intent.getBooleanExtra("bDisabled", false);

		// For these modes the table type equals mType, so their rows sit apart from type-0 orders
		// in table_work_adviceorder. Example: mType 15 gives mTableType 15, while mType 3 keeps 0.
		if (mType == 9) {
			mTableType = 9;
		}
		
		if(mType==15){
			mTableType=15;
		}
		
		if(mType == 16){
			mTableType=16;
		}
		
		if(mType==17){
			mTableType=17;
		}
		
		if(mType==18){
			mTableType=18;
		}
		
		if(mType==19){
			mTableType=19;
		}
		
		// When promotion calculation is on, the number of fixed policies for the shop is cached in
		// preferences. refreshList and deletion later show it on the calculate button as
		// label(count).
		if (mNeedCalculate == 1) {
			ArrayList<FormPromotionCase> promotionCaseList = new ArrayList<FormPromotionCase>();
			int count = PromotionCalculateUtils.getFixedPolicyList(promotionCaseList, mShopId);
			PrefsSys.setLocalPromotionCaseCount(count);
		}
		mIsStockOrder = intent.getBooleanExtra("IsStockOrder", false);
		// mType 0 never prints or signs, whatever the intent asked for, so its button row gets
		// neither slot.
		if (mType == 0) {
			mNeedPrint = 0;
			mNeedSign = 0;
		}
		// These modes get a remark button. initBottomButtonView reads this for the mType 3 and
		// default layouts.
		if (mType == 1 || mType == 3 
				|| mType == 10
				|| mType == 11
				|| mType == 12
				|| mType == 13
				|| mType == 14
				|| mType == 17){
			mNeedRemark = 1;
		}
	}

	private void initBottomButtonView() {
		// A disabled screen gets no bottom buttons at all, so none of the print, sign or commit
		// listeners can be reached.
		if (bDisabled) return;
		// initBottomButton takes five (label, listener) pairs by position; every unused slot is
		// passed as 0 with null. mType 2 uses only a remark slot and a commit slot.
		if (mType == 2) {
			initBottomButton(0, null, R.string.visit_remark, remarkClickListener, 0, null,
					R.string.visit_commit_order, orderCommitListener, 0, null);
		} 
		//网开配赠界面的下方小按钮的属性设置
		else if(mType==15){
			// mType 15 layout: an optional sign slot, take photo, optional print through
			// printClickListener3 (franchiser header and signature required), cancel and submit.
			initBottomButton(
					mNeedSign == 1 ? R.string.visit_sign : 0,mNeedSign == 1 ? signClickListener : null,
					R.string.take_photo,takePhotoClickListener,
					mNeedPrint == 1 ? R.string.visit_print : 0,mNeedPrint == 1 ? printClickListener3 : null,
					R.string.cancel,orderCancelListener,
					R.string.submit,orderCommitListener);
		}else if (mType==18){//市场打费的界面按钮属性
			// mType 18 keeps only an optional sign slot plus cancel and submit, so it has no print
			// or photo slot.
			initBottomButton(
					mNeedSign == 1 ? R.string.visit_sign : 0,mNeedSign == 1 ? signClickListener : null,
					0,null,
					R.string.cancel,orderCancelListener,
					0,null,
					R.string.submit,orderCommitListener);
		}else if(mType==19){
			initBottomButton(
					0,null,
					0,null,
					R.string.cancel,orderCancelListener,
					0,null,
					R.string.submit,orderCommitListener);
		}else if (mType == 3) {
			// mType 3 always has a print slot, whatever mNeedPrint says, using
			// printClickListener2, which refuses when no order rows exist.
			initBottomButton(
					R.string.visit_print, printClickListener2,
					mNeedRemark == 1 ? R.string.visit_remark : 0,
					mNeedRemark == 1 ? remarkClickListener : null,
					mNeedCalculate == 1 ? R.string.visit_promotionpolicycalculateactivity_calculate2 : 0,
							mNeedCalculate == 1 ? calculateClickListener : null,
									R.string.visit_commit_order, orderCommitListener,
									0, null);
		} else {
			// Default layout. The third slot is calculate, and it maps to button_bottom_3, which
			// initControlView stores as mBottomButton; this is why refreshList and deletion
			// rewrite that button's label with the policy count.
			initBottomButton(
					mNeedPrint == 1 ? R.string.visit_print : 0,
							mNeedPrint == 1 ? printClickListener1 : null,
									mNeedRemark == 1 ? R.string.visit_remark : 0,
											mNeedRemark == 1 ? remarkClickListener : null,
													mNeedCalculate == 1 ? R.string.visit_promotionpolicycalculateactivity_calculate2 : 0,
															mNeedCalculate == 1 ? calculateClickListener : null,
																	mNeedSign == 1 ? R.string.visit_sign_confirm : 0,
																			mNeedSign == 1 ? signClickListener : null,
																					0, null);
		}
	}
	
	/**
	 * Opens the multi-photo screen for net-develop photos keyed by mFlagDateTime with object id 0,
	 * asking for between 1 and 10 pictures. Request code 100 links the result to onActivityResult.
	 */
	private void takePhoto(){
		PicSumInfo picSum = new PicSumInfo();
		picSum.setPicType(PhotoType.NET_DEVELOP_ORDER.ordinal());
		picSum.setVisitId(mFlagDateTime);
		picSum.setEventFlag(0);
		picSum.setObjId(0);
		Intent intent = new Intent(CollectVerticalActivity.this,
				MultiPhotoActivity.class);
		intent.putExtra("PicSum", picSum);
		intent.putExtra("MinNum", 1);
		intent.putExtra("MaxNum", 10);
		intent.putExtra("subType", 2);
		intent.putExtra("bDisabled", false);
		startActivityForResult(intent, 100);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// Without a result intent nothing is reloaded and mPhotoIds keeps its previous contents.
		if(data == null) 
			return;
		if (requestCode == 100) {
			PicSumInfo picSum = (PicSumInfo) data.getSerializableExtra("PicSum");
			// Reloads every id stored under the returned type, object and visit key instead of
			// using a list returned by the picker, so photos from earlier rounds under the same
			// mFlagDateTime are still included.
			mPhotoIds = PhotoMsgDB.getInstance().getPhotoIdByVisitid(picSum.getPicType(), picSum.getObjId(),
					picSum.getVisitId());
		}
	}

	/**
	 * Print handler for the default layout. mType 1 needs at least one order row of mTableType in
	 * this visit and mType 2 needs at least one returned item; then the bill from getPrintStr is
	 * sent to the printer helper.
	 */
	private YXOnClickListener printClickListener1 = new YXOnClickListener() {
		@Override
		public void onNewClick(View v) 
		{
			if(mType == 1){
				int num = AdviceOrderDB.getInstance().getOrderNum(mShopId, PrefsSys.getVisitId(), mTableType);
				if(num == 0){
					new WarningView().toast(CollectVerticalActivity.this,R.string.ordermanage_collectverticalactivity_noorder_cannot_print);
					return;
				}
			}
			if(mType == 2){
				int num = BackCommodityDB.getInstance().getBackCommodityNum();
				if(num == 0){
					new WarningView().toast(CollectVerticalActivity.this,R.string.ordermanage_collectverticalactivity_noback_cannot_print);
					return;
				}
			}
			String printerStr = getPrintStr();
			int needSign = 0;
			String signature = "";
			// A usable signature becomes an image path made from FILE_IMAGE_DIR, the id and
			// ".jpg"; for an id of 123 that is FILE_IMAGE_DIR followed by "123.jpg". needSign
			// tells the helper to include it, while "-1" or empty prints without one.
			if(!TextUtils.isEmpty(mSignatureId) && !mSignatureId.equals("-1")){
				needSign = 1;
				signature = new StringBuilder(String.valueOf(Constant.FILE_IMAGE_DIR)).append(mSignatureId).append(".jpg").toString();
			}
			PrintBillUtilDB.getInstance().StartBluetooth(printerStr, CollectVerticalActivity.this,needSign,signature);
		}
	};
	
	/**
	 * Print handler for mType 15. It needs order rows and then a signature id, and uses
	 * getPrintStrNew, whose header names the chosen franchiser.
	 */
	private YXOnClickListener printClickListener3 = new YXOnClickListener() {
		@Override
		public void onNewClick(View arg0) {
			int num = AdviceOrderDB.getInstance().getOrderNum(mShopId, PrefsSys.getVisitId(), mTableType);
			if (num == 0) {
				new WarningView().toast(CollectVerticalActivity.this,R.string.ordermanage_collectverticalactivity_noorder_cannot_print);
			} else {
				// Only null or empty blocks here; an id of "-1" passes this check but is still
				// printed without a signature below.
				if(CollectVerticalActivity.this.mType==15&&(mSignatureId==null||(mSignatureId!=null&&mSignatureId.isEmpty()))){
					new WarningView().toast(CollectVerticalActivity.this,"请先签名！！");
				}else {
					String printerStr = getPrintStrNew();
					int needSign = 0;
					String signature = "";
					if(!TextUtils.isEmpty(mSignatureId) && !mSignatureId.equals("-1")){
						needSign = 1;
						signature = new StringBuilder(String.valueOf(Constant.FILE_IMAGE_DIR)).append(mSignatureId).append(".jpg").toString();
					}
					PrintBillUtilDB.getInstance().StartBluetooth(printerStr, CollectVerticalActivity.this, needSign, signature);
				}
			}
		}
	};
	
	/**
	 * Print handler for the mType 3 layout. It refuses when no order rows of mTableType exist and
	 * otherwise prints getPrintStr with the signature image when one is set.
	 */
	private YXOnClickListener printClickListener2 = new YXOnClickListener() {
		@Override
		public void onNewClick(View v){
			int num = AdviceOrderDB.getInstance().getOrderNum(mShopId, PrefsSys.getVisitId(), mTableType);
			if(num == 0){
				new WarningView().toast(CollectVerticalActivity.this,R.string.ordermanage_collectverticalactivity_noorder_cannot_print);
			}else{
				String printerStr = getPrintStr();
				int needSign = 0;
				String signature = "";
				if(!TextUtils.isEmpty(mSignatureId) && !mSignatureId.equals("-1")){
					needSign = 1;
					signature = new StringBuilder(String.valueOf(Constant.FILE_IMAGE_DIR)).append(mSignatureId).append(".jpg").toString();
				}
				PrintBillUtilDB.getInstance().StartBluetooth(printerStr, CollectVerticalActivity.this,needSign,signature);
			}
		}
	};
	
	/**
	 * Checks that there is something to sign and then opens SignatureActivity. The PicType and key
	 * extras it sends must match what initControlView and setStatus later query, or the new
	 * signature would not be found.
	 */
	private YXOnClickListener signClickListener = new YXOnClickListener() {
		@Override
		public void onNewClick(View v) {
			if (mType == 1 ||mType==15||mType==18) {
				int num = AdviceOrderDB.getInstance().getOrderNum(mShopId, PrefsSys.getVisitId(), mTableType);
				if (num == 0) {
					new WarningView().toast(CollectVerticalActivity.this,R.string.ordermanage_collectverticalactivity_noorder_cannot_sign);
					return;
				}
			}
			// For registration modes the order detail (second argument 0) and gift detail (second
			// argument 2) of the current subType come from ActivitiesRegisterActivity; signing is
			// refused only when both are empty.
			if (mType == 21||mType==22) {
				String orderDetail=ActivitiesRegisterActivity.getRegisterOrderDetail(mType,0,subType);
				String giftDetail=ActivitiesRegisterActivity.getRegisterOrderDetail(mType,2,subType);
				if (TextUtils.isEmpty(orderDetail)&&TextUtils.isEmpty(giftDetail)) {
					new WarningView().toast(CollectVerticalActivity.this,R.string.ordermanage_collectverticalactivity_noorder_cannot_sign);
					return;
				}
			}
			if(mType == 2){
				int num = BackCommodityDB.getInstance().getBackCommodityNum();
				if(num == 0){
					new WarningView().toast(CollectVerticalActivity.this,R.string.ordermanage_collectverticalactivity_noback_cannot_sign);
					return;
				}
			}
			Intent i = new Intent();
			// mType 15 and 18 pass mFlagDateTime as net_sign, matching setStatus, which looks
			// those signatures up by mFlagDateTime. mType 21 and 22 pass subType as text, matching
			// getSignaturePhotoId1. Every other mode uses SIGN_ORDER for mType 1 and
			// SIGN_BACKCOMMODITY for the rest.
			if(mType==15){
				i.putExtra("PicType", PhotoType.SIGN_NET_DEVELOP_ORDER.ordinal());
				i.putExtra("net_sign", mFlagDateTime);
			}else if(mType==18){
				i.putExtra("PicType", PhotoType.SIGN_SLOTTING_FEE.ordinal());
				i.putExtra("net_sign", mFlagDateTime);
			}
			else if (mType == 21) {
				i.putExtra("PicType", PhotoType.SIGN_REGISTER_BRAND.ordinal());
				i.putExtra("otherItem", String.valueOf(subType));
			}
			else if (mType == 22) {
				i.putExtra("PicType", PhotoType.SIGN_REGISTER_JUDGE.ordinal());
				i.putExtra("otherItem", String.valueOf(subType));
			}
			else {
				i.putExtra("PicType",mType == 1 ? PhotoType.SIGN_ORDER.ordinal() : PhotoType.SIGN_BACKCOMMODITY.ordinal());	
			}
			i.putExtra("shopId", mShopId);
			i.setClass(CollectVerticalActivity.this, SignatureActivity.class);
			startActivity(i);
		}
	};

	private YXOnClickListener calculateClickListener = new YXOnClickListener() {
		@Override
		public void onNewClick(View v) {
			// Opens the promotion policy list for this shop. The policy count shown on the button
			// is refreshed by refreshList when this screen resumes.
			Intent i = new Intent();
			i.putExtra("ShopId", mShopId);
			i.setClass(CollectVerticalActivity.this,PromotionPolicyListActivity.class);			
			startActivity(i);
		}
	};
	
	private YXOnClickListener takePhotoClickListener = new YXOnClickListener() {
		@Override
		public void onNewClick(View v) 
		{
			takePhoto();
		}
	};

	private YXOnClickListener remarkClickListener = new YXOnClickListener() {
		@Override
		public void onNewClick(View v) {
			Intent i = new Intent();
			i.putExtra("StepId", mStepId);
			// The mode is forwarded only for mType 10 to 14; other modes send just the step id.
			if (mType == 10
					|| mType == 11
					|| mType == 12
					|| mType == 13
					|| mType == 14) {
				i.putExtra("Type", mType);
			}
			i.setClass(CollectVerticalActivity.this,OrderRemarkActivity.class);
			startActivity(i);
		}
	};

	/**
	 * After the user confirms, throws away this mode's pending order: it deletes the rows of
	 * mTableType, refreshes the list and marks the parent as modified.
	 */
	private YXOnClickListener orderCancelListener = new YXOnClickListener() {
		@Override
		public void onNewClick(View v) {
			new DialogView(CollectVerticalActivity.this,new DialogView.ConfirmListener() {
				@Override
				public void onClick() {
					// For mType 15 the gift list is rebuilt from the one display commodity of the
					// shop's channel, which drops earlier selections and bottle counts. Each
					// ";"-separated entry becomes a bean; for example "101,6;102,12" gives two
					// beans holding "101,6" and "102,12".
					if(mType==15){
						int channelId=ShopDB.getInstance().getShopDetailInfo(mShopId).getChannelId();
						NetDevelopCommodityBean bean=NetDevelopCommodityDB.getInstance().getSingleDisplayCommodity(channelId);
						mGiftList.clear();
						if (bean!=null) {
							String commodity=bean.getCommodity();
							if (commodity!=null&&commodity.length()>0) {
								String[] arr_commodity = commodity.split(";");
								for (String str : arr_commodity) {
									NetDevelopCommodityBean item= new NetDevelopCommodityBean();
									item.setChannelId(channelId);
									item.setCommodity(str);
									mGiftList.add(item);
								}
							}
						}
						mGiftAda.notifyDataSetChanged();
						mTxtTotal.setText(mTotalStr);
					}
					
					// A new time key means setStatus, called next, looks up the mType 15 and 18
					// signatures under a key that has no captures yet.
					mFlagDateTime = String.valueOf(GpsUtils.getCurDateLong());
					setStatus();
					// Deletes every row of mTableType, without a visit filter, so for mType 1 and
					// 3 it clears all type-0 rows.
					DBUtils.getInstance().delete("table_work_adviceorder",
							"type = ?",
							new String[] { Integer.toString(mTableType) });
					resetAdapter();
					mAdapter.notifyDataSetChanged();
					// The cast must match the hosting group activity; mIsStockOrder decides which
					// of the two parents is assumed.
					if (mIsStockOrder) {
						CheckStoreAndOrderGroupActivity parentActivity = (CheckStoreAndOrderGroupActivity) getParent();
						parentActivity.setIsModity(true);
					} else {
						CheckStoreGroupActivity parentActivity = (CheckStoreGroupActivity) getParent();
						parentActivity.setIsModity(true);
					}
				}
			}, getResources().getString(R.string.ordermanage_collectverticalactivity_cancel_order)).show();
		}
	};
	
	/**
	 * Commit handler. mType 2 goes to the return confirmation once returned items exist. Every
	 * other mode needs order rows plus a delivery mode and a deliverer stored in VisitOtherDB
	 * before the commit dialog opens.
	 */
	private YXOnClickListener orderCommitListener = new YXOnClickListener() {
		@Override
		public void onNewClick(View v) {
			if (mType == 2) {
				int num = BackCommodityDB.getInstance().getBackCommodityNum();
				if(num <=0 ){
					new WarningView().toast(CollectVerticalActivity.this, R.string.ordermanage_collectverticalactivity_noorder);
				}else{
					openQueryCommitReturn();
				}
			}else{
				int num = AdviceOrderDB.getInstance().getOrderNum(mShopId, PrefsSys.getVisitId(), mTableType);
				if(num <= 0){
					new WarningView().toast(CollectVerticalActivity.this, R.string.ordermanage_collectverticalactivity_noorder);
				}else{
					// Both checks read the entry stored under the empty key, which is where the
					// spinner listeners write for every mType except 10, 11, 12, 17, 21 and 22.
					String orderDeliverMode = VisitOtherDB.getInstance().getOtherSingleContent("", VisitOtherDB.VisitOtherType.DELIVER_MODE.ordinal(), null);
					if(TextUtils.isEmpty(orderDeliverMode)){
						new WarningView().toast(CollectVerticalActivity.this, "请选择配送方式");
					}else{
						String orderDeliverName = VisitOtherDB.getInstance().getOtherSingleContent("", VisitOtherDB.VisitOtherType.DELIVER_NAME.ordinal(), null);
						if(TextUtils.isEmpty(orderDeliverName)){
							new WarningView().toast(CollectVerticalActivity.this, "请选择配送商");
						}else{
							
							// hasCalculate only picks the confirm dialog text. It is true when no
							// calculation is needed, when the shop has no fixed policy, or when
							// PromotionCalculatedDB reports gift data; otherwise the dialog warns
							// that nothing was calculated, but commit is still allowed.
							if(mNeedCalculate == 1){
								ArrayList<FormPromotionCase> promotionCaseList = new ArrayList<FormPromotionCase>();
								int count = PromotionCalculateUtils.getFixedPolicyList(promotionCaseList, mShopId);
								if(count == 0){
									hasCalculate = true;
								}else{
									hasCalculate = PromotionCalculatedDB.getInstance().getGiftData();
								}
							}else{
								hasCalculate = true;
							}
							
							// mType 15 builds its upload strings first and then requires, in this
							// order, a selected gift, a signature and at least one photo. mType 18
							// builds its detail string and then requires only a signature.
							if(mType==15){
								resetUpDisplayOrderData();
								if(mDisplayGiftDetail.isEmpty()){
									new WarningView().toast(CollectVerticalActivity.this, "必须至少填写一个赠品的数量！！");
									return;
								}
								if(mSignatureId==null||(mSignatureId!=null&&mSignatureId.isEmpty())){
									new WarningView().toast(CollectVerticalActivity.this, "请先签名！！");
									return;
								}
								if (mDisplayPhotos.isEmpty()) {
									new WarningView().toast(CollectVerticalActivity.this, "请先拍照！！");
									return;
								}
							}else if(mType==18){
								reSetMarketFeeOrSuperGiftData();
								if(mSignatureId==null||(mSignatureId!=null&&mSignatureId.isEmpty())){
									new WarningView().toast(CollectVerticalActivity.this, "请先签名！！");
									return;
								}
							}
							
							openQueryCommitOrder();
						}
					}
				}
			}

		}
	};			

	/**
	 * 删除数据
	 */
	private AdapterView.OnItemLongClickListener delectDataListener = new AdapterView.OnItemLongClickListener() {
		// Long-press delete. After confirmation it removes the record behind the pressed row from
		// the table that matches mType, reloads the list and hands the removed values to the
		// parent.
		@Override
		public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
				final int index, long arg3) {
			String mMsgHint = CollectVerticalActivity.this.getResources().getString(R.string.visit_delrecord);
			DialogView dv = new DialogView(CollectVerticalActivity.this,
					new DialogView.ConfirmListener() {
						@Override
						public void onClick() {
							// The row is taken by the index captured at press time, so mStockInfo
							// must not be reloaded between the press and the confirmation.
							ContentValues cv = mStockInfo.get(index);
							// Stock-check rows (mType 0 and 6) are matched by commodity, batch
							// (productcode) and current visit.
							if (mType == 0 || mType == 6) {
								int commodityID = cv.getAsInteger("commodityid");
								String batch = cv.getAsString("productcode");
								DBUtils.getInstance().DeleteDataByCondition("table_work_checkstore", 
												"commodityid",commodityID,
												"productcode",batch,
												"visitid",PrefsSys.getVisitId());
							}
							else if(mType==1||mType==3||mType==9||mType==15
									||mType==17||mType==18||mType==19){
								int commodityID = cv.getAsInteger("commodityid");
								String commodityType = cv.getAsString("commoditytype");
								
								//当商品类型不为赠品类型时进行删除操作
								if(commodityType == null ||!commodityType.equals("1")){
									// Rows whose commoditytype is "1" are skipped, so those rows
									// come back on the reload below.
									DBUtils.getInstance().delete("table_work_adviceorder",
											"commodityid = ? and commoditytype = ? and visitid = ? and type = ?",
											new String[] { Integer.toString(commodityID), commodityType,
														PrefsSys.getVisitId(),Integer.toString(mTableType)});
								}
								//重新计算数据
								if(mNeedCalculate == 1 && (commodityType == null ||!commodityType.equals("2"))){
									// Removing any row other than a type "2" row voids the
									// executed promotion result, recounts the fixed policies and
									// relabels the calculate button, for example as label(3) when
									// three policies apply.
									PromotionCalculatedDB.getInstance().cancleExcutedPolicy(mType);
									ArrayList<FormPromotionCase> promotionCaseList = new ArrayList<FormPromotionCase>();
									int count = PromotionCalculateUtils.getFixedPolicyList(promotionCaseList, mShopId);
									PrefsSys.setLocalPromotionCaseCount(count);
									String calculateCount = new StringBuilder(String.valueOf(getResources().getString(R.string.visit_promotionpolicycalculateactivity_calculate2)))
																.append("(").append(PrefsSys.getLocalPromotionCaseCount()).append(")").toString();
									mBottomButton.setText(calculateCount);
								}
							}else if(mType==10||mType==11||mType==12||mType==13||mType==14){
								int commodityID = cv.getAsInteger("commodityid");
								String commodityType = cv.getAsString("commoditytype");
								if(commodityType == null ||!commodityType.equals("1")){
									DBUtils.getInstance().delete("table_work_adviceorder",
											"commodityid = ? and commoditytype = ? and type = ?",
											new String[] { Integer.toString(commodityID), commodityType,
														Integer.toString(mType)});
								}
							}else if(mType==21||mType==22){
								int commodityID = cv.getAsInteger("commodityid");
								String commodityType = cv.getAsString("commoditytype");
								if(commodityType == null ||!commodityType.equals("1")){
									DBUtils.getInstance().delete("table_work_adviceorder",
											"commodityid = ? and commoditytype = ? and type = ? and productcode = ?",
											new String[] { Integer.toString(commodityID), commodityType,
														Integer.toString(mType), Integer.toString(subType)});
								}
							}else if (mType == 2) {
								int commodityID = cv.getAsInteger("commodityid");
								String batch = cv.getAsString("productcode");
								DBUtils.getInstance().DeleteDataByCondition("table_work_backcommodity",
										"commodityid",commodityID,
										"productcode",batch,
										"visitid",PrefsSys.getVisitId());
							}else if (mType == 4) {
								int commodityID = cv.getAsInteger("commodityid");
								DBUtils.getInstance().DeleteDataByCondition("table_work_shopentry",
										"commodityid",commodityID,
										"visitid",PrefsSys.getVisitId());
								CheckStoreGroupActivity group = (CheckStoreGroupActivity) getParent();
								group.mAddShopEntryActivity.refresh(commodityID);
							}else if (mType == 16) {
								// mType 16 deletes through AdviceOrderDB using the terminal type
								// and the fixed argument 2.
								AdviceOrderDB.getInstance().deleteByTerminalId(cv, mTermianlId, 2, mType);
							}else if(mType == 5){
								int commodityID = cv.getAsInteger("commodityid");
								DBUtils.getInstance().DeleteDataByCondition("table_work_competitionrecord",
										"commodityid", commodityID,
										"visitid",PrefsSys.getVisitId());
							}
							
							// Reloads from the database instead of removing the item locally, so
							// the list, total and gift rows stay in step with the tables.
							resetAdapter();
							mAdapter.notifyDataSetChanged();
							mTxtTotal.setText(mTotalStr);
							// The parent is chosen in the same order as the item-click handler:
							// competition for 5, product management for 6, then by mIsStockOrder.
							if (mType == 5) {
								CompetitionGroupActivity parentActivity = (CompetitionGroupActivity) getParent();
								parentActivity.setIsModity(true);
								parentActivity.setStockContentValues(cv);
							} else if (mType == 6) {
								ProductManageGroupActivity parentActivity = (ProductManageGroupActivity) getParent();
								parentActivity.setIsModity(true);
								parentActivity.setStockContentValues(cv);
							} else if (mIsStockOrder) {
								CheckStoreAndOrderGroupActivity parentActivity = (CheckStoreAndOrderGroupActivity) getParent();
								parentActivity.setIsModity(true);
								parentActivity.setStockContentValues(cv);
							} else {
								CheckStoreGroupActivity parentActivity = (CheckStoreGroupActivity) getParent();
								parentActivity.setIsModity(true);
								parentActivity.setStockContentValues(cv);
							}
						}}, mMsgHint);
			dv.show();
			dv.setConfirmBtnText(R.string.delete);
			return true;
		}
	};

	private void initControlView() {
		et_return_text = (EditText) findViewById(R.id.et_return_text);
		mTxtTotal = (TextView) findViewById(R.id.text_total_num);
		mListView = (CornerListView) findViewById(R.id.listview);
		mImageView = (ImageView) findViewById(R.id.imageview_signature);
		mTextView = (TextView) findViewById(R.id.textview_signature);
		mBottomButton = (Button) findViewById(R.id.button_bottom_3);
		
		// 获取数据
		if(mType==15){
			// For mType 15 the gift panel is shown and filled from all display commodities. Each
			// commodity string holds ";"-separated "id,limit" entries, and entries are keyed by
			// id, so "101,6" under one commodity and "101,12" under another leave only the one
			// read last.
			layout_display_order = (LinearLayout) findViewById(R.id.layout_display_order);
			lv_display_gift = (NoScorllListView) findViewById(R.id.lv_display_gift);
			layout_display_order.setVisibility(View.VISIBLE);
			List<NetDevelopCommodityBean> list = NetDevelopCommodityDB.getInstance().getAllDisplayCommodity();
			mGiftList.clear();
			if (list != null && list.size() > 0) {
				for (NetDevelopCommodityBean bean1 : list) {
					String commodity = bean1.getCommodity();
					if (commodity != null && commodity.length() > 0) {
						String[] arr_commodity = commodity.split(";");
						if (arr_commodity != null && arr_commodity.length > 0) {
							for (String str : arr_commodity) {
								if (str != null && str.length() > 0) {
									String[] commodityId = str.split(",");
									if (commodityId != null && commodityId.length > 0) {
										NetDevelopCommodityBean item = new NetDevelopCommodityBean();
										item.setCommodity(str);
										mMapList.put(commodityId[0], item);
									}
								}
							}
						}
					}
				}
				// Gift order follows the HashMap's key iteration, which does not follow the order
				// of the source strings.
				for (String id : mMapList.keySet()) {
					mGiftList.add(mMapList.get(id));
				}
			}
			
			mGiftAda = new GiftAdapter();
			lv_display_gift.setAdapter(mGiftAda);
		}
		
		// Delivery mode and deliverer spinners appear only for these modes; mType 22 with subType
		// 3 is left out.
		if (mType == 1 || mType == 3 
				|| mType == 10 || mType == 11 || mType == 12
				|| mType == 15
				|| mType == 17
				|| mType == 18
				|| mType == 19
				|| mType == 21
				|| (mType == 22 && subType != 3)) {
			findViewById(R.id.layout_delivermode).setVisibility(View.VISIBLE);
			// Labels come with a default prompt at index 0, so index 0 always means nothing
			// chosen.
			mDeliverAry = UserCodeDB.getInstance().getUserCodeNameWithDefault("DeliverMode", "请选择");
			Spinner spinner = (Spinner) findViewById(R.id.spinner_delivermode);
			ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this, R.layout.common_spinner, mDeliverAry);
			spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(spinnerAdapter);
			spinner.setPromptId(R.string.please_select);
			spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View v, int index, long id) {
					// A real choice stores its id, and the prompt stores an empty string, which
					// the commit check treats as not chosen.
					if (index > 0) {
						mDeliverModeId = UserCodeDB.getInstance().getUserCodeIdByName("DeliverMode", mDeliverAry[index]);
						// Storage key scheme: mType for 10, 11, 12 and 17; mType followed by
						// subType for 21 and 22 (22 and 3 give "223"); the empty string otherwise.
						// Each read and write below repeats this scheme, so it has to be changed
						// everywhere at once.
						if(mType==10||mType==11||mType==12||mType==17){
							VisitOtherDB.getInstance().setOtherSingleContent(String.valueOf(mType), VisitOtherDB.VisitOtherType.DELIVER_MODE.ordinal(), String.valueOf(mDeliverModeId), 0, null);
						}else if(mType==21||mType==22){
							VisitOtherDB.getInstance().setOtherSingleContent(String.valueOf(mType)+String.valueOf(subType), VisitOtherDB.VisitOtherType.DELIVER_MODE.ordinal(), String.valueOf(mDeliverModeId), 0, null);
						}else {
							VisitOtherDB.getInstance().setOtherSingleContent("", VisitOtherDB.VisitOtherType.DELIVER_MODE.ordinal(), String.valueOf(mDeliverModeId), 0, null);
						}
					}else{
						if(mType==10||mType==11||mType==12||mType==17){
							VisitOtherDB.getInstance().setOtherSingleContent(String.valueOf(mType), VisitOtherDB.VisitOtherType.DELIVER_MODE.ordinal(), "", 0, null);
						}else if(mType==21||mType==22){
							VisitOtherDB.getInstance().setOtherSingleContent(String.valueOf(mType)+String.valueOf(subType), VisitOtherDB.VisitOtherType.DELIVER_MODE.ordinal(), "", 0, null);
						}else {
							VisitOtherDB.getInstance().setOtherSingleContent("", VisitOtherDB.VisitOtherType.DELIVER_MODE.ordinal(), "", 0, null);
						}
					}
				}
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					// Do nothing
				}
			});
			// With exactly one real option (prompt plus one label), that option is selected and
			// stored immediately so the user does not have to pick it.
			if (mDeliverAry.length == 2) {
				spinner.setSelection(mDeliverAry.length - 1);
				mDeliverModeId = UserCodeDB.getInstance().getUserCodeIdByName("DeliverMode", mDeliverAry[mDeliverAry.length - 1]);
				if(mType==10||mType==11||mType==12||mType==17){
					VisitOtherDB.getInstance().setOtherSingleContent(String.valueOf(mType), VisitOtherDB.VisitOtherType.DELIVER_MODE.ordinal(), String.valueOf(mDeliverModeId), 0, null);
				}else if(mType==21||mType==22){
					VisitOtherDB.getInstance().setOtherSingleContent(String.valueOf(mType)+String.valueOf(subType), VisitOtherDB.VisitOtherType.DELIVER_MODE.ordinal(), String.valueOf(mDeliverModeId), 0, null);
				}else {
					VisitOtherDB.getInstance().setOtherSingleContent("", VisitOtherDB.VisitOtherType.DELIVER_MODE.ordinal(), String.valueOf(mDeliverModeId), 0, null);
				}
			}
			// Restores an earlier choice by mapping the stored id back to its label and selecting
			// that label's index.
			String deliverModeId;
			if(mType==10||mType==11||mType==12||mType==17){
				deliverModeId = VisitOtherDB.getInstance().getOtherSingleContent(String.valueOf(mType), VisitOtherDB.VisitOtherType.DELIVER_MODE.ordinal(), null);
			}else if(mType==21||mType==22){
				deliverModeId = VisitOtherDB.getInstance().getOtherSingleContent(String.valueOf(mType)+String.valueOf(subType), VisitOtherDB.VisitOtherType.DELIVER_MODE.ordinal(), null);
			}else {
				deliverModeId = VisitOtherDB.getInstance().getOtherSingleContent("", VisitOtherDB.VisitOtherType.DELIVER_MODE.ordinal(), null);
			}
			if(!TextUtils.isEmpty(deliverModeId)){
				String deliverModeName = UserCodeDB.getInstance().getUserCodeNameById("DeliverMode", GpsUtils.strToInt(deliverModeId));
				// Each non-matching index resets the selection to 0 and a match selects i and
				// stops, so the result is the matching index, or 0 when no label matches.
				for(int i = 0; i < mDeliverAry.length; i++){
					if(deliverModeName.equals(mDeliverAry[i])){
						spinner.setSelection(i);
						break;
					}else{
						spinner.setSelection(0);
					}
				}
			}
			
			findViewById(R.id.layout_deliverName).setVisibility(View.VISIBLE);
			// Deliverer names come from all franchisers; the array is one longer than the list so
			// the prompt can sit at index 0.
			ArrayList<FormFranchiser> franList = FranchiserDB.getInstance().getAllFranchiser();
			mDeliverName = new String[franList.size()+1];
			mDeliverName[0] = getString(R.string.please_select);
			for (int i = 0; i < franList.size(); i++) {
				mDeliverName[i+1] = franList.get(i).getName();
			}
			Spinner Franspinner = (Spinner) findViewById(R.id.spinner_deliverName);
			ArrayAdapter<String> spinnerAdapter2 = new ArrayAdapter<String>(this, R.layout.common_spinner, mDeliverName);
			spinnerAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			Franspinner.setAdapter(spinnerAdapter2);
			Franspinner.setPromptId(R.string.please_select);
			Franspinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View v, int index, long id) {
					if (index > 0) {
						mDeliverId = FranchiserDB.getInstance().getFranchiserId(mDeliverName[index]);
						if(mType==10||mType==11||mType==12||mType==17){
							VisitOtherDB.getInstance().setOtherSingleContent(String.valueOf(mType), VisitOtherDB.VisitOtherType.DELIVER_NAME.ordinal(), String.valueOf(mDeliverId), 0, null);
						}else if(mType==21||mType==22){
							VisitOtherDB.getInstance().setOtherSingleContent(String.valueOf(mType)+String.valueOf(subType), VisitOtherDB.VisitOtherType.DELIVER_NAME.ordinal(), String.valueOf(mDeliverId), 0, null);
						}else {
							VisitOtherDB.getInstance().setOtherSingleContent("", VisitOtherDB.VisitOtherType.DELIVER_NAME.ordinal(), String.valueOf(mDeliverId), 0, null);
						}
					}else{
						if(mType==10||mType==11||mType==12||mType==17){
							VisitOtherDB.getInstance().setOtherSingleContent(String.valueOf(mType), VisitOtherDB.VisitOtherType.DELIVER_NAME.ordinal(), "", 0, null);
						}else if(mType==21||mType==22){
							VisitOtherDB.getInstance().setOtherSingleContent(String.valueOf(mType)+String.valueOf(subType), VisitOtherDB.VisitOtherType.DELIVER_NAME.ordinal(), "", 0, null);
						}else {
							VisitOtherDB.getInstance().setOtherSingleContent("", VisitOtherDB.VisitOtherType.DELIVER_NAME.ordinal(), "", 0, null);
						}
					}
				}
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					// Do nothing
				}
			});
			// As for modes, a single real deliverer is selected and stored automatically.
			if(mDeliverName.length == 2){
				Franspinner.setSelection(mDeliverName.length - 1);
				mDeliverId = FranchiserDB.getInstance().getFranchiserId(mDeliverName[mDeliverName.length - 1]);
				if(mType==10||mType==11||mType==12||mType==17){
					VisitOtherDB.getInstance().setOtherSingleContent(String.valueOf(mType), VisitOtherDB.VisitOtherType.DELIVER_NAME.ordinal(), String.valueOf(mDeliverId), 0, null);
				}else if(mType==21||mType==22){
					VisitOtherDB.getInstance().setOtherSingleContent(String.valueOf(mType)+String.valueOf(subType), VisitOtherDB.VisitOtherType.DELIVER_NAME.ordinal(), String.valueOf(mDeliverId), 0, null);
				}else {
					VisitOtherDB.getInstance().setOtherSingleContent("", VisitOtherDB.VisitOtherType.DELIVER_NAME.ordinal(), String.valueOf(mDeliverId), 0, null);
				}
			}
			String deliverName;
			if(mType==10||mType==11||mType==12||mType==17){
				deliverName = VisitOtherDB.getInstance().getOtherSingleContent(String.valueOf(mType), VisitOtherDB.VisitOtherType.DELIVER_NAME.ordinal(), null);
			}else if(mType==21||mType==22){
				deliverName = VisitOtherDB.getInstance().getOtherSingleContent(String.valueOf(mType)+String.valueOf(subType), VisitOtherDB.VisitOtherType.DELIVER_NAME.ordinal(), null);
			}else {
				deliverName = VisitOtherDB.getInstance().getOtherSingleContent("", VisitOtherDB.VisitOtherType.DELIVER_NAME.ordinal(), null);
			}
			if(!TextUtils.isEmpty(deliverName)){
				String franName = FranchiserDB.getInstance().getFranchiserName(GpsUtils.strToInt(deliverName));
				for(int i = 0; i < mDeliverName.length; i++){
					if(franName.equals(mDeliverName[i])){
						Franspinner.setSelection(i);
						break;
					}else{
						Franspinner.setSelection(0);
					}
				}
			}
			
		} else {
			findViewById(R.id.layout_delivermode).setVisibility(View.GONE);
			findViewById(R.id.layout_deliverName).setVisibility(View.GONE);
		}

		
		// The signature type mirrors signClickListener, so the lookup here finds what the
		// signature screen saved for this mode.
		int picType = 0;
		if (mType == 15) {
			picType = PhotoType.SIGN_NET_DEVELOP_ORDER.ordinal();
		}else if (mType == 18) {
			picType = PhotoType.SIGN_SLOTTING_FEE.ordinal();
		}	
		else if (mType == 21) {
			picType = PhotoType.SIGN_REGISTER_BRAND.ordinal();
		}
		else if (mType == 22) {
			picType = PhotoType.SIGN_REGISTER_JUDGE.ordinal();
		}
		else {
			picType = mType == 1 ? PhotoType.SIGN_ORDER.ordinal() : PhotoType.SIGN_BACKCOMMODITY.ordinal();
		}
		// Registration modes look the signature up under the register visit id and subType; all
		// others use the current visit id.
		if (mType == 21||mType == 22) {
			mSignatureId=PhotoMsgDB.getInstance().getSignaturePhotoId1(picType, PrefsSys.getRegisterVisitId(),String.valueOf(subType));
		}else {
			mSignatureId = PhotoMsgDB.getInstance().getSignaturePhotoId(picType, PrefsSys.getVisitId());
		}

		// The signature preview is shown only for these modes, and only when an id was found.
		if (mType == 1 || mType == 2
				|| mType == 21 || mType == 22) {
			if (TextUtils.isEmpty(mSignatureId)) {
				mTextView.setVisibility(View.GONE);
				mImageView.setVisibility(View.GONE);
			} else {
				mTextView.setVisibility(View.VISIBLE);
				mImageView.setVisibility(View.VISIBLE);
				mBitmap = PhotoUtil.getInstance().getBitmap(mSignatureId);
				mImageView.setImageBitmap(mBitmap);
			}
		}
		

		mTxtHint1 = (TextView) findViewById(R.id.text_hint1);
		mTxtHint2 = (TextView) findViewById(R.id.text_hint2);
		// Order-style modes and mType 22 with subType 2 get the order hint and a price unit; mType
		// 2 gets the return hint; modes 16, 18, 19, 21 and the other mType 22 sub-modes hide the
		// total row.
		if (mType == 1 || mType == 3
				|| mType == 9 
				|| mType == 10 
				|| mType == 11 
				|| mType == 12
				|| mType == 13
				|| mType == 14
				|| mType == 15
				|| mType == 17
				|| (mType == 22 && subType == 2)) {
			mTxtHint1.setText(R.string.visit_ordercollectactivity_hint);
			mTxtHint2.setText(R.string.visit_priceunit);
		} else if (mType == 2) {
			mTxtHint1.setText(R.string.visit_backcommoditycollectactivity_hint);
			mTxtHint2.setText(R.string.visit_priceunit);
		}else if (mType == 16 || mType == 18
				|| mType == 19) {
			((LinearLayout) findViewById(R.id.linearlayout_total)).setVisibility(View.GONE);
		} else if (mType == 21 || (mType == 22 && subType != 2)) {
			((LinearLayout) findViewById(R.id.linearlayout_total)).setVisibility(View.GONE);
		}
		
		// The free-text return reason appears only for returns; upLoadOrderReturn reads it and
		// limits it to 50 characters.
		if(mType==2){
			et_return_text.setVisibility(View.VISIBLE);
		}else{
			et_return_text.setVisibility(View.GONE);
		}

		mAdapter = new StockCollectAdapter();
		mListView.setAdapter(mAdapter);

		// mTotalStr is still empty at this point; onResume fills the list and the total right
		// after creation.
		mTxtTotal.setText(mTotalStr);
		// Long-press delete is wired only for these modes and only when the screen is not
		// disabled.
		if (!bDisabled && (mType == 10 || mType == 11 
				|| mType == 12 || mType == 13
				|| mType == 14 || mType == 15 
				|| mType == 16 || mType == 18 || mType == 19
				|| mType == 21 || mType == 22)) {
			mListView.setOnItemLongClickListener(delectDataListener);
		}
		// Tapping a row passes its values to the parent for editing and switches the parent back
		// to page 0; the parent class must match mType and mIsStockOrder or the cast fails.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
				ContentValues cv = mStockInfo.get(index);
				if (mType == 5) {
					CompetitionGroupActivity activity = (CompetitionGroupActivity) getParent();
					activity.setStockContentValues(cv);
					activity.setIsModity(true);
					activity.comeToPage0();
				} else if (mType == 6) {
					ProductManageGroupActivity activity = (ProductManageGroupActivity) getParent();
					activity.setStockContentValues(cv);
					activity.setIsModity(true);
					activity.comeToPage0();
				} else if (mIsStockOrder) {
					CheckStoreAndOrderGroupActivity activity = (CheckStoreAndOrderGroupActivity) getParent();
					activity.setStockContentValues(cv);
					activity.setIsModity(true);
					activity.comeToPage0();
				} else {
					CheckStoreGroupActivity activity = (CheckStoreGroupActivity) getParent();
					activity.setStockContentValues(cv);
					activity.setIsModity(true);
					activity.comeToPage0();
				}

			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the signature id from PhotoUtil's lock list when the screen goes away.
		if (!TextUtils.isEmpty(mSignatureId)) {
			PhotoUtil.getInstance().removeId2LockList(mSignatureId);
		}
	}

	/**
	 * Runs on every onResume, so rows added or edited on other pages show up when this page
	 * returns. It reloads rows, updates the total and, when calculation is on, rewrites the
	 * calculate button with the cached policy count.
	 */
	public void refreshList() {
		resetAdapter();
		mAdapter.notifyDataSetChanged();
		mTxtTotal.setText(mTotalStr);
		if(mNeedCalculate == 1){
			String calculateCount = new StringBuilder(String.valueOf(getResources().getString(R.string.visit_promotionpolicycalculateactivity_calculate2)))
									.append("(").append(PrefsSys.getLocalPromotionCaseCount()).append(")").toString();
			mBottomButton.setText(calculateCount);
		}
	}

	/**
	 * Reloads the signature id with the same per-mode key scheme as the signature screen and
	 * updates the preview. mType 15 and 18 look it up under mFlagDateTime, not the visit id.
	 */
	public void setStatus() {
		if (mType == 15) {
			mSignatureId = PhotoMsgDB.getInstance().getSignaturePhotoId(PhotoType.SIGN_NET_DEVELOP_ORDER.ordinal(), mFlagDateTime);
		}else if (mType == 18) {
			mSignatureId = PhotoMsgDB.getInstance().getSignaturePhotoId(PhotoType.SIGN_SLOTTING_FEE.ordinal(), mFlagDateTime);
		}	
		else  if (mType == 21) {
			mSignatureId=PhotoMsgDB.getInstance().getSignaturePhotoId1(PhotoType.SIGN_REGISTER_BRAND.ordinal(), PrefsSys.getRegisterVisitId(),String.valueOf(subType));
		} else if (mType == 22) {
			mSignatureId=PhotoMsgDB.getInstance().getSignaturePhotoId1(PhotoType.SIGN_REGISTER_JUDGE.ordinal(), PrefsSys.getRegisterVisitId(),String.valueOf(subType));
		} else {
			mSignatureId = PhotoMsgDB.getInstance().getSignaturePhotoId(mType == 1 ? PhotoType.SIGN_ORDER.ordinal()
					: PhotoType.SIGN_BACKCOMMODITY.ordinal(), PrefsSys.getVisitId());
		}
		if (mType == 1 || mType == 2) {
			if (TextUtils.isEmpty(mSignatureId)) {
				mTextView.setVisibility(View.GONE);
				mImageView.setVisibility(View.GONE);
			} else {
				mTextView.setVisibility(View.VISIBLE);
				mImageView.setVisibility(View.VISIBLE);
				mBitmap = PhotoUtil.getInstance().getBitmap(mSignatureId);
				mImageView.setImageBitmap(mBitmap);
				mHaSigned = true;
				// Once an mType 1 or 2 bill is signed the list is disabled and button_bottom_4 is
				// hidden, so the signed rows can no longer be tapped. mHaSigned records this and
				// survives instance-state saves.
				mListView.setEnabled(false);
				Button btn = (Button)findViewById(R.id.button_bottom_4);
				btn.setVisibility(View.GONE);
			}
		}
		if (mType == 15||mType == 18
				||mType == 21||mType == 22) {
			if (TextUtils.isEmpty(mSignatureId)){
				mTextView.setVisibility(View.GONE);
				mImageView.setVisibility(View.GONE);
			} else {
				mTextView.setVisibility(View.VISIBLE);
				mImageView.setVisibility(View.VISIBLE);
				mBitmap = PhotoUtil.getInstance().getBitmap(mSignatureId);
				mImageView.setImageBitmap(mBitmap);
			}
		}
	}

	/**
	 * Builds the printable bill: a shop header of bill type 9, a star separator, a body chosen by
	 * mType, and then the whole text repeated mPrintNum times.
	 */
	public String getPrintStr() {
		StringBuffer printStr = new StringBuffer();
		// 头部信息
		BillItem headBillInfo = new BillItem();
		headBillInfo.setBillType(9);
		PrintBillUtilDB.getShopInfoForPrint(mShopId, headBillInfo);
		String tmpPrintStr = PrintBillUtilDB.getInstance().printBill(headBillInfo, BillEnum.BillType.CARCOMMONHEAD, CollectVerticalActivity.this);
		printStr.append(tmpPrintStr);

		// 中间信息
		printStr.append("******************************\n");
		
		// 单据信息
		BillEnum.BillType mBillType = null;
		// Bill codes: 10 for sales, phone and marketing orders, 11 for returns, 12 for mType 9, 16
		// for mType 15. Other modes leave mBillType null before it is passed to printBill.
		BillItem billInfo = new BillItem();
		if (mType == 1) {
			billInfo.setBillType(10);
			mBillType = BillEnum.BillType.SALEORDER;
		} else if (mType == 2) {
			billInfo.setBillType(11);
			mBillType = BillEnum.BillType.SALERETURN;
		} else if (mType == 3) {
			billInfo.setBillType(10);
			mBillType = BillEnum.BillType.TELORDER;
		} else if (mType == 9) {
			billInfo.setBillType(12);
			mBillType = BillEnum.BillType.ACTIVEORDER;
		} else if (mType == 10
				|| mType == 11
				|| mType == 12
				|| mType == 13
				|| mType == 14) {
			billInfo.setBillType(10);
			mBillType = BillEnum.BillType.TELORDER;
		}else if(mType==15){
			billInfo.setBillType(16);
			mBillType = BillEnum.BillType.NETDEVELOPORDER;
		}

		if (!TextUtils.isEmpty(mSignatureId) && !mSignatureId.equals("-1")) {
			billInfo.setSignature(new StringBuilder(String.valueOf(Constant.FILE_IMAGE_DIR)).append(mSignatureId).append(".jpg").toString());
		}
		billInfo.setAccount(mTotalStr);
		
		if(mType == 2){
			BackCommodityDB.getInstance().PrintReturnCommodityInfo(mStockInfo, billInfo);
		}
		//陈列类型，打印商品和赠品
		else if(mType == 15){
			// Works on a copy so the appended gift rows never enter mStockInfo. A selected gift
			// "101,6" holding 4 bottles becomes a row with commodityid "101", smallnum 4, an empty
			// bignum and commoditytype 2.
			List<ContentValues> mStockInfo1 = new ArrayList<ContentValues>();
			mStockInfo1.addAll(mStockInfo);
			for(NetDevelopCommodityBean bean : mGiftList){
				if(bean.getIsSelect()){
					String[] temp = bean.getCommodity().split(",");
					if(temp != null && temp.length > 1){
						ContentValues cv = new ContentValues();
						cv.put("bignum","");
						cv.put("smallnum",bean.getBottles());
						cv.put("commodityid",temp[0]);
						cv.put("commoditytype",2);
						cv.put("type",mTableType);
						mStockInfo1.add(cv);
					}
				}
			}
			
			AdviceOrderDB.getInstance().PrintOrderCommodityInfo(mStockInfo1, billInfo);
		}
		else {
			AdviceOrderDB.getInstance().PrintOrderCommodityInfo(mStockInfo, billInfo);
		}
		tmpPrintStr = PrintBillUtilDB.getInstance().printBill(billInfo, mBillType, CollectVerticalActivity.this);
		printStr.append(tmpPrintStr);
		
		String finalPrinterStr = "";
		// 0 copies prints once; any other n concatenates the bill n times, so 2 gives the text
		// twice in a row.
		if(mPrintNum == 0){
			finalPrinterStr = printStr.toString();
		}else{
			for(int i=0; i<mPrintNum; i++){
				finalPrinterStr = finalPrinterStr + printStr.toString();
			}
		}
		return finalPrinterStr;
	}
	
	/**
	 * Variant for mType 15 that uses printBillNew and a single BillItem for both header and body.
	 * The header carries the chosen franchiser's name, and only mType 15 gets a bill type; other
	 * modes pass a null type.
	 */
	public String getPrintStrNew() {
		StringBuffer printStr = new StringBuffer();
		// 头部信息
		BillItem billInfo = new BillItem();
		billInfo.setBillType(9);
		PrintBillUtilDB.getShopInfoForPrint(mShopId, billInfo);
		// mDeliverId is 0 until a deliverer is chosen, and it is passed as is to
		// getFranchiserName.
		billInfo.setFranchiser(FranchiserDB.getInstance().getFranchiserName(mDeliverId)+" 配送单");
		String tmpPrintStr = PrintBillUtilDB.getInstance().printBillNew(billInfo, BillEnum.BillType.CARCOMMONHEAD, CollectVerticalActivity.this);
		printStr.append(tmpPrintStr);

		// 中间信息
		printStr.append("******************************\n");
		
		// 单据信息
		BillEnum.BillType mBillType = null;
		if (mType == 15) {
			if(mDisplayRegister != null){
				// A present registration bean clears the order number on the shared BillItem.
				billInfo.setOrderNum("");
			}
			billInfo.setBillType(10);
			mBillType = BillEnum.BillType.NETDEVELOPORDER;
		}

		if (!TextUtils.isEmpty(mSignatureId) && !mSignatureId.equals("-1")) {
			billInfo.setSignature(new StringBuilder(String.valueOf(Constant.FILE_IMAGE_DIR)).append(mSignatureId).append(".jpg").toString());
		}
		billInfo.setAccount(mTotalStr);
		
		if(mType == 15){
			List<ContentValues> mStockInfo1 = new ArrayList<ContentValues>();
			mStockInfo1.addAll(mStockInfo);
			for(NetDevelopCommodityBean bean : mGiftList){
				if(bean.getIsSelect()){
					String[] temp = bean.getCommodity().split(",");
					if(temp != null && temp.length > 1){
						ContentValues cv = new ContentValues();
						cv.put("bignum","");
						cv.put("smallnum",bean.getBottles());
						cv.put("commodityid",temp[0]);
						cv.put("commoditytype",2);
						mStockInfo1.add(cv);
					}
				}
			}
			
			AdviceOrderDB.getInstance().PrintOrderCommodityInfo(mStockInfo1, billInfo);
		}
		else {
			AdviceOrderDB.getInstance().PrintOrderCommodityInfo(mStockInfo, billInfo);
		}
		
		tmpPrintStr = PrintBillUtilDB.getInstance().printBillNew(billInfo, mBillType, CollectVerticalActivity.this);
		printStr.append(tmpPrintStr);
		
		String finalPrinterStr = "";
		// Copies are handled exactly as in getPrintStr: 0 means one, n means n back to back.
		if(mPrintNum == 0){
			finalPrinterStr = printStr.toString();
		}else{
			for(int i=0; i<mPrintNum; i++){
				finalPrinterStr = finalPrinterStr + printStr.toString();
			}
		}
		return finalPrinterStr;
	}
	
	/**
	 * 获取打印单据的头部信息
	 * 
	 * @param shopId
	 *            终端Id
	 * @param type
	 *            单据类型
	 */
	public static String getPrintStrHead(int shopId, int type) {
		// 头部信息
		StringBuffer sb = new StringBuffer("");
		// Builds a fixed text header from the shop name, user name and current time. Types 1, 2
		// and 3 have bill names and any other type leaves the name blank, followed by quantity,
		// unit-price and subtotal column labels.
		String shopName = ShopDB.getInstance().getShopName(shopId);
		String billTypeName = "";
		if (type == 1) {
			billTypeName = "订单";
		} else if (type == 2) {
			billTypeName = "退货订单";
		} else if (type == 3) {
			billTypeName = "电话订单";
		}
		sb.append("\n");
		sb.append("\n");
		sb.append("          " + billTypeName + "单据\n");
		sb.append("业务员：" + PrefsSys.getUserName() + "\n");
		sb.append("门店名称：" + shopName + "\n");
		sb.append("时间：" + GpsUtils.getDateTime() + "\n");
		sb.append("******************************\n");
		sb.append("数量     ");
		sb.append("单价        ");
		sb.append("小计");
		sb.append("\n");
		String headStr = sb.toString();
		return headStr;
	}

	/**
	 * 获取订单底部汇总数据string
	 * 
	 * @param moneyStr
	 *            汇总金额
	 * @param type
	 *            单据类型
	 * @return
	 */
	public static String getPrintStrBottom(String moneyStr, int type) {
		// Closing line after a star separator. Type 2 uses the return-amount label and every other
		// type the order-amount label, with moneyStr and the currency word appended, e.g. "12.50"
		// gives the label followed by "12.50 元".
		StringBuffer sb = new StringBuffer("");
		String billTypeName;
		if (type == 2) {
			billTypeName = "退货金额";
		} else {
			billTypeName = "订单金额";
		}
		sb.append("******************************\n");
		sb.append("汇总： " + billTypeName);
		sb.append(moneyStr);
		sb.append(" 元");
		sb.append("\n");
		String bottomStr = sb.toString();
		return bottomStr;
	}

	/**
	 * 获取打印的订单汇总
	 * 
	 * @param salesInfo
	 *            销售信息
	 * @param isHasTerm
	 *            是否需要打印有效期等信息
	 * @param type
	 *            单据类型
	 */
	public static String getPrintStrMiddle(List<ContentValues> salesInfo, boolean isHasTerm, int type) {
		// Concatenates one text block per row. Returns (type 2) use the two-argument form with
		// optional batch and date; every other type uses the one-argument form, which also formats
		// gift rows. Null or empty input gives "".
		StringBuffer sb = new StringBuffer("");
		if (salesInfo == null || salesInfo.size() == 0) {
			return "";
		}
		String commodityStr;
		int size = salesInfo.size();
		for (int i = 0; i < size; i++) {
			ContentValues cv = salesInfo.get(i);
			if (type == 2) {
				commodityStr = getCommodityStr(cv, isHasTerm);
			} else {
				commodityStr = getCommodityStr(cv);
			}
			sb.append(commodityStr);
		}
		return sb.toString();
	}

	/**
	 * 打印商品条，订单汇总
	 * 
	 * @param cv
	 * @param isHasTerm
	 *            是否有有效期等信息
	 */
	public static String getCommodityStr(ContentValues cv, boolean isHasTerm) {
		// Prints name plus scale, then an optional "batch    date" line, then big and small
		// quantity segments, and finally the line total.
		StringBuffer sb = new StringBuffer("");
		if (cv == null || cv.size() == 0) {
			return "";
		}
		int commodityId = cv.getAsInteger("commodityid"); // 商品ID
		String[] commodityName = CommodityDB.getInstance().getCommodityNameScale(commodityId);
		String commodityNameStr = new StringBuilder(String.valueOf(commodityName[0])).append(commodityName[1]).toString();
		sb.append(commodityNameStr);
		sb.append("\n");
		if (isHasTerm) {
			String batch = cv.getAsString("productcode"); // 批次
			String produceDate = cv.getAsString("productdate"); // 有效期
			// Assumes productcode is present in the row; the batch line and its date are printed
			// only when the batch is non-empty.
			if (batch.length() > 0) {
				sb.append(new StringBuilder(String.valueOf(batch)).append("    ").toString());
				sb.append(produceDate);
				sb.append("\n");
			}
		}
		// 得到此商品单位
		int unitNum = CommodityDB.getInstance().getUnitsByCommodityID(commodityId).length;
		String[] ss = new String[unitNum];
		String[] commodityUnit = CommodityDB.getInstance().getUnitsByCommodityID(commodityId);
		String bigNum = cv.getAsString("bignum");
		String bigPrice = cv.getAsString("bigprice");
		// The big-unit segment is printed only when both the count and the price parse as
		// non-zero, so a free big unit adds nothing to the line.
		if (GpsUtils.strToInt(bigNum) != 0 && GpsUtils.strToFloat(bigPrice) != 0.0) {
			// "%-7s" left-aligns to seven characters; "2" plus a one-character unit is padded with
			// five trailing spaces so the price column lines up.
			String bigNumStr = String.format("%-7s", new StringBuilder(String.valueOf(bigNum)).append(commodityUnit[0]).toString());
			sb.append(bigNumStr);
			sb.append(" ");
			if (bigPrice == null || bigPrice.length() == 0) {
				bigPrice = "";
			}
			String bigPriceStr = String.format("%-9s", new StringBuilder(String.valueOf(bigPrice)).append("元/")
					.append(commodityUnit[0]).toString());
			sb.append(bigPriceStr);
			sb.append(" ");
		}

		String smallNum = cv.getAsString("smallnum");
		String smallPrice = cv.getAsString("smallprice");
		String str = "";
		// The small segment uses the second unit when the big segment was printed and the first
		// unit otherwise.
		if (GpsUtils.strToInt(bigNum) != 0 && GpsUtils.strToFloat(bigPrice) != 0.0) {
			str = commodityUnit[1];
		} else {
			str = commodityUnit[0];
		}
		if (GpsUtils.strToInt(smallNum) != 0 && GpsUtils.strToFloat(smallPrice) != 0.0) {
			sb.append("\n");
			String smallNumStr = String.format("%-7s", new StringBuilder(String.valueOf(smallNum)).append(str).toString());
			sb.append(smallNumStr);
			sb.append(" ");
			if (smallPrice == null || smallPrice.length() == 0) {
				smallPrice = "";
			}
			String smallPriceStr = String.format("%-9s", new StringBuilder(String.valueOf(smallPrice)).append("元/")
					.append(str).toString());
			sb.append(smallPriceStr);
			sb.append(" ");
		}

		// Line total is bigPrice times bigNum plus smallPrice times smallNum, computed in the long
		// form of priceStrToLong and converted back for printing.
		long total = GpsUtils.priceStrToLong(bigPrice) * GpsUtils.strToInt(bigNum) 
				+ GpsUtils.priceStrToLong(smallPrice) * GpsUtils.strToInt(smallNum);
		// "%-8s" pads the total to eight characters; "67.00元" has six, so two spaces follow.
		String totalSumStr = String.format("%-8s", new StringBuilder(String.valueOf(GpsUtils.longToPriceStr(total))).append("元").toString());
		sb.append(totalSumStr);
		sb.append("\n");
		return sb.toString();
	}

	/**
	 * 
	 * @param cv
	 *            送货、退货商品条
	 * @return
	 */
	public static String getCommodityStr(ContentValues cv) {
		// Rows of commoditytype "1" or "2" are gift lines handled by getGiftStr. Other rows print
		// name, a big and a small segment whenever the count is non-zero (whatever the price), and
		// the line total.
		StringBuffer sb = new StringBuffer("");
		if (cv == null || cv.size() == 0) {
			return "";
		}
		String commodityType = cv.getAsString("commoditytype");
		if (commodityType != null && (commodityType.equals("1") || commodityType.equals("2"))) {
			getGiftStr(cv, sb);
		}
		else{
			int commodityId = cv.getAsInteger("commodityid"); // 商品ID
			String[] commodityName = CommodityDB.getInstance().getCommodityNameScale(commodityId);
			String commodityNameStr = new StringBuilder(String.valueOf(commodityName[0])).append(commodityName[1]).toString();
			sb.append(commodityNameStr);
			sb.append("\n");
			// 得到此商品单位
			int unitNum = CommodityDB.getInstance().getUnitsByCommodityID(commodityId).length;
			String[] ss = new String[unitNum];
			String[] commodityUnit = CommodityDB.getInstance().getUnitsByCommodityID(commodityId);
			String bigNum = cv.getAsString("bignum");
			String bigPrice = cv.getAsString("bigprice");
			if (GpsUtils.strToInt(bigNum) != 0) {
				String bigNumStr = String.format("%-7s", new StringBuilder(String.valueOf(bigNum)).append(commodityUnit[0]).toString());
				sb.append(bigNumStr);
				sb.append(" ");
				if (bigPrice == null || bigPrice.length() == 0) {
					bigPrice = "";
				}
				String bigPriceStr = String.format("%-9s",
						new StringBuilder(String.valueOf(bigPrice)).append("元/").append(commodityUnit[0]).toString());
				sb.append(bigPriceStr);
				sb.append(" ");
			}

			String smallNum = cv.getAsString("smallnum");
			String smallPrice = cv.getAsString("smallprice");
			if (GpsUtils.strToInt(smallNum) != 0) {
				sb.append("\n");
				String str = "";
				// A single-unit commodity labels its small count with the only unit it has;
				// otherwise the second unit is used.
				if (unitNum == 1) {
					str = commodityUnit[0];
				} else {
					str = commodityUnit[1];
				}
				String smallNumStr = String.format("%-7s", new StringBuilder(String.valueOf(smallNum)).append(str).toString());
				sb.append(smallNumStr);
				sb.append(" ");
				if (smallPrice == null || smallPrice.length() == 0) {
					smallPrice = "";
				}
				String smallPriceStr = String.format("%-9s", new StringBuilder(String.valueOf(smallPrice))
						.append("元/").append(str).toString());
				sb.append(smallPriceStr);
				sb.append(" ");
			}

			long total = GpsUtils.priceStrToLong(bigPrice) * GpsUtils.strToInt(bigNum)
						+ GpsUtils.priceStrToLong(smallPrice) * GpsUtils.strToInt(smallNum);
			String totalSumStr = String.format("%-8s", new StringBuilder(String.valueOf(GpsUtils.longToPriceStr(total)))
					.append("元").toString());
			sb.append(totalSumStr);
			sb.append("\n");	
		}
		return sb.toString();
	}
	

	/**
	 * Formats one gift line whose price column holds the gift label and whose total is always
	 * "0.00". A commodity id of 0 means an item not in the commodity table: its name is read from
	 * "commdityname" and its count from bignum, with no unit.
	 */
	private static void getGiftStr(ContentValues cv,StringBuffer sb){
		int commodityId = cv.getAsInteger("commodityid"); // 商品ID
		//商品ID为0时直接使用记录中的商品名称
		if(commodityId == 0){
			String commodityNameStr = cv.getAsString("commdityname"); // 商品名称
			sb.append(commodityNameStr);
			sb.append("\n");
			String bigNum = cv.getAsString("bignum");
			String bigNumStr = String.format("%-8s", bigNum);
			sb.append(bigNumStr);
			sb.append(" ");
			bigNumStr = String.format("%-9s", "赠品");
			sb.append(bigNumStr);
			sb.append(" ");
		}
		else{
			String[] commodityName = CommodityDB.getInstance().getCommodityNameScale(commodityId);
			String commodityNameStr = new StringBuilder(String.valueOf(commodityName[0])).append(commodityName[1]).toString();
			sb.append(commodityNameStr);
			sb.append("\n");
			// 得到此商品单位
			int unitNum = CommodityDB.getInstance().getUnitsByCommodityID(commodityId).length;
			String[] ss = new String[unitNum];
			String[] commodityUnit = CommodityDB.getInstance().getUnitsByCommodityID(commodityId);
			String bigNum = cv.getAsString("bignum");
			String smallNum = cv.getAsString("smallnum");
			// Only non-zero counts are printed; each gets its unit and the gift label, and the
			// small count goes on its own line.
			if (GpsUtils.strToInt(bigNum) != 0) {
				String bigNumStr = String.format("%-7s", new StringBuilder(String.valueOf(bigNum)).append(commodityUnit[0]).toString());
				sb.append(bigNumStr);
				sb.append(" ");
				bigNumStr = String.format("%-9s", "赠品");
				sb.append(bigNumStr);
				sb.append(" ");
			}
			
			if(GpsUtils.strToInt(smallNum) != 0) {
				sb.append("\n");
				String smallNumStr = String.format("%-7s", new StringBuilder(String.valueOf(smallNum))
										.append(unitNum == 1?commodityUnit[0]:commodityUnit[1]).toString());
				sb.append(smallNumStr);
				sb.append(" ");
				smallNumStr = String.format("%-9s", "赠品");
				sb.append(smallNumStr);
				sb.append(" ");
			}
		}
		
		sb.append("0.00");
		sb.append("\n");
	}

	/**
	 * List adapter over mStockInfo. getView sends each mType to a row builder; every builder
	 * except HandlerBackLayout reuses convertView through a ViewHolder kept as the view tag.
	 */
	public class StockCollectAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mStockInfo.size();
		}

		@Override
		public Object getItem(int arg0) {
			return mStockInfo.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			// mType 0 uses the three-line layout when the stock check is combined with ordering,
			// and the four-line stock layout otherwise.
			if (mType == 0) {
				if(mIsStockOrder){
					convertView = HandlerStockLayout1(position,convertView);
				}else{
					convertView = HandlerStockLayout(position, convertView);
				}
			} else if(mType == 1 
					|| mType == 3
					||mType == 9
					||mType == 15
					||mType == 17
					||mType == 18
					||mType == 19){
				convertView = HandlerOrderLayout(position,convertView);
			} else if (mType == 2) {
				convertView = HandlerBackLayout(position, convertView);
			} else if (mType == 4) {
				convertView = HandlerShopEntryLayout(position, convertView);
			} else if (mType == 5) {
				convertView = HandlerCompetitionLayout(position, convertView);
			} else if (mType == 6) {
				convertView = HandlerStockLayout(position, convertView);
			} else if (mType == 10 
					|| mType == 11
					|| mType == 12
					|| mType == 13
					|| mType == 14) {
				convertView = HandlerOrderLayout(position, convertView);
			} else if (mType == 16) {
				convertView = HandlerAppointGiftLayout(position, convertView);
			} else if (mType == 21 || mType == 22) {
				convertView = HandlerOrderLayout(position, convertView);
			}
			return convertView;
		}
		
		//赠品布局
		private View HandlerAppointGiftLayout(int position, View convertView){
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(getApplicationContext())
					.inflate(R.layout.common_display_listview_item_3, null);
				holder = new ViewHolder();
				holder.tv_display_title = (TextView) convertView.findViewById(R.id.tv_display_title);
				holder.tv_display_conent = (TextView) convertView.findViewById(R.id.tv_display_conent);
				holder.tv_display_units = (TextView) convertView.findViewById(R.id.tv_display_units);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ContentValues cv = (ContentValues) getItem(position);
			int commodityID = cv.getAsInteger("commodityid");
			String smallNum = cv.getAsString("smallnum");
			String[] str = CommodityDB.getInstance().getCommodityNameScale(commodityID);
			String[] units = CommodityDB.getInstance().getUnitsByCommodityID(commodityID);
			if(str.length > 1){
				holder.tv_display_title.setText(new StringBuilder(String.valueOf(str[0])).append(str[1]).toString());
			}
			holder.tv_display_conent.setText("【" + smallNum + "】");
			if(units.length > 1){
				holder.tv_display_units.setText(units[1]);
			}
			return convertView;
		}

		private View HandlerOrderLayout(int position, View convertView) {
			ContentValues cv = (ContentValues) getItem(position);
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(CollectVerticalActivity.this)
						.inflate(R.layout.common_3_line_round_listview_item, null);
				holder = new ViewHolder();
				holder.mTextView1 = (TextView) convertView.findViewById(R.id.text_three_line_item_1);
				holder.mTextView2 = (TextView) convertView.findViewById(R.id.text_three_line_item_2);
				holder.mTextView3 = (TextView) convertView.findViewById(R.id.text_three_line_item_3);
				holder.mTextView4 = (TextView) convertView.findViewById(R.id.text_three_line_item_4);
				holder.mTextView5 = (TextView) convertView.findViewById(R.id.text_three_line_item_5);
				holder.mTextView6 = (TextView) convertView.findViewById(R.id.text_three_line_item_6);
				holder.mTextView7 = (TextView) convertView.findViewById(R.id.text_three_line_item_7);
				holder.mTextView8 = (TextView) convertView.findViewById(R.id.text_three_line_item_8);
				holder.mTextView9 = (TextView) convertView.findViewById(R.id.text_three_line_item_9);
				holder.mTextView10 = (TextView) convertView.findViewById(R.id.text_three_line_item_10);
				holder.mImageView = (ImageView) convertView.findViewById(R.id.image_three_line_item);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Reset first because a recycled view may come from a gift row, which hid the subtotal
			// and price views and showed the gift icon.
			holder.mImageView.setVisibility(View.INVISIBLE);
			holder.mTextView4.setVisibility(View.VISIBLE);
			holder.mTextView5.setVisibility(View.VISIBLE);
			holder.mTextView9.setVisibility(View.VISIBLE);
			holder.mTextView10.setVisibility(View.VISIBLE);
			int commodityID = cv.getAsInteger("commodityid");
			if(commodityID == 0){
				//商品ID为0时直接显示记录中的商品名称
				String commodityName = cv.getAsString("commdityname");
				String commodityNum = cv.getAsString("bignum");
				holder.mTextView1.setText(commodityName);
				holder.mTextView2.setText(getResources().getString(R.string.number));
				holder.mTextView3.setText(commodityNum);
			}
			else{
				String[] str = CommodityDB.getInstance().getCommodityNameScale(commodityID);
				holder.mTextView1.setText(new StringBuilder(String.valueOf(str[0])).append(str[1]).toString());
				holder.mTextView2.setText(getResources().getString(R.string.number));
				// 得到此商品单位
				String[] units = CommodityDB.getInstance().getUnitsByCommodityID(commodityID);
				
				String bigNum = cv.getAsString("bignum");
				String smallNum = cv.getAsString("smallnum");
				String bigPrice = cv.getAsString("bigprice");
				String smallPrice = cv.getAsString("smallprice");
				// Single-unit commodity: count and price appear only when both the big count and
				// the big price are non-empty, and the subtotal comes from
				// AdviceOrderDB.getTotalPrice.
				if(units.length == 1){
					if(bigNum != null && bigNum.length() != 0 && bigPrice != null && bigPrice.length() != 0){
						holder.mTextView3.setText(new StringBuilder(String.valueOf(bigNum)).append(units[0]).toString());
						holder.mTextView10.setText(new StringBuilder(String.valueOf(bigPrice)).append(getResources().getString(R.string.visit_singleprice))
							.append(units[0]).toString());
					}else{
						holder.mTextView10.setText("");
					}
					holder.mTextView4.setText(getResources().getString(R.string.visit_small_sum));
					holder.mTextView5.setText(new StringBuilder(String.valueOf(AdviceOrderDB.getInstance().getTotalPrice(bigNum, smallNum, bigPrice, smallPrice)))
							.append(getResources().getString(R.string.visit_priceunit)).toString());
					holder.mTextView9.setText(R.string.visit_singleprice_hint);
				}
				else{
					// Two units: mType 22 with subType 2 always shows both halves; otherwise both
					// halves appear when both are filled, only the big half when the small one is
					// missing, and only the small half when the big count or price is missing.
					// Example: bigNum "2", bigPrice "30", empty small fields give "2" plus the
					// first unit.
					String yuan0 = getResources().getString(R.string.visit_singleprice);
					String big = new StringBuilder(String.valueOf(bigPrice)).append(yuan0).append(units[0]).toString();
					String small = new StringBuilder(String.valueOf(smallPrice)).append(yuan0).append(units[1]).toString();
					String result;
					if (mType == 22 && subType==2) {
						result=new StringBuilder(String.valueOf(big)).append("  ").append(small).toString();
						holder.mTextView3.setText(new StringBuilder(String.valueOf(bigNum)).append(units[0]).append(smallNum).append(units[1]).toString());
					}else
					if(bigNum != null && bigNum.length() != 0 && bigPrice != null && bigPrice.length() != 0){
						if(smallNum != null && smallNum.length() != 0 && smallPrice != null && smallPrice.length() != 0){
							result = new StringBuilder(String.valueOf(big)).append("  ").append(small).toString();
							holder.mTextView3.setText(new StringBuilder(String.valueOf(bigNum)).append(units[0]).append(smallNum).append(units[1]).toString());
						}
						else{
							result = big;
							holder.mTextView3.setText(new StringBuilder(String.valueOf(bigNum)).append(units[0]).toString());
						}
					}
					else{
						result = small;
						holder.mTextView3.setText(new StringBuilder(String.valueOf(smallNum)).append(units[1]).toString());
					}
					holder.mTextView10.setText(result);

					holder.mTextView4.setText(getResources().getString(R.string.visit_small_sum));
					holder.mTextView5.setText(new StringBuilder(String.valueOf(AdviceOrderDB.getInstance().getTotalPrice(bigNum, smallNum, bigPrice, smallPrice)))
							.append(getResources().getString(R.string.visit_priceunit)).toString());
					holder.mTextView9.setText(R.string.visit_singleprice_hint);
				}
			}
			
			// 用于区分原销售单和赠品
			String commodityType = cv.getAsString("commoditytype");
			// Gift rows rebuild the count text, skipping "0" values, then show the gift icon and
			// hide the subtotal and price views. Their commodity id 0 case keeps the name and
			// count set above.
			if(commodityType != null && (commodityType.equals("1") || commodityType.equals("2"))){
				if(commodityID != 0){
					String bigNum = cv.getAsString("bignum");
					String smallNum = cv.getAsString("smallnum");
					String[] units = CommodityDB.getInstance().getUnitsByCommodityID(commodityID);
					if(units.length == 1){
						if(bigNum != null && bigNum.length() != 0 && !bigNum.equals("0")){
							holder.mTextView3.setText(new StringBuilder(String.valueOf(bigNum)).append(units[0]).toString());
						}
					}
					else{
						if(bigNum != null && bigNum.length() != 0 && !bigNum.equals("0")){			
							if(smallNum != null && smallNum.length() != 0 && !smallNum.equals("0")){
								holder.mTextView3.setText(new StringBuilder(String.valueOf(bigNum)).append(units[0]).append(smallNum).append(units[1]).toString());
							}
							else{
								holder.mTextView3.setText(new StringBuilder(String.valueOf(bigNum)).append(units[0]).toString());
							}
						}
						else{
							holder.mTextView3.setText(new StringBuilder(String.valueOf(smallNum)).append(units[1]).toString());
						}
					}
				}
				holder.mImageView.setVisibility(View.VISIBLE);
				holder.mImageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.imageview_gift_order));
				holder.mTextView4.setVisibility(View.GONE);
				holder.mTextView5.setVisibility(View.GONE);
				holder.mTextView9.setVisibility(View.INVISIBLE);
				holder.mTextView10.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}

		/**
		 * Stock row: name, quantity and the stock_ prices. A batch line appears when the commodity
		 * tracks terms (hasTerm 1); otherwise the batch views are hidden.
		 */
		private View HandlerStockLayout(int position, View convertView) {
			ContentValues cv = (ContentValues) getItem(position);
			int CommodityID = cv.getAsInteger("commodityid");
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(CollectVerticalActivity.this)
						.inflate(R.layout.common_4_line_round_listview_item, null);
				holder = new ViewHolder();
				holder.mTextView1 = (TextView) convertView.findViewById(R.id.text_four_line_item_1);
				holder.mTextView2 = (TextView) convertView.findViewById(R.id.text_four_line_item_2); 
				holder.mTextView3 = (TextView) convertView.findViewById(R.id.text_four_line_item_3);
				holder.mTextView4 = (TextView) convertView.findViewById(R.id.text_four_line_item_9); 
				holder.mTextView5 = (TextView) convertView.findViewById(R.id.text_four_line_item_10); 
				holder.mTextView6 = (TextView) convertView.findViewById(R.id.text_four_line_item_11); 
				holder.mTextView7 = (TextView) convertView.findViewById(R.id.text_four_line_item_12); 
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			String[] str = CommodityDB.getInstance().getCommodityNameScale(CommodityID);
			holder.mTextView1.setText(new StringBuilder(String.valueOf(str[0])).append(str[1]).toString());
			// 得到此商品单位
			String[] units = CommodityDB.getInstance().getUnitsByCommodityID(CommodityID);
			int hasTerm = CommodityDB.getInstance().getCommodityDatailInfo(CommodityID).getHasTerm();
			String bigPrice = cv.getAsString("stock_bigprice");
			String smallPrice = cv.getAsString("stock_smallprice");
			holder.mTextView5.setVisibility(View.VISIBLE);
			holder.mTextView4.setVisibility(View.VISIBLE);
			if (hasTerm == 1) {
				String batchStr = cv.getAsString("productcode"); // 批次
				holder.mTextView6.setVisibility(View.VISIBLE);
				holder.mTextView7.setVisibility(View.VISIBLE);
				holder.mTextView6.setText(R.string.visit_batch);
				holder.mTextView7.setText(batchStr);
				holder.mTextView4.setText(R.string.visit_saleprice);
				if(units.length == 1){
					holder.mTextView5.setVisibility(View.VISIBLE);
					if(bigPrice == null || bigPrice.length() == 0){
						holder.mTextView5.setVisibility(View.GONE);
					}else{
						holder.mTextView5.setText(new StringBuilder(String.valueOf(bigPrice))
								.append(getResources().getString(R.string.visit_singleprice)).append(units[0]).toString());
					}
				}else{
					holder.mTextView5.setVisibility(View.VISIBLE);
					holder.mTextView4.setVisibility(View.VISIBLE);
					// Price text for two units: only small present shows the small price per
					// second unit, only big present shows the big price per first unit, neither
					// present hides the price views, both present joins the two.
					if ((bigPrice == null || bigPrice.length() == 0) && (smallPrice != null && smallPrice.length() != 0)) {
						holder.mTextView5.setText(new StringBuilder(String.valueOf(smallPrice))
								.append(getResources().getString(R.string.visit_singleprice)).append(units[1]).toString());
					} else if ((smallPrice == null || smallPrice.length() == 0) && (bigPrice != null && bigPrice.length() != 0)) {
						holder.mTextView5.setText(new StringBuilder(String.valueOf(bigPrice))
								.append(getResources().getString(R.string.visit_singleprice)).append(units[0]).toString());
					} else if((smallPrice == null || smallPrice.length() == 0) && (bigPrice == null || bigPrice.length() == 0)){
						holder.mTextView5.setVisibility(View.GONE);
						holder.mTextView4.setVisibility(View.GONE);
					}
					else{
						holder.mTextView5.setText(new StringBuilder(String.valueOf(bigPrice))
								.append(getResources().getString(R.string.visit_singleprice)).append(units[0]).append(smallPrice)
								.append(getResources().getString(R.string.visit_singleprice)).append(units[1]).toString());
					}
				}
			} else {
				holder.mTextView6.setVisibility(View.GONE);
				holder.mTextView7.setVisibility(View.GONE);
				holder.mTextView4.setText(R.string.visit_saleprice);
				if(units.length == 1){
					holder.mTextView5.setVisibility(View.VISIBLE);
					if(bigPrice == null || bigPrice.length() == 0){
						holder.mTextView5.setVisibility(View.GONE);
					}else{
						holder.mTextView5.setText(new StringBuilder(String.valueOf(bigPrice))
								.append(getResources().getString(R.string.visit_singleprice)).append(units[0]).toString());
					}
				}else{
					holder.mTextView5.setVisibility(View.VISIBLE);
					holder.mTextView4.setVisibility(View.VISIBLE);
					if ((bigPrice == null || bigPrice.length() == 0) && (smallPrice != null && smallPrice.length() != 0)) {
						holder.mTextView5.setText(new StringBuilder(String.valueOf(smallPrice))
								.append(getResources().getString(R.string.visit_singleprice)).append(units[1]).toString());
					} else if ((smallPrice == null || smallPrice.length() == 0) && (bigPrice != null && bigPrice.length() != 0)) {
						holder.mTextView5.setText(new StringBuilder(String.valueOf(bigPrice))
								.append(getResources().getString(R.string.visit_singleprice)).append(units[0]).toString());
					} else if((smallPrice == null || smallPrice.length() == 0) && (bigPrice == null || bigPrice.length() == 0))  {
						holder.mTextView5.setVisibility(View.GONE);
						holder.mTextView4.setVisibility(View.GONE);
					}
					else{
						holder.mTextView5.setText(new StringBuilder(String.valueOf(bigPrice))
								.append(getResources().getString(R.string.visit_singleprice)).append(units[0]).append(smallPrice)
								.append(getResources().getString(R.string.visit_singleprice)).append(units[1]).toString());
					}
				}
			}
			String bigNum = cv.getAsString("stock_bignum");
			String smallNum = cv.getAsString("stock_smallnum");
			holder.mTextView2.setText(R.string.number);
			
			if(units.length == 1){
				holder.mTextView3.setText(new StringBuilder(String.valueOf(bigNum)).append(units[0]).toString());
			}else{
				// Missing halves are blanked together with their unit so the text has no stray
				// unit; e.g. bigNum "3" with an empty smallNum shows "3" and the first unit only.
				if(bigNum != null && bigNum.length() != 0){
					if(smallNum == null || smallNum.length() == 0){
						smallNum = "";
						units[1] = "";
					}
				}else{
					bigNum = "";
					units[0] = "";
				}
				holder.mTextView3.setText(new StringBuilder(String.valueOf(bigNum)).append(units[0]).append(smallNum).append(units[1]).toString());
			}
			return convertView;
		}

		/**
		 * Three-line row used when stock and order share a screen: name, quantity composed from
		 * whichever counts are non-empty, and batch views only when hasTerm is 1.
		 */
		private View HandlerStockLayout1(int position, View convertView) {
			ContentValues cv = (ContentValues) getItem(position);
			int CommodityID = cv.getAsInteger("commodityid");
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(CollectVerticalActivity.this)
						.inflate(R.layout.common_3_line_round_listview_item, null);
				holder = new ViewHolder();
				holder.mTextView1 = (TextView) convertView.findViewById(R.id.text_three_line_item_1);
				holder.mTextView2 = (TextView) convertView.findViewById(R.id.text_three_line_item_2); 
				holder.mTextView3 = (TextView) convertView.findViewById(R.id.text_three_line_item_3);
				holder.mTextView4 = (TextView) convertView.findViewById(R.id.text_three_line_item_9); 
				holder.mTextView5 = (TextView) convertView.findViewById(R.id.text_three_line_item_10); 
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			String[] str = CommodityDB.getInstance().getCommodityNameScale(CommodityID);
			holder.mTextView1.setText(new StringBuilder(String.valueOf(str[0])).append(str[1]).toString());
			// 得到此商品单位
			String[] units = CommodityDB.getInstance().getUnitsByCommodityID(CommodityID);
			int hasTerm = CommodityDB.getInstance().getCommodityDatailInfo(CommodityID).getHasTerm();
			String bigNum = cv.getAsString("stock_bignum");
			String smallNum = cv.getAsString("stock_smallnum");
			if (hasTerm == 1) {
				String batchStr = cv.getAsString("productcode"); // 批次
				holder.mTextView4.setVisibility(View.VISIBLE);
				holder.mTextView5.setVisibility(View.VISIBLE);
				holder.mTextView4.setText(R.string.visit_batch);
				holder.mTextView5.setText(batchStr);
				holder.mTextView2.setVisibility(View.VISIBLE);
				holder.mTextView2.setText(R.string.number);
				holder.mTextView3.setVisibility(View.VISIBLE);
				if(units.length == 1){
					holder.mTextView3.setText(new StringBuilder(String.valueOf(bigNum)).append(units[0]).toString());
				}else if((bigNum.length()>0)&&(!(smallNum.length()>0))){
					holder.mTextView3.setText(new StringBuilder(String.valueOf(bigNum)).append(units[0]).toString());
				}else if(smallNum.length()>0&&!(bigNum.length()>0)){
					holder.mTextView3.setText(new StringBuilder(String.valueOf(smallNum)).append(units[1]).toString());
				}
				else if(smallNum.length()>0&&bigNum.length()>0){
					holder.mTextView3.setText(new StringBuilder(String.valueOf(bigNum)).append(units[0]).append(smallNum).append(units[1]).toString());
				}
			} else {
				holder.mTextView4.setVisibility(View.GONE);
				holder.mTextView5.setVisibility(View.GONE);
				holder.mTextView2.setText(R.string.number);
				if(units.length == 1){
					holder.mTextView3.setText(new StringBuilder(String.valueOf(bigNum)).append(units[0]).toString());
				}else if((bigNum.length()>0)&&(!(smallNum.length()>0))){
					holder.mTextView3.setText(new StringBuilder(String.valueOf(bigNum)).append(units[0]).toString());
				}else if(smallNum.length()>0&&!(bigNum.length()>0)){
					holder.mTextView3.setText(new StringBuilder(String.valueOf(smallNum)).append(units[1]).toString());
				}
				else if(smallNum.length()>0&&bigNum.length()>0){
					holder.mTextView3.setText(new StringBuilder(String.valueOf(bigNum)).append(units[0]).append(smallNum).append(units[1]).toString());
				}
			}
			return convertView;
		}

		/**
		 * Return row: a fresh view is inflated on every call, so convertView is ignored. Price
		 * text follows which counts are filled; the batch/date text and the reason line depend on
		 * hasTerm and on a non-empty backreason.
		 */
		private View HandlerBackLayout(int position, View convertView) {
			View view = LayoutInflater.from(CollectVerticalActivity.this)
					.inflate(R.layout.common_4_line_round_listview_item, null);
			ViewHolder holder = new ViewHolder();
			holder.mTextView1 = (TextView) view.findViewById(R.id.text_four_line_item_1);
			holder.mTextView2 = (TextView) view.findViewById(R.id.text_four_line_item_2); 
			holder.mTextView3 = (TextView) view.findViewById(R.id.text_four_line_item_3); 
			holder.mTextView4 = (TextView) view.findViewById(R.id.text_four_line_item_4); 
			holder.mTextView5 = (TextView) view.findViewById(R.id.text_four_line_item_5); 
			holder.mTextView6 = (TextView) view.findViewById(R.id.text_four_line_item_6); 
			holder.mTextView7 = (TextView) view.findViewById(R.id.text_four_line_item_7); 
			holder.mTextView8 = (TextView) view.findViewById(R.id.text_four_line_item_8);
			holder.mTextView9 = (TextView) view.findViewById(R.id.text_four_line_item_9);
			holder.mTextView10 = (TextView) view.findViewById(R.id.text_four_line_item_10);
			holder.mTextView11 = (TextView) view.findViewById(R.id.text_four_line_item_11);
			holder.mTextView12 = (TextView) view.findViewById(R.id.text_four_line_item_12);
			holder.mLayoutFourLine = view.findViewById(R.id.linearlayout_four_line);
			
			view.setTag(holder);
			ContentValues cv = (ContentValues) getItem(position);
			int CommodityID = cv.getAsInteger("commodityid");
			String[] str = CommodityDB.getInstance().getCommodityNameScale(CommodityID);
			holder.mTextView1.setText(new StringBuilder(String.valueOf(str[0])).append(str[1]).toString());
			// 得到此商品单位
			String[] units = CommodityDB.getInstance().getUnitsByCommodityID(CommodityID);
			int hasTerm = CommodityDB.getInstance().getCommodityDatailInfo(CommodityID).getHasTerm();
			if (hasTerm == 1) {
				String batchStr = cv.getAsString("productcode"); // 批次
				String date = cv.getAsString("productdate"); 
				holder.mTextView9.setText(new StringBuilder(String.valueOf(getResources().getString(R.string.visit_batch))).append(" ").append(batchStr).append("/").append(date).toString());
				if(units.length == 1){
					holder.mTextView2.setText(new StringBuilder(String.valueOf(cv.getAsString("bigprice")))
							.append(getResources().getString(R.string.visit_singleprice)).append(units[0]).toString());
				}else if((cv.getAsString("bignum").length()>0)&&(!(cv.getAsString("smallnum").length()>0))){
					holder.mTextView2.setText(new StringBuilder(String.valueOf(cv.getAsString("bigprice")))
							.append(getResources().getString(R.string.visit_singleprice)).append(units[0]).toString());
				}else if(cv.getAsString("smallnum").length()>0&&!(cv.getAsString("bignum").length()>0)){
					holder.mTextView2.setText(new StringBuilder(String.valueOf(cv.getAsString("smallprice")))
							.append(getResources().getString(R.string.visit_singleprice)).append(units[1]).toString());
				}
				else if(cv.getAsString("smallnum").length()>0&&cv.getAsString("bignum").length()>0){
					holder.mTextView2.setText(new StringBuilder(String.valueOf(cv.getAsString("bigprice")))
							.append(getResources().getString(R.string.visit_singleprice)).append(units[0])
							.append("  ").append(cv.getAsString("smallprice"))
							.append(getResources().getString(R.string.visit_singleprice)).append(units[1]).toString());
				}
				if(cv.getAsString("backreason").length()>0){
					holder.mTextView11.setVisibility(View.VISIBLE);
					
					holder.mTextView11.setText(R.string.visit_addbackcommodity_backreason);
					holder.mTextView12.setText(cv.getAsString("backreason"));
				}else{
					holder.mTextView11.setVisibility(View.GONE);
					holder.mLayoutFourLine.setVisibility(View.GONE);
				}
			} else {
				holder.mLayoutFourLine.setVisibility(View.INVISIBLE);
				holder.mTextView11.setVisibility(View.GONE);
				holder.mTextView12.setVisibility(View.GONE);
				
				holder.mTextView2.setVisibility(View.VISIBLE);
				holder.mTextView3.setVisibility(View.GONE);
				if(units.length == 1){
					holder.mTextView2.setText(new StringBuilder(String.valueOf(cv.getAsString("bigprice")))
							.append(getResources().getString(R.string.visit_singleprice)).append(units[0]).toString());
				}else if((cv.getAsString("bignum").length()>0)&&(!(cv.getAsString("smallnum").length()>0))){
					holder.mTextView2.setText(new StringBuilder(String.valueOf(cv.getAsString("bigprice")))
							.append(getResources().getString(R.string.visit_singleprice)).append(units[0]).toString());
				}else if(cv.getAsString("smallnum").length()>0&&!(cv.getAsString("bignum").length()>0)){
					holder.mTextView2.setText(new StringBuilder(String.valueOf(cv.getAsString("smallprice")))
							.append(getResources().getString(R.string.visit_singleprice)).append(units[1]).toString());
				}
				else if(cv.getAsString("smallnum").length()>0&&cv.getAsString("bignum").length()>0){
					holder.mTextView2.setText(new StringBuilder(String.valueOf(cv.getAsString("bigprice")))
							.append(getResources().getString(R.string.visit_singleprice)).append(units[0])
							.append("  ").append(cv.getAsString("smallprice"))
							.append(getResources().getString(R.string.visit_singleprice)).append(units[1]).toString());
				}
				if(cv.getAsString("backreason").length()>0){
					holder.mTextView9.setVisibility(View.VISIBLE);
					holder.mTextView10.setVisibility(View.VISIBLE);
					holder.mTextView9.setText(R.string.visit_addbackcommodity_backreason);
					holder.mTextView10.setText(cv.getAsString("backreason"));
				}else{
					holder.mTextView9.setVisibility(View.GONE);
					holder.mTextView10.setVisibility(View.GONE);
				}
			}
			String bigNum = cv.getAsString("bignum");
			holder.mTextView5.setVisibility(View.GONE);
			holder.mTextView6.setVisibility(View.GONE);
			holder.mTextView7.setVisibility(View.GONE);
			holder.mTextView8.setVisibility(View.GONE);
			// Single-unit items show only the big count; two-unit items show each non-empty count
			// with its own unit.
			if(units.length == 1){
				if(cv.getAsString("bignum").length()>0){
					holder.mTextView5.setVisibility(View.VISIBLE);
					holder.mTextView6.setVisibility(View.VISIBLE);
					holder.mTextView5.setText(bigNum);
					holder.mTextView6.setText(units[0]);
				}
			}else{
				if(cv.getAsString("smallnum").length()>0){
					holder.mTextView7.setVisibility(View.VISIBLE);
					holder.mTextView8.setVisibility(View.VISIBLE);
					holder.mTextView7.setText(cv.getAsString("smallnum"));
					holder.mTextView8.setText(units[1]);
				}
				if(cv.getAsString("bignum").length()>0){
					holder.mTextView5.setVisibility(View.VISIBLE);
					holder.mTextView6.setVisibility(View.VISIBLE);
					holder.mTextView5.setText(cv.getAsString("bignum"));
					holder.mTextView6.setText(units[0]);
				}
			}
			return view;
		}

		/**
		 * Shop-entry row: name plus scale and the stock_ price text, chosen by which of the big
		 * and small prices are filled.
		 */
		private View HandlerShopEntryLayout(int position, View convertView) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(CollectVerticalActivity.this)
						.inflate(R.layout.common_2_line_round_listview_item, null);
				holder = new ViewHolder();
				holder.mTextView1 = (TextView) convertView.findViewById(R.id.text_two_line_item_1); 
				holder.mTextView2 = (TextView) convertView.findViewById(R.id.text_two_line_item_2); 
				holder.mTextView3 = (TextView) convertView.findViewById(R.id.text_two_line_item_3); 
				holder.mTextView4 = (TextView) convertView.findViewById(R.id.text_two_line_item_4);
				holder.mTextView5 = (TextView) convertView.findViewById(R.id.text_two_line_item_5);
				holder.mTextView6 = (TextView) convertView.findViewById(R.id.text_two_line_item_6);
				holder.mTextView7 = (TextView) convertView.findViewById(R.id.text_two_line_item_7);
				holder.mTextView8 = (TextView) convertView.findViewById(R.id.text_two_line_item_8);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ContentValues cv = (ContentValues) getItem(position);
			int CommodityID = cv.getAsInteger("commodityid");
			String[] str = CommodityDB.getInstance().getCommodityNameScale(CommodityID);
			holder.mTextView1.setText(new StringBuilder(String.valueOf(str[0])).append(str[1]).toString());
			// 得到此商品单位
			String[] units = CommodityDB.getInstance().getUnitsByCommodityID(CommodityID);

			holder.mTextView5.setText(getResources().getString(R.string.visit_saleprice));
			String bigPrice = cv.getAsString("stock_bigprice");
			String smallPrice = cv.getAsString("stock_smallprice");
			
			if(units.length == 1){
				holder.mTextView6.setText(new StringBuilder(String.valueOf(bigPrice))
						.append(getResources().getString(R.string.visit_singleprice)).append(units[0]).toString());
			}else if((bigPrice.length()>0)&&(!(smallPrice.length()>0))){
				holder.mTextView6.setText(new StringBuilder(String.valueOf(bigPrice))
						.append(getResources().getString(R.string.visit_singleprice)).append(units[0]).toString());
			}else if(smallPrice.length()>0&&!(bigPrice.length()>0)){
				holder.mTextView6.setText(new StringBuilder(String.valueOf(smallPrice))
						.append(getResources().getString(R.string.visit_singleprice)).append(units[1]).toString());
			}
			else if(smallPrice.length()>0&&bigPrice.length()>0){
				holder.mTextView6.setText(new StringBuilder(String.valueOf(bigPrice))
						.append(getResources().getString(R.string.visit_singleprice)).append(units[0]).append(smallPrice)
						.append(getResources().getString(R.string.visit_singleprice)).append(units[1]).toString());
			}
			return convertView;
		}

		/**
		 * Competition row: brand name plus commodity name from CompetitionDB, the price, the
		 * promotion type and the memo, each taken from the row as stored.
		 */
		private View HandlerCompetitionLayout(int position, View convertView) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(CollectVerticalActivity.this)
						.inflate(R.layout.common_3_line_round_listview_item, null);
				holder = new ViewHolder();
				holder.mTextView1 = (TextView) convertView.findViewById(R.id.text_three_line_item_1);
				holder.mTextView2 = (TextView) convertView.findViewById(R.id.text_three_line_item_2);
				holder.mTextView3 = (TextView) convertView.findViewById(R.id.text_three_line_item_3);
				holder.mTextView4 = (TextView) convertView.findViewById(R.id.text_three_line_item_4);
				holder.mTextView5 = (TextView) convertView.findViewById(R.id.text_three_line_item_5);
				holder.mTextView6 = (TextView) convertView.findViewById(R.id.text_three_line_item_6);
				holder.mTextView7 = (TextView) convertView.findViewById(R.id.text_three_line_item_7);
				holder.mTextView8 = (TextView) convertView.findViewById(R.id.text_three_line_item_8);
				holder.mTextView9 = (TextView) convertView.findViewById(R.id.text_three_line_item_9);
				holder.mTextView10 = (TextView) convertView.findViewById(R.id.text_three_line_item_10);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ContentValues cv = (ContentValues) getItem(position);
			int CommodityID = cv.getAsInteger("commodityid");
			int BrandID = cv.getAsInteger("brandid");
			holder.mTextView1.setText(new StringBuilder(String.valueOf(CompetitionDB.getInstance().getCompetitionBrandNameById(BrandID)))
					.append(CompetitionDB.getInstance().getCompetitionCommodityNameById(CommodityID)).toString());
			holder.mTextView2.setText(R.string.visit_saleprice);
			String price = cv.getAsString("price");
			holder.mTextView3.setText(price);

			holder.mTextView4.setText(cv.getAsString("promotiontype"));
			holder.mTextView9.setText(R.string.visit_addcompetitionrecordactivity_other_memo);
			holder.mTextView10.setText(cv.getAsString("memo"));
			return convertView;
		}

		/**
		 * One holder type shared by all row builders; each builder fills only the fields of its
		 * own layout, so unused fields stay null.
		 */
		class ViewHolder {
			TextView mTextView1;
			TextView mTextView2;
			TextView mTextView3;
			TextView mTextView4;
			TextView mTextView5;
			TextView mTextView6;
			TextView mTextView7;
			TextView mTextView8;
			TextView mTextView9;
			TextView mTextView10;
			TextView mTextView11;
			TextView mTextView12;
			ImageView mImageView;
			View mLayoutThirdLine;
			View mLayoutFourLine;
			
			TextView tv_display_title;//产品标题
			TextView tv_display_conent;//产品数量
			TextView tv_display_units;//产品单位
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only these three values survive a recreate; everything else is rebuilt from the intent
		// and the database in onCreate and onResume.
		super.onSaveInstanceState(outState);
		outState.putBoolean("mIsFinish", mIsFinish);
		outState.putBoolean("mHaSigned", mHaSigned);
		outState.putInt("BrandId", mBrandId);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mIsFinish = savedInstanceState.getBoolean("mIsFinish");
		mHaSigned = savedInstanceState.getBoolean("mHaSigned");
		mBrandId = savedInstanceState.getInt("BrandId");
	}
	
	/**
	 * Set by the commit listener just before openQueryCommitOrder and read only for the confirm
	 * dialog text.
	 */
	private boolean hasCalculate = false;
	/**
	 * Opens the final confirmation. On confirm, mType 15, 18 and 19 go to their own uploads, and
	 * every other mode saves a visit record once and closes the screen.
	 */
	protected void openQueryCommitOrder() {
		DialogView dv = (new DialogView(this, new DialogView.ConfirmListener() {
			@Override
			public void onClick() {
				if(mType == 15){
					upDisplayOrder();
				}
				else if (mType==18) {
					upMarketFee();
				}else if (mType==19) {
					upSuperGift();
				}
				else{
					// mIsFinish keeps a second confirmation from saving the record and starting
					// the service again.
					if(mIsFinish == false){
						mIsFinish = true;
						VisitedShopInfo mUpDefinedVisitProtocol = new VisitedShopInfo();
						mUpDefinedVisitProtocol.setOutTime(GpsUtils.getDateTime());
						mUpDefinedVisitProtocol.setOutPos(Position.getPosJSONObject().toString());
						mUpDefinedVisitProtocol.setVisitId(PrefsSys.getVisitId());
						mUpDefinedVisitProtocol.setVisitType(PrefsSys.getVisitType());
						mUpDefinedVisitProtocol.setIsPass(0);
						mUpDefinedVisitProtocol.setPassReason("");
						mUpDefinedVisitProtocol.setHasOrder(3);
						mUpDefinedVisitProtocol.setInTime(PrefsSys.getVisitId());
						mUpDefinedVisitProtocol.setInPos(Position.getPosJSONObject().toString());
						mUpDefinedVisitProtocol.setShopId(mShopId);
						// The shop id is swapped after setShopId already ran, so the saved record
						// and the service check below use the value from before the swap.
						if(mShopId < 0){//新增终端
							mShopId = ShopDB.getInstance().getNewShopIdByTempId(mShopId);
						}
						// 调用此函数 把数据插入到数据库
						VisitedShopDB.getInstance().saveVisitData(mUpDefinedVisitProtocol);
						// 启动拜访数据上报service
						if (mUpDefinedVisitProtocol.getShopId() > 0) {
							Intent i = new Intent();
							i.putExtra("VisitId", mUpDefinedVisitProtocol.getVisitId());
							i.setClass(CollectVerticalActivity.this, VisitService.class);
							startService(i);
						}
						// The current visit id is cleared once the record is saved, and finish is
						// posted 1500 ms later on a Handler created here.
						PrefsSys.setVisitId("");
						new WarningView().toast(CollectVerticalActivity.this, R.string.success_upload_return) ;
						Handler handler = new Handler();
						Runnable r = new Runnable() {
							@Override
							public void run() {
								CollectVerticalActivity.this.finish();
							}
						};
						handler.postDelayed(r, 1500);
					}
				}
			}
		}, hasCalculate ? getResources().getString(R.string.ordermanage_collectverticalactivity_commit_order) : getResources()
				.getString(R.string.ordermanage_collectverticalactivity_commit_order_nocalculate)));
		dv.show();
	}
	
	/**
	 * Rebuilds the detail string and posts detailId, detail and the two delivery ids. The progress
	 * dialog is closed in UpSuperGiftInformer.
	 */
	private void upSuperGift() {
		JSONObject jsonObj = new JSONObject();
		reSetMarketFeeOrSuperGiftData();
		
			try {
				jsonObj.put("detailId", mDetailId);
				jsonObj.put("detail", mDisplayOrderDetail);
				jsonObj.put("deliverMode", mDeliverModeId);
				jsonObj.put("deliverId", mDeliverId);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			showLoadingDialog();// 显示上传提交框
			UpShopGiftAddProtocol.getInstance().startUpShopGiftAdd(
					jsonObj, new UpSuperGiftInformer());
		
	}
	
	/**
	 * 收集市场打费及超级赠品提交数据
	 */
	private void reSetMarketFeeOrSuperGiftData() {
		// Builds "id,big,small;" per row. Rows (101, "2", "") and (102, "", "6") give
		// "101,2,;102,,6;". A null count becomes the text "null", and an empty list leaves the
		// previous string in place.
		if(mStockInfo.size() > 0){
			//收集数据 [开始]
			StringBuffer buff_order = new StringBuffer();
			for(ContentValues cv : mStockInfo){
				String objId = String.valueOf(cv.getAsInteger("commodityid"));				  	
				String signBoxes = String.valueOf(cv.getAsString("bignum"));			    	
				String signBottle = String.valueOf(cv.getAsString("smallnum"));
				buff_order.append(objId).append(",").append(signBoxes).append(",").append(signBottle)
						.append(";");
			}
			mDisplayOrderDetail = buff_order.toString();
		}
	}
	/**
	 * Sends the detail built by reSetMarketFeeOrSuperGiftData as the gift field, together with the
	 * policy id, shop, delivery ids and signature id.
	 */
	private void upMarketFee() {
		JSONObject jsonObj = new JSONObject();

			try {
				jsonObj.put("policyId", mDisplayRegister.getPolicyId());
				jsonObj.put("shopId", mShopId);
				jsonObj.put("gift", mDisplayOrderDetail);
				jsonObj.put("deliverMode", mDeliverModeId);
				jsonObj.put("deliverId", mDeliverId);
				jsonObj.put("signPhoto", mSignatureId);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			showLoadingDialog();// 显示上传提交框
			UpMarketFeeGiftProtocol.getInstance().startUpMarketFeeGift(jsonObj,
					new UpMarketFeeInformer());
		
	}
	
	/**
	 * Sends everything resetUpDisplayOrderData prepared, plus the policy id, delivery ids and
	 * signature id; the callback is UpDisplayOrderInformer.
	 */
	private void upDisplayOrder(){
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("policyId", mDisplayRegister.getPolicyId());
			jsonObj.put("shopId", mShopId);
			jsonObj.put("detail", mDisplayOrderDetail);
			jsonObj.put("gift", mDisplayGiftDetail);
			jsonObj.put("deliverMode", mDeliverModeId);
			jsonObj.put("deliverId", mDeliverId);
			jsonObj.put("signPhoto", mSignatureId);
			jsonObj.put("photoId", mDisplayPhotos);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		showLoadingDialog();// 显示上传提交框
		UpNetDevelopOrderProtocol.getInstance().startUpNetDevelopOrder(jsonObj, new UpDisplayOrderInformer());
	}
	
	/**
	 * 开始上传图片
	 */
	private void startUploadPhoto() {
		// Logs which photos and signature were submitted (the photo text only for mType 15), then
		// adds the signature id to the photo list, marks every id finished, stores the count and
		// starts UploadPhotoService with the ids.
		WorklogManage.saveWorklog(3, 0,
				mType==15?"终端客情："+mDisplayPhotos+" 签名："+mSignatureId:"进场费签名："+mSignatureId,0);
		mPhotoIds.add(mSignatureId);
		DisplayImageUtil.setPhotoFinish(mPhotoIds, 1);
		PrefsSys.setStorePhotoNum(mPhotoIds.size());
		Intent serviceIntent = new Intent();
			serviceIntent.putExtra("PhotoIds", GpsUtils.getStringArraybyArraylist(mPhotoIds));
			serviceIntent.setClass(this, UploadPhotoService.class);
			startService(serviceIntent);
	}
	
	/**
	 * Prepares the mType 15 upload strings. Photos are joined with
	 * MarketingPromotionActivity.getPhotoStrByPhotoArr, order rows become
	 * "id,big,small,bigPrice,smallPrice;", and each selected gift becomes "id,0,bottles;".
	 */
	private void resetUpDisplayOrderData(){
		if (mPhotoIds != null && mPhotoIds.size() > 0) {
			mDisplayPhotos = MarketingPromotionActivity.getPhotoStrByPhotoArr(mPhotoIds);
		}
		if(mStockInfo.size() > 0){
			//收集产品数据 [开始]
			StringBuffer buff_order = new StringBuffer();
			for(ContentValues cv : mStockInfo){
				String objId = String.valueOf(cv.getAsInteger("commodityid"));				  	
				String signBoxes = String.valueOf(cv.getAsString("bignum"));			    	
				String signBottle = String.valueOf(cv.getAsString("smallnum"));
				String bigPrice = String.valueOf(cv.getAsString("bigprice"));
				String smallPrice = String.valueOf(cv.getAsString("smallprice"));
				buff_order.append(objId).append(",").append(signBoxes).append(",").append(signBottle).append(",")
						.append(bigPrice).append(",").append(smallPrice).append(";");
			}
			mDisplayOrderDetail = buff_order.toString();
		}
		// 收集产品数据 [结束]

			// 收集赠品数据 [开始]
			if (mGiftList.size() > 0) {
				StringBuffer buff_gift = new StringBuffer();
				for (NetDevelopCommodityBean bean : mGiftList) {
					String[] temp = bean.getCommodity().split(",");
					// Only selected gifts are sent; gift "101,6" selected with 4 bottles adds
					// "101,0,4;". With nothing selected the string is empty and commit stops with
					// a toast.
					if(temp != null && temp.length > 0 && bean.getIsSelect()) {
						buff_gift.append(temp[0]).append(",").append(0).append(",").append(bean.getBottles()).append(";");
					}
				}
				mDisplayGiftDetail = buff_gift.toString();
			}
		
	}
	
	/**
	 * Asks the server for this shop's details using one filter object, markId "shopId" with the id
	 * as text, under query type 4; QueryShopInformer stores the answer.
	 */
	private void QueryShopDetail() {
		JSONArray searchInfo = new JSONArray();
		JSONObject obj = new JSONObject();
		try {
			obj.put("markId", "shopId");
			obj.put("value", Integer.toString(mShopId));
			searchInfo.put(obj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		QueryDefinedShopProtocol.getInstance().startQueryDefinedShop(4,
				searchInfo, new QueryShopInformer());
	}
	
	/**
	 * Refills mStockInfo from the table of the current mode and returns the total text.
	 * Count-based modes turn the returned number into text, while the order, return, marketing,
	 * terminal and registration modes receive the text directly.
	 */
	private void resetAdapter() {
		if(mType == 0){
			mTotalNum = CheckStoreDB.getInstance().fillCheckStoreDate(mStockInfo,0);
			mTotalStr = Integer.toString(mTotalNum);
		}else if(mType == 1
				|| mType == 3
				|| mType == 9
				|| mType == 15
				|| mType == 17
				|| mType == 18
				|| mType == 19){
			mTotalStr = AdviceOrderDB.getInstance().fillCheckStoreDate(mStockInfo,mTableType);
			// Order-style modes also get their gift rows added from PromotionCalculatedDB, which
			// is why gift rows appear in the same list.
			PromotionCalculatedDB.getInstance().fillGiftOrderData(mStockInfo,0);
			
		} else if (mType == 2) {
			mTotalStr = BackCommodityDB.getInstance().fillCheckStoreDate(mStockInfo);
		} else if (mType == 4) {
			mTotalNum = ShopEntryDB.getInstance().fillCheckStoreDate(mStockInfo);
			mTotalStr = Integer.toString(mTotalNum);
		} else if (mType == 5) {
			mTotalNum = CompetitionRecordDB.getInstance().fillCheckStoreDate(mStockInfo);
			mTotalStr = Integer.toString(mTotalNum);
		} else if (mType == 6) {
			mTotalNum = CheckStoreDB.getInstance().fillCheckStoreDate(mStockInfo, mBrandId);
			mTotalStr = Integer.toString(mTotalNum);
		} else if (mType == 10 ||
				mType == 11 ||
				mType == 12 ||
				mType == 13 ||
				mType == 14) {
			mTotalStr = AdviceOrderDB.getInstance().fillCheckMarketingStoreDate(mStockInfo, mType);
		}  else if(mType == 16){
			mTotalStr = AdviceOrderDB.getInstance().fillTerminalShowGiftDate(mStockInfo,mTableType,mTermianlId);
		}  else if(mType == 21||mType == 22){
			mTotalStr = AdviceOrderDB.getInstance().fillRegisterStoreData(mStockInfo,mType, subType);
		}
	}
	
	/**
	 * On ack 1, saves the returned shops to the temporary table and copies the first shop's
	 * register-policy and signed flags onto the local shop record as 1 or 0.
	 */
	private class QueryShopInformer implements Informer {

		@Override
		public void informer(int ack, AppType obj) throws IOException {
			if (ack == 1) {
				DnFormShopArray queryResult = (DnFormShopArray) obj;
				if (queryResult != null) {
					ArrayList<FormShop> queryList = queryResult.getQueryFormShopResultList();
					if (queryList != null && queryList.size() > 0) {
						ShopTempDB.getInstance().saveShopsToDateBase(queryList);
						FormShop mFormShop = queryList.get(0);
						if(mFormShop.getHaveRegisterPolicy()==1){
							ShopDB.getInstance().updateShopRegisterPolicyState(mShopId, 1);	
						}else{
							ShopDB.getInstance().updateShopRegisterPolicyState(mShopId,0);
						}
						if(mFormShop.getHaveSign() == 1){
							ShopDB.getInstance().updateShopHaveSign(mShopId, 1);
						}else{
							ShopDB.getInstance().updateShopHaveSign(mShopId,0);
						}
					} 
				}
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Every return to this page reloads rows and totals, since other pages of the parent may
		// have changed the tables.
		refreshList();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	/**
	 * Builds "id,big,small,bigPrice,smallPrice" per row joined by ";" and drops the final
	 * separator. One row (101, "2", "0", "30", "1.5") gives "101,2,0,30,1.5"; with no rows the
	 * previous value is kept.
	 */
	private void resetUpOrderReturnData(){
		if(mStockInfo.size() > 0){
			String str_order = "";
			for(ContentValues cv : mStockInfo){
				StringBuffer buff_order = new StringBuffer();
				String objId = String.valueOf(cv.getAsInteger("commodityid"));				  	
				String signBoxex = String.valueOf(cv.getAsString("bignum"));			    	
				String signBottle = String.valueOf(cv.getAsString("smallnum"));
				String bigPrice = String.valueOf(cv.getAsString("bigprice"));
				String smallPrice = String.valueOf(cv.getAsString("smallprice"));
				buff_order.append(objId).append(",").append(signBoxex).append(",").append(signBottle).append(",")
						.append(bigPrice).append(",").append(smallPrice).append(";");
			str_order = str_order + buff_order.toString();
		}
		mOrderReturnDetail = str_order.substring(0, str_order.length()-1);
		}
	}
	
	/**
	 * 退货上报数据
	 */
	private void upLoadOrderReturn() {
		// Sends the return with shop id, detail, reason and current time. A reason over 50
		// characters closes the progress dialog opened by the confirm handler and sends nothing.
		String reason = et_return_text.getText().toString();
		if (reason != null && reason.length() > 50) {
			cancelLoadingDialog();
			new WarningView().toast(CollectVerticalActivity.this, R.string.return_reason_limit);
			return;
		}
		resetUpOrderReturnData();
		JSONObject jsonObj = new JSONObject();
		try {
				jsonObj.put("shopId", mShopId);
				jsonObj.put("detail", mOrderReturnDetail);
				jsonObj.put("reason", reason);
				jsonObj.put("time", GpsUtils.getDateTime());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		UpReturnProtocol.getInstance().startUpReturnOrder(jsonObj, new UpReturnOrderInformer());
	}
	
	/**
	 * The dialog can be dismissed by the user, but its cancel listener does nothing, so the upload
	 * still finishes and the callback still runs.
	 */
	protected void showLoadingDialog() {
		if (mProgressDialog == null) {
			mProgressDialog = ProgressDialog.show(CollectVerticalActivity.this, getResources().getString(R.string.please_wait), getResources()
					.getString(R.string.submitting));// 显示上传提交框
			mProgressDialog.setCancelable(true);
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// nothing to do
				}
			});
		}
	}
	
	private void cancelLoadingDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.cancel();
			mProgressDialog = null;
		}
	}
	
	/**
	 * On confirm, shows progress and starts the return upload; UpReturnOrderInformer closes the
	 * dialog.
	 */
	protected void openQueryCommitReturn() {
		DialogView dv = (new DialogView(this, new DialogView.ConfirmListener() {
			@Override
			public void onClick() {
				showLoadingDialog();
				upLoadOrderReturn();
			}
		}, getResources().getString(R.string.commit_order_return)));
		dv.show();
	}
	
	/**
	 * Closes the progress dialog on every callback. A server ack of 1 toasts success and finishes
	 * after 1500 ms, any other server ack shows the server's message, and a transport failure
	 * closes the dialog without a toast.
	 */
	class UpReturnOrderInformer implements Informer{

		@Override
		public void informer(int ack, AppType obj) throws IOException {
			cancelLoadingDialog();
			if (ack == 1) {
				if (obj instanceof DnAckWithId) {
					DnAckWithId result = (DnAckWithId) obj;
					if (result != null) {
						if(result.getAck() == 1){
							new WarningView().toast(CollectVerticalActivity.this, R.string.success_upload_return) ;
							Handler handler = new Handler();
							Runnable r = new Runnable() {
								@Override
								public void run() {
									CollectVerticalActivity.this.finish();
								}
							};
							handler.postDelayed(r, 1500);
						}
						else{
							new WarningView().toast(CollectVerticalActivity.this, result.getMsg()) ;
						}
					}
				}
			}
		}
		
	}
	
	/**
	 * 陈列订单上报回调方法
	 */
	protected class UpDisplayOrderInformer implements Informer {

		@Override
		public void informer(int ack, AppType obj) throws IOException {
			cancelLoadingDialog();
			if (ack == 1) {
				if (obj instanceof DnAckWithId) {
					DnAckWithId result = (DnAckWithId) obj;
					if (result != null) {
						QueryShopDetail();
						startUploadPhoto();
						new WarningView().toast(CollectVerticalActivity.this, result.getMsg()) ;
						Handler handler = new Handler();
						Runnable r = new Runnable() {
							@Override
							public void run() {
								// Each ordered commodity is saved again as an empty row for the
								// current visit through saveOrderData with the arguments 0 and 0.
								if (mStockInfo.size() > 0) {
									for (int i = 0; i < mStockInfo.size(); i++) {
										ContentValues cv = new ContentValues();
										cv.put("commodityid", String.valueOf(mStockInfo.get(i)
												.getAsInteger("commodityid")));
										cv.put("shopid", mShopId);
										cv.put("visitid", PrefsSys.getVisitId());
										cv.put("bigprice", "");
										cv.put("smallprice", "");
										cv.put("bignum", "");
										cv.put("smallnum", "");
										cv.put("covertype", 1);
										cv.put("manager_check", "0&0&0&0");
										AdviceOrderDB.getInstance().saveOrderData(cv, 0,
												0, PrefsSys.getVisitId());
									}
								}

								// The mode's own rows are then cleared by type; the seeding below
								// writes new rows through saveOrderData with 15 as its third
								// argument.
								DBUtils.getInstance().delete("table_work_adviceorder",
										"type = ?",
										new String[] { Integer.toString(mTableType) });
								
								ArrayList<Integer> commoditys = new ArrayList<Integer>();
								String saleCommodityStr = ShopDB.getInstance().getShopDetailInfo(mShopId).getSaleCommodity();
								if(saleCommodityStr != null && saleCommodityStr.length() > 0){
									//遍历saleCommodity 确定 commoditys
									getSaleCommodityID(saleCommodityStr,commoditys);
								}
								//遍历mStockInfo 补全commoditys
								for (ContentValues contentValues : mStockInfo) {
									String objId = String.valueOf(contentValues.getAsInteger("commodityid"));				  	
									// Adds ordered ids that are not yet in the shop's list, so
									// sale list [101, 102] plus orders 102 and 103 gives [101,
									// 102, 103].
									if(!commoditys.contains(Integer.valueOf(objId))){
										commoditys.add(Integer.parseInt(objId));
									}
								}
								
								ShopDB.getInstance().updateShopCommodity(mShopId,commoditys);//更新门店商品
								ShopTempDB.getInstance().updateTempShopCommodity(mShopId,commoditys);
								
								saleCommodityStr = ShopDB.getInstance().getShopDetailInfo(mShopId).getSaleCommodity();
								// Length above 2 skips an empty JSON array "[]" and anything
								// shorter.
								if(saleCommodityStr != null && saleCommodityStr.length() > 2){
									try {
										ArrayList<Integer> areaCommodity = AreaCommodityDB.getInstance().getAreaCommodityIdArray();
										if(areaCommodity != null && areaCommodity.size() > 0){
											ContentValues cv = new ContentValues();
											JSONArray ary = new JSONArray(saleCommodityStr);
											for (int i = 0; i < ary.length(); i++) {
												int id = ary.optInt(i);
												// Only non-zero ids that are also area commodities
												// get an empty row; the same ContentValues object is
												// overwritten for each one.
												if(id != 0 && areaCommodity.contains(id)){
													cv.put("commodityid",id);  
													cv.put("shopid", mShopId);
													cv.put("visitid", PrefsSys.getVisitId());
													cv.put("bigprice","");  
													cv.put("smallprice","");
													cv.put("bignum","");
													cv.put("smallnum","");
													cv.put("covertype", 1);
													cv.put("manager_check", "0&0&0&0"); 
													AdviceOrderDB.getInstance().saveOrderData(cv,0,15,PrefsSys.getVisitId());
												}
											}
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
								setResult(200);
								finish();
							}
						};
						handler.postDelayed(r, 1500);
					}
					cancelLoadingDialog();
				} else {
					new WarningView().toast(CollectVerticalActivity.this, "提交失败");
				}
			} else {
				new WarningView().toast(CollectVerticalActivity.this, "提交失败");
			}
		}
		
		/**
		 * 获取和门店相关的所有商品ID
		 * @param saleCommodityStr
		 * @param saleCommodityID
		 */
		private void getSaleCommodityID(String saleCommodityStr,ArrayList<Integer> saleCommodityID){
			// Reads the JSON array of ints in order; a parse error stops the loop and keeps the
			// ids already added.
			try {
				JSONArray array = new JSONArray(saleCommodityStr);
				for (int i = 0; i < array.length(); i++) {
					saleCommodityID.add(array.getInt(i));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 市场打费上报回调方法
	 */
	protected class UpMarketFeeInformer implements Informer {

		/**
		 * Any ack of 1 counts as success without looking at obj; photos are uploaded and this
		 * mode's rows cleared before finishing. The dialog is closed in both cases.
		 */
		@Override
		public void informer(int ack, AppType obj) throws IOException {
			if (ack == 1) {
				
						startUploadPhoto();
						new WarningView().toast(CollectVerticalActivity.this, R.string.submit_success) ;
						Handler handler = new Handler();
						Runnable r = new Runnable() {
							@Override
							public void run() {
								// 清空本地此单据类型的数据
								DBUtils.getInstance().delete("table_work_adviceorder",
										"type = ?",
										new String[] { Integer.toString(mTableType) });
								
										finish();
							}
						};
						handler.postDelayed(r, 1500);
					}
				cancelLoadingDialog();
			}
		
	}
	
	/**
	 * 超级赠品上报信息回调方法
	 */
	protected class UpSuperGiftInformer implements Informer {

		@Override
		public void informer(int ack, AppType obj) throws IOException {
			// Same as the market fee callback but with no photo upload: on ack 1 it clears this
			// mode's rows and finishes after 1500 ms.
			if (ack == 1) {

						new WarningView().toast(CollectVerticalActivity.this, R.string.submit_success) ;
						Handler handler = new Handler();
						Runnable r = new Runnable() {
							@Override
							public void run() {
								// 清空本地此单据类型的数据
								DBUtils.getInstance().delete("table_work_adviceorder",
										"type = ?",
										new String[] { Integer.toString(mTableType) });
								
										finish();
							}
						};
						handler.postDelayed(r, 1500);
					}
				cancelLoadingDialog();
			}
		
	}
	
	/**
	 * Adapter for the mType 15 gift panel over mGiftList. Tapping the number opens an input capped
	 * by the entry's second field, and the check icon toggles selection directly on the bean,
	 * which the print and upload builders read.
	 */
	class GiftAdapter extends BaseAdapter{
		
		@Override
		public int getCount() {
			return mGiftList.size();
		}

		@Override
		public Object getItem(int position) {
			return mGiftList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(getApplicationContext()).inflate(
						R.layout.common_display_listview_item_7, null);
				holder = new ViewHolder();
				holder.et_gift_nums = (TextView) convertView.findViewById(R.id.et_gift_nums);
				holder.tv_gift_units = (TextView) convertView.findViewById(R.id.tv_gift_units);
				holder.iv_gift_check = (ImageView) convertView.findViewById(R.id.iv_gift_check);
				holder.tv_gift_name = (TextView) convertView.findViewById(R.id.tv_gift_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final NetDevelopCommodityBean gift = mGiftList.get(position);
			if(gift != null){
				String[] temp = gift.getCommodity().split(",");
				// An entry needs at least "id,limit"; shorter entries or unknown ids leave a
				// recycled row showing its previous content.
				if(temp != null && temp.length > 1){
					FormCommodity formCommdity = CommodityDB.getInstance().getCommodityDatailInfo(Integer.parseInt(temp[0]));
					if (formCommdity != null) {
						String commdityName = formCommdity.getName();
						String scale = formCommdity.getScaleName();
						final String smallUnit = formCommdity.getSmallUnit();
						// The cap is parsed as a double, so "6" allows up to 6 bottles.
						final double limit_nums = Double.parseDouble(temp[1]);
						holder.tv_gift_name.setText(new StringBuilder(String.valueOf(commdityName)).append(scale).toString());
						holder.tv_gift_units.setText(smallUnit);
						// Zero bottles shows an empty field instead of "0".
						holder.et_gift_nums.setText(gift.getBottles() == 0?"":new StringBuilder().append(gift.getBottles()).toString());
						if(gift.getIsSelect()){
							holder.iv_gift_check.setImageResource(R.drawable.image_selecter_checked);
						}else{
							holder.iv_gift_check.setImageResource(R.drawable.image_selecter);
						}
						holder.et_gift_nums.setOnClickListener(new android.view.View.OnClickListener() {
			
							@Override
							public void onClick(View v) {
								ComModifyNumView modifyView = new ComModifyNumView(CollectVerticalActivity.this,
										R.style.mDialogNoFrame, new ComModifyNumOnConfirmListener(gift, limit_nums), null, "输入数量", "请输入数量", "瓶");
								modifyView.show();
							}
			
						});

						holder.iv_gift_check.setOnClickListener(new android.view.View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								if(gift.getIsSelect()){
									holder.iv_gift_check.setImageResource(R.drawable.image_selecter);
									gift.setIsSelect(false);
								}else{
									holder.iv_gift_check.setImageResource(R.drawable.image_selecter_checked);
									gift.setIsSelect(true);
								}
							}
						});
					}
				}
			}
			return convertView;
		}
		
		/**
		 * Validates the count typed for one gift. It returns true, which lets the dialog close,
		 * only when the value is stored; every rejection returns false.
		 */
		private class ComModifyNumOnConfirmListener implements ComModifyNumView.ConfirmListener{
			private NetDevelopCommodityBean bean;
			private double limit_num;
			public ComModifyNumOnConfirmListener(NetDevelopCommodityBean bean,double limit_num){
				this.bean = bean;
				this.limit_num = limit_num;
			}

			@Override
			public boolean onConfirm(String bigNum, String smallNum) {
				if (bigNum.length() == 0) {
					Toast.makeText(CollectVerticalActivity.this, "数量不能为空", Toast.LENGTH_SHORT).show();
				} else if(GpsUtils.matchNumberType(bigNum) == 2){
					Toast.makeText(CollectVerticalActivity.this, "数量不能为小数", Toast.LENGTH_SHORT).show();
				}else {
					int input_nums = Integer.parseInt(bigNum.length() > 0 ? bigNum : "0");
					// With a cap of 6, input "4" is stored and "8" is refused with a toast.
					if(input_nums > limit_num){
						new WarningView().toast(CollectVerticalActivity.this, R.string.limit_input_nums);
					}else{
						// Entering a valid count also selects the gift, so it is included in the
						// print and upload output without a separate tap.
						bean.setBottles(input_nums);
			            bean.setIsSelect(true);
			            mGiftAda.notifyDataSetChanged();
			            return true;
					}
				}
				return false;
			}
			
		}
		
		/**
		 * Holder for the gift row views, kept as the row's tag so recycled rows skip the lookups.
		 */
		class ViewHolder{
			TextView et_gift_nums;
			TextView tv_gift_units;
			ImageView iv_gift_check;
			TextView tv_gift_name;
		}
		
	}
}
