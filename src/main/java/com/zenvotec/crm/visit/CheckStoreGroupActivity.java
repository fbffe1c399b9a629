/*
 * Runs one two-page tab screen for a visit entry step, with the page contents chosen by the
 * integer Type extra from the launching intent. Page 0 embeds an entry child activity and page 1
 * embeds a vertical summary child activity. Both are started through the LocalActivityManager
 * under the ids "test1" and "test2" and kept in typed fields. onCreate must run initParam before
 * initActivity, because the title, tabs, embedded classes and extras all depend on mType, the step
 * flags and the policy-calculation flag. Leaving through the title-bar left button or the back key
 * runs the same delivery-mode and distributor checks before finishing. Opening page 1 can forward
 * to a horizontal summary screen, whose result comes back through onActivityResult to refresh both
 * pages.
 */
package com.zenvotec.crm.visit;

import android.app.LocalActivityManager;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.zenvotec.crm.activitiesregistration.activities.ActivitiesRegisterActivity;
import com.zenvotec.crm.activitiesregistration.activities.ActivitiesRegisterOrderActivity;
import com.zenvotec.crm.basicinfo.FormFranchiser;
import com.zenvotec.crm.basicinfo.FormPromotionCase;
import com.zenvotec.crm.basicinfo.FranchiserDB;
import com.zenvotec.crm.basicinfo.SystemCodeDB;
import com.zenvotec.crm.common.Config;
import com.zenvotec.crm.displaymanager.activity.TerminalShowAppointGiftActivity;
import com.zenvotec.crm.displaymanager.bean.DisplayRegisterBean;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.marketingpromotion.MarketingOrderActivity;
import com.zenvotec.crm.marketingpromotion.MarketingPromotionActivity;
import com.zenvotec.crm.views.CommonTabActivity;
import com.zenvotec.crm.views.DialogView;
import com.zenvotec.crm.views.WarningView;
import com.zenvotec.crm.visit.carsale.AddCarAdvanceOrderActivity;
import com.zenvotec.crm.visit.carsale.AddCarBackCommodityActivity;
import com.zenvotec.crm.visit.carsale.AddCarOrderActivity;
import com.zenvotec.crm.visit.carsale.AddCarSaleActivity;
import com.zenvotec.crm.visit.carsale.CarCollectHorizontalActivity;
import com.zenvotec.crm.visit.carsale.CarCollectVerticalActivity;
import com.zenvotec.crm.visit.promotioncase.PromotionCalculateUtils;
import com.zenvotec.crm.visit.promotioncase.PromotionCalculatedDB;
import com.zenvotec.framework.preferences.PrefsSys;
import com.zenvotec.framework.utils.GpsUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements PageChangeListener and registers itself at the end of initActivity, so every tab
 * switch arrives at pageChanged.
 */
