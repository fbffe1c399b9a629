/*
 * Shows a landscape summary table of what was recorded during a shop visit, and offers the
 * follow-up actions for it: deleting rows, printing a bill over Bluetooth, signing, promotion
 * calculation, order remarks and committing the order. The integer mType from the launching intent
 * drives every choice: the data source that fills the table, its columns, the delete statement,
 * the signature photo type and the bottom buttons. Rows live in two parallel lists, mTableData for
 * display and mContentValues for the raw records, and addStockTableData refills both together so
 * one row index addresses both. onCreate builds the screen, and onResume reloads the signature and
 * table each time the screen comes back to the front. The static helpers format receipt text
 * (header, commodity lines, gift lines, footer) from ContentValues rows.
 */
package com.zenvotec.crm.visit;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvotec.crm.activitiesregistration.activities.ActivitiesRegisterActivity;
import com.zenvotec.crm.basicinfo.CommodityDB;
import com.zenvotec.crm.basicinfo.FormPromotionCase;
import com.zenvotec.crm.basicinfo.ShopDB;
import com.zenvotec.crm.basicinfo.printbill.BillEnum;
import com.zenvotec.crm.basicinfo.printbill.BillItem;
import com.zenvotec.crm.basicinfo.printbill.PrintBillUtilDB;
import com.zenvotec.crm.common.Config;
import com.zenvotec.crm.common.Constant;
import com.zenvotec.crm.common.Position;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.photomanage.PhotoMsgDB;
import com.zenvotec.crm.photomanage.PhotoType;
import com.zenvotec.crm.photomanage.PhotoUtil;
import com.zenvotec.crm.tools.SignatureActivity;
import com.zenvotec.crm.views.DialogView;
import com.zenvotec.crm.views.TableView;
import com.zenvotec.crm.views.UniversalUIActivity;
import com.zenvotec.crm.views.WarningView;
import com.zenvotec.crm.views.YXOnClickListener;
import com.zenvotec.crm.visit.promotioncase.PromotionCalculateUtils;
import com.zenvotec.crm.visit.promotioncase.PromotionCalculatedDB;
import com.zenvotec.crm.visit.promotioncase.PromotionPolicyListActivity;
import com.zenvotec.framework.db.DBUtils;
import com.zenvotec.framework.hardware.HardWare;
import com.zenvotec.framework.preferences.PrefsSys;
import com.zenvotec.framework.utils.GpsUtils;

import java.util.ArrayList;
import java.util.List;

// 横屏汇总界面
public class CollectHorizontalActivity extends UniversalUIActivity {

	/**
	 * Mode selector read from the intent "Type" extra: 0/6 stock check, 1/3/9/17 orders, 10–14
	 * marketing orders, 2 returns, 4 shop entry, 5 competitor records, 21/22 brand registration
	 * and catering. Unlisted values leave the column arrays empty.
	 */
	private int mType = 0;
	/**
	 * Only meaningful for types 21 and 22: it picks the signature photo, is sent to the signature
	 * screen as "otherItem", and is matched against productcode when a row is deleted.
	 */
	private int subType;
	/**
	 * May be negative for a shop not yet synced; openQueryCommitOrder swaps it for the real id
	 * before saving the visit.
	 */
	private int mShopId = 0;
	private int mNeedPrint;
	private int mNeedSign;
	private int mNeedCalculate;
	/**
	 * Not an intent extra; initPara sets it to 1 for the order and marketing types, which adds the
	 * remark button.
	 */
	private int mNeedRemark;
	private int mBrandId;
	private int mStepId;
	
	/**
	 * Only the stock check, shop entry and competitor fills return an int count; the other modes
	 * set mTotalNumStr directly.
	 */
	private int mTotalNum = 0;
	/**
	 * Shown in the total text view and also written as the bill account when printing, so for
	 * order modes it holds the amount string returned by the fill call.
	 */
	private String mTotalNumStr = "";
	
	private TableView mTableView;
	private TextView mTxtTotal;
	private TextView mTxtHint1;
	private TextView mTxtHint2;
	private Button   mBottomButton;

	/**
	 * Chooses the stock-check column set; in stock-order mode the retail price column is dropped.
	 */
	private boolean mIsStockOrder;
	/**
	 * Whether batch numbers are tracked, read from CheckStoreDB or BackCommodityDB in
	 * initTableData; it adds the batch column and is passed on to the fill calls.
	 */
	private boolean mIsHasTerm;
	
	/**
	 * Photo id of the stored signature. Empty means none, and "-1" is treated as no printable
	 * image by the print code.
	 */
	private String mSignatureId;
	private TextView mTextView;
	private ImageView mImageView;
	private Bitmap mBitmap;

	/**
	 * Created in initControlView, not at declaration, so initControlView must run before
	 * initTableData or addStockTableData would clear a null list.
	 */
	private ArrayList<ArrayList<String>> mTableData;
	/**
	 * Index-aligned with mTableData: the long-press handler uses the clicked row index to fetch
	 * the matching record from this list.
	 */
	private List<ContentValues> mContentValues = new ArrayList<ContentValues>();
	
	/**
	 * Set on the first confirm of the commit dialog so a second tap cannot save and upload the
	 * visit twice; it survives recreation through the saved instance state.
	 */
	private boolean mIsFinish = false;
	private boolean bDisabled;
	/**
	 * Read once when the activity object is created; getPrintStr repeats the bill this many times
	 * and treats 0 as a single copy.
	 */
	private int mPrintNum = PrefsSys.getPrintingNum();
	/**
	 * Set in onResume once a signature exists for types 1 or 2; at that point row clicks and
	 * button_bottom_4 are also turned off.
	 */
	protected boolean mHaSigned = false;
	/**
	 * Chooses which confirmation text openQueryCommitOrder shows; orderCommitListener sets it just
	 * before opening the dialog.
	 */
	private boolean hasCalculate = false;
	/**
	 * Becomes true after any confirmed delete and is returned to the caller as "IsDelete" so it
	 * knows the underlying records changed.
	 */
	private boolean mIsDelete;

