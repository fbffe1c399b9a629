/*
 * Shows one shop's detail screen before a visit, decides which bottom buttons to offer, and hands
 * off to the visit step screens. onCreate first runs initParam, which reads intent extras and
 * local tables. initParam also decides, from the visit scheme's repeat rules and the stored visit
 * state, whether the shop may be visited now and whether the visit counts as temporary. onCreate
 * then starts asynchronous queries for the last visit, the shop record and the on-sale
 * commodities, and calls initView. initView sets the buttons and filters the configured field
 * list, and loadData fills two sections of mDatas: section 0 holds action rows whose positions are
 * kept in the m...Index fields, and section 1 holds a header that toggles between a collapsed and
 * a full field list. The Informer inner classes receive protocol replies, update local tables, and
 * either rebuild the list or move on to the visit.
 */
package com.zenvotec.crm.visit;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.zenvotec.crm.basicinfo.CalendarDB;
import com.zenvotec.crm.basicinfo.ChannelDB;
import com.zenvotec.crm.basicinfo.DistrictDB;
import com.zenvotec.crm.basicinfo.FormFranchiser;
import com.zenvotec.crm.basicinfo.FormRoute;
import com.zenvotec.crm.basicinfo.FormRouteLastVisit;
import com.zenvotec.crm.basicinfo.FormShop;
import com.zenvotec.crm.basicinfo.FormUserCode;
import com.zenvotec.crm.basicinfo.FranchiserDB;
import com.zenvotec.crm.basicinfo.KACodeDB;
import com.zenvotec.crm.basicinfo.RouteDB;
import com.zenvotec.crm.basicinfo.RouteLastVisitDB;
import com.zenvotec.crm.basicinfo.ShopDB;
import com.zenvotec.crm.basicinfo.SystemCodeDB;
import com.zenvotec.crm.basicinfo.UserCodeDB;
import com.zenvotec.crm.common.Config;
import com.zenvotec.crm.common.FormPosition;
import com.zenvotec.crm.common.Position;
import com.zenvotec.crm.customervisit.CustomerVisitStepActivity;
import com.zenvotec.crm.declareaffair.DnArrayAck;
import com.zenvotec.crm.displaymanager.activity.HistoryDisplayPutQueryActivity;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.ordermanager.DnOrderQueryProtocol;
import com.zenvotec.crm.ordermanager.OrderDetail;
import com.zenvotec.crm.ordermanager.OrderDetailActivity;
import com.zenvotec.crm.ordermanager.OrderManageActivity;
import com.zenvotec.crm.shopmanage.AddSaleCommodityActivity;
import com.zenvotec.crm.shopmanage.DnDefinedShopProtocol;
import com.zenvotec.crm.shopmanage.DnFormShopArray;
import com.zenvotec.crm.shopmanage.LinkManActivity;
import com.zenvotec.crm.shopmanage.ModifyShopProtocol;
import com.zenvotec.crm.shopmanage.OperShopGroupActivity;
import com.zenvotec.crm.shopmanage.QueryDefinedShopProtocol;
import com.zenvotec.crm.shopmanage.QueryShopListActivity;
import com.zenvotec.crm.shopmanage.SaleManCollectTableActivity;
import com.zenvotec.crm.shopmanage.ShopDetailSchemeDB;
import com.zenvotec.crm.shopmanage.ShopSchemeDB;
import com.zenvotec.crm.shopmanage.ShopSchemeDefineInfo;
import com.zenvotec.crm.shopmanage.ShopTempDB;
import com.zenvotec.crm.shopmemo.ShopMemoDB;
import com.zenvotec.crm.shopmemo.VisitShopMemoListActivity;
import com.zenvotec.crm.views.BaseActivity;
import com.zenvotec.crm.views.BaseData;
import com.zenvotec.crm.views.CheckShopAddressDialog;
import com.zenvotec.crm.views.WarningView;
import com.zenvotec.crm.views.YXIndexPath;
import com.zenvotec.crm.views.YXOnClickListener;
import com.zenvotec.crm.visit.bean.ShopDetailBean;
import com.zenvotec.crm.visit.protocol.UpShopDetailSalesCommodityQueryProtocol;
import com.zenvotec.crm.worklog.WorklogManage;
import com.zenvotec.framework.common.AppType;
import com.zenvotec.framework.common.Informer;
import com.zenvotec.framework.db.DBUtils;
import com.zenvotec.framework.phone.Phone;
import com.zenvotec.framework.preferences.PrefsSys;
import com.zenvotec.framework.utils.GpsUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopDetailActivity extends BaseActivity {

	/**
	 * Defaults to true when the intent lacks the extra; when false the bottom bar offers adding
	 * the shop to the user's own list instead of only starting a visit.
	 */
	private boolean isMyShop = true;
	private FormShop mFormShop;
	private int mRelatedVisitId;
	private int mRelatedSchemeId;
	private int mIsCheckVisit;
	private int mShopId;
	private String mRightCode;
	/**
	 * True means a visit may be started from this screen; initParam can overwrite the intent value
	 * from route membership and the stored visit state.
	 */
	private boolean mIsCurShop = false;
	private boolean mIsTempVisit = false;
	private boolean mIsCustomerVisit = false;
	private boolean mIsOnLineVisit = false;
	private FormRouteLastVisit mFormRouteLastVisit;
	private Dialog mProgressDialog;
	/**
	 * Full section-1 content: header row plus every configured shop field, built by
	 * getShopDetailObj.
	 */
	private LinkedList<BaseData> mExpandObj;
	/**
	 * Collapsed section-1 content holding only the header row; section 1 of mDatas is swapped
	 * between this list and mExpandObj when the header is tapped.
	 */
	private LinkedList<BaseData> mEclapseObj;
	/**
	 * Row positions recorded while the list is built; -1 means the row was not added, so no tapped
	 * row (always 0 or more) can match it.
	 */
	private int mLinkManIndex = -1;
	private int mSalesCommodityIndex = -1;
	private int mLastMemoIndex = -1;
	private int mLastVisitIndex = -1;
	private int mTelIndex = -1;
	private int mAddressIndex = -1;
	private int mSaleManIndex = -1;
	private int mHistoryDisplayIndex = -1;
	/**
	 * Always assigned in loadData, because the last-three-months order row is added
	 * unconditionally.
	 */
	private int mOrderQueryIndex; // 订单查询索引
	/**
	 * Set to 1 in loadData only when the memo row is backed by ShopMemoDB rather than by the
	 * last-visit memo; a tap then opens the memo list instead of the single memo.
	 */
	private int mMemoType = 0; // 备忘录的类型
	protected ArrayList<String> mFormShopQueryInfos;
	private VisitSchemeInfo mVisitSchemeInfo;
	/**
	 * Replaced in initParam by the "ShopGrade" user codes and used to turn the shop's policy id
	 * into a name.
	 */
	private ArrayList<FormUserCode> mPolicyArray = new ArrayList<FormUserCode>();
	/**
	 * Loaded in initView before the field filter runs, because getShopSchemeDefineItem reads it.
	 */
	protected ArrayList<ShopSchemeDefineInfo> mFieldDefInfos;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run first: the last-visit check below and both queries rely on mShopId and
		// mFormRouteLastVisit set here.
		initParam();
		// The server is asked for the last visit only when there is no local record or its visit
		// time is null or empty; ResultInformer stores the reply and rebuilds the list.
		if (mFormRouteLastVisit == null
				|| mFormRouteLastVisit.getVisitTime() == null
				|| (mFormRouteLastVisit.getVisitTime() != null && mFormRouteLastVisit
						.getVisitTime().length() == 0)) {
			UpQueryLastVisitProtocol.getInstance().startQuery(mShopId,
					new ResultInformer());
		}
		// The reply only updates the shop tables and does not rebuild the list, so the screen can
		// open before it arrives.
		queryShopDetailSaleCommodity(); // 在线请求门店在售商品项，填充门店档案数据源
		initView();
	}

	private void initParam() {
		// Each absent extra falls back to 0, false or null; an absent ShopId gives 0, which is
		// then used for every lookup below.
		mRelatedVisitId = this.getIntent().getIntExtra("RelatedVisitId", 0);
		mRelatedSchemeId = this.getIntent().getIntExtra("RelatedSchemeId", 0);
		mIsCheckVisit = this.getIntent().getIntExtra("IsCheckVisit", 0);
		mShopId = this.getIntent().getIntExtra("ShopId", 0);
		mRightCode = this.getIntent().getStringExtra("RightCode");
		mIsCurShop = this.getIntent().getBooleanExtra("IsCurShop", false);
		mIsTempVisit = this.getIntent().getBooleanExtra("IsTempVisit", false);
		mIsCustomerVisit = this.getIntent().getBooleanExtra("IsCustomerVisit",
				false);
		mIsOnLineVisit = getIntent().getBooleanExtra("isOnLine", false);
		isMyShop = getIntent().getBooleanExtra("isMyShop", true);
		// 门店等级单码列表
		mPolicyArray = UserCodeDB.getInstance().getUserCode("ShopGrade");
		// A shop passed in the intent takes priority. ShopDB is read only when none is passed, and
		// a missing record or one with id 0 starts a server query whose reply replaces mFormShop
		// and rebuilds the list.
		mFormShop = (FormShop) getIntent().getSerializableExtra("form_shop");
		if (mFormShop == null) {
			mFormShop = ShopDB.getInstance().getShopDetailInfo(mShopId);
			if (mFormShop == null || (mFormShop != null && mFormShop.getId() == 0)) {
				QueryShopDetail();
			}
		}
		// 上次拜访信息
		mFormRouteLastVisit = RouteLastVisitDB.getInstance()
				.getRouteLastVisitByShopId(mShopId);
		// Check visits look the scheme up by related scheme id and fall back to the scheme named
		// "在线拜访"; all other visits look it up by right code.
		if (mIsCheckVisit == 1) { // 在线拜访
			mVisitSchemeInfo = VisitSchemeDB.getInstance()
					.getSelfVisitModuleData(mRelatedSchemeId);
			if (mVisitSchemeInfo == null) {
				mVisitSchemeInfo = VisitSchemeDB.getInstance().getSchemeByName(
						"在线拜访");
			}
		} else {
			mVisitSchemeInfo = VisitSchemeDB.getInstance()
					.getSelfVisitModuleData(mRightCode);
		}
		// An empty scheme object keeps the getters used below and in openQueryStartVisitDialog
		// callable when no scheme is found.
		if (mVisitSchemeInfo == null) {
			mVisitSchemeInfo = new VisitSchemeInfo();
		}
		// For a temporary visit not tied to another visit under a route-visit scheme, the shop
		// counts as current only if it is absent from today's route. For example, with route shop
		// ids "12;34", shop 34 gives false and a toast, while shop 56 gives true.
		if (mIsTempVisit) { // 临时拜访
			if (!(mRelatedVisitId > 0)) { // 非关联拜访
				if (mVisitSchemeInfo.getIsRouteVisit() != 0) {// 当日路线拜访
					// Today's route id comes from the calendar for the work date; that route's
					// shop id string is split on ';'.
					int salesId = CalendarDB.getInstance().getRouteIdByDate(
							GpsUtils.getWorkDate());
					FormRoute formRoute = RouteDB.getInstance()
							.getRouteInfoById(salesId);
					String[] shopIds = GpsUtils.yxStringSplit(
							formRoute.getShopIds(), ';');
					// A missing or empty route shop list means the shop cannot be on the route, so
					// it is treated as current.
					if ((shopIds != null) && (shopIds.length > 0)) {
						mIsCurShop = true;
						for (int i = 0; i < shopIds.length; i++) {
							if (mShopId == GpsUtils.strToInt(shopIds[i])) {
								mIsCurShop = false;
								break;
							}
						}
					} else {
						mIsCurShop = true;
					}
					if (!mIsCurShop) {
						new WarningView().toast(this,
								R.string.visit_shopdetailactivity_shop_isexist_today_route);
					}
				} else {
					mIsCurShop = true;
				}
			} else {
				mIsCurShop = true;
			}
		}

		// Customer visits read the state for the current visit calendar and right code; other
		// visits read the shop's general visit state.
		int state = 0;
		if (mIsCustomerVisit) {
			state = VisitedShopDB.getInstance().getVisitStatus(
					PrefsSys.getVisitCalendarId(), mShopId,
					mRightCode);
		} else {
			state = VisitedShopDB.getInstance().getShopVisitState(mShopId);
		}
		// With a non-repeatable scheme, and only when the shop is already current or temporary,
		// state 1 turns the visit into a temporary one and states 2 and 3 block it by clearing
		// mIsCurShop. Other states leave both flags as they are.
		if (mVisitSchemeInfo.getCanRepeat() == 0) {
			if (mIsCurShop || mIsTempVisit) {
				if (state == 1) {
					mIsTempVisit = true;
				} else if (state == 2
						|| state == 3) {
					mIsCurShop = false;
				}
			}
		}
		// With a repeatable scheme, any non-zero state makes the visit temporary, which changes
		// the bottom buttons and is passed on to the step screen.
		if (mVisitSchemeInfo.getCanRepeat() == 1) {
			if (state != 0) {
				mIsTempVisit = true;
			}
		}
	}

	private void initView() {
		// 初始化Layout和Title
		String title = SystemCodeDB.getInstance().getShopTag()
				+ getResources().getString(R.string.detail);
		// Stays empty unless this is an online visit; an empty label is passed to initBottomButton
		// for unused button slots.
		String leftBtnString = "";
		String rightBtnString = getResources().getString(R.string.start)
				+ SystemCodeDB.getInstance().getVisitTag();
		YXOnClickListener rightBtnListener = null;
		// For online visits the extra button first adds the shop to the local list through
		// UpAddShopToLocalProtocol; upLocalInformer handles the reply and decides where to go
		// next.
		if (mIsOnLineVisit) {
			leftBtnString = "加入我的终端并拜访";
			rightBtnString = "线外拜访";
			rightBtnListener = new YXOnClickListener() {

				@Override
				public void onNewClick(View v) {
					mProgressDialog = ProgressDialog
							.show(ShopDetailActivity.this,
									getResources().getString(
											R.string.please_wait), getResources()
											.getString(R.string.submitting));
					// Cancelling the progress dialog stops the add request, so no reply is
					// delivered afterwards.
					mProgressDialog.setCancelable(true);
					mProgressDialog
							.setOnCancelListener(new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {
									UpAddShopToLocalProtocol.getInstance()
											.stop();
								}
							});
					UpAddShopToLocalProtocol.getInstance().start(mShopId,
							new upLocalInformer());

				}
			};
		}
		// The left title action only closes the screen.
		initLayoutAndTitle(title, "", new YXOnClickListener() {

			@Override
			public void onNewClick(View v) {
				finish();
			}
		}, null);

		// 初始化BottomButton
		if (mIsCurShop && !mIsTempVisit) {
			if (mVisitSchemeInfo.getCanLeap() == 1) {
				String jumpString = getResources().getString(
						R.string.visit_jump)
						+ SystemCodeDB.getInstance().getVisitTag();

				initBottomButton("", null, "修改档案", new YXOnClickListener() {

					@Override
					public void onNewClick(View v) {
						Intent intent = new Intent();
						intent.putExtra("IsModify", true);
						intent.putExtra("Title", "终端档案管理");
						intent.putExtra("ShopId", mShopId);
						intent.setClass(ShopDetailActivity.this,
								OperShopGroupActivity.class);
						// Request code 100; onActivityResult re-queries the on-sale commodities
						// for any RESULT_OK, whatever the request code.
						startActivityForResult(intent, 100);
					}
				}, jumpString, new YXOnClickListener() {
					@Override
					public void onNewClick(View v) {
						Intent intent = new Intent();
						intent.putExtra("ShopId", mShopId);
						intent.putExtra("ShopName",
								mFormShop.getCustomerName());
						intent.putExtra("RightCode", mRightCode);
						intent.setClass(ShopDetailActivity.this,
								JumpVisitActivity.class);
						startActivity(intent);
						// Finishing here keeps the back button from returning to a shop that was
						// skipped.
						finish();
					}
				}, leftBtnString, rightBtnListener, rightBtnString,
						new YXOnClickListener() {
							@Override
							public void onNewClick(View v) {
								openQueryStartVisitDialog();
							}
						});
			} else {
				initBottomButton("", null, "", null, leftBtnString,
						rightBtnListener, rightBtnString,
						new YXOnClickListener() {
							@Override
							public void onNewClick(View v) {
								openQueryStartVisitDialog();
							}
						}, "", null);
			}
		}

		// Temporary visit at a current shop: the user's own shops get profile editing plus start,
		// except check visits, which get start only; other shops get the online pair plus start.
		if (mIsTempVisit && mIsCurShop) {
			if (isMyShop) {
				// Without a shop record this branch sets no bottom buttons at all.
				if (mFormShop != null) {
					if (mIsCheckVisit != 1) {
						final int shopId = mFormShop.getId();
						initBottomButton("", null, "", null, "修改档案",
								new YXOnClickListener() {

									@Override
									public void onNewClick(View v) {
										Intent intent = new Intent();
										intent.putExtra("IsModify", true);
										intent.putExtra("Title", "终端档案管理");
										intent.putExtra("ShopId", shopId);
										intent.setClass(
												ShopDetailActivity.this,
												OperShopGroupActivity.class);
										startActivityForResult(intent, 100);
									}
								}, rightBtnString, new YXOnClickListener() {

									@Override
									public void onNewClick(View v) {
										openQueryStartVisitDialog();
									}
								}, "", null);
					} else {
						initBottomButton("", null, "", null, "", null,
								rightBtnString, new YXOnClickListener() {

									@Override
									public void onNewClick(View v) {
										openQueryStartVisitDialog();
									}
								}, "", null);
					}
				}
			} else {
				initBottomButton("", null, "", null, leftBtnString,
						rightBtnListener, rightBtnString,
						new YXOnClickListener() {

							@Override
							public void onNewClick(View v) {
								openQueryStartVisitDialog();
							}
						}, "", null);
			}
		} else {
			// In the remaining cases only shops not owned by the user get a button, and its
			// listener is rightBtnListener, which is non-null only for online visits.
			if (!isMyShop) {
				initBottomButton("", null, "", null, "",
						null, "加入我的终端并修改档案", rightBtnListener,
						"", null);
			}
		}

		// 列表显示终端方案
		ArrayList<String> formShopQueryInfos = ShopDetailSchemeDB
				.getInstance().getShopDetailSchemeData();
		mFieldDefInfos = ShopSchemeDB.getInstance().getShopModuleData();
		mFormShopQueryInfos = new ArrayList<String>();
		for (int i = 0; i < formShopQueryInfos.size(); i++) {
			String markId = formShopQueryInfos.get(i);
			if (markId.equals("LastMemo") || markId.equals("LastVisit")) {
				mFormShopQueryInfos.add(formShopQueryInfos.get(i));
			} else {
				ShopSchemeDefineInfo def = getShopSchemeDefineItem(formShopQueryInfos
						.get(i));
				if (def != null) {
					mFormShopQueryInfos.add(formShopQueryInfos.get(i));
				}
			}
		}

		// The data must be built before the scroll view is given this activity as data source and
		// delegate.
		loadData();
		mScrollView.setDataSource(this);
		mScrollView.setDelegate(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Any successful child result re-queries commodities, so changes made in the profile
		// editor reach the local shop tables.
		if (resultCode == RESULT_OK) {
			queryShopDetailSaleCommodity();
		}
	}

	private void queryShopDetailSaleCommodity() {
		// Writes a work log entry before the request; the matching success entry is written in
		// QueryShopDetailSaleCommdityInformer.
		WorklogManage.saveWorklog(3, 0, "门店详情开始请求在售品项：", 0);
		JSONObject jsonObj = new JSONObject();
		// The request body is just {"shopId": id}; the reply goes to
		// QueryShopDetailSaleCommdityInformer.
		try {
			jsonObj.put("shopId", mShopId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		UpShopDetailSalesCommodityQueryProtocol.getInstance()
				.startUpShopDetailSalesCommodityQuery(jsonObj,
						new QueryShopDetailSaleCommdityInformer());
	}

	private void loadData() {
		// Clearing first lets the async replies call loadData again without duplicating sections.
		mDatas.clear();
		LinkedList<BaseData> obj = new LinkedList<BaseData>();
		// Counts rows added to section 0, so each remembered index equals the row's position;
		// every add must be paired with an increment or later taps open the wrong screen.
		int i = 0;
		boolean isTrackingShop = false;
		// A tracking shop gets an extra red first row, which shifts every later index by one.
		isTrackingShop = getTrackingValue(mFormShop);
		if (isTrackingShop) {
			obj.add(new BaseData("终端类型", "跟踪终端", 0, R.color.red,
					R.layout.base_text_left_item));
			i++;
		}
		// In this section only customerName, oneselfLinkman, adscriptionManName, saleCommodity,
		// LastMemo and LastVisit produce rows; other mark ids appear only in the expanded section
		// 1.
		for (int j = 0; j < mFormShopQueryInfos.size(); j++) {
			String markId = mFormShopQueryInfos.get(j);
			if (markId.equals("customerName")) {
				obj.add(new BaseData(ShopSchemeDB.getInstance()
						.getCtrlNameByMarkId(markId),
						mFormShop.getCustomerName(), 0,
						R.layout.base_text_left_item));
				i++;
			} else if (markId.equals("oneselfLinkman")) {
				obj.add(new BaseData(ShopSchemeDB.getInstance()
						.getCtrlNameByMarkId(markId), "",
						R.drawable.imageview_arrow, 0,
						R.layout.base_text_image_item));
				mLinkManIndex = i;
				i++;
			} else if (markId.equals("adscriptionManName")) {
				String adscriptionManNameString = "";
				String adscriptionManSelection = "id=?";
				int shopId = mFormShop.getId();
				String[] args = { Integer.toString(shopId) };
				// The shop row is looked up again in ShopDB by id; a tap on this row opens the
				// sales-rep summary for the shop.
				if (ShopDB.getInstance().isHasShopFitCondition(
						adscriptionManSelection, args)) {
					ArrayList<FormShop> adscripShops = ShopDB.getInstance()
							.getShopFitCondition(adscriptionManSelection, args);
					if (adscripShops.get(0).getIsMainMan() == 1) {
						adscriptionManNameString = "";
					} else {
						adscriptionManNameString = "";
					}
				}
				obj.add(new BaseData("负责销售代表", adscriptionManNameString,
						R.drawable.imageview_arrow, 0,
						R.layout.base_text_image_item));
				mSaleManIndex = i;
				i++;
			} else if (markId.equals("saleCommodity")) {
				obj.add(new BaseData(ShopSchemeDB.getInstance()
						.getCtrlNameByMarkId(markId), "",
						R.drawable.imageview_arrow, 0,
						R.layout.base_text_image_item));
				mSalesCommodityIndex = i;
				i++;
			} else if (markId.equals("LastMemo")) {
				// A last-visit memo counts only when longer than 2 characters, so a 2-character
				// value such as "[]" counts as no memo and the check falls through to ShopMemoDB.
				if (mFormRouteLastVisit.getMemo() != null
						&& mFormRouteLastVisit.getMemo().length() > 2) {
					obj.add(new BaseData(
							getResources()
									.getString(R.string.visit_memo),
							"上次有备忘", R.drawable.imageview_arrow,
							R.color.alert_color,
							R.layout.base_text_image_item));
					mLastMemoIndex = i;
				} else {
					// Memos stored in ShopMemoDB (type 0) switch the tap target to the memo list
					// through mMemoType; with no memo at all the row has no arrow and
					// mLastMemoIndex is not assigned here.
					if (ShopMemoDB.getInstance().isExistMemo(mShopId, 0)) {
						obj.add(new BaseData(
								getResources()
										.getString(R.string.visit_memo),
								"上次有备忘", R.drawable.imageview_arrow,
								R.color.alert_color,
								R.layout.base_text_image_item));
						mMemoType = 1;
						mLastMemoIndex = i;
					} else {
						obj.add(new BaseData(
								getResources()
										.getString(R.string.visit_memo),
								"无备忘", 0, 0, R.layout.base_text_image_item));
					}
				}
				i++;
			} else if (markId.equals("LastVisit")) {
				// parserOrder counts items with a positive bigNum plus smallNum. For example,
				// [{"bigNum":0,"smallNum":2},{"bigNum":0,"smallNum":0}] counts 1 and shows
				// "上次有订单".
				String mBillsString = mFormRouteLastVisit.getOrder();
				int mOderCount = parserOrder(mBillsString);
				if (mOderCount > 0) {
					obj.add(new BaseData(getResources().getString(
							R.string.visit_last_order), "上次有订单",
							R.drawable.imageview_arrow, R.color.alert_color,
							R.layout.base_text_image_item));
				} else {
					obj.add(new BaseData(getResources().getString(
							R.string.visit_last_order), "无订单", 0, 0,
							R.layout.base_text_image_item));
				}
				// The index is recorded even for "无订单"; the tap handler opens the order only when
				// the stored order string is longer than 2 characters.
				mLastVisitIndex = i;
				i++;
			}
		}
		// The right string is searched for the substring "M_HDDJ"; only then is the history
		// display row added and its index recorded.
		if (PrefsSys.getRight().contains("M_HDDJ")) {
			obj.add(new BaseData("历史投放活动查询", "", R.drawable.imageview_arrow, 0,
				R.layout.base_text_image_item));
		mHistoryDisplayIndex = i;
		i++;
		}
		// Always added, so mOrderQueryIndex is always a real row.
		obj.add(new BaseData("最近三个月订单", "", R.drawable.imageview_arrow,
				R.color.alert_color, R.layout.base_text_image_item));
		mOrderQueryIndex = i;
		i++;
		// These rows exist only for one enterprise setting and have no recorded index, so tapping
		// them does nothing here.
		if (Config.getEnID() == Config.EnID.ENNISHI) {
			obj.add(new BaseData(getResources().getString(
					R.string.visit_last_evaluation),
					mFormRouteLastVisit.getEvaluation(), 0,
					R.layout.base_text_left_item));
			obj.add(new BaseData(getResources().getString(
					R.string.visit_last_monthsaled),
					mFormRouteLastVisit.getMonthSaled(), 0,
					R.layout.base_text_left_item));
			obj.add(new BaseData(getResources().getString(
					R.string.visit_last_stockcount),
					mFormRouteLastVisit.getStockCount(), 0,
					R.layout.base_text_left_item));

		}

		// Section 1 starts collapsed: this list holds just the header with the expand icon.
		mEclapseObj = new LinkedList<BaseData>();
		String title = SystemCodeDB.getInstance().getShopTag()
				+ getResources().getString(R.string.detail);
		mEclapseObj.add(new BaseData(title, "",
				R.drawable.imageview_expandlist_expand, 0,
				R.layout.base_text_image_item));
		// Builds the full field list ahead of time so the header tap can swap lists without
		// rebuilding.
		getShopDetailObj();
		mDatas.add(obj);
		mDatas.add(mEclapseObj);
	}

	private void getShopDetailObj() {
		mExpandObj = new LinkedList<BaseData>();
		String title = SystemCodeDB.getInstance().getShopTag()
				+ getResources().getString(R.string.detail);
		mExpandObj.add(new BaseData(title, "",
				R.drawable.imageview_expandlist_collpase, 0,
				R.layout.base_text_image_item));
		// Starts at 1 because row 0 of section 1 is the header; mAddressIndex and mTelIndex are
		// positions inside section 1.
		int i = 1;
		for (int j = 0; j < mFormShopQueryInfos.size(); j++) {
			String markId = mFormShopQueryInfos.get(j);
			if (markId.equals("customerName")) {
				mExpandObj.add(new BaseData(ShopSchemeDB.getInstance()
						.getCtrlNameByMarkId(markId),
						mFormShop.getCustomerName(), 0,
						R.layout.base_text_left_item));
				i++;
			} else if (markId.equals("customerCode")) {
				mExpandObj.add(new BaseData(ShopSchemeDB.getInstance()
						.getCtrlNameByMarkId(markId),
						mFormShop.getCustomerCode(), 0,
						R.layout.base_text_left_item));
				i++;
			} else if (markId.equals("channelId")) {
				mExpandObj.add(new BaseData(ShopSchemeDB.getInstance()
						.getCtrlNameByMarkId(markId), ChannelDB.getInstance()
						.getChannelName(mFormShop.getChannelId()),
						0, R.layout.base_text_left_item));
				i++;
			} else if (markId.equals("countyId")) {
				mExpandObj.add(new BaseData(ShopSchemeDB.getInstance()
						.getCtrlNameByMarkId(markId), DistrictDB
						.getInstance().getAreaFullNameByID(
								mFormShop.getCountyId()), 0,
						R.layout.base_text_left_item));
				i++;
			} else if (markId.equals("customerAddress")) {
				// Only this row and the phone row have recorded indices, so only they react to
				// taps in section 1 (map and phone call).
				mExpandObj.add(new BaseData(ShopSchemeDB.getInstance()
						.getCtrlNameByMarkId(markId),
						mFormShop.getCustomerAddress(),
						R.drawable.imageview_pos, 0,
						R.layout.base_text_left_item));
				mAddressIndex = i;
				i++;
			} else if (markId.equals("position")) {
				String string = mFormShop.getPosition();
				// An empty or null position is shown as "未定位".
				if (TextUtils.isEmpty(string)) {
					string = "未定位";
				}
				mExpandObj.add(new BaseData(ShopSchemeDB.getInstance()
						.getCtrlNameByMarkId(markId), string, 0,
						R.layout.base_text_left_item));
				i++;
			} else if (markId.equals("gpsstate")) {
				String gpsStatuStr = "";
				// The value from getS is shown as a label for 0, 1 and 2 only; any other value
				// shows empty text.
				int status = mFormShop.getS();
				if (status == 0) {
					gpsStatuStr = "未定位";
				} else if (status == 1) {
					gpsStatuStr = "GPS定位";
				} else if (status == 2) {
					gpsStatuStr = "基站定位";
				}
				mExpandObj.add(new BaseData(ShopSchemeDB.getInstance()
						.getCtrlNameByMarkId(markId), gpsStatuStr, 0,
						R.layout.base_text_left_item));
				i++;
			} else if (markId.equals("policyId")) {
				// The policy id is matched against the "ShopGrade" codes loaded in initParam; no
				// match shows the R.string.nothing text.
				String policyIdStr = "";
				int policyId = mFormShop.getPolicyId();
				int index = -1;
				if (mPolicyArray.size() > 0) {
					for (int k = 0; k < mPolicyArray.size(); k++) {
						if (mPolicyArray.get(k).getId() == policyId) {
							index = k;
							break;
						}
					}
				}
				if (index < 0) {
					policyIdStr = this.getResources().getString(
							R.string.nothing);
				} else {
					policyIdStr = mPolicyArray.get(index).getName();
				}
				mExpandObj.add(new BaseData(ShopSchemeDB.getInstance()
						.getCtrlNameByMarkId(markId), policyIdStr, 0,
						R.layout.base_text_left_item));
				i++;
			} else if (markId.equals("linkMan")) {
				mExpandObj.add(new BaseData(ShopSchemeDB.getInstance()
						.getCtrlNameByMarkId(markId),
						mFormShop.getLinkMan(), 0,
						R.layout.base_text_left_item));
				i++;
			} else if (markId.equals("linkMobile")) {
				mExpandObj.add(new BaseData(ShopSchemeDB.getInstance()
						.getCtrlNameByMarkId(markId),
						mFormShop.getLinkMobile(),
						R.drawable.imageview_phone, 0,
						R.layout.base_text_left_item));
				// The phone row index is used in section 1 of didSelectRowAtIndexPath to place a
				// call.
				mTelIndex = i;
				i++;
			} else if (markId.equals("postcode")) {
				mExpandObj.add(new BaseData(ShopSchemeDB.getInstance()
						.getCtrlNameByMarkId(markId),
						mFormShop.getPostCode(), 0,
						R.layout.base_text_left_item));
				i++;
			} else if (markId.equals("street")) {
				mExpandObj.add(new BaseData(ShopSchemeDB.getInstance()
						.getCtrlNameByMarkId(markId), mFormShop.getStreet(),
						0, R.layout.base_text_left_item));
				i++;
			} else if (markId.equals("franchiser")) {
				// getFranchiserStr turns the stored JSON id array into a comma-separated name
				// list.
				mExpandObj.add(new BaseData(ShopSchemeDB.getInstance()
						.getCtrlNameByMarkId(markId), getFranchiserStr(mFormShop
						.getFranchiser()), 0, R.layout.base_text_left_item));
				i++;
			} else if (markId.equals("kaId")) {
				mExpandObj.add(new BaseData(ShopSchemeDB.getInstance()
						.getCtrlNameByMarkId(markId), KACodeDB.getInstance()
						.getKACodeNameById(mFormShop.getKaId()), 0,
						R.layout.base_text_left_item));
				i++;
			} else if (markId.equals("policyId")) {
				mExpandObj.add(new BaseData(ShopSchemeDB.getInstance()
						.getCtrlNameByMarkId(markId), UserCodeDB
						.getInstance().getUserCodeNameById("ShopGrade",
								mFormShop.getPolicyId()), 0,
						R.layout.base_text_left_item));
				i++;
			}
		}
	}

	/**
	 * Returns true only when the shop's custom-field JSON array has an entry with markId "item4"
	 * whose value is "是". For example, [{"markId":"item4","value":"是"}] gives true, and a missing
	 * entry, an empty field or JSON that fails before the entry is found gives false.
	 */
	private boolean getTrackingValue(FormShop info) {
		boolean istrackingshop = false;
		String string = "";
		String define = info.getDefined();
		if (!TextUtils.isEmpty(define)) {
			try {
				JSONArray definedArray = new JSONArray(define);
				for (int i = 0; i < definedArray.length(); i++) {
					JSONObject definedObj = definedArray.getJSONObject(i);
					String markId = definedObj.optString("markId");
					if (markId.equals("item4")) {
						string = definedObj.optString("value");
						break;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (!TextUtils.isEmpty(string)) {
				if (string.equals("是")) {
					istrackingshop = true;
				}
			}
		}
		return istrackingshop;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the last-visit and shop-record queries so their informers do not rebuild the list
		// of a destroyed screen.
		UpQueryLastVisitProtocol.getInstance().stopQuery();
		QueryDefinedShopProtocol.getInstance().stopRequire();
	}

	private void sendModifyShop() {
		// The dialog is cancelable, and cancelling stops the modify request; OperShopInformer
		// dismisses it and decides whether the visit goes on.
		mProgressDialog = ProgressDialog.show(ShopDetailActivity.this,
				getResources().getString(R.string.please_wait), getResources()
						.getString(R.string.submitting));
		mProgressDialog.setCancelable(true);
		// The current device position is sent with the shop record, which already carries the
		// newly confirmed coordinates.
		JSONObject posObj = Position.getPosJSONObject();
		ModifyShopProtocol.getInstance().startModifyShop(mFormShop, posObj,
				new OperShopInformer());
		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				ModifyShopProtocol.getInstance().stopLogin();
			}
		});
	}

	protected void openQueryStartVisitDialog() {
		if (mVisitSchemeInfo.getCanRepeat() == 1) {
			int state = 0;
			if (mIsCustomerVisit) {
				state = VisitedShopDB.getInstance().getVisitStatus(
						PrefsSys.getVisitCalendarId(),
						mShopId, mRightCode);
			} else {
				state = VisitedShopDB.getInstance().getShopVisitState(
						mShopId);
			}
			if (state != 0
					&& state != 4) {
				StringBuffer sb = new StringBuffer();
				sb.append(getResources().getString(R.string.visit_this));
				sb.append(SystemCodeDB.getInstance().getShopTag());
				sb.append(getResources().getString(R.string.visit_already));
				sb.append(SystemCodeDB.getInstance().getVisitTag());
				sb.append(getResources().getString(R.string.visit_repeat_hint));
				sb.append(SystemCodeDB.getInstance().getVisitTag());
			}
		}
		// A shop with a non-zero value from getS and a non-empty position goes straight to the
		// visit steps; otherwise the address dialog asks for a position first.
		if (mFormShop.getS() != 0
				&& !TextUtils.isEmpty(mFormShop.getPosition())) {
			gotoStepActivity();
		} else {
			CheckShopAddressDialog addressDialog = new CheckShopAddressDialog(
					this, new CheckShopAddressDialog.ConfirmListener() {

						@Override
						public void onConfirm(FormPosition form, String address) {
							// Confirming without an address skips saving and starts the visit
							// anyway.
							if (TextUtils.isEmpty(address)) {
								gotoStepActivity();
							} else {
								// Degrees become integer units of 1/3,600,000 degree; for example,
								// 116.4 becomes 419,040,000, and the cast truncates any fraction.
								double lon = form.getLon() * 3600.0 * 1000.0;
								double lat = form.getLat() * 3600.0 * 1000.0;
								int status = form.getStatus();
								mFormShop.setS(status);
								mFormShop.setX((int) lon);
								mFormShop.setY((int) lat);
								mFormShop.setPosition(address);
								// After this the visit continues only from OperShopInformer, and
								// only when the server answers ack 1 or 4.
								sendModifyShop();
							}
						}

						@Override
						public void onCancel() {

						}
					});
			addressDialog.show();
		}
	}

	/**
	 * Passes on the flags as adjusted by initParam, so a visit turned temporary there starts as
	 * temporary.
	 */
	private void gotoStepActivity() {
		Intent intent = new Intent();
		intent.putExtra("RelatedVisitId", mRelatedVisitId);
		intent.putExtra("RelatedSchemeId", mRelatedSchemeId);
		intent.putExtra("IsCheckVisit", mIsCheckVisit);
		intent.putExtra("ShopId", mShopId);
		intent.putExtra("RightCode", mRightCode);
		intent.putExtra("IsTempVisit", mIsTempVisit);
		// Customer visits use their own step screen; all others use VisitStepActivity.
		if (mIsCustomerVisit) {
			intent.setClass(this, CustomerVisitStepActivity.class);
		} else {
			intent.setClass(this, VisitStepActivity.class);
		}
		startActivity(intent);
		// Finishing keeps the detail screen off the back stack once a visit starts.
		finish();
	}

	@Override
	public void didSelectRowAtIndexPath(YXIndexPath indexPath) {
		// Rows are matched against the recorded indices; an index of -1 never matches, so rows
		// without an action do nothing.
		if (indexPath.getSection() == 0) { // 详情列表点击事件
			if (indexPath.getRow() == mLastMemoIndex) {
				if (mMemoType == 1) {
					Intent intent = new Intent();
					intent.putExtra("OperType", 0);
					intent.putExtra("ShopId", mShopId);
					intent.putExtra("Title", getResources()
							.getString(R.string.visit_memo));
					intent.setClass(this, VisitShopMemoListActivity.class);
					startActivity(intent);
				} else {
					// Without ShopMemoDB memos, the last-visit memo opens only when it is longer
					// than 2 characters, the same test loadData used for the highlighted text.
					if (mFormRouteLastVisit != null
							&& mFormRouteLastVisit.getMemo() != null
							&& mFormRouteLastVisit.getMemo().length() > 2) {
						Intent intent = new Intent();
						intent.putExtra("Memo", mFormRouteLastVisit.getMemo());
						intent.setClass(this,
								CollectShopCommmunicationActivity.class);
						startActivity(intent);
					}
				}
			} else if (indexPath.getRow() == mLastVisitIndex) {
				if (mFormRouteLastVisit != null
						&& mFormRouteLastVisit.getOrder() != null
						&& mFormRouteLastVisit.getOrder().length() > 2) {
					// Builds an order view model from the stored last-visit order JSON, keeping
					// only lines with a positive quantity (see getLastOrder).
					DnOrderQueryProtocol mOrderList = new DnOrderQueryProtocol();
					mOrderList.setShopId(mShopId);
					mOrderList.setDate(mFormRouteLastVisit.getVisitTime());
					mOrderList.setRemark(mFormRouteLastVisit.getOrderMemo());
					ArrayList<OrderDetail> detail = getLastOrder(mFormRouteLastVisit
							.getOrder());
					mOrderList.setDetail(detail);
					Intent intent = new Intent();
					intent.putExtra("OrderDetail", mOrderList);
					intent.putExtra("ShopName", mFormShop.getCustomerName());
					intent.putExtra("ShopTel", mFormShop.getLinkMobile());
					intent.putExtra("OrderType",
							mFormRouteLastVisit.getOrderType());
					intent.setClass(this, OrderDetailActivity.class);
					startActivity(intent);
				}
			} else if (indexPath.getRow() == mLinkManIndex) {
				Intent intent = new Intent();
				intent.putExtra("ShopId", mShopId);
				intent.putExtra("IsShopDetail", true);
				intent.setClass(this, LinkManActivity.class);
				startActivity(intent);
			} else if (indexPath.getRow() == mSalesCommodityIndex) {
				Intent intent = new Intent();
				intent.putExtra("ShopId", mShopId);
				intent.putExtra("IsShopDetail", true);
				intent.setClass(this, AddSaleCommodityActivity.class);
				startActivity(intent);
			} else if (indexPath.getRow() == mSaleManIndex) {
				Intent intent = new Intent();
				intent.putExtra("ShopId", mShopId);
				intent.setClass(this, SaleManCollectTableActivity.class);
				startActivity(intent);
			} else if (indexPath.getRow() == mHistoryDisplayIndex) {
				Intent intent = new Intent();
				intent.putExtra("ShopId", mShopId);
				intent.setClass(this, HistoryDisplayPutQueryActivity.class);
				startActivity(intent);
			} else if (indexPath.getRow() == mOrderQueryIndex) {
				Intent intent = new Intent();
				// The order list starts 90 days before today and is sorted descending.
				String start = GpsUtils.getNextDateString(
						GpsUtils.getDate(), -90);
				intent.putExtra("Sort", "Desc");
				intent.putExtra("Start", start);
				intent.putExtra("ShopName", mFormShop.getCustomerName());
				intent.setClass(this, OrderManageActivity.class);
				startActivity(intent);
			}
		} else {
			// In section 1, row 0 is the header: more than one row means expanded, so the
			// collapsed list replaces it and vice versa, then the view refreshes.
			if (indexPath.getRow() == 0) {
				if (mDatas.get(1).size() > 1) {
					mDatas.set(1, mEclapseObj);
				} else {
					mDatas.set(1, mExpandObj);
				}
				mScrollView.refresh();
			} else if (indexPath.getRow() == mTelIndex) {
				String tel = mFormShop.getLinkMobile();
				Phone.takeCall(this, tel);
			} else if (indexPath.getRow() == mAddressIndex) {
				// A zero X or Y value means no stored coordinates, so the map is not opened.
				if (mFormShop.getX() == 0 || mFormShop.getY() == 0) {
					new WarningView()
							.toast(this,
									getResources()
											.getString(
													R.string.mapactivity_shop_nopos_cannot_open_map));
					return;
				}
				Intent intent = new Intent();
				int[] lonarray = { mFormShop.getX() };
				int[] latarray = { mFormShop.getY() };
				String[] namearray = {
						SystemCodeDB.getInstance().getShopTag()
								+ getResources().getString(
										R.string.shopmanage_pos) };
				intent.putExtra("POILon", lonarray);
				intent.putExtra("POILat", latarray);
				intent.putExtra("POIName", namearray);
				intent.putExtra("MapType", 2);
				intent.setClass(this, BDMapActivity.class);
				startActivity(intent);
			}
		}
		// The base class handling runs after the screen-specific action for every tap.
		super.didSelectRowAtIndexPath(indexPath);
	}

	/**
	 * Applies the same positive-quantity filter as parserOrder; for example, an item with bigNum 1
	 * and smallNum 0 is kept with its prices and id. On malformed JSON the items parsed so far are
	 * returned.
	 */
	private ArrayList<OrderDetail> getLastOrder(String string) {
		ArrayList<OrderDetail> detail = new ArrayList<OrderDetail>();
		try {
			JSONArray billArray = new JSONArray(string);
			for (int i = 0; i < billArray.length(); i++) {
				JSONObject obj = billArray.getJSONObject(i);
				OrderDetail form = new OrderDetail();
				int bigNum = obj.optInt("bigNum");
				int smallNum = obj.optInt("smallNum");
				if (bigNum + smallNum > 0) {
					form.setBigNum(bigNum);
					form.setSmallNum(smallNum);
					form.setBigPrice(obj.optString("bigPrice"));
					form.setSmallPrice(obj.optString("smallPrice"));
					form.setId(obj.optInt("id"));
					detail.add(form);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return detail;
	}

	@Override
	public View cellForRowAtIndexPath(YXIndexPath indexPath) {
		View v;
		// Section 1's header changes background with the section state: more than one row means
		// expanded, otherwise it is drawn as a lone row.
		if (indexPath.getSection() == 1 && indexPath.getRow() == 0) {
			v = super.cellForRowAtIndexPath(indexPath);
			if (mDatas.get(1).size() > 1) {
				v.setBackgroundResource(R.drawable.table_title_corners_bg);
			} else {
				v.setBackgroundResource(R.drawable.table_title_4corners_bg);
			}
		} else {
			v = super.cellForRowAtIndexPath(indexPath);
		}
		return v;
	}

	/**
	 * Looks up each id of the JSON array in the franchiser table and joins the names with commas,
	 * dropping the trailing one. For example, [3,7] with names A and B gives "A,B"; unknown ids
	 * are skipped, empty input gives "", and a JSON error keeps the names found so far.
	 */
	private String getFranchiserStr(String strFanchierId) {
		String result = "";
		StringBuffer sb = new StringBuffer();
		ArrayList<FormFranchiser> array = FranchiserDB.getInstance()
				.getFranshier();
		if (!TextUtils.isEmpty(strFanchierId)) {
			try {
				JSONArray jsonarray = new JSONArray(strFanchierId);
				for (int i = 0; i < jsonarray.length(); i++) {
					int id = jsonarray.getInt(i);
					for (int j = 0; j < array.size(); j++) {
						if (array.get(j).getId() == id) {
							sb.append(array.get(j).getName());
							sb.append(",");
							break;
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			result = sb.toString();
			if (result.length() > 0) {
				result = result.substring(0, result.length() - 1);
			}
		}
		return result;
	}

	/**
	 * Returns the first definition whose mark id matches, but null for "photoId", for an unknown
	 * id, or for a definition marked custom (isDefined 1); null makes initView drop the field.
	 */
	private ShopSchemeDefineInfo getShopSchemeDefineItem(String markId) {
		// 自定义字段不返回
		ShopSchemeDefineInfo modelTypeInfo;
		if (markId.equals("photoId")) {
			return null;
		} else {
			for (int j = 0; j < mFieldDefInfos.size(); j++) {
				if (markId.equals(mFieldDefInfos.get(j).getMarkId())) {
					modelTypeInfo = mFieldDefInfos.get(j);
					if (modelTypeInfo.getIsDefined() == 1) {
						modelTypeInfo = null;
					}
					return modelTypeInfo;
				}
			}
		}
		return null;
	}

	/* 上行协议封装 */
	private void QueryShopDetail() { // 查询门店档案
		// The search filter is a single {"markId":"shopId","value":id} entry; QueryShopInformer
		// handles the reply.
		JSONArray searchInfo = new JSONArray();
		JSONObject obj = new JSONObject();
		try {
			obj.put("markId", "shopId");
			obj.put("value", Integer.toString(mShopId));
			searchInfo.put(obj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		QueryDefinedShopProtocol.getInstance().startQueryDefinedShop(
				4, searchInfo,
				new QueryShopInformer());
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These indices are read back in onRestoreInstanceState, which Android calls after
		// onCreate, so restored values replace the ones loadData just computed.
		outState.putInt("mLinkManIndex", mLinkManIndex);
		outState.putInt("mSalesCommodityIndex", mSalesCommodityIndex);
		outState.putInt("mHistoryDisplayIndex", mHistoryDisplayIndex);
		outState.putInt("mLastMemoIndex", mLastMemoIndex);
		outState.putInt("mLastVisitIndex", mLastVisitIndex);
		outState.putInt("mTelIndex", mTelIndex);
		outState.putInt("mAddressIndex", mAddressIndex);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mLinkManIndex = savedInstanceState.getInt("mLinkManIndex");
		mSalesCommodityIndex = savedInstanceState.getInt("mSalesCommodityIndex");
		mHistoryDisplayIndex = savedInstanceState.getInt("mHistoryDisplayIndex");
		mLastMemoIndex = savedInstanceState.getInt("mLastMemoIndex");
		mLastVisitIndex = savedInstanceState.getInt("mLastVisitIndex");
		mTelIndex = savedInstanceState.getInt("mTelIndex");
		mAddressIndex = savedInstanceState.getInt("mAddressIndex");
	}

	private class OperShopInformer implements Informer {
		@Override
		public void informer(int result, AppType obj) throws IOException {
			// The dialog is dismissed and cleared before the result is examined, on every reply.
			if (mProgressDialog != null) {
				mProgressDialog.cancel();
				mProgressDialog = null;
			}
			// result 1 means a reply arrived. ack 1 writes the new position fields to
			// table_basic_shop and the temp table and then starts the visit; ack 4 starts the
			// visit with no local write; ack 6 shows the server message; anything else reports
			// failure.
			if (result == 1) {
				if (obj != null) {
					DnDefinedShopProtocol addShopResult = (DnDefinedShopProtocol) obj;
					if (addShopResult.getAck() == 1) {
						ContentValues cv = new ContentValues();
						cv.put("s", mFormShop.getS());
						cv.put("x", mFormShop.getX());
						cv.put("y", mFormShop.getY());
						cv.put("position",
								mFormShop.getPosition());
						DBUtils.getInstance().updateTable("table_basic_shop",
								cv, "id", mShopId);
						ShopTempDB.getInstance().updateShopInfo(mFormShop);
						new WarningView().toast(ShopDetailActivity.this,
								"数据更新成功");
						gotoStepActivity();
					} else if (addShopResult.getAck() == 4) {
						gotoStepActivity();
					} else if (addShopResult.getAck() == 6) {
						new WarningView().toast(ShopDetailActivity.this,
								addShopResult.getMsg());
					} else {
						new WarningView().toast(ShopDetailActivity.this,
								"数据更新失败");
					}
				}
			} else {
				// Transport-level failures are reported by result code.
				new WarningView().toast(ShopDetailActivity.this, result, null);
			}
		}
	}

	private class ResultInformer implements Informer {

		@Override
		public void informer(int result, AppType obj) throws IOException {
			// All returned records are saved, but only the first becomes the current last visit
			// before the list is rebuilt; an empty list leaves the screen unchanged.
			if (result == 1) {
				UpQueryLastVisitProtocol.DnRouteLastVisitArray mResult = (UpQueryLastVisitProtocol.DnRouteLastVisitArray) obj;
				if (mResult != null && mResult.getRouteLastVisitList().size() > 0) {
					RouteLastVisitDB.getInstance().saveLastVisitToDateBase(
							mResult.getRouteLastVisitList());

					mFormRouteLastVisit = mResult.getRouteLastVisitList()
							.get(0);
					loadData();
					mScrollView.refresh();
				}
			} else {
				new WarningView().toast(ShopDetailActivity.this, result, null);
			}
		}
	}

	private class QueryShopInformer implements Informer {

		@Override
		public void informer(int ack, AppType obj) throws IOException {
			// Failures are silent here. On success all returned shops go to the temp table, the
			// first becomes mFormShop, and the list is rebuilt and refreshed.
			if (ack == 1) {
				DnFormShopArray queryResult = (DnFormShopArray) obj;
				if (queryResult != null) {
					ArrayList<FormShop> queryList = queryResult
							.getQueryFormShopResultList();
					if (queryList != null && queryList.size() > 0) {
						ShopTempDB.getInstance().saveShopsToDateBase(queryList);
						mFormShop = queryList.get(0);
						loadData();
						mScrollView.refresh();
					}
				}
			}
		}
	}
	private class upLocalInformer implements Informer {
		@Override
		public void informer(int ack, AppType obj) throws IOException {
			// The add-to-local progress dialog is closed before the reply is inspected.
			if (mProgressDialog != null) {
				mProgressDialog.cancel();
			}
			if (ack == 1) {
				DnAddShopToLocalAck resultInfo = (DnAddShopToLocalAck) obj;
				// On success the shop list screen is flagged to refresh, and the current user id
				// plus ';' is appended to the other-staff list; for example, "12;" becomes
				// "12;40;" for user 40.
				if (resultInfo.getAck() == 1) { // 添加门店
					new WarningView().toast(ShopDetailActivity.this,
							"门店提交成功！");
					QueryShopListActivity.mIsRefresh = true;
					mFormShop.setIsMainMan(0);
					String otherStaffList = mFormShop.getOtherStaffList();
					if (otherStaffList != null && otherStaffList.length() > 0) {
						mFormShop.setOtherStaffList(otherStaffList
								+ PrefsSys.getUserId() + ";");
					} else {
						mFormShop.setOtherStaffList(PrefsSys.getUserId() + ";");
					}
					// A shop not owned by the user, outside the temporary-current case, is saved
					// and opened in the profile editor, and this screen closes; otherwise it is
					// saved and the visit start flow runs.
					if (!isMyShop && !(mIsTempVisit && mIsCurShop)) {
						ShopDB.getInstance().saveShopInfo(
								3, mFormShop);
						Intent intent = new Intent();
						intent.putExtra("ShopId",
								mShopId);
						intent.putExtra("IsTempVisit",
								mIsTempVisit);
						intent.putExtra("RightCode",
								mRightCode);
						intent.putExtra("isOnLine", mIsOnLineVisit);
						intent.putExtra("isMyShop",
								isMyShop);
						intent.putExtra("IsModify", true);
						intent.setClass(ShopDetailActivity.this,
								OperShopGroupActivity.class);
						startActivity(intent);
						finish();
					} else {
						ShopDB.getInstance().saveShopInfo(
								3, mFormShop);
						openQueryStartVisitDialog();
					}
				} else {
					new WarningView().toast(ShopDetailActivity.this,
							resultInfo.getErrMsg());
				}
			} else { // 添加门店不成功
				new WarningView().toast(ShopDetailActivity.this, ack, null);
			}
		}
	}

	 protected class QueryShopDetailSaleCommdityInformer implements
				Informer {
			@Override
			public void informer(int ack, AppType obj) throws IOException {
				// On success the commodity flag is set to 1 and the collected ids are written to
				// both shop tables. This happens even when the list is empty, as long as the reply
				// object exists, so an empty reply clears the stored commodities.
				if (ack == 1) {
					PrefsSys.setCommodityIsNormal(1);
					ArrayList<Integer> commoditys = new ArrayList<Integer>();
					@SuppressWarnings("unchecked")
					DnArrayAck<ShopDetailBean> result = (DnArrayAck<ShopDetailBean>) obj;
					if (result != null) {
						ArrayList<ShopDetailBean> displayList = result.getData();
						if (displayList != null && displayList.size() > 0) {
							for (ShopDetailBean shopDetailBean : displayList) {
								commoditys.add(shopDetailBean.getSaleCommodity());
							}
							WorklogManage.saveWorklog(
									3, 0, "门店详情请求在售品项应答成功：", 1);
						}
						ShopDB.getInstance().updateShopCommodity(mShopId, commoditys);
						ShopTempDB.getInstance().updateTempShopCommodity(mShopId, commoditys);
					}
				} else {
					// A failed reply only sets the flag to 0 and leaves both tables untouched.
					PrefsSys.setCommodityIsNormal(0);
				}
			}
		}

	/**
	 * Counts order lines whose bigNum plus smallNum is positive; null or strings shorter than 2
	 * characters give 0, and malformed JSON gives the count reached before the error.
	 */
	private int parserOrder(String str) {
		int count = 0;
		if (str != null && str.length() >= 2) {
			try {
				JSONArray array = new JSONArray(str);
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.getJSONObject(i);
					int bigNum = obj.optInt("bigNum");
					int smallNum = obj.optInt("smallNum");
					if (bigNum + smallNum > 0) {
						count++;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return count;
	}

}