public class CheckStoreGroupActivity extends CommonTabActivity implements
		CommonTabActivity.PageChangeListener {
	private static final int SCREEN_LANDSCAPE = 0;
	/**
	 * Drives every branch in the class: title, embedded classes, extras passed on and exit checks.
	 * It is 0 when the intent has no Type extra. The values handled are 0 to 19, 21 and 22.
	 */
	private int mType = 0;
	private int mShopId;
	private int mRelatedVisitId;//下单拜访主拜访任务号
	/**
	 * Starts at 4 and is replaced by the "count" value of the step args when those args are
	 * parsed. It is passed on only to the shop entry page (type 4) as MaxNum.
	 */
	private int mMaxNum = 4;
	private LocalActivityManager mLocalActivityManager;
	/**
	 * Holds only the reference most recently passed to setStockContentValues and is null until
	 * then. This class never reads it itself.
	 */
	private ContentValues mStockInfo;//用于传递当前界面库存数据
	/**
	 * Written from getSelectedPage when the screen state is saved or the right button is pressed,
	 * and read back in onRestoreInstanceState to pick the page.
	 */
	private int mCurTabIndex;
	private VisitStepInfo mStepInfo;
	/**
	 * The three flags below are 0 or 1. They are copied into the extras of the summary screens,
	 * both vertical and horizontal, for the types that use them.
	 */
	private int mNeedPrint;//是否需要打印
	private int mNeedSign;//是否需要签字
	private int mNeedCalculate;//是否需要计算政策
	private int mStepId;
	private boolean mIsSingleStep;//是否单独步骤,为了退出时判断是否重新计算
	private int subType;
	private LinearLayout mOtherlayout1;
	private LinearLayout mOtherlayout2;
	private boolean hasCalculate = false;//判断是否成功计算了，true成功计算或则无需计算
	/**
	 * Only stored and returned through setIsModity and getIsModity; nothing in this class reads
	 * it.
	 */
	private boolean mIsModity = false;
	private int mDetailId;
	private int mTermianlId;
	private DisplayRegisterBean mDisplayRegister;
	private int mIsCheckVisit;
	private boolean bDisabled;
	/**
	 * After addActivityView, exactly one entry-page field and one summary-page field are non-null,
	 * the ones matching mType. pageChanged and onActivityResult call them without null checks, so
	 * the type-to-class mapping must stay the same in all three methods.
	 */
	public AddShopEntryActivity mAddShopEntryActivity;//登记信息
	public CarCollectVerticalActivity mCarCollectActivity;
	protected CollectVerticalActivity mAlreadyReportedActivity;//已报值页面
	private AddCheckStoreNewActivity mAddCheckStoreActivity;
	private AddOrderNewActivity mAddOrderThreeListActivity;
	private AddBackCommodityActivity mAddBackCommodityThreeListActivity;
	private AddCarOrderActivity mAddCarOrderActivity;
	private AddCarSaleActivity mAddCarSaleActivity;
	private AddCarBackCommodityActivity mAddCarBackCommodityActivity;
	private AddCarAdvanceOrderActivity mAddCarAdvanceOrderActivity;
	private MarketingOrderActivity mMarketingOrderActivity;
	private TerminalShowAppointGiftActivity mAppointGiftRegiserActivity;
	private ActivitiesRegisterOrderActivity mActivitiesRegisterOrderActivity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initParam may replace the visit id for types 2 and 3, so the flag written below is
		// stored under the new id rather than the previous one.
		super.onCreate(savedInstanceState);
		initParam();
		initActivity();
		//默认标记为荆酒下单
		String visitId = PrefsSys.getVisitId();
		// Writes the value "1" for the current visit under the JINGJIU_TAKEORDER slot on every
		// creation of this screen, whatever the type.
		VisitOtherDB.getInstance().setOtherSingleContent(visitId,
				VisitOtherDB.VisitOtherType.JINGJIU_TAKEORDER.ordinal(), "1", 0, null);
	}

	/**
	 * Non-null only for types 5 to 8, once addActivityView has run.
	 */
	public CarCollectVerticalActivity getCarCollectActivity() {
		return mCarCollectActivity;
	}

	/**
	 * Reads the launch extras with defaults (0, false, and -1 for terminal_type) and then works
	 * out the print, sign, count and calculation flags.
	 */
	private void initParam() {

		mDisplayRegister = (DisplayRegisterBean) getIntent()
				.getSerializableExtra("display_order_put");
		mDetailId = getIntent().getIntExtra("detail_id", 0);
		mShopId = getIntent().getIntExtra("ShopId", 0);
		mTermianlId = getIntent().getIntExtra("terminal_type", -1);

		mType = getIntent().getIntExtra("Type", 0);
		subType = getIntent().getIntExtra("SubType", 0);
		mRelatedVisitId = getIntent().getIntExtra("RelatedVisitId", 0);
		mIsCheckVisit = getIntent().getIntExtra("IsCheckVisit", 0);
		bDisabled = getIntent().getBooleanExtra("bDisabled", false);
		// Types 3 and 2 start a fresh visit id from the current date-time and skip the scheme
		// lookup. mStepId therefore stays 0 and mStepInfo stays null, so the title comes from the
		// fixed list in initActivity.
		if (mType == 3) {
			// 电话下单
			PrefsSys.setVisitType(Config.VisitType.DHDD.ordinal());
			PrefsSys.setVisitId(GpsUtils.getDateTime());
		} else if (mType == 2){
			PrefsSys.setVisitId(GpsUtils.getDateTime());
		} else {
			// Every other type loads its step definition from the scheme id and step id. The step
			// name becomes the title when no fixed title matches the type.
			int schemeId = getIntent().getIntExtra("SchemeId", 0);
			mStepId = getIntent().getIntExtra("StepId", 0);
			mIsSingleStep = getIntent().getBooleanExtra("IsSingleStep", false);
			mStepInfo = VisitSchemeDB.getInstance().getStepData(schemeId,
					mStepId);
			
			if (mType != 3 
					|| mType != 9) {
				// Args are read only when a scheme id above 0 was passed, and only from the first
				// field of the step.
				if (schemeId > 0) {
					VisitFieldInfo fieldInfo = VisitSchemeDB
							.getInstance().getFieldArrayData(schemeId, mStepId,
									0).get(0);
					String args = fieldInfo.getArgs();
					// Empty or missing args skip the parsing, so the three values keep what they
					// had before.
					if (null != args && args.length() != 0) {
					try {
						// optInt returns 0 for a missing key. Args of {"needPrint":1} therefore
						// give print 1, sign 0 and mMaxNum 0, not the default 4. Malformed JSON
						// fails in the constructor, so none of the three values change.
						JSONObject object = new JSONObject(args);
						mNeedPrint = object.optInt("needPrint");
						mNeedSign = object.optInt("needIdiograph");
						mMaxNum = object.optInt("count");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					}
				}
			}
		}
		//处理是否计算政策的问题
		String giftCal = SystemCodeDB.getInstance().getSystemCode(
				"GiftStyle");
		// GiftStyle "2", "3" or "9" turns policy calculation on. Null or any other code turns it
		// off, and leaving then counts as already calculated.
		if (null != giftCal
				&& (giftCal.equals("2")
						|| giftCal.equals("3")|| giftCal
						.equals("9"))) {
			mNeedCalculate = 1;
		} else {
			mNeedCalculate = 0;
		}
	}

	/**
	 * When this screen comes back into view, redraws the expandable lists of the entry pages whose
	 * mIsetStatus reports true. It also calls setStatus on whichever summary page exists, so their
	 * state is refreshed on every resume.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (null != mAddBackCommodityThreeListActivity && mAddBackCommodityThreeListActivity.mIsetStatus()) {// 回退时更新数据
			mAddBackCommodityThreeListActivity.mExpandAdapter
					.notifyDataSetChanged();
		}
		if (null != mAddCarBackCommodityActivity && mAddCarBackCommodityActivity.mIsetStatus()) {//回退时更新数据
			mAddCarBackCommodityActivity.mExpandAdapter
					.notifyDataSetChanged();
		}
		if (null != mAddCarAdvanceOrderActivity && mAddCarAdvanceOrderActivity.mIsetStatus()) {//回退时更新数据
			mAddCarAdvanceOrderActivity.mExpandAdapter
					.notifyDataSetChanged();
		}
		if (null != mAddCarOrderActivity && mAddCarOrderActivity.mIsetStatus()) {//回退时更新数据
			mAddCarOrderActivity.mExpandAdapter
					.notifyDataSetChanged();
		}
		if (null != mAddCarSaleActivity && mAddCarSaleActivity.mIsetStatus()) {//回退时更新数据
			mAddCarSaleActivity.mExpandAdapter
					.notifyDataSetChanged();
		}
		if (mCarCollectActivity != null){
			mCarCollectActivity.setStatus();
		}
		if (mAlreadyReportedActivity != null) {
			mAlreadyReportedActivity.setStatus();
		}
	}

	/**
	 * Picks the title: fixed texts for types 2, 3, 9 to 19, 21 and 22, otherwise the step name,
	 * and "录入" when there is no step. It then wires the left button (leave) and right button
	 * (horizontal summary), builds the two tab titles and embeds the pages.
	 */
	private void initActivity() {
		String title;
		if (mType == 3) {
			title = "电话下单";
		} else if (mType == 9) {
			title = "活动下单";
		} else if (mType == 2) {
			title = "退货";
		} else if (mType == 10
				|| mType == 11) {
			title = "团购下单";
		} else if (mType == 12) {
			title = "推广下单";
		} else if (mType == 13) {
			title = "赠送产品登记";
		} else if (mType == 14) {
			title = "饮用产品登记";
		} else if (mType == 15) {
			title = "终端客情下单";
		} else if (mType == 16) {
			title = "约定赠品";
		} else if (mType == 17) {
			title = "终端展示下单";
		} else if (mType == 18
				|| mType == 19){
			title = "赠品登记";
		} else if (mType == 21) {
			title = "公关赞助";
		} else if (mType == 22) {
			title = "消费培育";
		}else if (mStepInfo != null) {
			title = mStepInfo.getName();
		}else {
			title = "录入";
		}
		this.initLayoutAndTitle(R.layout.common_tab_page2, title, "",
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// getFixedPolicyList fills the list for the shop and returns how many
						// policies apply. A count of 0 means nothing needs calculating, so the
						// step counts as calculated; otherwise PromotionCalculatedDB reports
						// whether gift data was produced.
						if (mNeedCalculate == 1) {
							// 判断是否计算成功
							ArrayList<FormPromotionCase> list = new ArrayList<FormPromotionCase>();
							int num = PromotionCalculateUtils.getFixedPolicyList(list,
									mShopId);
							if (num == 0) {
								hasCalculate = true;
							} else {
								hasCalculate = PromotionCalculatedDB.getInstance()
										.getGiftData();
							}
						} else {
							hasCalculate = true;
						}
						

						//判断是否有配送商
						if (mType == 1) {
							int orderVector = AdviceOrderDB.getInstance()
									.getOrderNum(
											mShopId,
											PrefsSys.getVisitId(),
											0);
							String method1 = VisitOtherDB.getInstance()
									.getOtherSingleContent(
											"",
											VisitOtherDB.VisitOtherType.DELIVER_MODE
													.ordinal(), null);
							ArrayList<FormFranchiser> franchiserList = FranchiserDB
									.getInstance().getAllFranchiser();
							if (mIsCheckVisit == 0
									&& orderVector > 0
									&& (TextUtils.isEmpty(method1))) {
								new WarningView()
										.toast(CheckStoreGroupActivity.this,
												"请到汇总页面选择配送方式");
								return;
							}
							
							
							String New_method1 = VisitOtherDB.getInstance()
									.getOtherSingleContent(
											"",
											VisitOtherDB.VisitOtherType.DELIVER_NAME
													.ordinal(), null);
							// A missing distributor blocks leaving when the group id is 4258 or
							// more, when the franchiser list is null, or when it is non-empty.
							// Example: group id 100 with an empty list passes; group id 100 with
							// two franchisers is blocked.
							if (mIsCheckVisit == 0
									&& orderVector > 0
									&& (TextUtils.isEmpty(New_method1) && (PrefsSys.getGroupId() >= 4258 || franchiserList == null ||(franchiserList != null && franchiserList.size() != 0 )))) {
								new WarningView()
										.toast(CheckStoreGroupActivity.this,
												"请到汇总页面选择配送商");
								return;
							}
						}
					
						// For types 10, 11, 12 and 17 the checks run only if there is order detail
						// (argument 0) or gift detail (argument 2). The settings are keyed by the
						// type as text, for example "12".
						if (mType == 10
								|| mType == 11
								|| mType == 12
								|| mType == 17){
							String orderString = MarketingPromotionActivity.getEnterpriseOrderDetail(mType, 0);
							String giftString = MarketingPromotionActivity.getEnterpriseOrderDetail(mType, 2);
							if (TextUtils.isEmpty(orderString) && TextUtils.isEmpty(giftString)) {
								;
							} else {
							    String method1 = VisitOtherDB.getInstance().getOtherSingleContent(
								    		String.valueOf(mType), VisitOtherDB.VisitOtherType.DELIVER_MODE.ordinal(), null);
								   if (TextUtils.isEmpty(method1)) {
										new WarningView().toast(
											   CheckStoreGroupActivity.this, "请到汇总页面选择配送方式");
										return;
								   }
								   String New_method1 = VisitOtherDB.getInstance()
										.getOtherSingleContent(
												String.valueOf(mType),
												VisitOtherDB.VisitOtherType.DELIVER_NAME
														.ordinal(), null);
								   if (TextUtils.isEmpty(New_method1)) {
										new WarningView()
												.toast(CheckStoreGroupActivity.this,
														"请到汇总页面选择配送商");
										return;
									} 
							}
						}
						
					
					
						// Types 21 and 22 are checked unless subType is 3 for type 22 or the
						// screen is disabled. Their key joins type and subtype as text, so type 22
						// with subType 1 looks up "221".
						if ((mType == 21 || (mType == 22
								&& subType != 3 ))
								&& ! bDisabled) {
							//判断是否需要配送方式或则配送商
							String orderString = ActivitiesRegisterActivity.getRegisterOrderDetail(mType, 0, subType);
							String giftString = ActivitiesRegisterActivity.getRegisterOrderDetail(mType, 2, subType);
							if (TextUtils.isEmpty(orderString) && TextUtils.isEmpty(giftString)) {
								;
							} else {
							    String method1 = VisitOtherDB.getInstance().getOtherSingleContent(
								    		String.valueOf(mType) + String.valueOf(subType), VisitOtherDB.VisitOtherType.DELIVER_MODE.ordinal(), null);
								   if (TextUtils.isEmpty(method1)) {
										new WarningView().toast(
											   CheckStoreGroupActivity.this, "请到汇总页面选择配送方式");
										return;
								   }
								 
								   String New_method1 = VisitOtherDB.getInstance()
										.getOtherSingleContent(
												String.valueOf(mType)+String.valueOf(subType),
												VisitOtherDB.VisitOtherType.DELIVER_NAME
														.ordinal(), null);
								   if (TextUtils.isEmpty(New_method1)) {
										new WarningView()
												.toast(CheckStoreGroupActivity.this,
														"请到汇总页面选择配送商");
										return;
									} 
							}
						}
						
						// A single step, or types 1, 5, 6 and 8 without a finished calculation,
						// must confirm through the dialog. All other cases return to the previous
						// step at once.
						if (mIsSingleStep
								|| ((mType == 1
										|| mType == 5
										|| mType == 6
										|| mType == 8) && !hasCalculate)) {
							openQueryEndVisitDialog();
						} else {
							// 可以返回上一个步骤
							finish();
						}
					}
				}, new View.OnClickListener() {
					// Saves the horizontal choice in the preference group for this type.
					// pageChanged reads these preferences and opens the horizontal summary
					// directly on later visits to page 1.
					@Override
					public void onClick(View v) {
						if (mType == 0) {
							PrefsSys.setScreenCheckStore(Config.ScreenType.SCREEN_LANDSCAPE.ordinal());
						} else if (mType == 1
								|| mType == 3
								|| mType == 5
								|| mType == 6
								|| mType == 8
								|| mType == 9
								|| mType == 17) {
							PrefsSys.setScreenOrder(Config.ScreenType.SCREEN_LANDSCAPE.ordinal());
						} else if (mType == 2
								|| mType == 7) {
							PrefsSys.setScreenBackCommodity(Config.ScreenType.SCREEN_LANDSCAPE.ordinal());
						} else if (mType == 4) {
							PrefsSys.setScreenCodeManage(Config.ScreenType.SCREEN_LANDSCAPE.ordinal());
						} else if (mType == 10
								|| mType == 11
								|| mType == 12
								|| mType == 13
								|| mType == 14) {
							PrefsSys.setScreenMarketing(Config.ScreenType.SCREEN_LANDSCAPE.ordinal());
						} else if (mType == 21
								|| mType == 22) {
							PrefsSys.setScreenRegister(Config.ScreenType.SCREEN_LANDSCAPE.ordinal());
						}

						// Builds the same extras as the vertical summary gets. Types 5 to 8 are
						// renumbered 0 to 3 for the car horizontal screen; for example type 7 is
						// sent as Type 2. Request code 0 is what onActivityResult handles.
						Intent intent = new Intent();
						intent.putExtra("Type", mType);
						mCurTabIndex = getSelectedPage();
						if (mType == 1
								|| mType == 2
								|| mType == 5
								|| mType == 6
								|| mType == 7
								|| mType == 8) {
							intent.putExtra("NeedPrint", mNeedPrint);
							intent.putExtra("NeedSign", mNeedSign);
						}
						if (mType == 1
								|| mType == 3
								|| mType == 5
								|| mType == 6
								|| mType == 7
								|| mType == 8
								|| mType == 9) {
							intent.putExtra("NeedCalculate", mNeedCalculate);
							intent.putExtra("StepId", mStepId);
						}
						if (mType == 10
								|| mType == 11
								|| mType == 12
								|| mType == 13
								|| mType == 14) {
							intent.putExtra("NeedPrint", 1);
						}
						
						if (mType == 21
								|| mType == 22) {
							intent.putExtra("SubType", subType);
							// Because && binds tighter than ||, NeedSign is set for type 21 with
							// subType 1 or 2 and for every type 22.
							if (mType == 21
									&& ((subType == 1) || (subType == 2))//需要签字
									|| mType == 22) {
								intent.putExtra("NeedSign", 1);
							}
							intent.putExtra("bDisabled", bDisabled);
						}
						
						intent.putExtra("ShopId", mShopId);
						if (mType == 5
								|| mType == 6
								|| mType == 7
								|| mType == 8) {
							if (mType == 5) {
								intent.putExtra("Type", 0);
							} else if (mType == 6) {
								intent.putExtra("Type", 1);
							} else if (mType == 7) {
								intent.putExtra("Type", 2);
							} else if (mType == 8) {
								intent.putExtra("Type", 3);
							}
							intent.setClass(CheckStoreGroupActivity.this, CarCollectHorizontalActivity.class);
						} else {
							intent.setClass(CheckStoreGroupActivity.this, CollectHorizontalActivity.class);
						}
						startActivityForResult(intent, 0);
					}
				});
		ArrayList<String> titleArray = new ArrayList<String>();
		// Tab 0 is always the register page. Tab 1 uses a fixed order-summary title only for type
		// 1.
		titleArray.add(getResources().getString(
				R.string.visit_register));
		if (mType == 1){
			titleArray.add("订单汇总");
		} else {
			titleArray.add(getResources().getString(R.string.visit_sum));
		}
		setTitleArray(titleArray);
		// The pages must exist before the listener is registered, because pageChanged calls the
		// page fields directly.
		initView();
		addActivityView();
		setPageChangedListener(this);
	}

	@Override
	public void addActivityView() {
		mOtherlayout1 = (LinearLayout) findViewById(R.id.linearlayout_other_1);
		Intent intent1 = null;
		if (mType == 0) {
			intent1 = new Intent(this, AddCheckStoreNewActivity.class);
		} else if (mType == 1
				|| mType == 3
				|| mType == 9
				|| mType == 15
				|| mType == 17){
			intent1 = new Intent(this, AddOrderNewActivity.class);
		} else if (mType == 2) {
			intent1 = new Intent(this,//退货
					AddBackCommodityActivity.class);
		} else if (mType == 4) {
			intent1 = new Intent(this, AddShopEntryActivity.class);
			intent1.putExtra("MaxNum", mMaxNum);
			intent1.putExtra("StepId", mStepId);
		} else if (mType == 5) {
			intent1 = new Intent(this, AddCarOrderActivity.class);
			intent1.putExtra("StepId", mStepId);
		} else if (mType == 6) {
			intent1 = new Intent(this, AddCarSaleActivity.class);
			intent1.putExtra("StepId", mStepId);
		} else if (mType == 7) {
			intent1 = new Intent(this, AddCarBackCommodityActivity.class);
			intent1.putExtra("StepId", mStepId);
		} else if (mType == 8) {
			intent1 = new Intent(this, AddCarAdvanceOrderActivity.class);
			intent1.putExtra("StepId", mStepId);
		} else if (mType == 10
				|| mType == 11
				|| mType == 12
				|| mType == 13
				|| mType == 14) {
			intent1 = new Intent(this, MarketingOrderActivity.class);
		} else if (mType == 16
				|| mType == 18
				|| mType == 19){
			intent1 = new Intent(this, TerminalShowAppointGiftActivity.class);
			intent1.putExtra("terminal_type", mTermianlId);
		}else if (mType == 21
				|| mType == 22) {
			intent1 = new Intent(this, ActivitiesRegisterOrderActivity.class);
			intent1.putExtra("FeeType", subType);
		}
		// These five extras go to every entry page, after any type-specific extras set above.
		intent1.putExtra("Type", mType);
		intent1.putExtra("ShopId", mShopId);
		intent1.putExtra("RelatedVisitId", mRelatedVisitId);
		intent1.putExtra("IsCheckVisit", mIsCheckVisit);
		intent1.putExtra("bDisabled", bDisabled);
		Window window1 = getLocalActivityManager().startActivity("test1",
				intent1);
		mOtherlayout1.addView(window1.getDecorView(), LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		mOtherlayout2 = (LinearLayout) findViewById(R.id.linearlayout_other_2);
		Intent intent2;
		// Types 5 to 8 use the car summary with Type 0 to 3, matching the renumbering for the
		// horizontal screen. Every other type gets the general summary with its own type and the
		// disabled flag.
		if (mType == 5) {
			intent2 = new Intent(this, CarCollectVerticalActivity.class);
			intent2.putExtra("Type", 0);
		} else if (mType == 6) {
			intent2 = new Intent(this, CarCollectVerticalActivity.class);
			intent2.putExtra("Type", 1);
		} else if (mType == 7) {
			intent2 = new Intent(this, CarCollectVerticalActivity.class);
			intent2.putExtra("Type", 2);
		} else if (mType == 8) {
			intent2 = new Intent(this, CarCollectVerticalActivity.class);
			intent2.putExtra("Type", 3);
		} else {
			intent2 = new Intent(this, CollectVerticalActivity.class);
			intent2.putExtra("Type", mType);
			intent2.putExtra("bDisabled", bDisabled);
		}
		intent2.putExtra("ShopId", mShopId);
		
		if (mType == 1
				|| mType == 2
				|| mType == 5
				|| mType == 6
				|| mType == 7
				|| mType == 8) {
			intent2.putExtra("NeedPrint", mNeedPrint);
			intent2.putExtra("NeedSign", mNeedSign);
		}
		if (mType == 1
				|| mType == 3
				|| mType == 5
				|| mType == 6
				|| mType == 7
				|| mType == 8
				|| mType == 9) {
			intent2.putExtra("NeedCalculate", mNeedCalculate);
			intent2.putExtra("StepId", mStepId);
		}
		if (mType == 10
				|| mType == 11
				|| mType == 12
				|| mType == 13
				|| mType == 14) {
			intent2.putExtra("NeedPrint", 1);
		}
		// Type 15 always asks for sign and print and passes the display register bean on. Type 18
		// passes the same bean but asks only for a signature.
		if (mType == 15) {
			intent2.putExtra("NeedSign", 1);
			intent2.putExtra("NeedPrint", 1);
			intent2.putExtra(
					"display_order_put",
					mDisplayRegister);
		}
		if (mType == 16){
			intent2.putExtra("terminal_type", mTermianlId);
		}
		if (mType == 18) {
			intent2.putExtra("NeedSign", 1);
			intent2.putExtra(
					"display_order_put",
					mDisplayRegister);
		}
		if (mType == 19) {
			intent2.putExtra("detail_id", mDetailId);
		}
		if (mType == 21
				|| mType == 22) {
			intent2.putExtra("SubType", subType);
			// Same precedence as the right button: type 21 with subType 1 or 2, or any type 22.
			if (mType == 21 //需要签字的项目
					&& ((subType == 1) || (subType == 2))
					|| mType == 22) {
					intent2.putExtra("NeedSign", 1);
				}
		}
		Window window2 = getLocalActivityManager().startActivity("test2",
				intent2);
		mOtherlayout2.addView(window2.getDecorView(), LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		// The casts rely on each id having been started with the class chosen for the same type
		// above. A mismatch would fail with a ClassCastException.
		mLocalActivityManager = getLocalActivityManager();
		if (mType == 0) {
			mAddCheckStoreActivity = (AddCheckStoreNewActivity) mLocalActivityManager.getActivity("test1");
		} else if (mType == 1
				|| mType == 3
				|| mType == 9
				|| mType == 15
				|| mType == 17){
			mAddOrderThreeListActivity = (AddOrderNewActivity) mLocalActivityManager.getActivity("test1");
		} else if (mType == 2) {//退货
			mAddBackCommodityThreeListActivity = (AddBackCommodityActivity) mLocalActivityManager.getActivity("test1");
		} else if (mType == 4) {
			mAddShopEntryActivity = (AddShopEntryActivity) mLocalActivityManager.getActivity("test1");
		} else if (mType == 5) {
			mAddCarOrderActivity = (AddCarOrderActivity) mLocalActivityManager.getActivity("test1");
		} else if (mType == 6) {
			mAddCarSaleActivity = (AddCarSaleActivity) mLocalActivityManager.getActivity("test1");
		} else if (mType == 7) {
			mAddCarBackCommodityActivity = (AddCarBackCommodityActivity) mLocalActivityManager.getActivity("test1");
		} else if (mType == 8) {
			mAddCarAdvanceOrderActivity = (AddCarAdvanceOrderActivity) mLocalActivityManager.getActivity("test1");
		} else if (mType == 10
				|| mType == 11
				|| mType == 12
				|| mType == 13
				|| mType == 14) {
			mMarketingOrderActivity = (MarketingOrderActivity) mLocalActivityManager.getActivity("test1");
		} else if (mType == 16
				|| mType == 18
				|| mType == 19){
			mAppointGiftRegiserActivity = (TerminalShowAppointGiftActivity) mLocalActivityManager
					.getActivity("test1");
		} else if (mType == 21
				|| mType == 22) {
			mActivitiesRegisterOrderActivity = (ActivitiesRegisterOrderActivity) mLocalActivityManager.getActivity("test1");
		}
		//已报值
		if (mType == 5
				|| mType == 6
				|| mType == 7
				|| mType == 8) {
			mCarCollectActivity = (CarCollectVerticalActivity) mLocalActivityManager.getActivity("test2");
		} else {
			mAlreadyReportedActivity = (CollectVerticalActivity) mLocalActivityManager.getActivity("test2");
		}
	}

	/**
	 * Plain holder, with no copying or checks; the value is null until this is first called.
	 */
	public void setStockContentValues(ContentValues value) {
		mStockInfo = value;
	}

	public ContentValues getStockContentValues() {
		return mStockInfo;
	}

	public void setIsModity(boolean modify) {
		mIsModity = modify;
	}

	public boolean getIsModity() {
		return mIsModity;
	}

	/* 当页面改变时会调用 */
	@Override
	public void pageChanged(int curPage) {
		if (curPage == 0) {
			if (mType == 0) {
				mAddCheckStoreActivity.setModifyChild();
			} else if (mType == 1
					|| mType == 3
					|| mType == 9
					|| mType == 15
					|| mType == 17){
				mAddOrderThreeListActivity.setModifyChild();
			} else if (mType == 2) {
				mAddBackCommodityThreeListActivity.setModifyChild();
			} else if (mType == 4) {
				mAddShopEntryActivity.setModifyChild();
			} else if (mType == 5) {
				mAddCarOrderActivity.setModifyChild();
			} else if (mType == 6) {
				mAddCarSaleActivity.setModifyChild();
			} else if (mType == 7) {
				mAddCarBackCommodityActivity.setModifyChild();
			} else if (mType == 8) {
				mAddCarAdvanceOrderActivity.setModifyChild();
			} else if (mType == 10
					|| mType == 11
					|| mType == 12
					|| mType == 13
					|| mType == 14) {
				mMarketingOrderActivity.setModifyChild();
			} else if (mType == 16){
				mAppointGiftRegiserActivity.setModifyChild();
			} else if (mType == 21
					|| mType == 22) {
				mActivitiesRegisterOrderActivity.setModifyChild();
			}
			btnTitleRight.setVisibility(View.INVISIBLE);
		} else {
			// 如果时横屏、则跳转到横屏界面
			if ((mType == 0 && PrefsSys
					.getScreenCheckStore() == Config.ScreenType.SCREEN_LANDSCAPE.ordinal())
					|| (mType == 1
							|| mType == 3
							|| mType == 5
							|| mType == 6
							|| mType == 8
							|| mType == 9 || (mType == 17))
					&& PrefsSys.getScreenOrder() == Config.ScreenType.SCREEN_LANDSCAPE.ordinal()
					|| (mType == 10
							|| mType == 11
							|| mType == 12
							|| mType == 13 || mType == 14)
					&& PrefsSys.getScreenMarketing() == Config.ScreenType.SCREEN_LANDSCAPE.ordinal()
					|| (mType == 21 || mType == 22)
					&& PrefsSys.getScreenRegister() == Config.ScreenType.SCREEN_LANDSCAPE.ordinal()
					|| (mType == 2 || mType == 7)
					&& PrefsSys.getScreenBackCommodity() == Config.ScreenType.SCREEN_LANDSCAPE.ordinal()
					|| mType == 4
					&& PrefsSys.getScreenCodeManage() == Config.ScreenType.SCREEN_LANDSCAPE.ordinal()) {

				// Extras and the 5-to-8 renumbering match the right-button intent, so both routes
				// open the horizontal summary in the same state.
				Intent intent = new Intent();
				intent.putExtra("Type", mType);
				intent.putExtra("ShopId", mShopId);
				if (mType == 1
						|| mType == 2
						|| mType == 5
						|| mType == 6
						|| mType == 7
						|| mType == 8) {
					intent.putExtra("NeedPrint", mNeedPrint);
					intent.putExtra("NeedSign", mNeedSign);
				}
				if (mType == 1
						|| mType == 3
						|| mType == 5
						|| mType == 6
						|| mType == 7
						|| mType == 8
						|| mType == 9) {
					intent.putExtra("NeedCalculate", mNeedCalculate);
					intent.putExtra("StepId", mStepId);
				}
				if (mType == 10
						|| mType == 11
						|| mType == 12
						|| mType == 13
						|| mType == 14) {
					intent.putExtra("NeedPrint", 1);
				}
				if (mType == 21
						|| mType == 22) {
					intent.putExtra("SubType", subType);
					if (mType == 21 
							&& ((subType == 1) || (subType == 2))
							|| mType == 22) {
						intent.putExtra("NeedSign", 1);
					}
					intent.putExtra("bDisabled", bDisabled);
				}
				if (mType == 5) {
					intent.putExtra("Type", 0);
					intent.setClass(this, CarCollectHorizontalActivity.class);
				} else if (mType == 6) {
					intent.putExtra("Type", 1);
					intent.setClass(this, CarCollectHorizontalActivity.class);
				} else if (mType == 7) {
					intent.putExtra("Type", 2);
					intent.setClass(this, CarCollectHorizontalActivity.class);
				} else if (mType == 8) {
					intent.putExtra("Type", 3);
					intent.setClass(this, CarCollectHorizontalActivity.class);
				} else {
					intent.setClass(this, CollectHorizontalActivity.class);
				}
				startActivityForResult(intent, 0);
			}

			// Types 15, 16, 18 and 19 hide the horizontal switch on page 1; every other type shows
			// it.
			if (mType != 15
					&& mType != 16
					&& mType != 18
					&& mType != 19) {
				btnTitleRight.setVisibility(View.VISIBLE);
				btnTitleRight.setText(R.string.screen_landscape);
			} else {
				btnTitleRight.setVisibility(View.INVISIBLE);
			}
			// The vertical summary list is reloaded each time page 1 is shown, even when the
			// horizontal screen was opened above.
			if (mType == 5
					|| mType == 6
					|| mType == 7
					|| mType == 8) {
				mCarCollectActivity.refreshList();
			} else {
				mAlreadyReportedActivity.refreshList();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result with no data, such as a plain back out of the horizontal screen, changes
		// nothing.
		if (data == null) {
			return;
		}
		if (requestCode == 0) {
			Bundle bundle = data.getExtras();
			// A missing "portrait" key reads as 0 and a missing "IsDelete" key as false. A result
			// without those keys therefore returns to page 0 and reloads nothing.
			int portrait = bundle.getInt("portrait");
			boolean isDelete = bundle.getBoolean("IsDelete");
		
			if (portrait == 0) {
				comeToPage0();
				// For type 4 the selected commodity ids are reloaded from ShopEntryDB for the
				// current visit before refresh. This keeps the entry page in step with deletions
				// made on the horizontal screen.
				if (isDelete && mType == 4) {
					mAddShopEntryActivity.mSelectCommodityIdArray = 
						      ShopEntryDB.getInstance().getAlreadySelectedCommodityArray(PrefsSys.getVisitId());
					mAddShopEntryActivity.refresh();
				}
			} else {
				// When the result asks to stay on page 1, only a deletion forces the matching
				// summary list to reload.
				if (isDelete) {
					if (mType == 5
							|| mType == 6
							|| mType == 7
							|| mType == 8) {
						mCarCollectActivity.refreshList();
					} else {
						mAlreadyReportedActivity.refreshList();
					}
				}
				if (isDelete && mType == 4) {
					mAddShopEntryActivity.mSelectCommodityIdArray = 
					      ShopEntryDB.getInstance().getAlreadySelectedCommodityArray(PrefsSys.getVisitId());
					mAddShopEntryActivity.refresh();
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Marks this step with status 1 for the current visit id when the screen is destroyed. For
		// types 2 and 3 this uses step id 0 and the visit id generated in initParam.
		VisitSchemeDB.getInstance().updateVisitStatus(PrefsSys.getVisitId(), mStepId, 1);
	}

	// 这个方法来保存状态. 
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the selected tab so a recreated screen reopens the same page.
		mCurTabIndex =  getSelectedPage(); 
		outState.putInt("mCurTabIndex", mCurTabIndex);
	}

	// 这个方法来回复状态 
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mCurTabIndex =  savedInstanceState.getInt("mCurTabIndex");
        // A saved 0 returns to the register page; any other value opens the summary page.
        if (mCurTabIndex ==0) {//恢复历史状态到第一页
        	comeToPage0();
		}else {//恢复历史状态到第二页
			comeToPage1();
		}
	 
	}
	/**
	 * 弹出确认退出的提示框（未计算政策或单独步骤时）
	 */
	private void openQueryEndVisitDialog() {
		String warets = "";
		if (mIsSingleStep && !hasCalculate) {
			warets = getResources().getString(
					R.string.visit_query_nocalculate);
			warets += getResources().getString(R.string.visit_query_endvisit);
			warets += SystemCodeDB.getInstance().getVisitTag();
		} else if (mIsSingleStep) {
			warets = getResources().getString(R.string.visit_query_endvisit);
			warets += SystemCodeDB.getInstance().getVisitTag();
		} else if (!hasCalculate) {
			warets = getResources().getString(
					R.string.visit_query_nocalculate_end);
		}
		new DialogView(CheckStoreGroupActivity.this,
				new DialogView.ConfirmListener() {
					@Override
					public void onClick() {
						finish();
					}
				}, warets).show();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP) {
			// Calculation status is worked out afresh on each back press, just as on the left
			// button, so it reflects policies calculated since the last attempt.
			if (mNeedCalculate == 1) {
				//判断是否计算成功
				ArrayList<FormPromotionCase> list = new ArrayList<FormPromotionCase>();
				int num = PromotionCalculateUtils.getFixedPolicyList(list, mShopId);
				if(num == 0){
					hasCalculate = true;
				} else {
					hasCalculate = PromotionCalculatedDB.getInstance().getGiftData();	
				}
			} else {
				hasCalculate = true;		
			}

			//判断是否有配送商
			if (mType == 1) {
				int orderVector = AdviceOrderDB.getInstance()
						.getOrderNum(
								mShopId,
								PrefsSys.getVisitId(),
								0);
				String method1 = VisitOtherDB.getInstance()
						.getOtherSingleContent(
								"",
								VisitOtherDB.VisitOtherType.DELIVER_MODE
										.ordinal(), null);
				ArrayList<FormFranchiser> franchiserList = FranchiserDB
						.getInstance().getAllFranchiser();
				if (mIsCheckVisit == 0
						&& orderVector > 0
						&& (TextUtils.isEmpty(method1))) {
					new WarningView()
							.toast(CheckStoreGroupActivity.this,
									"请到汇总页面选择配送方式");
					return true;
				}
				
				String New_method1 = VisitOtherDB.getInstance()
						.getOtherSingleContent(
								"",
								VisitOtherDB.VisitOtherType.DELIVER_NAME
										.ordinal(), null);
				// Same distributor rule as the left button: group id 4258 or more, a null
				// franchiser list, or a non-empty one makes a missing distributor block leaving.
				if (mIsCheckVisit == 0 
						&& orderVector > 0
						&& (TextUtils.isEmpty(New_method1)&& (PrefsSys.getGroupId() >= 4258 || franchiserList == null ||(franchiserList != null && franchiserList.size() != 0 )))) {
					new WarningView()
							.toast(CheckStoreGroupActivity.this,
									"请到汇总页面选择配送商");
					return true;
				}
			}
	
		
			if (mType == 10
					|| mType == 11
					|| mType == 12
					|| mType == 17 ) { 
				String orderString = MarketingPromotionActivity.getEnterpriseOrderDetail(mType, 0);
				String giftString = MarketingPromotionActivity.getEnterpriseOrderDetail(mType, 2);
				if (TextUtils.isEmpty(orderString) && TextUtils.isEmpty(giftString)) {
					;
				} else {
				    String method1 = VisitOtherDB.getInstance().getOtherSingleContent(
					    		String.valueOf(mType), VisitOtherDB.VisitOtherType.DELIVER_MODE.ordinal(), null);
					   if (TextUtils.isEmpty(method1)) {
							new WarningView().toast(
								   CheckStoreGroupActivity.this, "请到汇总页面选择配送方式");
							return true;
					   }
					   String New_method1 = VisitOtherDB.getInstance()
								.getOtherSingleContent(
										String.valueOf(mType),
										VisitOtherDB.VisitOtherType.DELIVER_NAME
												.ordinal(), null);
					   if (TextUtils.isEmpty(New_method1)) {
							new WarningView()
									.toast(CheckStoreGroupActivity.this,
											"请到汇总页面选择配送商");
							return true;
						} 
				}
			}
			
		
			if ((mType == 21 || (mType == 22 
					&& subType != 3))
					&& !bDisabled) {
				//判断是否需要配送方式或则配送商
				String orderString = ActivitiesRegisterActivity.getRegisterOrderDetail(mType, 0, subType);
				String giftString = ActivitiesRegisterActivity.getRegisterOrderDetail(mType, 2, subType);
				if (TextUtils.isEmpty(orderString) && TextUtils.isEmpty(giftString)) {
					;
				} else {
				    String method1 = VisitOtherDB.getInstance().getOtherSingleContent(
					    		String.valueOf(mType) + String.valueOf(subType), VisitOtherDB.VisitOtherType.DELIVER_MODE.ordinal(), null);
					   if (TextUtils.isEmpty(method1)) {
							new WarningView().toast(
								   CheckStoreGroupActivity.this, "请到汇总页面选择配送方式");
							return true;
					   }
					 
					   String New_method1 = VisitOtherDB.getInstance()
								.getOtherSingleContent(
										String.valueOf(mType)+String.valueOf(subType),
										VisitOtherDB.VisitOtherType.DELIVER_NAME
												.ordinal(), null);
					   if (TextUtils.isEmpty(New_method1)) {
							new WarningView()
									.toast(CheckStoreGroupActivity.this,
											"请到汇总页面选择配送商");
							return true;
						} 
				}
			}
			
			//判断是否重新计算或退出
			if (mIsSingleStep
					|| ((mType == 1
							|| mType == 5
							|| mType == 6
							|| mType == 7
							|| mType == 8) && !hasCalculate)) {
				openQueryEndVisitDialog();
			} else {
				// 可以返回上一个步骤
				finish();
			}
			// Consumed even after finish or the dialog, so the default back handling never runs
			// alongside them.
			return true;
        }
		return super.dispatchKeyEvent(event);
	}
}