	/**
	 * Order table type passed to AdviceOrderDB queries and deletes; 0 unless mType is 9 or 17,
	 * which use their own value.
	 */
	private int mTableType = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order below matters: parameters first, then layout, then views (which creates
		// mTableData), then buttons, then table data.
		super.onCreate(savedInstanceState);
		
		
		initPara();
		initLayoutAndTitle(R.layout.visit_collect_horizontal_activity, getResources().getString(R.string.visit_sum),
				getResources().getString(R.string.screen_portrait), new YXOnClickListener() {
				@Override 
			    public void onNewClick(View v) {
					// Left title button closes the screen and reports portrait = 0, meaning no
					// orientation switch was requested.
					setResultData(0);
					finish();
				}
			    },
			
				new YXOnClickListener() {
					@Override
					public void onNewClick(View v) {
						// Right title button stores portrait as the preferred layout for this
						// mode's group, so the next open of that module uses the portrait summary,
						// then reports portrait = 1 to the caller.
						if (mType == 0 || mType == 6) {
							PrefsSys.setScreenCheckStore(Config.ScreenType.SCREEN_PORTRAIT.ordinal());
						} else if (mType == 1
								|| mType == 3
								|| mType == 9
								|| mType == 17) {
							PrefsSys.setScreenOrder(Config.ScreenType.SCREEN_PORTRAIT.ordinal());
						} else if (mType == 2) {
							PrefsSys.setScreenBackCommodity(Config.ScreenType.SCREEN_PORTRAIT.ordinal());
						} else if (mType == 4) {
			    			PrefsSys.setScreenCodeManage(Config.ScreenType.SCREEN_PORTRAIT.ordinal());
			    		} else if (mType == 5) {
			    			PrefsSys.setScreenCompetition(Config.ScreenType.SCREEN_PORTRAIT.ordinal());
			    		} else if (mType == 10
								|| mType == 11
								|| mType == 12
								|| mType == 13
								|| mType == 14) {
			    			PrefsSys.setScreenMarketing(Config.ScreenType.SCREEN_PORTRAIT.ordinal());
			    		}
						//品牌填报、餐饮
						else if(mType == 21 || mType == 22) {
							PrefsSys.setScreenRegister(Config.ScreenType.SCREEN_PORTRAIT.ordinal());
						}
						
						// Must come before finish so the caller receives the result with the
						// orientation flag and the delete flag.
						setResultData(1);
						finish();
					}
			    });
		initControlView();
		
	    // 导航按钮
		initBottomButtonView();
				
		initTableData();
	}
	
	private void initPara() {
		// Every extra defaults to 0 or false, so a missing extra gives stock-check mode with no
		// print, sign or calculate buttons.
		mType = getIntent().getIntExtra("Type", 0);
		subType = getIntent().getIntExtra("SubType", 0);
		mShopId = getIntent().getIntExtra("ShopId", 0);
		mNeedPrint = getIntent().getIntExtra("NeedPrint", 0);
		mNeedSign = getIntent().getIntExtra("NeedSign", 0);
		mNeedCalculate = getIntent().getIntExtra("NeedCalculate", 0);
		mIsStockOrder = getIntent().getBooleanExtra("IsStockOrder", false);
		mBrandId = getIntent().getIntExtra("BrandId", 0);
		bDisabled =  getIntent().getBooleanExtra("bDisabled", false);
		// 部分下单类型使用各自的table_type
		if(mType == 9){
			mTableType = 9;
		}
		if(mType == 17){
			mTableType = 17;
		}
		if(mType == 1 || mType == 3 || mType == 10 || mType == 11 || mType == 12 ||
				mType == 13 || mType == 14 || mType == 17){
			mNeedRemark = 1;
		}
		mStepId = getIntent().getIntExtra("StepId", 0);

	}
	
	// 初始化表格数据
	private void initTableData() {
		int[] columnwidth = new int[0];
		String[] title = new String[0];
		// The 8 dp border is removed first; one third goes to the wide name column and two ninths
		// to each narrow one. For tableWidth 900 this gives 300 + 200 + 200 + 200 = 900.
		int tableWidth = HardWare.getScreenHorizWidth() - GpsUtils.dip2px(8); // 去除一些边框
		int columnWidthBig = tableWidth / 3;
		int columnWidthSmall = tableWidth * 2 / 9;
		// In stock-check mode the number of columns depends on two flags: batch tracking adds a
		// batch column and stock-order mode removes the retail price.
		if (mType == 0 || mType == 6) { // 盘点模式（流水号是否输入）
			mIsHasTerm = CheckStoreDB.getInstance().isHasTerm();
			if (!mIsStockOrder) {
				if (mIsHasTerm) {
					columnwidth = new int[] { columnWidthBig, columnWidthSmall, columnWidthSmall, columnWidthSmall };
					title = new String[] { "产品名称", "批次号", "数量", "零售价" };
				} else {
					columnwidth = new int[] { columnWidthBig, columnWidthBig, columnWidthBig };
					title = new String[] { "产品名称", "数量", "零售价" };
				}
			} else {
				if (mIsHasTerm) {
					columnwidth = new int[] { columnWidthBig, columnWidthBig, columnWidthBig };
					title = new String[] { "产品名称", "批次号", "数量" };
				} else {
					// Two-column case: name and quantity split the width in half, e.g. 450 and 450
					// for a width of 900.
					columnwidth = new int[] { tableWidth / 2, tableWidth / 2 };
					title = new String[] { "产品名称", "数量" };
				}
			}
		} else if (mType == 1 || mType == 3 || mType == 9 || mType == 10
				|| mType == 11 || mType == 12 || mType == 13
				|| mType == 14 || mType == 17 || mType == 21 || mType == 22) { // 下单模式
			columnwidth = new int[] { columnWidthBig, columnWidthSmall, columnWidthSmall, columnWidthSmall };
			title = new String[] { "产品名称", "数量", "单价", "小计" };
		} else if(mType == 2) { // 退货模式
			// Return mode reads its own batch flag, and its widths come from the full horizontal
			// width without the border reduction.
			mIsHasTerm = BackCommodityDB.getInstance().isHasTerm();
			if (mIsHasTerm) {
				// Six columns; the last takes the remainder so integer division loses no pixels.
				// With width 1200: 300, 200, 200, 100, 200 and 1200 − 300 − 100 − 600 = 200.
				columnwidth = new int[] { HardWare.getScreenHorizWidth() / 4, (HardWare.getScreenHorizWidth()  * 1 / 6), 
						(HardWare.getScreenHorizWidth()  * 1 / 6), (HardWare.getScreenHorizWidth()  * 1 / 12), 
						(HardWare.getScreenHorizWidth()  * 1 / 6),
						HardWare.getScreenHorizWidth() - HardWare.getScreenHorizWidth() / 4
								- HardWare.getScreenHorizWidth() * 1 / 12
								- HardWare.getScreenHorizWidth()  * 1 / 6 * 3 };
				title = new String[] { "产品名称", "批次号", "生产日期", "数量", "零售价", "退货原因" };
			} else {
				columnwidth = new int[] { HardWare.getScreenHorizWidth() / 4, (HardWare.getScreenHorizWidth() * 1 / 4), 
						(HardWare.getScreenHorizWidth() * 1 / 4), 
						HardWare.getScreenHorizWidth() - HardWare.getScreenHorizWidth() / 4 * 3 };
				title = new String[] { "产品名称", "数量", "零售价", "退货原因" };
			}

		} else if (mType == 4) {
			columnwidth = new int[] { HardWare.getScreenHorizWidth() / 2,
					HardWare.getScreenHorizWidth() - HardWare.getScreenHorizWidth() / 2 };
			title = new String[] { "产品名称", "零售价" };
		} else if (mType == 5) {
			// Same remainder rule for four columns: with width 900 the columns are 300, 200, 200
			// and 900 − 300 − 400 = 200.
			columnwidth = new int[] { HardWare.getScreenHorizWidth() / 3,
					(HardWare.getScreenHorizWidth() * 2 / 9), (HardWare.getScreenHorizWidth() * 2 / 9),
					HardWare.getScreenHorizWidth() - HardWare.getScreenHorizWidth() / 3 - (HardWare.getScreenHorizWidth() * 2 / 9) * 2 };
			title = new String[] { "产品名称", "零售价", "促销形式", "其他备注" };
		}
		
		// Widths and titles must be set before rows are added and the list is built, since
		// buildListView lays out from them.
		mTableView.setColumeWidth(columnwidth);
		mTableView.setTitle(title);
		
		addStockTableData();
		mTableView.buildListView();
	}

	// 外部函数调用更新数据
	private void addStockTableData() {
		// Both lists are cleared together and refilled by the same call, which keeps display rows
		// and records index-aligned for the delete handler.
		mTableData.clear();
		mContentValues.clear();
		
		if (mType == 0 || mType == 6) { // 盘点数据
			mTotalNum = CheckStoreDB.getInstance().fillCheckStoreData(mContentValues, mTableData, mIsHasTerm, mIsStockOrder, mBrandId);
			mTotalNumStr = Integer.toString(mTotalNum);
		}
		else if (mType == 1 || mType == 3 || mType == 9 || mType == 17) { // 下单数据
			// Regular order rows are added first, then gift rows from the promotion calculation
			// are appended to the same two lists, so gifts appear at the end of the table.
			mTotalNumStr = AdviceOrderDB.getInstance().fillCheckStoreData(mContentValues, mTableData, mTableType);
			PromotionCalculatedDB.getInstance().fillGiftOrderData(mContentValues, mTableData, mTableType);
		} else if (mType == 10 || mType == 11 || mType == 12
				|| mType == 13 || mType == 14) { // 下单数据
						// Marketing orders pass mType itself as the table type instead of
						// mTableType.
						mTotalNumStr = AdviceOrderDB.getInstance().fillCheckMarketingStoreData
									(mContentValues, mTableData, mType);
		}
		else if(mType == 21 || mType == 22){	//品牌填报、餐饮
			// Registration data is filtered by both mType and subType.
			mTotalNumStr = AdviceOrderDB.getInstance()
					.fillCheckRegisterStoreData(mContentValues,mTableData,mType,subType);
		}
		else if (mType == 2) { // 退货数据
			mTotalNumStr = BackCommodityDB.getInstance().fillCheckStoreData(mContentValues, mTableData, mIsHasTerm);
		} else if (mType == 4) { // 码放数据
			mTotalNum = ShopEntryDB.getInstance().fillCheckStoreData(mContentValues, mTableData);
			mTotalNumStr = Integer.toString(mTotalNum);
		} else if (mType == 5) { // 竞品数据
			mTotalNum = CompetitionRecordDB.getInstance().fillCheckStoreData(mContentValues, mTableData);
			mTotalNumStr = Integer.toString(mTotalNum);
		}

		// Hands the refilled list to the table; callers still have to refresh the view to show it.
		mTableView.setDatasArray(mTableData);
	}

	// 初始化控件
	private void initControlView() {
		
	    mTableView = (TableView) findViewById(R.id.table_collect);
	    mTxtTotal  = (TextView)findViewById(R.id.text_total_num);
	    
	    mImageView = (ImageView) findViewById(R.id.imageview_signature_horizental);
	    mTextView = (TextView) findViewById(R.id.textview_signature_horizental);
	    mBottomButton = (Button)findViewById(R.id.button_bottom_3);
	    
	    // Signature lookup: brand registration only for subType 1 or 2, catering for any subType,
	    // and every other mode uses the order signature for type 1 and the return signature
	    // otherwise, keyed by the current visit id.
	    if (mType == 21 && (subType == 1 || subType == 2)) {
	    	mSignatureId = PhotoMsgDB.getInstance().getSignaturePhotoId1(PhotoType.SIGN_REGISTER_BRAND.ordinal(), PrefsSys.getRegisterVisitId(),String.valueOf(subType));
	    } else if (mType == 22) {
	    	mSignatureId = PhotoMsgDB.getInstance().getSignaturePhotoId1(PhotoType.SIGN_REGISTER_JUDGE.ordinal(), PrefsSys.getRegisterVisitId(),String.valueOf(subType));
	    }else {
	    	mSignatureId = PhotoMsgDB.getInstance().getSignaturePhotoId(mType == 1 ? PhotoType.SIGN_ORDER.ordinal() : PhotoType.SIGN_BACKCOMMODITY.ordinal(), PrefsSys.getVisitId());
	    }
	    // Only order, return and the two registration modes show a signature area, and only when a
	    // signature photo exists.
	    if(mType == 1 || mType == 2 || mType == 21 || mType == 22) {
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
	    
	    mTxtHint1 = (TextView)findViewById(R.id.text_hint1);
	    mTxtHint2 = (TextView)findViewById(R.id.text_hint2);
	    // Order-like modes get the order hint and return mode the return hint; other modes keep
	    // the layout's default text.
	    if (mType == 1 || mType == 3 || mType == 9 || mType == 10 || mType == 11 ||
				mType == 12 || mType == 13 || mType == 14 || mType == 17 ||
				mType == 21 || mType == 22 ) { 
	    	mTxtHint1.setText(R.string.visit_ordercollectactivity_hint);
	    	mTxtHint2.setText(R.string.visit_priceunit);
		}
	    else if(mType == 2) {
	    	mTxtHint1.setText(R.string.visit_backcommoditycollectactivity_hint);
	    	mTxtHint2.setText(R.string.visit_priceunit);
	    }
	    
		mTableData = new ArrayList<ArrayList<String>>();
		// Long press on a row asks to delete it; see delectDataListener.
		mTableView.setItemLongClickListener(delectDataListener);
		
	}
	
	private void setTotalTextView() {
		// Shows whatever the last addStockTableData call stored, amount string or count.
		mTxtTotal.setText(new StringBuilder().append(mTotalNumStr).toString());
	}
	
	@Override 
    protected void onDestroy() {
		super.onDestroy();
		// The lists are dropped here, so nothing may call addStockTableData after destruction.
		mTableData = null;
		mContentValues = null;

		// The signature id is taken off PhotoUtil's lock list only if one was loaded.
		if(!TextUtils.isEmpty(mSignatureId))
			PhotoUtil.getInstance().removeId2LockList(mSignatureId);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on first show and again after the signature, remark or calculation screens return,
		// so a newly saved signature or changed order data appears without reopening.
		if (mType == 21 && (subType == 1 || subType == 2)) {
			mSignatureId = PhotoMsgDB.getInstance().getSignaturePhotoId1(PhotoType.SIGN_REGISTER_BRAND.ordinal(), PrefsSys.getRegisterVisitId(),String.valueOf(subType));
		} else if (mType == 22) {
			mSignatureId = PhotoMsgDB.getInstance().getSignaturePhotoId1(PhotoType.SIGN_REGISTER_JUDGE.ordinal(), PrefsSys.getRegisterVisitId(),String.valueOf(subType));
		} else {
		mSignatureId = PhotoMsgDB.getInstance()
		.getSignaturePhotoId(mType == 1 ? PhotoType.SIGN_ORDER.ordinal()
				: PhotoType.SIGN_BACKCOMMODITY.ordinal(), PrefsSys.getVisitId());
		}

		// Unlike initControlView, only types 1 and 2 update the signature area here; a signature
		// found also locks the table against item clicks and hides button_bottom_4.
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
				mTableView.setListViewOnItemClickListen(null);
				Button btn = (Button) findViewById(R.id.button_bottom_4);
				btn.setVisibility(View.GONE);
			}
		}
		
		// Full reload because the screens opened from here may have changed the records;
		// refreshTableView(true) redraws with the new list.
		addStockTableData();
		mTableView.refreshTableView(true);
		setTotalTextView();
		
		// The calculate button is relabelled with the stored promotion policy count, e.g. label
		// "(3)" when three fixed policies apply; the long-press delete updates this same count.
		if (mNeedCalculate == 1) {
			String calculateCount = new StringBuilder().append(getResources().getString(R.string.visit_promotionpolicycalculateactivity_calculate))
					.append("(")
					.append(PrefsSys.getLocalPromotionCaseCount())
					.append(")").toString();
			mBottomButton.setText(calculateCount);
		}
	}

	 // 删除数据
	private AdapterView.OnItemLongClickListener delectDataListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> arg0, View arg1, final int index, long arg3) {
			
			String mMsgHint = getResources().getString(R.string.visit_delrecord);

			DialogView dv = new DialogView(CollectHorizontalActivity.this, new DialogView.ConfirmListener() {
				@Override
				public void onClick() {
					// Runs only after the user confirms the dialog; the record supplies the
					// commodity id and, for some modes, the batch and commodity type that narrow
					// the delete.
					ContentValues cv = mContentValues.get(index);
					int commodityID = cv.getAsInteger("commodityid");
					mIsDelete = true;

					//盘点
					if (mType == 0 || mType == 6) {
						// Batch-tracked commodities are deleted per batch (productcode), so other
						// batches of the same product in this visit stay; otherwise every row of
						// the commodity in this visit goes.
						int hasterm = CommodityDB.getInstance().getCommodityDatailInfo(commodityID).getHasTerm();
						if (hasterm == 1) {
							String batch = cv.getAsString("productcode");
							DBUtils.getInstance().DeleteDataByCondition("table_work_checkstore","commodityid", commodityID,
									"productcode",batch,"visitid",PrefsSys.getVisitId());
						} else {
							DBUtils.getInstance().DeleteDataByCondition("table_work_checkstore","commodityid", commodityID, "visitid",PrefsSys.getVisitId());
						}
					} else if (mType == 1
							|| mType == 3
							|| mType == 9
							|| mType == 17) {
						String commodityType = cv.getAsString("commoditytype");
						// Rows whose commoditytype is "1" are not deleted from the order table;
						// any other type, including null, is deleted with type equal to mTableType
						// and the current visit.
						if(commodityType == null || !commodityType.equals("1")) {
							DBUtils.getInstance().delete("table_work_adviceorder", 
									"commodityid = ? and commoditytype = ? and visitid = ? and type = ?", 
										new String[]{Integer.toString(commodityID), commodityType, PrefsSys.getVisitId(),Integer.toString(mTableType)});
						}
						// Removing a non-"2" row for a mode that needs calculation cancels the
						// executed policy and recounts applicable fixed policies, so the calculate
						// button shows the new count and the user has to recalculate.
						if(mNeedCalculate == 1 && (commodityType == null || !commodityType.equals("2"))) {
							PromotionCalculatedDB.getInstance().cancleExcutedPolicy(mType);
							ArrayList<FormPromotionCase> promotionCaseList = new ArrayList<FormPromotionCase>();
							int count = PromotionCalculateUtils.getFixedPolicyList(promotionCaseList, mShopId);
							PrefsSys.setLocalPromotionCaseCount(count);

							String calculateCount = new StringBuilder().append(getResources().getString(R.string.visit_promotionpolicycalculateactivity_calculate))
									.append("(")
									.append(PrefsSys.getLocalPromotionCaseCount())
									.append(")").toString();
							mBottomButton.setText(calculateCount);
						}
					} else if (mType == 10
							|| mType == 11
							|| mType == 12
							|| mType == 13
							|| mType == 14) {
						String commodityType = cv.getAsString("commoditytype");
						// Marketing order deletes match on commodity, commodity type and mType but
						// not on visit id.
						if(commodityType == null || !commodityType.equals("1")) {
							DBUtils.getInstance().delete("table_work_adviceorder", 
									"commodityid = ? and commoditytype = ? and type = ?", 
										new String[]{Integer.toString(commodityID), commodityType, Integer.toString(mType)});
						}
					} else if (mType == 2) {
						int hasterm = CommodityDB.getInstance().getCommodityDatailInfo(commodityID).getHasTerm();
						if (hasterm == 1) {
							String batch = cv.getAsString("productcode");
							DBUtils.getInstance().DeleteDataByCondition("table_work_backcommodity","commodityid", commodityID,
										"productcode", batch,"visitid",PrefsSys.getVisitId());
						} else {
							DBUtils.getInstance().DeleteDataByCondition("table_work_backcommodity","commodityid", commodityID,"visitid",PrefsSys.getVisitId());
						}
					} else if (mType == 4) {
			    		DBUtils.getInstance().DeleteDataByCondition("table_work_shopentry","commodityid",commodityID,"visitid", PrefsSys.getVisitId()); 
			    	} else if (mType == 5) {
			    		DBUtils.getInstance().DeleteDataByCondition("table_work_competitionrecord","commodityid",commodityID,"visitid", PrefsSys.getVisitId());
			    	}
					//品牌、餐饮填报
					else if(mType == 21 || mType == 22){
						String commodityType = cv.getAsString("commoditytype");
						if(commodityType == null || !commodityType.equals("1")) {
							// For registration rows the productcode column is matched against
							// subType as a string.
							DBUtils.getInstance().delete("table_work_adviceorder",
									"commodityid = ? and commoditytype = ? " +
											"and type = ? and productcode = ?",
									new String[]{Integer.toString(commodityID),
											commodityType, Integer.toString(mType),
											Integer.toString(subType)});
						}
					}
					
					// Reload and redraw so the table, the parallel records and the total all
					// reflect the delete.
					addStockTableData();
					mTableView.refreshTableView();
					setTotalTextView();
				}
			},mMsgHint);
			
			dv.show();
			dv.setConfirmBtnText(R.string.delete);
			// Returning false tells the list the long press was not consumed.
			return false;
		}
	};
	
    // 打印1 
	private YXOnClickListener printClickListener1 = new YXOnClickListener() {
		@Override
	    public void onNewClick(View v) {
			// A bill is refused when there is nothing to print: order mode checks this shop's
			// order count for the visit and return mode checks the return count.
			if(mType == 1) {
				int num = AdviceOrderDB.getInstance().getOrderNum(mShopId,PrefsSys.getVisitId(),mTableType);
				if(num == 0) {
					new WarningView().toast(CollectHorizontalActivity.this, R.string.ordermanage_collectverticalactivity_noorder_cannot_print);
					return;
				}
			}
			if(mType == 2) {
				int num = BackCommodityDB.getInstance().getBackCommodityNum();
				if(num == 0) {
					new WarningView().toast(CollectHorizontalActivity.this, R.string.ordermanage_collectverticalactivity_noback_cannot_print);
					return;
				}
			}
			
			String printerStr = getPrintStr();
			
            int flag = 0;
            String imagePath = "";
            // A stored signature is printed as an image: flag 1 plus the path in the image
            // directory named after the photo id with ".jpg"; otherwise flag 0 and an empty path.
            if(!TextUtils.isEmpty(mSignatureId) && !mSignatureId.equals("-1")) {
            	flag = 1;
				imagePath = Constant.FILE_IMAGE_DIR + mSignatureId + ".jpg";
			}
			PrintBillUtilDB.getInstance().StartBluetooth(printerStr, CollectHorizontalActivity.this, flag, imagePath);
	    }
    };
    
 // 打印2
 	private YXOnClickListener printClickListener2 = new YXOnClickListener() {
 		@Override
 	    public void onNewClick(View v) {
 			// Used only for types 3 and 9, which always get a print button; the order count check
 			// runs whatever the mode.
 			int num = AdviceOrderDB.getInstance().getOrderNum(mShopId,PrefsSys.getVisitId(),mTableType);
 			if(num == 0) {
 				new WarningView().toast(CollectHorizontalActivity.this, R.string.ordermanage_collectverticalactivity_noorder_cannot_print);
 				return;
 			}
 			
 			String printerStr = getPrintStr();
 			int flag = 0;
            String imagePath = "";
            if(!TextUtils.isEmpty(mSignatureId) && !mSignatureId.equals("-1")) {
            	flag = 1;
				imagePath = Constant.FILE_IMAGE_DIR + mSignatureId + ".jpg";
			}
 			
 			PrintBillUtilDB.getInstance().StartBluetooth(printerStr, CollectHorizontalActivity.this, flag, imagePath);
 	    }
     };
	
    // 签单
	private YXOnClickListener signClickListener = new YXOnClickListener() {
		@Override
	    public void onNewClick(View v) {
			// Signing needs something to sign: orders and returns check their counts, and
			// registration modes need either order details (second argument 0) or gift details
			// (second argument 2) for this subType.
			if(mType == 1) {
				int num = AdviceOrderDB.getInstance().getOrderNum(mShopId,PrefsSys.getVisitId(),mTableType);
				if(num == 0) {
					new WarningView().toast(CollectHorizontalActivity.this, R.string.ordermanage_collectverticalactivity_noorder_cannot_sign);
					return;
				}
			}
			if(mType == 2) {
				int num = BackCommodityDB.getInstance().getBackCommodityNum();
				if(num == 0) {
					new WarningView().toast(CollectHorizontalActivity.this, R.string.ordermanage_collectverticalactivity_noback_cannot_sign);
					return;
				}
			}
			if (mType == 21 || mType == 22) {
				String orderDetail = ActivitiesRegisterActivity.getRegisterOrderDetail(mType,0,subType);
				String giftDetail = ActivitiesRegisterActivity.getRegisterOrderDetail(mType,2,subType);
				if(TextUtils.isEmpty(orderDetail) && TextUtils.isEmpty(giftDetail)) {
					new WarningView().toast(CollectHorizontalActivity.this, R.string.ordermanage_collectverticalactivity_noorder_cannot_sign);
					return;
				}
			}
			
			// The photo type sent to the signature screen matches the one used to read
			// mSignatureId, so onResume finds the new signature when this screen returns.
			Intent intent = new Intent();
			//品牌、餐饮签名
			if (mType == 21) {
				intent.putExtra("PicType", PhotoType.SIGN_REGISTER_BRAND.ordinal());
				intent.putExtra("otherItem", String.valueOf(subType));
			}
			else if (mType == 22) {
				intent.putExtra("PicType", PhotoType.SIGN_REGISTER_JUDGE.ordinal());
				intent.putExtra("otherItem", String.valueOf(subType));
			}
			else {
				intent.putExtra("PicType", mType == 1 ? PhotoType.SIGN_ORDER.ordinal() : PhotoType.SIGN_BACKCOMMODITY.ordinal());
			}

	        intent.putExtra("shopId", mShopId);
	        intent.setClass(CollectHorizontalActivity.this, SignatureActivity.class);
	        startActivity(intent);
	    }
    };
    
    // 计算
	private YXOnClickListener calculateClickListener = new YXOnClickListener() {
		@Override
	    public void onNewClick(View v) {
			Intent intent = new Intent();
	        // The promotion policy list is filtered by shop; after it closes, onResume refreshes
	        // the gift rows and button count.
	        intent.putExtra("ShopId", mShopId);
			intent.setClass(CollectHorizontalActivity.this, PromotionPolicyListActivity.class);
			startActivity(intent);
		}
	};
	
	// 订单备注
	private YXOnClickListener remarkClickListener = new YXOnClickListener() {
		@Override
		public void onNewClick(View v) {
			Intent intent = new Intent();
			intent.putExtra("StepId", mStepId);
			// Only marketing types and 17 send the mode to the remark screen; other modes send
			// just the step id.
			if(mType == 10 || mType == 11 ||
					mType == 12 || mType == 13 ||
					mType == 14 || mType == 17) {
				intent.putExtra("Type", mType);
			}
			intent.setClass(CollectHorizontalActivity.this, OrderRemarkActivity.class);
			startActivity(intent);
		}
	};
    
    // 下单确认
	private YXOnClickListener orderCommitListener = new YXOnClickListener() {
		@Override
	    public void onNewClick(View v) {
			// Commit is refused with a toast when the shop has no order rows for this visit and
			// table type.
			int num = AdviceOrderDB.getInstance().getOrderNum(mShopId,PrefsSys.getVisitId(),mTableType);
			if(num == 0) {
				new WarningView().toast(CollectHorizontalActivity.this, R.string.ordermanage_collectverticalactivity_noorder);
			} else {
				// hasCalculate is true when no calculation is needed or no fixed policy applies;
				// otherwise it comes from whether gift data exists, and it only chooses the
				// confirmation wording.
				if(mNeedCalculate == 1) {
					ArrayList<FormPromotionCase> promotionCaseList = new ArrayList<FormPromotionCase>();
					int count = PromotionCalculateUtils.getFixedPolicyList(promotionCaseList, mShopId);
					if(count == 0) {//没有参与促销的政策
						hasCalculate = true;
					} else {
						hasCalculate = PromotionCalculatedDB.getInstance().getGiftData();
					}
				} else {
					hasCalculate = true;
				}
				openQueryCommitOrder();
			}
	    }
    };
    
    /**
	 * 是否确认关闭界面
	 * */
	protected void openQueryCommitOrder() {
		new DialogView(CollectHorizontalActivity.this,new DialogView.ConfirmListener() {
			@Override
			public void onClick() {
				// Guard against a double confirm; the flag is never reset, so the commit runs at
				// most once per screen instance.
				if(!mIsFinish) {
					mIsFinish = true;
					VisitedShopInfo mUpDefinedVisitProtocol = new VisitedShopInfo();
					mUpDefinedVisitProtocol.setOutTime(GpsUtils.getDateTime());
					mUpDefinedVisitProtocol.setOutPos(Position.getPosJSONObject().toString());
					mUpDefinedVisitProtocol.setVisitId(PrefsSys.getVisitId());
					mUpDefinedVisitProtocol.setVisitType(PrefsSys.getVisitType());
					mUpDefinedVisitProtocol.setIsPass(0);
					mUpDefinedVisitProtocol.setPassReason("");
					// Marks the visit as having an order with status value 3; leave time and
					// position are the current ones.
					mUpDefinedVisitProtocol.setHasOrder(3);		// 是否下单
					mUpDefinedVisitProtocol.setInTime(PrefsSys.getVisitId());
					mUpDefinedVisitProtocol.setInPos(Position.getPosJSONObject().toString());
					// A negative shop id is a temporary one and is swapped for the id the shop got
					// after syncing; if it stays negative the visit is saved but not uploaded.
					if (mShopId < 0)
						mShopId = ShopDB.getInstance().getNewShopIdByTempId(mShopId);
					mUpDefinedVisitProtocol.setShopId(mShopId);
					VisitedShopDB.getInstance().saveVisitData(mUpDefinedVisitProtocol);
					
					// 启动服务上传
					if(mUpDefinedVisitProtocol.getShopId() > 0) {
						Intent serviceIntent = new Intent();
					    serviceIntent.putExtra("VisitId",mUpDefinedVisitProtocol.getVisitId()); 
					    serviceIntent.setClass(CollectHorizontalActivity.this, VisitService.class);
					    startService(serviceIntent);
					}
					
					// Clearing the visit id ends the visit, so later lookups keyed by visit id no
					// longer match it.
					PrefsSys.setVisitId("");
					finish();
				}
			}
		},hasCalculate ? getResources().getString(R.string.ordermanage_collectverticalactivity_commit_order)
				: getResources().getString(R.string.ordermanage_collectverticalactivity_commit_order_nocalculate)).show();
	}
	
	/**
	 * 获取打印内容
	 * */
	public String getPrintStr() {
		// The bill is a shop header, a line of asterisks, then the order or return body, repeated
		// mPrintNum times.
		StringBuffer printStr = new StringBuffer();
		
		BillItem headBillInfo = new BillItem();
		// The header always uses bill type 9 with the shop details filled in for mShopId.
		headBillInfo.setBillType(9);
		PrintBillUtilDB.getShopInfoForPrint(mShopId, headBillInfo);	

		String tmpPrintStr = PrintBillUtilDB.getInstance().printBill(headBillInfo,
				BillEnum.BillType.CARCOMMONHEAD,this);
		printStr.append(tmpPrintStr);
		printStr.append("******************************\n");
		
		
		BillEnum.BillType mBillType = null;
		BillItem billInfo = new BillItem();
		// Only types 1, 2, 3, 9 and 10–14 pick a body bill type: orders 10, returns 11, activity
		// orders 12; phone and marketing orders both use type 10 with the phone-order layout.
		if(mType == 1) {
			billInfo.setBillType(10);
			mBillType = BillEnum.BillType.SALEORDER;
		} else if(mType == 2) {
			billInfo.setBillType(11);
			mBillType = BillEnum.BillType.SALERETURN;
		} else if(mType == 3) {
			billInfo.setBillType(10);
			mBillType = BillEnum.BillType.TELORDER;
		} else if(mType == 9) {
			billInfo.setBillType(12);
			mBillType = BillEnum.BillType.ACTIVEORDER;
		} else if(mType == 10 || mType == 11 ||
				mType == 12 || mType == 13 ||
				mType == 14) {
			billInfo.setBillType(10);
			mBillType = BillEnum.BillType.TELORDER;
		}
		
		if (!TextUtils.isEmpty(mSignatureId) && !mSignatureId.equals("-1"))
			billInfo.setSignature(Constant.FILE_IMAGE_DIR + mSignatureId + ".jpg");
		// The account is mTotalNumStr, the same text shown as the total on screen.
		billInfo.setAccount(mTotalNumStr);
		
		// Items come from the raw record list, returns via BackCommodityDB and every other mode
		// via AdviceOrderDB.
		if(mType == 2) {
			BackCommodityDB.getInstance().PrintReturnCommodityInfo(mContentValues, billInfo);
		} else {
			AdviceOrderDB.getInstance().PrintOrderCommodityInfo(mContentValues, billInfo);
		}
		
		tmpPrintStr = PrintBillUtilDB.getInstance().printBill(billInfo,
				mBillType,this);
		printStr.append(tmpPrintStr);
		printStr.append("\n");
		
		String finalPrinterStr = "";
		// Copies are concatenated, e.g. mPrintNum 2 yields the full header and body twice in one
		// string; 0 still prints once.
		if(mPrintNum == 0) {
			finalPrinterStr = printStr.toString();
		} else {
			for(int i = 0; i < mPrintNum; i++) {
				finalPrinterStr = finalPrinterStr + printStr.toString();
			}
		}
		return finalPrinterStr;
	}
	
	/**
	 * Builds a plain-text receipt header: bill name chosen by type (order, return, phone order or
	 * activity order; any other type leaves it empty), salesperson, shop name, current time and a
	 * column header for quantity, unit price and subtotal.
	 */
	public static String getPrintStrHead(int shopId, int type){
		StringBuffer sb = new StringBuffer("");
		String shopName = ShopDB.getInstance().getShopName(shopId);
		String billTypeName = "";
		if(type == 1) {
			billTypeName = "订单";
		} else if(type == 2) {
			billTypeName = "退货订单";
		} else if(type == 3) {
			billTypeName = "电话订单";
		} else if(type == 9) {
			billTypeName = "活动下单";
		}
		sb.append("\n");
		sb.append("\n");
		sb.append("          "+billTypeName+"单据\n");
		sb.append("业务员："+PrefsSys.getUserName() + "\n");
		sb.append("门店名称：" + shopName + "\n" );
		sb.append("时间："+GpsUtils.getDateTime()+"\n");
		
		sb.append("******************************\n");
		sb.append("数量     ");
		sb.append("单价        ");
		sb.append("小计");
		sb.append("\n");
		String headStr = sb.toString();
		return headStr;
	}
	
	/**
	 * Footer line after asterisks: type 2 labels the amount as the return amount, any other type
	 * as the order amount, followed by moneyStr and the yuan unit.
	 */
	public static String getPrintStrBottom(String moneyStr, int type){
		StringBuffer sb = new StringBuffer("");
		String billTypeName;
		if(type == 2) {
			billTypeName = "退货金额";
		} else {
			billTypeName = "订单金额";
		}
		sb.append("******************************\n");
		sb.append("汇总： "+billTypeName);
		sb.append(moneyStr);
		sb.append(" 元");
		sb.append("\n");
		String bottomStr = sb.toString();
		return bottomStr;
	}
	
	/**
	 * Empty or null input gives an empty string; type 2 rows use the batch-aware formatter, all
	 * others the order formatter, which also handles gift rows.
	 */
	public static String getPrintStrMiddle(List<ContentValues> salesInfo, boolean isHasTerm, int type){
		StringBuffer sb = new StringBuffer("");
		if(salesInfo == null || salesInfo.size() == 0) {
			return "";
		}
		int size = salesInfo.size();
		for(int i=0; i< size; i++) {
			String commodityStr;
			ContentValues cv = salesInfo.get(i);
			if(type == 2) {
				commodityStr = getCommodityStr(cv, isHasTerm);
			} else {
				commodityStr = getCommodityStr(cv);
			}
			sb.append(commodityStr);
		}
		return sb.toString();
		
	}
	
	public static String getCommodityStr(ContentValues cv, boolean isHasTerm){
		StringBuffer sb = new StringBuffer("");
		if(cv == null || cv.size() == 0) {
			return "";
		}
		
		int commodityId = cv.getAsInteger("commodityid");
		String[] commodityName = CommodityDB.getInstance().getCommodityNameScale(commodityId);
		String commodityNameStr = commodityName[0] + commodityName[1];
		sb.append(commodityNameStr);
		sb.append("\n");
		if(isHasTerm){
			String batch = cv.getAsString("productcode");
			String produceDate = cv.getAsString("productdate");
			// The batch line appears only when productcode is non-empty.
			if(batch.length() > 0) {
				sb.append(batch + "    ");
				sb.append(produceDate);
				sb.append("\n");
			}
		}

		String [] commodityUnit = new String[CommodityDB.getInstance().getUnitsByCommodityID(commodityId).length];
		commodityUnit = CommodityDB.getInstance().getUnitsByCommodityID(commodityId);
		
		String bigNum = cv.getAsString("bignum");
		String bigPrice = cv.getAsString("bigprice");
		// The big-unit part is printed only when both quantity and price are non-zero; columns are
		// left-aligned and padded to 7 and 9 characters.
		if(GpsUtils.strToInt(bigNum) != 0 && GpsUtils.strToFloat(bigPrice)!= 0){
			String bigNumStr = String.format("%-7s", bigNum+commodityUnit[0]);
			sb.append(bigNumStr);
			sb.append(" ");
			if(bigPrice == null || bigPrice.length() == 0){
				bigPrice = "";
			}
			bigNumStr = String.format("%-9s", bigPrice + "元/" + commodityUnit[0]);
			sb.append(bigNumStr);
			sb.append(" ");
		}
		
		String smallNum = cv.getAsString("smallnum");
		String smallPrice = cv.getAsString("smallprice");
		/**string2float！=0 使用float比较*/
		String smallUnit;
		// The small quantity uses the second unit only when a big-unit part was printed; otherwise
		// it is labelled with the first unit.
		if(GpsUtils.strToInt(bigNum) != 0 && GpsUtils.strToFloat(bigPrice) != 0){
			smallUnit = commodityUnit[1];
		} else {
			smallUnit = commodityUnit[0];
		}
		if(GpsUtils.strToInt(smallNum) != 0 && GpsUtils.strToFloat(smallPrice) != 0){
			sb.append("\n");
			String smallNumStr = String.format("%-7s", smallNum + smallUnit);
			sb.append(smallNumStr);
			sb.append(" ");
			
			if(smallPrice == null || smallPrice.length() == 0){
				smallPrice = "";
			}
			smallNumStr = String.format("%-9s", smallPrice + "元/" + smallUnit);
			sb.append(smallNumStr);
			sb.append(" ");
		}
		
		// Line total is big price × big count + small price × small count in priceStrToLong's
		// units, turned back into a price string: e.g. 2 × 10.00 + 3 × 1.50 gives 23.00 yuan when
		// the conversion round-trips.
		long total = GpsUtils.priceStrToLong(bigPrice) * GpsUtils.strToInt(bigNum) 
				+ GpsUtils.priceStrToLong(smallPrice) * GpsUtils.strToInt(smallNum);
		String totalSumStr = String.format("%-8s", GpsUtils.longToPriceStr(total) + "元");
		sb.append(totalSumStr);
		sb.append("\n");

		return sb.toString();
	}
	
	public static String  getCommodityStr(ContentValues cv){
		StringBuffer sb = new StringBuffer("");
		if(cv == null || cv.size() == 0) {
			return "";
		}

		String commodityType = cv.getAsString("commoditytype");
		if(commodityType != null && (commodityType.equals("1") || commodityType.equals("2"))) {
			getGiftStr(cv,sb);
		} else {
			int commodityId = cv.getAsInteger("commodityid");
			String[] commodityName = CommodityDB.getInstance().getCommodityNameScale(commodityId);
			String commodityNameStr = commodityName[0] + commodityName[1];
			sb.append(commodityNameStr);
			sb.append("\n");
			
			String [] commodityUnit = new String[CommodityDB.getInstance().getUnitsByCommodityID(commodityId).length];
			commodityUnit = CommodityDB.getInstance().getUnitsByCommodityID(commodityId);
			
			String bigNum = cv.getAsString("bignum");
			String bigPrice = cv.getAsString("bigprice");
			// Unlike the return formatter, the big-unit part depends only on a non-zero quantity,
			// so a zero or empty price still prints.
			if(GpsUtils.strToInt(bigNum) != 0){
				String bigNumStr = String.format("%-7s", bigNum+commodityUnit[0]);
				sb.append(bigNumStr);
				sb.append(" ");
				if(bigPrice == null || bigPrice.length() == 0){
					bigPrice = "";
				}
				bigNumStr = String.format("%-9s", bigPrice + "元/" + commodityUnit[0]);
				sb.append(bigNumStr);
				sb.append(" ");
			}
			
			String smallNum = cv.getAsString("smallnum");
			String smallPrice = cv.getAsString("smallprice");
			if(GpsUtils.strToInt(smallNum) != 0){
				sb.append("\n");
				String smallUnit;
				// A commodity with a single unit labels its small quantity with that unit;
				// otherwise the second unit is used.
				if(commodityUnit.length == 1) {
					smallUnit = commodityUnit[0];
				} else {
					smallUnit = commodityUnit[1];
				}
				String smallNumStr = String.format("%-7s", smallNum + smallUnit);
				sb.append(smallNumStr);
				sb.append(" ");
				
				if(smallPrice == null || smallPrice.length() == 0){
					smallPrice = "";
				}
				smallNumStr = String.format("%-9s", smallPrice + "元/" + smallUnit);
				sb.append(smallNumStr);
				sb.append(" ");
			}

			long total = GpsUtils.priceStrToLong(bigPrice) * GpsUtils.strToInt(bigNum) 
					+ GpsUtils.priceStrToLong(smallPrice) * GpsUtils.strToInt(smallNum);
			String totalSumStr = String.format("%-8s", GpsUtils.longToPriceStr(total) + "元");
			sb.append(totalSumStr);
			sb.append("\n");
		}

		return sb.toString();
	}
	
	/**
	 * Appends a gift line whose quantities carry the gift label instead of a price and whose
	 * subtotal is always "0.00".
	 */
	private static void getGiftStr(ContentValues cv, StringBuffer sb) {
		int commodityId = cv.getAsInteger("commodityid");
		// Commodity id 0 means a gift not in the commodity table; its name comes from the record's
		// own name field and its big quantity is printed without a unit.
		if(commodityId == 0) {
			String commodityNameStr = cv.getAsString("commdityname");
			sb.append(commodityNameStr);
			sb.append("\n");

			String bigNum = cv.getAsString("bignum");
			String bigNumStr = String.format("%-8s", bigNum);
			sb.append(bigNumStr);
			sb.append(" ");
			bigNumStr = String.format("%-9s", "赠品");
			sb.append(bigNumStr);
			sb.append(" ");
		} else {
			String[] commodityName = CommodityDB.getInstance().getCommodityNameScale(commodityId);
			String commodityNameStr = commodityName[0] + commodityName[1];
			sb.append(commodityNameStr);
			sb.append("\n");
			
			String [] commodityUnit = new String[CommodityDB.getInstance().getUnitsByCommodityID(commodityId).length];
			commodityUnit = CommodityDB.getInstance().getUnitsByCommodityID(commodityId);
			
			String bigNum = cv.getAsString("bignum");
			String smallNum = cv.getAsString("smallnum");
			// Known commodities print big and small gift quantities with units, picking the small
			// unit as the order formatter does.
			if(GpsUtils.strToInt(bigNum) != 0){
				String bigNumStr = String.format("%-7s", bigNum + commodityUnit[0]);
				sb.append(bigNumStr);
				sb.append(" ");
				bigNumStr = String.format("%-9s", "赠品");
				sb.append(bigNumStr);
				sb.append(" ");
			}
			
			if(GpsUtils.strToInt(smallNum) != 0){
				sb.append("\n");
				String smallUnit;
				if(commodityUnit.length == 1) {
					smallUnit = commodityUnit[0];
				} else {
					smallUnit = commodityUnit[1];
				}
				String smallNumStr = String.format("%-7s", smallNum + smallUnit);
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
	 * Result contract for the caller: "portrait" is 1 only when the user asked to switch to
	 * portrait, and "IsDelete" reports whether any row was deleted here.
	 */
	protected void setResultData(int isportrait) {
		Bundle resultBundle = new Bundle();
		Intent resultIntent = new Intent();
		resultBundle.putInt("portrait", isportrait);
		resultBundle.putBoolean("IsDelete", mIsDelete);
		resultIntent.putExtras(resultBundle);
		this.setResult(RESULT_OK, resultIntent);
	}
	
	@Override
	public void onBackPressed() {
		// The result is set before super so it is in place when the activity finishes.
		setResultData(0);
		super.onBackPressed();
	}
	
	private void initBottomButtonView() {
		// With bDisabled set no bottom buttons are created, so the screen is view-only apart from
		// long-press delete.
		if (!bDisabled) {
			// Phone and activity orders always get print (with its own order count check) and a
			// commit-order action; the other modes get print and sign only when the intent asks
			// for them.
			if (mType == 3 || mType == 9) {
				initBottomButton(R.string.visit_print,
					printClickListener2,
					mNeedRemark == 1?R.string.visit_remark:0,
					mNeedRemark == 1?remarkClickListener:null,
					mNeedCalculate == 1?R.string.visit_promotionpolicycalculateactivity_calculate:0,
					mNeedCalculate == 1?calculateClickListener:null,
					R.string.visit_commit_order, 
					orderCommitListener, 
					0, 
					null
					);
			} else {
				initBottomButton(mNeedPrint == 1?R.string.visit_print:0,
					mNeedPrint == 1?printClickListener1:null,
					mNeedRemark == 1?R.string.visit_remark:0,
					mNeedRemark == 1?remarkClickListener:null,
					mNeedCalculate == 1?R.string.visit_promotionpolicycalculateactivity_calculate:0,
					mNeedCalculate == 1?calculateClickListener:null,
					mNeedSign == 1?R.string.visit_sign_confirm:0,
					mNeedSign == 1?signClickListener:null,
					0, 
					null
			   );
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the commit guard, the delete flag and the brand id survive recreation; everything
		// else is rebuilt from the intent and the database.
		outState.putBoolean("mIsFinish", mIsFinish);
		outState.putBoolean("mIsDelete", mIsDelete);
		outState.putInt("BrandId", mBrandId);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// This runs after onCreate and before onResume, so the restored brand id is used by the
		// reload in onResume.
		mIsFinish = savedInstanceState.getBoolean("mIsFinish");
		mIsDelete = savedInstanceState.getBoolean("mIsDelete");
		mBrandId = savedInstanceState.getInt("BrandId");
	}
}
