/*
 * Runs a shop visit as a list of configured steps. On creation it reads the intent extras and
 * picks a visit scheme: the related scheme for an inspection, otherwise the one matching the right
 * code and the shop's channel. It loads that scheme's step tree and starts a visit record whose id
 * is kept in PrefsSys. loadData lists the children of one parent id and marks finished steps;
 * didSelectRowAtIndexPath either drills into child steps or opens the screen chosen by the step's
 * first field type. Ending the visit passes judgeStepIsHaveContent and isMustPrompt, then
 * overVisit saves and closes the record and clears the shared visit id. Back presses climb the
 * step tree, and at the root they offer to cancel and delete the visit's data.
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
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.zenvotec.crm.basicinfo.CalendarDB;
import com.zenvotec.crm.basicinfo.DefinedShopMaterialDB;
import com.zenvotec.crm.basicinfo.FormMyShopLastVisit;
import com.zenvotec.crm.basicinfo.FormRoute;
import com.zenvotec.crm.basicinfo.FormShop;
import com.zenvotec.crm.basicinfo.FranchiserDB;
import com.zenvotec.crm.basicinfo.MyShopLastVisitDB;
import com.zenvotec.crm.basicinfo.RouteDB;
import com.zenvotec.crm.basicinfo.ShopDB;
import com.zenvotec.crm.basicinfo.ShopFeeDB;
import com.zenvotec.crm.basicinfo.SystemCodeDB;
import com.zenvotec.crm.basicinfo.TotalGroupInfoDB;
import com.zenvotec.crm.carsale.stockcheck.CarSaleStockDB;
import com.zenvotec.crm.common.Config;
import com.zenvotec.crm.common.Position;
import com.zenvotec.crm.coupon.CouponAssignActivity;
import com.zenvotec.crm.dbio.BaseDbIoInformer;
import com.zenvotec.crm.dbio.BaseDbIoProtocol;
import com.zenvotec.crm.displaymanager.activity.AuditDisplayRegisterActivity;
import com.zenvotec.crm.displaymanager.activity.DisplayManagerTabActivity;
import com.zenvotec.crm.expandelist.DefinedCommodityListActivity;
import com.zenvotec.crm.expandelist.ExpandListGroupActivity;
import com.zenvotec.crm.expandelist.ExpandListRegisterActivity;
import com.zenvotec.crm.gm.backcommodityquery.BackChangeCommodityGroupActivity;
import com.zenvotec.crm.gm.devicemaintain.GMDeviceMaintainActivity;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.memomanage.FranchiserCommunicateGroupActivity;
import com.zenvotec.crm.memomanage.OutAndTargetGroupActivity;
import com.zenvotec.crm.ordermanager.UpOrderQueryProtocol;
import com.zenvotec.crm.photomanage.MultiPhotoActivity;
import com.zenvotec.crm.photomanage.PhotoFormatDB;
import com.zenvotec.crm.photomanage.PhotoMsgDB;
import com.zenvotec.crm.photomanage.PhotoType;
import com.zenvotec.crm.photomanage.PicSumInfo;
import com.zenvotec.crm.photomanage.SinglePhotoActivity;
import com.zenvotec.crm.shopgrade.ShopGradeActivity;
import com.zenvotec.crm.shopmanage.ShopTempDB;
import com.zenvotec.crm.shopmemo.ShopMemoDB;
import com.zenvotec.crm.shopmemo.VisitShopMemoListActivity;
import com.zenvotec.crm.views.BaseActivity;
import com.zenvotec.crm.views.BaseData;
import com.zenvotec.crm.views.DialogView;
import com.zenvotec.crm.views.WarningView;
import com.zenvotec.crm.views.YXIndexPath;
import com.zenvotec.crm.views.YXOnClickListener;
import com.zenvotec.crm.views.YXPopupWindow;
import com.zenvotec.crm.visit.brandmanage.BrandManageListActivity;
import com.zenvotec.crm.visit.carsale.CarAccountActivity;
import com.zenvotec.crm.visit.carsale.CarDeliveryActivity;
import com.zenvotec.crm.visit.carsale.CarDeliveryQueryProtocol;
import com.zenvotec.crm.visit.carsale.CarPreStoreMoneyActivity;
import com.zenvotec.crm.visit.carsale.DnDeliverQueryInfoArray;
import com.zenvotec.crm.visit.eventtarget.EventTargetActivity;
import com.zenvotec.crm.visit.eventtarget.EventTargetDB;
import com.zenvotec.crm.visit.eventtarget.FormEventTarget;
import com.zenvotec.crm.visit.managercheck.FleeingGoodsActivity;
import com.zenvotec.crm.visit.todaycheck.FormVisitFieldRec;
import com.zenvotec.crm.visit.todaycheck.InspectCheckShopDB;
import com.zenvotec.crm.visit.todaycheck.InspectVisitedManage;
import com.zenvotec.crm.web.CommonWebViewActivity;
import com.zenvotec.crm.worklog.WorklogManage;
import com.zenvotec.framework.common.AppType;
import com.zenvotec.framework.common.Informer;
import com.zenvotec.framework.db.DBUtils;
import com.zenvotec.framework.preferences.PrefsSys;
import com.zenvotec.framework.utils.GpsUtils;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拜访自定义步骤列表
 *
 */
public class VisitStepActivity extends BaseActivity {
	/**
	 * Request code for both the single and the multi photo screens; onActivityResult stores photo
	 * results only for this code, using the step remembered in mStepId.
	 */
	private static final int TAKE_PHOTO = 0;
	/**
	 * Labels of the popup menu behind the "其它" title button; listListener maps index 0, 1 and any
	 * other index to shop detail, return and exchange screens, so this order must match that
	 * mapping.
	 */
	private final String[] listStr = { "门店详情", "退货", "换货" };
	/**
	 * Scheme chosen in initParam; its scheme id keys nearly every VisitSchemeDB lookup below, and
	 * its name is the screen title and the test for the last-visit query.
	 */
	private VisitSchemeInfo mVisitSchemeInfo;
	/**
	 * Every step of the scheme at all levels; a step's PId links it to its parent, and PId 0 marks
	 * a top-level step.
	 */
	private ArrayList<VisitStepInfo> mAllStepInfo;
	/**
	 * Steps shown in the current list, appended in the same order as rows in mDatas, so a row's
	 * section index is its index here.
	 */
	private ArrayList<VisitStepInfo>mVisitStepInfo= new ArrayList<VisitStepInfo>();
	private int mShopId;
	/**
	 * Visit record filled in setVisitProtocol and completed and saved in overVisit.
	 */
	private VisitedShopInfo mUpDefinedVisitProtocol;
	private FormShop mFormShop;
	/**
	 * mIsFinish stops overVisit from running twice; mIsFirst lets onResume skip the automatic end
	 * of a one-row visit on the first resume after creation.
	 */
	private boolean mIsFinish = false, mIsFirst = true;
	private BaseDbIoProtocol mDBIoProtocol;
	private Dialog mProgressDialog;
	private YXPopupWindow mPopupwindow;

	/**
	 * Set when a stock or stock-order step is opened and never cleared here; warnListener requires
	 * it before showing shelf-life warnings.
	 */
	private boolean mIsDoneStock = false;
	/**
	 * Set together with mIsDoneStock but cleared on every onResume, after the stock hint it
	 * triggers has been shown once.
	 */
	private boolean mIsFromStock = false;
	/**
	 * False until the CheckMaterial step is first opened; the material list receives the value it
	 * had before that open.
	 */
	private boolean mHasEnterMaterial = false;

	/**
	 * Step whose photo result or delivery query is pending; read back in onActivityResult,
	 * saveProc and QueryOrderInformer, and kept across recreation.
	 */
	private int mStepId;
	private int mIsAddVisit;// 0:普通拜访 1:新增拜访
	/**
	 * While true, the Car_Deliver step queries delivery orders before opening; it becomes false
	 * once a query returns at least one order, and later taps open the delivery screen directly.
	 */
	private boolean mIsquery = true;
	/**
	 * Copy of isSingleStep for the delivery query callback, which builds its own intent later.
	 */
	private boolean mIsSingleStep;
	private InspectVisitedManage mInspectVisitedManage;// 巡查回显管理

	private int mIsCheckVisit;// 是否是巡查过来的：0：为正常的拜访 1：为在线巡查
	private int mRelatedSchemeId, mRelatedVisitId;

	private String mRightCode;// 业务的权限ID
	private boolean bDisabled;
	private boolean mIsTempVisit;

	/**
	 * -1 means the root level is shown; any other value is the parent id onBackPressed reloads,
	 * and a value other than -1 also hides the bottom buttons.
	 */
	private int mLastParentId = -1;
	/**
	 * Parent id whose children are currently listed; onResume and the inspection refresh reload
	 * this level.
	 */
	private int	mParentId = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initParam must run first, because setVisitProtocol needs the shop, the scheme and the
		// step list it loads. setVisitProtocol publishes the visit id in PrefsSys, which the echo
		// and query paths below read.
		initParam();
		setVisitProtocol();

		// 拜访历史数据回显
		if (mIsCheckVisit > 0 || bDisabled) {
			setVisitedRecord();
		} else if (mVisitSchemeInfo.getName().equals("终端拜访")) {
			queryShopVisitData();
		}

		// With exactly one step the list is never shown. The layout is transparent, and
		// mAllStepInfo is cloned into mVisitStepInfo because didSelectRowAtIndexPath reads rows
		// from there and loadData has not run. Section 0 is opened at once and this activity
		// finishes; with zero steps initView shows an empty list.
		if (mAllStepInfo.size() == 1)// 只有一个步骤,直接进行
		{
			mVisitStepInfo = (ArrayList<VisitStepInfo>) mAllStepInfo.clone();
			setLayoutId(R.layout.common_transparent_layout);
			YXIndexPath indexPath = new YXIndexPath();
			indexPath.setSection(0);
			didSelectRowAtIndexPath(indexPath);
			this.finish();
		} else {
			initView();
		}
	}

	private void initParam() {
		// Missing extras default to 0, false or null; a null RightCode would fail at the endsWith
		// call in setVisitProtocol.
		mRelatedVisitId = getIntent().getIntExtra("RelatedVisitId", 0);
		mRelatedSchemeId = getIntent().getIntExtra("RelatedSchemeId", 0);
		mIsCheckVisit = getIntent().getIntExtra("IsCheckVisit", 0);
		mShopId = getIntent().getIntExtra("ShopId", 0);
		mIsAddVisit = getIntent().getIntExtra("IsAddVisit", 0);
		mIsTempVisit = getIntent().getBooleanExtra("IsTempVisit", false);
		mRightCode = getIntent().getStringExtra("RightCode");
		bDisabled = getIntent().getBooleanExtra("bDisabled", false);

		// Shop details come from ShopDB first; an empty customer name there is taken as "not
		// found", and the temporary shop table is read instead.
		mFormShop = ShopDB.getInstance().getShopDetailInfo(mShopId);
		if (TextUtils.isEmpty(mFormShop.getCustomerName())) {
			mFormShop = ShopTempDB.getInstance().getShopDetailInfo(mShopId);
		}

		// A normal visit becomes an added visit (1) when the shop's upTime is longer than 10
		// characters and its first 10 characters equal GpsUtils.getDate() as text, so both must
		// use the same date layout.
		if (mIsAddVisit == 0) {
			String upTime = mFormShop.getUpTime();
			if (upTime != null && upTime.length() > 10) {
				String date = upTime.substring(0, 10);
				if (date.equals(GpsUtils.getDate()))
					mIsAddVisit = 1;
			}
		}

		// An inspection uses the related scheme id and falls back to the scheme named "在线拜访";
		// other visits pick the scheme by right code and shop channel.
		if (mIsCheckVisit == 1) {
			mVisitSchemeInfo = VisitSchemeDB.getInstance()
					.getSelfVisitModuleData(mRelatedSchemeId);
			if (mVisitSchemeInfo == null) {
				mVisitSchemeInfo = VisitSchemeDB.getInstance().getSchemeByName(
						"在线拜访");
			}
		} else {
			mVisitSchemeInfo = VisitSchemeDB.getInstance()
					.getSelfVisitModuleData(
							mRightCode,
							mFormShop.getChannelId());
		}

		// Substitutes an empty scheme so the getSchemeId and getName calls below have an object to
		// work on; its steps are then loaded for that object's scheme id.
		if (mVisitSchemeInfo == null) {
			mVisitSchemeInfo = new VisitSchemeInfo();
		}
		mAllStepInfo = VisitSchemeDB.getInstance().getStepArrayData(
				mVisitSchemeInfo.getSchemeId());

		// A stored visit state of 1 for this shop makes VisitedShopDB delete its jump-shop entry
		// before the new visit record is started.
		int state = VisitedShopDB.getInstance().getShopVisitState(mShopId);
		if (state == 1) {
			VisitedShopDB.getInstance().deleteJumpShop(mShopId);
		}
	}

	/**
	 * Order matters here: the record is filled, then started in VisitedShopDB, then its visit id
	 * is published and step statuses are written under it.
	 */
	private void setVisitProtocol() {
		mUpDefinedVisitProtocol = new VisitedShopInfo();
		mUpDefinedVisitProtocol.setSchemeId(mVisitSchemeInfo.getSchemeId());
		mUpDefinedVisitProtocol.setRightCode(mRightCode);
		mUpDefinedVisitProtocol.setCalendarId(0);
		// Today's route comes from the calendar's route id for the work date. The shop counts as a
		// route visit (1) when its id is in the route's semicolon list; for example, "12;15;30"
		// with shop 15 gives 1.
		FormRoute formRoute = RouteDB.getInstance().getRouteInfoById(
				CalendarDB.getInstance().getRouteIdByDate(
						GpsUtils.getWorkDate()));
		ArrayList<Integer> shopAry = GpsUtils.getArrayListByString(
				formRoute.getShopIds(), ";");
		if (shopAry.contains(mShopId)) {
			mUpDefinedVisitProtocol.setIsRouteVisit(1);
		} else {
			mUpDefinedVisitProtocol.setIsRouteVisit(0);
		}
		// The visit type is chosen by suffix of the right code, while initView matches the same
		// two codes exactly.
		if (mRightCode.endsWith("M_D_FXBF") || mRightCode.endsWith("M_D_KHBF"))
			PrefsSys.setVisitType(Config.VisitType.YYSBF.ordinal()); 
		else
			PrefsSys.setVisitType(Config.VisitType.MDBF.ordinal());
		mUpDefinedVisitProtocol.setShopName(mFormShop.getCustomerName());

		mUpDefinedVisitProtocol.setIsAddVisit(mIsAddVisit);
		mUpDefinedVisitProtocol.setIsTempVisit(mIsTempVisit ? 1 : 0);
		// A view-only normal visit is flagged as uploaded before it is started.
		if (bDisabled && mIsCheckVisit == 0) {
			mUpDefinedVisitProtocol.setIsUpload(1);
		}

		// The visit id published below and used for status rows is read from
		// mUpDefinedVisitProtocol only after this call.
		VisitedShopDB.getInstance().setStartVisitData(mShopId,
				mUpDefinedVisitProtocol);
		mUpDefinedVisitProtocol.setRelatedVisitId(mRelatedVisitId);
		mUpDefinedVisitProtocol.setIsCheckVisit(mIsCheckVisit);

		// Most lookups in this class read the visit id from PrefsSys rather than from the record,
		// so this value is the shared key until overVisit sets it to an empty string.
		PrefsSys.setVisitId(mUpDefinedVisitProtocol.getVisitId());

		// 写入该拜访步骤的状态
		VisitRecStatusInfo info = VisitSchemeDB.getInstance()
				.getVisitRecStatusInfo(mUpDefinedVisitProtocol.getVisitId());
		VisitSchemeDB.getInstance().writeVisitStatus(mAllStepInfo, info,
				mUpDefinedVisitProtocol.getVisitId());
		setVisitStatus();
		// The shop barcode preference is reset at the start of every visit.
		PrefsSys.setShopBarcode("");
	}

	/**
	 * 拜访记录回显
	 */
	private void setVisitedRecord() {
		// Echo needs both related ids to be non-zero and the related scheme to equal the current
		// one. For example, related scheme 7 with current scheme 9 shows the warning toast
		// instead.
		if ( mRelatedVisitId != 0 && mRelatedSchemeId != 0 && mRelatedSchemeId == mVisitSchemeInfo.getSchemeId()) {
			// The manager is created only once. Its refresh callback reloads the current level so
			// that echoed data shows up as finish marks.
			if (mInspectVisitedManage == null) {
				mInspectVisitedManage = new InspectVisitedManage(this);
				mInspectVisitedManage.queryVisitedData(mRelatedSchemeId, mShopId, mRelatedVisitId, new InspectVisitedManage.VisitedManageRefreshListener() {
					@Override
					public void refresh() {
						loadData(mParentId);
					}
				});
			}
		} else {
			new WarningView().toast(this, "无关联拜访记录或是门店拜访模板已变更, "
					+ "拜访记录不做回显处理");
		}
	}
	
	/**
	 * 查询门店之前的拜访数据
	 */
	private void queryShopVisitData() {
		// Calls the stored procedure with the shop id. The progress dialog is shown after the call
		// starts, and cancelling it stops the call; QueryInformer closes the dialog when the
		// answer arrives.
		mDBIoProtocol = new BaseDbIoProtocol("P_ShopLastVisitDetail_Query_M",
				QueryInformer);
		mDBIoProtocol.startDbBaseProcess(mShopId);
		String strPleaseWait = getResources()
				.getString(R.string.please_wait);
		String query_info = "查询阶段活动管理的历史数据...";
		mProgressDialog = ProgressDialog.show(this, strPleaseWait, query_info);
		mProgressDialog
				.setOnCancelListener(new DialogInterface.OnCancelListener() {// 取消
					@Override
					public void onCancel(DialogInterface dialog) {
						mDBIoProtocol.stopDbProcess();
					}
				});
	}

	/**
	 * Expects a JSON array of at least two result sets. An "ack" of 1 in the first row of the
	 * second set allows echo, and the first row of the first set then carries a "visitDetail"
	 * string for parseVisitData. Any other ack, or fewer than two sets, only shows a toast. An
	 * empty answer does nothing, and JSON errors are only logged.
	 */
	private BaseDbIoInformer QueryInformer = new BaseDbIoInformer() {
		@Override
		public void onInformer(int ack, String obj) throws IOException {
			// The dialog is closed before parsing, so it goes away on every answer, including
			// empty or malformed ones.
			if (mProgressDialog != null) {
				mProgressDialog.cancel();
				mProgressDialog = null;
			}
			if (!TextUtils.isEmpty(obj)) {
				try {
					JSONArray ary = new JSONArray(obj);
					if (ary != null && ary.length() >= 2) {
						JSONArray set2Ary = new JSONArray(ary.getString(1));
						if (set2Ary != null && set2Ary.length() > 0) {
							int ackType = set2Ary.getJSONObject(0).optInt("ack");
							if (ackType == 1) {
								JSONArray set1Ary = new JSONArray(ary.getString(0));
								if (set1Ary != null && set1Ary.length() > 0) {
									String visitDetail = set1Ary.getJSONObject(0)
											.optString("visitDetail");
									parseVisitData(PrefsSys.getVisitId(), visitDetail);
								} else {
									new WarningView().toast(VisitStepActivity.this,
											"解析拜访数据结果集1异常");
								}
							} else {
								new WarningView().toast(VisitStepActivity.this,
										"门店拜访模板已更新，拜访记录不做回显处理");
							}
						} else {
							new WarningView().toast(VisitStepActivity.this,
									"解析拜访数据结果集2异常");
						}
					} else {
						new WarningView().toast(VisitStepActivity.this,
								"门店拜访模板已更新，拜访记录不做回显处理");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};
	
	/**
	 * 把拜访记录转换成拜访记录对象,修改拜访id,并保存其中的活动指标
	 */
	public void parseVisitData(String visitId, String visitDetail) {
		if (TextUtils.isEmpty(visitDetail))
			return;
		// Field definitions of the scheme are used as the lookup table from mark id to step id.
		ArrayList<VisitFieldInfo> fieldList = VisitSchemeDB.getInstance()
				.getFieldArrayData(mVisitSchemeInfo.getSchemeId(),
						0, 0);
		if (fieldList == null)
			return;
		ArrayList<FormVisitFieldRec> recList = (ArrayList<FormVisitFieldRec>) JSON
				.parseArray(visitDetail, FormVisitFieldRec.class);
		if (recList == null)
			return;
		FormVisitFieldRec rec;
		int stepId;

		int size = recList.size();
		for (int i = 0; i < size; i++) {
			rec = recList.get(i);
			stepId = getStepId(rec.getMarkId(), fieldList);
			if (stepId != 0) {
				rec.setVisitId(visitId);
				rec.setStepId(stepId);
				rec.setValueType(0);
				if (rec.getType().equals("ActivityTarget_JP")) {// 重构活动指标
					saveActivityTarget(rec);
				}
			}
		}
		WarningView warnView = new WarningView();
		warnView.toast(this, "获取阶段活动管理的历史记录成功");
	}
	
	/**
	 * 解析代表活动指标数据
	 * 
	 * @param rec
	 */
	private void saveActivityTarget(FormVisitFieldRec rec) {
		try {
			if (TextUtils.isEmpty(rec.getValue()))
				return;
			List<FormEventTarget> list = JSON.parseArray(rec.getValue(),
					FormEventTarget.class);
			if (list == null || list.size() == 0)
				return;
			int size = list.size();
			for (int i = 0; i < size; i++) {
				list.get(i).setVisitId(rec.getVisitId());
				list.get(i).setShopId(mShopId);
				list.get(i).setPhotoId("");
				EventTargetDB.getInstance().saveEventTargetItem(list.get(i));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获得步骤ID
	 * 
	 * @param markId
	 * @param fieldList
	 * @return
	 */
	private int getStepId(String markId, ArrayList<VisitFieldInfo> fieldList) {
		if (fieldList == null)
			return 0;
		int stepId = 0;
		int size = fieldList.size();
		for (int i = 0; i < size; i++) {
			if (fieldList.get(i).getMarkId().equals(markId)) {
				stepId = fieldList.get(i).getStepId();
				break;
			}
		}
		return stepId;
	}


	/**
	 * 费用拍照步骤:门店没有费用时,直接将该步骤标为已完成
	 */
	private void setVisitStatus() {
		for (VisitStepInfo stepInfo : mAllStepInfo) {
			if (stepInfo.getPId() == 0) {
				ArrayList<VisitFieldInfo> fieldarrays = VisitSchemeDB
						.getInstance().getFieldArrayData(
								mVisitSchemeInfo.getSchemeId(), stepInfo.getId(), 0);
				if (fieldarrays.size() != 0) {
					String type = fieldarrays.get(0).getType();
					if (null != type && type.equals("PhotoFee")) {
						if (ShopFeeDB.getInstance().getInfo(mShopId).size() == 0) {
							// 做已完成标识
							VisitSchemeDB.getInstance().updateVisitStatus(
									PrefsSys.getVisitId(), stepInfo.getId(),
									1);
						}
					}
				}
			}
		}
	}

	private void initView() {
		// One enterprise id in Config gets a "其它" title button that opens the listStr popup; all
		// others get no right button.
		if (Config.getEnID() == Config.EnID.GUANGMING) {
			initLayoutAndTitle(mVisitSchemeInfo.getName(), "其它",
					returnListener, otherListener);
		} else {
			initLayoutAndTitle(mVisitSchemeInfo.getName(), null, returnListener, null);
		}

		// Button labels combine tags from SystemCodeDB with string resources.
		String detail = SystemCodeDB.getInstance().getShopTag()
				+ getResources().getString(R.string.detail);

		String overVisit = SystemCodeDB.getInstance().getVisitTag()
				+ getResources().getString(R.string.visit_over);

		String warning = "";
		List<String> a = new ArrayList<String>();
		for (int k = 0; k < mAllStepInfo.size(); k++)
			a.add(mAllStepInfo.get(k).getName());
		// Module names are looked up per scheme, because steps are matched by display name rather
		// than by type.
		String moduleTermAlarm = VisitSchemeDB.getInstance()
				.getSelfVisitModuleName(mVisitSchemeInfo.getSchemeId(), "TermAlarm");
		String moduleStockOrder = VisitSchemeDB.getInstance().getSelfVisitModuleName(mVisitSchemeInfo.getSchemeId(), 
				"StockOrder");
		String moduleCheckStock = VisitSchemeDB.getInstance().getSelfVisitModuleName(mVisitSchemeInfo.getSchemeId(), 
				"CheckStock");
		// The warning button gets text only when the scheme has a TermAlarm step and also a
		// StockOrder or CheckStock step; otherwise warning stays empty and the button gets no
		// listener.
		for (int i = 0; i < mAllStepInfo.size(); i++) {
			if (mAllStepInfo.get(i).getName().equals(moduleTermAlarm)) {
				if (a.contains(moduleStockOrder) || a.contains(moduleCheckStock)) {
					warning = getResources().getString(
							R.string.visit_visitstepactivity_warning);
				}
			}
		}

		// The same enterprise shows only the end-visit button. Right codes equal to M_D_FXBF or
		// M_D_KHBF drop the shop-detail button; all others show detail, warning and end-visit
		// buttons.
		if (Config.getEnID() == Config.EnID.GUANGMING) {
			initBottomButton("", null, "", null, null, null, overVisit,
					overVisitListener, "", null);
		} else {
			if (mRightCode.equals("M_D_FXBF") || mRightCode.equals("M_D_KHBF")) {
				initBottomButton("", null, "", null, warning,
						(warning.equals("") ? null : warnListener), overVisit,
						overVisitListener, "", null);
			} else {
				initBottomButton("", null, detail, shopDetailListener, warning,
						(warning.equals("") ? null : warnListener), overVisit,
						overVisitListener, "", null);
			}
		}
		// The root level is listed first.
		loadData(0);
	}

	private void loadData(int pId) {
		// Remembered so onResume and the inspection refresh can rebuild this same level.
		mParentId = pId;
		// 重置父ID
		if (pId == 0)
			mLastParentId = -1;
		// Both lists are cleared and refilled together, in the same order, which keeps row index
		// and step index in step.
		mDatas.clear();
		mVisitStepInfo.clear();

		for (int i = 0; i < mAllStepInfo.size(); i++) {
			VisitStepInfo stepInfo = mAllStepInfo.get(i);
			String stepName = stepInfo.getName();
			// 非巡查时不显示隐藏步骤
			if (pId == stepInfo.getPId()
					&& (stepInfo.getIsHide() != 1 || mIsCheckVisit != 0)
					&& !stepName.equals(VisitSchemeDB.getInstance().getSelfVisitModuleName(
							mVisitSchemeInfo.getSchemeId(),"TermAlarm"))) {
				// For that one enterprise id, the GMBackCommodity and GMChangeCommodity steps are
				// also left out of the list.
				if (Config.getEnID() != Config.EnID.GUANGMING
						|| (!stepName
								.equals(VisitSchemeDB
										.getInstance()
										.getSelfVisitModuleName(
												mVisitSchemeInfo.getSchemeId(),
												"GMBackCommodity"))
								&& !stepName
										.equals(VisitSchemeDB
												.getInstance()
												.getSelfVisitModuleName(mVisitSchemeInfo.getSchemeId(),
														"GMChangeCommodity")))) {
					LinkedList<BaseData> obj1 = new LinkedList<BaseData>();
					String type = null;
					// A step's kind is the type of its first field; with no fields, type stays
					// null and the step gets no special handling or finish mark.
					ArrayList<VisitFieldInfo> fieldarrays = VisitSchemeDB
							.getInstance().getFieldArrayData(
									mVisitSchemeInfo.getSchemeId(), stepInfo.getId(),
									0);
					if (fieldarrays.size() > 0) {
						type = fieldarrays.get(0).getType();
					}
					// A ShopMemo step whose shop already has a memo shows "有" in the alert color
					// and skips the finish-mark check.
					if (null != type && type.equals("ShopMemo")
							&& ShopMemoDB.getInstance().isExistMemo(mShopId, 0)) {
						obj1.add(new BaseData(stepName, "有", 0,
								R.color.alert_color,
								R.layout.base_text_left_item));
					} else {
						// The available material count is appended to the label; for example, step
						// "Check" with a count of 3 shows "Check [3]".
						if (null != type
								&& type.equals("DefinedCheckMaterial")) {
							int count = DefinedShopMaterialDB.getInstance()
									.getMaterialAvailableCount(mShopId);
							stepName += (" [" + count + "]");
						}
						// 标识已完成的步骤
						int imageId = 0;
						if (isStepFillData(type, stepInfo.getId(),
								fieldarrays)) {
							imageId = R.drawable.finish;
						}
						// Material steps get green text; other steps use the plain middle layout.
						if (null != type
								&& (type.equals("DefinedCheckMaterial") || type
										.equals("DefinedUseMaterial"))) {
							obj1.add(new BaseData(stepName, "", imageId,
									R.color.green, 0,
									R.layout.base_text_middle_item));
						} else {
							obj1.add(new BaseData(stepName, "", imageId,
									R.layout.base_text_middle_item));
						}
					}
					mDatas.add(obj1);
					mVisitStepInfo.add(stepInfo);
				}
			}
		}

		// Data source and delegate are set again after each rebuild so the list redraws from the
		// refilled mDatas.
		mScrollView.setDataSource(this);
		mScrollView.setDelegate(this);

		TextView txtTitle = (TextView) findViewById(R.id.text_commontitle);
		if (null != txtTitle) {
			// A nested level shows its parent's name as title, and opening that level marks the
			// parent step done (status 1), so parent steps count as executed once entered.
			if (pId != 0) {
				VisitStepInfo stepInfo = VisitSchemeDB.getInstance()
						.getStepData(mVisitSchemeInfo.getSchemeId(), pId);
				txtTitle.setText(stepInfo.getName());
				// 标识已完成的步骤
				VisitSchemeDB.getInstance().updateVisitStatus(
						PrefsSys.getVisitId(), pId, 1);
			} else {
				txtTitle.setText(mVisitSchemeInfo.getName());
			}
		}
		View bottomView = findViewById(R.id.button_bottom);
		// Bottom buttons are hidden on any nested level and in view-only mode; drilling from the
		// root sets mLastParentId to 0, not -1, so they hide there too.
		if (mLastParentId != -1||bDisabled) {
			bottomView.setVisibility(View.GONE);
		} else {
			bottomView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 判断该步骤是否已填写数据
	 * 
	 * @param type
	 * @param stepId
	 * @param fieldarrays
	 * @return
	 */
	private boolean isStepFillData(String type, int stepId,
			ArrayList<VisitFieldInfo> fieldarrays) {
		String visitId = PrefsSys.getVisitId();
		boolean bFinish = false;
		if (null != type) {
			for (int i = 0; i < fieldarrays.size(); i++) {
				String type1 = fieldarrays.get(i).getType();
				if (type1.equals("Photo")) {
					PicSumInfo picsum = new PicSumInfo();
					picsum.setVisitId(PrefsSys.getVisitId());
					picsum.setStepId(stepId);
					picsum.setPicType(PhotoType.VISIT_COMMON.ordinal());
					picsum.setOtherItem(fieldarrays.get(i).getMarkId());
					String[] photoids = PhotoMsgDB.getInstance()
							.getMatchVisitSelfDefinePhotoIds(picsum);
					if (photoids != null && photoids.length > 0)
						bFinish = true;
				} else if (type1
						.equals("JingjiuAdviceOrder")) {
					String content = VisitOtherDB.getInstance()
							.getOtherSingleContent(visitId,
									VisitOtherDB.VisitOtherType.JINGJIU_TAKEORDER.ordinal(), null);
					if (TextUtils.isEmpty(content)) {
						bFinish = false;
					} else {
						bFinish = true;
					}
				} else if (type1.equals("CheckBox")
						|| type1.equals("RadioBox") || type1.equals("ComboBox")
						|| type1.equals("Number")) {
					bFinish = VisitSchemeDB.getInstance().bStepFinish(visitId,
							stepId);
				} else if (type1.equals("DefinedUseMaterial")
						|| type1.equals("DefinedCheckMaterial")) {
					// 物料步骤不在此判断
				} else if (type1.equals("Memo")) {
					bFinish = CommunicationDB.getInstance()
							.bHaveValue(visitId);
				} else if (type1.equals("ShopMemo")) {
					bFinish = ShopMemoDB.getInstance().isVisitExistMemo(visitId);
				} else if (type1.equals("ActivityTarget_JP")) {
					bFinish = EventTargetDB.getInstance().isExistVisitData(visitId);
				}
				if (bFinish) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Counts the fields a user sees, leaving out SubmitControl and DataControl; for example, a
	 * Photo field plus a SubmitControl counts as 1.
	 */
	private int getVisibleCtrlCount(ArrayList<VisitFieldInfo> fieldarrays) {
		int count = 0;
		for (int i = 0; i < fieldarrays.size(); i++) {
			String type = fieldarrays.get(i).getType();
			if (!type.equals("SubmitControl") && !type.equals("DataControl"))
				count++;
		}
		return count;
	}

	@Override
	public void didSelectRowAtIndexPath(YXIndexPath indexPath) {
		// Every branch below starts from this one intent, so extras added here, such as
		// bTitleRightBtn for inspections, go to whichever screen is opened.
		PhotoFormatDB photoFormatDB = PhotoFormatDB.getInstance();
		// Reports whether the current level has a single row; child screens receive it as
		// IsSingleStep.
		boolean isSingleStep = (mVisitStepInfo.size() == 1) ? true : false;
		Intent intent = new Intent();
		if (mIsCheckVisit > 0) {
			intent.putExtra("bTitleRightBtn", true);
		}
		// Schemes with IsStepSeq 1 refuse to open a row until every row above it is marked done.
		if (mVisitSchemeInfo.getIsStepSeq() == 1) {
			if (!judgeStepIsHaveContent(indexPath.getSection()))
				return;
		}

		VisitStepInfo stepInfo = mVisitStepInfo.get(indexPath.getSection());
		// 当前节点下有子节点则进入子节点,否则按Tab分组或控件类型处理
		if (isExistChildStep(stepInfo.getId())) {
			mLastParentId = stepInfo.getPId();
			loadData(stepInfo.getId());
		} else {
			ArrayList<VisitTabInfo> tabarrays = VisitSchemeDB
					.getInstance()
					.getTabArrayData(mVisitSchemeInfo.getSchemeId(), stepInfo.getId());
			// A step with more than one tab opens the grouped screen, whatever its field types
			// are.
			if (tabarrays.size() > 1) {
				intent.putExtra("ShopId", mShopId);
				intent.putExtra("SchemeId", mVisitSchemeInfo.getSchemeId());
				intent.putExtra("StepId", stepInfo.getId());
				intent.putExtra("IsSingleStep", isSingleStep);
				intent.setClass(this, VisitSelfDefineGroupActivity.class);
				startActivity(intent);
			} else {
				// Otherwise the first field's type chooses the screen. A type with no matching
				// branch opens the generic self-define screen in the final else.
				ArrayList<VisitFieldInfo> fieldarrays = VisitSchemeDB
						.getInstance().getFieldArrayData(
								mVisitSchemeInfo.getSchemeId(),
								stepInfo.getId(), 0);
				if (fieldarrays.size() > 0) {
					String type = fieldarrays.get(0).getType();
					if (null != type) {
						// Photo is handled here only when it is the only visible control; a Photo
						// step with more visible fields falls through to the generic self-define
						// screen.
						if (type.equals("Photo")
								&& getVisibleCtrlCount(fieldarrays) == 1) {
							int count = 0, leastcount = 0, subtype = 0;
							String format = "";
							// The field args give count (maximum photos), least (minimum), subType
							// and format, and the format is stored for common visit photos. A
							// parse failure leaves count at 0, which makes the step skippable
							// below.
							try {
								JSONObject obj = new JSONObject(fieldarrays
										.get(0).getArgs());
								count = obj.optInt("count");
								format = obj.optString("format");
								leastcount = obj.optInt("least");
								subtype = obj.optInt("subType");
								photoFormatDB.savePhotoFormat(
										PhotoType.VISIT_COMMON.ordinal(),
										format, count);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// Remembered because onActivityResult needs the step after the photo
							// screen returns.
							mStepId = stepInfo.getId();
							intent.putExtra("Title", stepInfo.getName());
							intent.putExtra("MaxNum", count);
							intent.putExtra("MinNum", leastcount);
							intent.putExtra("subType", subtype);
							intent.putExtra("IsDirect", true);
							intent.putExtra("IsSingleStep", isSingleStep);
							PicSumInfo picsum = new PicSumInfo();
							picsum.setVisitId(PrefsSys.getVisitId());
							picsum.setStepId(mStepId);
							picsum.setPicType(PhotoType.VISIT_COMMON.ordinal());
							picsum.setOtherItem(fieldarrays.get(0).getMarkId());
							intent.putExtra("PicSum", picsum);
							intent.putExtra("bDisabled", bDisabled);
							// count 1 opens the single-photo screen; if the step is MUST_EXEC or
							// MUST_ALLEXEC, MinNum is raised to 1 (least 0 becomes 1). A count
							// above 1 opens the multi-photo screen. A count of 0 or less shows the
							// skip toast and marks the step done.
							if (count == 1) {
								// 是否强需提示：强制执行并且要求全部执行
								if (stepInfo.getExecClaim() == CommonVisitConfig.ExecClaimType.MUST_ALLEXEC
										.ordinal()
										|| stepInfo.getExecClaim() == CommonVisitConfig.ExecClaimType.MUST_EXEC
												.ordinal()) {
									intent.putExtra("MinNum", count);
								}
								intent.setClass(this, SinglePhotoActivity.class);
								startActivityForResult(intent, TAKE_PHOTO);
							} else if (count > 1) {
								intent.setClass(this, MultiPhotoActivity.class);
								startActivityForResult(intent, TAKE_PHOTO);
							} else {
								new WarningView()
										.toast(this,
												R.string.visit_visitmainlineactivity_step_can_jump);
								// 做已完成标识
								VisitSchemeDB.getInstance()
										.updateVisitStatus(
												PrefsSys.getVisitId(),
												stepInfo.getId(), 1);
							}
						} else if (type.equals("PhotoDisplay")) {
							intent.putExtra("ShopId", mShopId);
							intent.putExtra("SchemeId",
									mVisitSchemeInfo.getSchemeId());
							intent.putExtra("StepId", stepInfo.getId());
							intent.putExtra("IsSingleStep", isSingleStep);
							intent.setClass(this, PhotoDisplayActivity.class);
							startActivity(intent);
						} else if (type.equals("CheckStock")) {
							// Both stock flags are set before the stock screen opens, so onResume
							// can show the shelf-life hint when it returns.
							mIsFromStock = true;
							mIsDoneStock = true;
							intent.putExtra("ShopId", mShopId);
							intent.putExtra("Type", 0);
							intent.putExtra("SchemeId",
									mVisitSchemeInfo.getSchemeId());
							intent.putExtra("StepId", stepInfo.getId());
							intent.putExtra("IsSingleStep", isSingleStep);
							intent.setClass(this, CheckStoreGroupActivity.class);
							startActivity(intent);
						} else if (type.equals("AdviceOrder")
								|| type.equals("JingjiuAdviceOrder")) {
							// Ordering needs a dealer for the shop. The sign-order photo format is
							// stored with a fixed count of 1; without a dealer the step is marked
							// done after a toast.
							if (FranchiserDB.getInstance().isCanOrder(mShopId)) {
								try {
									JSONObject obj = new JSONObject(fieldarrays
											.get(0).getArgs());
									int count = 1;
									String format = obj.optString("format");
									photoFormatDB.savePhotoFormat(
											PhotoType.SIGN_ORDER.ordinal(),
											format, count);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								intent.putExtra("ShopId", mShopId);
								intent.putExtra("SchemeId",
										mVisitSchemeInfo.getSchemeId());
								intent.putExtra("StepId", stepInfo.getId());
								intent.putExtra("Type", 1);
								intent.putExtra("IsSingleStep", isSingleStep);
								intent.putExtra("RelatedVisitId", mRelatedVisitId);
								intent.putExtra("IsCheckVisit", mIsCheckVisit);
								intent.putExtra("bDisabled", bDisabled);
								intent.setClass(this, CheckStoreGroupActivity.class);
								startActivity(intent);
							} else {
								new WarningView()
										.toast(this, "对不起，未找到此门店经销商，无法下单");
								// 做已完成标识
								VisitSchemeDB.getInstance()
										.updateVisitStatus(
												PrefsSys.getVisitId(),
												stepInfo.getId(), 1);
							}
						} else if (type.equals("BackCommodity")) {
							// Stores the sign photo format for returns with a fixed count of 1; a
							// JSON error is only logged and the screen still opens.
							try {
								JSONObject obj = new JSONObject(fieldarrays
										.get(0).getArgs());
								int count = 1;
								String format = obj.optString("format");
								photoFormatDB
										.savePhotoFormat(
												PhotoType.SIGN_BACKCOMMODITY
														.ordinal(), format,
												count);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							intent.putExtra("ShopId", mShopId);
							intent.putExtra("SchemeId",
									mVisitSchemeInfo.getSchemeId());
							intent.putExtra("StepId", stepInfo.getId());
							intent.putExtra("Type", 2);
							intent.putExtra("IsSingleStep", isSingleStep);
							intent.setClass(this, CheckStoreGroupActivity.class);
							startActivity(intent);
						} else if (type.equals("StockOrder")) {
							// The stock flags are set even when ordering is refused for lack of a
							// dealer.
							mIsFromStock = true;
							mIsDoneStock = true;
							if (FranchiserDB.getInstance().isCanOrder(mShopId)) {
								try {
									JSONObject obj = new JSONObject(fieldarrays
											.get(0).getArgs());
									int count = 1;
									String format = obj.optString("format");
									photoFormatDB.savePhotoFormat(
											PhotoType.SIGN_ORDER.ordinal(),
											format, count);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								intent.putExtra("ShopId", mShopId);
								intent.putExtra("SchemeId",
										mVisitSchemeInfo.getSchemeId());
								intent.putExtra("StepId", stepInfo.getId());
								intent.putExtra("IsSingleStep", isSingleStep);
								intent.setClass(this,
										CheckStoreAndOrderGroupActivity.class);
								startActivity(intent);
							} else {
								new WarningView()
										.toast(this, "未找到此门店经销商，无法下单");
								// 做已完成标识
								VisitSchemeDB.getInstance()
										.updateVisitStatus(
												PrefsSys.getVisitId(),
												stepInfo.getId(), 1);
							}
						} else if (type.equals("PromoPloy")) {
							// Stores the promotion photo format with the configured count; a JSON
							// error is only logged and the screen still opens.
							try {
								JSONObject obj = new JSONObject(fieldarrays
										.get(0).getArgs());
								int count = obj.optInt("count");
								String format = obj.optString("format");
								photoFormatDB.savePhotoFormat(
										PhotoType.PROMOTION.ordinal(), format,
										count);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							intent.putExtra("ShopId", mShopId);
							intent.putExtra("SchemeId",
									mVisitSchemeInfo.getSchemeId());
							intent.putExtra("StepId", stepInfo.getId());
							intent.putExtra("IsSingleStep", isSingleStep);
							intent.setClass(this, PromotionActivity.class);
							startActivity(intent);
						} else if (type.equals("Communicate")) {
							intent.putExtra("ShopId", mShopId);
							intent.putExtra("SchemeId",
									mVisitSchemeInfo.getSchemeId());
							intent.putExtra("StepId", stepInfo.getId());
							intent.putExtra("Type", 0);
							intent.putExtra("IsSingleStep", isSingleStep);
							intent.setClass(this,
									ShopCommunicationGroupActivity.class);
							startActivity(intent);
						} else if (type.equals("Memo")) {
							intent.putExtra("ShopId", mShopId);
							intent.putExtra("SchemeId",
									mVisitSchemeInfo.getSchemeId());
							intent.putExtra("StepId", stepInfo.getId());
							intent.putExtra("Type", 1);
							intent.putExtra("IsSingleStep", isSingleStep);
							intent.putExtra("bDisabled", bDisabled);
							intent.setClass(this,
									ShopCommunicationGroupActivity.class);
							startActivity(intent);
						} else if (type.equals("ShopEntry")) {
							// Stores the shop-entry photo format with the configured count before
							// opening.
							try {
								JSONObject obj = new JSONObject(fieldarrays
										.get(0).getArgs());
								int count = obj.optInt("count");
								String format = obj.optString("format");
								photoFormatDB.savePhotoFormat(
										PhotoType.SHOP_ENTRY.ordinal(), format,
										count);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							intent.putExtra("ShopId", mShopId);
							intent.putExtra("SchemeId",
									mVisitSchemeInfo.getSchemeId());
							intent.putExtra("StepId", stepInfo.getId());
							intent.putExtra("Type", 4);
							intent.putExtra("IsSingleStep", isSingleStep);
							intent.setClass(this, CheckStoreGroupActivity.class);
							startActivity(intent);
						} else if (type.equals("RivalDynamic")) {
							// The same format and count are stored for both competitor price and
							// competitor promotion photos.
							try {
								JSONObject obj = new JSONObject(fieldarrays
										.get(0).getArgs());
								int count = obj.optInt("count");
								String format = obj.optString("format");
								photoFormatDB.savePhotoFormat(
										PhotoType.COMPETITION_PRICE.ordinal(),
										format, count);
								photoFormatDB.savePhotoFormat(
										PhotoType.COMPETITION_PROMOTION
												.ordinal(), format, count);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							intent.putExtra("ShopId", mShopId);
							intent.putExtra("SchemeId",
									mVisitSchemeInfo.getSchemeId());
							intent.putExtra("StepId", stepInfo.getId());
							intent.putExtra("IsSingleStep", isSingleStep);
							intent.setClass(this, CompetitionGroupActivity.class);
							startActivity(intent);
						} else if (type.equals("SayHello")) {
							intent.putExtra("ShopId", mShopId);
							intent.putExtra("Title", stepInfo.getName());
							intent.putExtra("StepId", stepInfo.getId());
							intent.putExtra("IsSingleStep", isSingleStep);
							intent.setClass(this, SayHelloActivity.class);
							startActivity(intent);
						} else if (type.equals("PhotoFee")) {
							// A fee count of 0, including when args fail to parse, skips the fee
							// list and marks the step done.
							int count = 0;
							try {
								JSONObject obj = new JSONObject(fieldarrays
										.get(0).getArgs());
								count = obj.optInt("count");
								String format = obj.optString("format");
								photoFormatDB.savePhotoFormat(
										PhotoType.FEE.ordinal(), format, count);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if (count > 0) {
								intent.putExtra("ShopId", mShopId);
								intent.putExtra("SchemeId",
										mVisitSchemeInfo.getSchemeId());
								intent.putExtra("StepId", stepInfo.getId());
								intent.putExtra("IsSingleStep", isSingleStep);
								intent.setClass(this, ShopFeeListActivity.class);
								startActivity(intent);
							} else {
								new WarningView()
										.toast(this,
												R.string.visit_visitmainlineactivity_step_can_jump);
								// 做已完成标识
								VisitSchemeDB.getInstance()
										.updateVisitStatus(
												PrefsSys.getVisitId(),
												stepInfo.getId(), 1);
							}
						} else if (type.equals("CheckMaterial")) {
							// Stores the material photo format with the configured count before
							// opening.
							try {
								JSONObject obj = new JSONObject(fieldarrays
										.get(0).getArgs());
								int count = obj.optInt("count");
								String format = obj.optString("format");
								photoFormatDB.savePhotoFormat(
										PhotoType.MATERIAL.ordinal(), format,
										count);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							intent.putExtra("ShopId", mShopId);
							intent.putExtra("SchemeId",
									mVisitSchemeInfo.getSchemeId());
							intent.putExtra("StepId", stepInfo.getId());
							intent.putExtra("IsSingleStep", isSingleStep);
							// Passes the flag's value before this open, then sets it, so only the
							// first open in this visit receives false.
							intent.putExtra("mHasEnterMaterial",
									mHasEnterMaterial);
							intent.setClass(this,
									ShopMaterialListActivity.class);
							startActivity(intent);
							mHasEnterMaterial = true;
						} else if (type.equals("ManageSaler")) {
							intent.putExtra("ShopId", mShopId);
							intent.putExtra("SchemeId",
									mVisitSchemeInfo.getSchemeId());
							intent.putExtra("StepId", stepInfo.getId());
							intent.putExtra("IsSingleStep", isSingleStep);
							intent.setClass(this, ShopSalerListActivity.class);
							startActivity(intent);
						} else if (type.equals("BrandManage")) {
							intent.putExtra("ShopId", mShopId);
							intent.putExtra("SchemeId",
									mVisitSchemeInfo.getSchemeId());
							intent.putExtra("StepId", stepInfo.getId());
							intent.setClass(this, BrandManageListActivity.class);
							startActivity(intent);
						} else if (type.equals("BarcodeScan")) {
							intent.putExtra("ShopId", mShopId);
							intent.putExtra("SchemeId",
									mVisitSchemeInfo.getSchemeId());
							intent.putExtra("StepId", stepInfo.getId());
							intent.setClass(this,
									ShopBarcodeScanActivity.class);
							startActivity(intent);
						} else if (type.equals("DisplayCheck")) {
							intent.putExtra("ShopId", mShopId);
							intent.putExtra("SchemeId",
									mVisitSchemeInfo.getSchemeId());
							intent.putExtra("StepId", stepInfo.getId());
							intent.setClass(this,
									DisplayCheckActivity.class);
							startActivity(intent);
						} else if (type.equals("Car_AdvanceOrder")) {
							intent.putExtra("ShopId", mShopId);
							intent.putExtra("SchemeId",
									mVisitSchemeInfo.getSchemeId());
							intent.putExtra("StepId", stepInfo.getId());
							intent.putExtra("Type", 8);
							intent.putExtra("IsSingleStep", isSingleStep);
							intent.setClass(this,
									CheckStoreGroupActivity.class);
							startActivity(intent);
						} else if (type.equals("Car_AdvancePaid")) {
							intent.putExtra("ShopId", mShopId);
							intent.putExtra("SchemeId",
									mVisitSchemeInfo.getSchemeId());
							intent.putExtra("StepId", stepInfo.getId());
							intent.setClass(this, CarPreStoreMoneyActivity.class);
							startActivity(intent);
						} else if (type.equals("Car_Sale")) {
							// With no car stock, a message dialog is shown and nothing opens; the
							// step is not marked done.
							if (!CarSaleStockDB.getInstance()
									.isCurrentHasStock()) {
								DialogView dv = new DialogView(
										this,
										new DialogView.CancelListener() {
											@Override
											public void onClick() {
											}
										}, "车辆库存为0，无法执行车销销售");
								dv.show();
								dv.setCancelBtnText("确定");
							} else {
								intent.putExtra("ShopId", mShopId);
								intent.putExtra("SchemeId",
										mVisitSchemeInfo.getSchemeId());
								intent.putExtra("StepId", stepInfo.getId());
								intent.putExtra("Type", 6);
								intent.putExtra("IsSingleStep", isSingleStep);
								intent.setClass(this,
										CheckStoreGroupActivity.class);
								startActivity(intent);
							}
						} else if (type.equals("Car_Order")) {
							intent.putExtra("ShopId", mShopId);
							intent.putExtra("SchemeId",
									mVisitSchemeInfo.getSchemeId());
							intent.putExtra("StepId", stepInfo.getId());
							intent.putExtra("Type", 5);
							intent.putExtra("IsSingleStep", isSingleStep);
							intent.setClass(this,
									CheckStoreGroupActivity.class);
							startActivity(intent);
						} else if (type.equals("Car_BackCommodity")) {
							try {
								JSONObject obj = new JSONObject(fieldarrays
										.get(0).getArgs());
								int count = 1;
								String format = obj.optString("format");
								photoFormatDB
										.savePhotoFormat(
												PhotoType.SIGN_BACKCOMMODITY
														.ordinal(), format,
												count);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							intent.putExtra("ShopId", mShopId);
							intent.putExtra("SchemeId",
									mVisitSchemeInfo.getSchemeId());
							intent.putExtra("StepId", stepInfo.getId());
							intent.putExtra("Type", 7);
							intent.putExtra("IsSingleStep", isSingleStep);
							intent.setClass(this,
									CheckStoreGroupActivity.class);
							startActivity(intent);
						} else if (type.equals("Car_Deliver")) {
							// On the first tap the delivery query runs, and QueryOrderInformer
							// opens the screen when orders come back; the intent built here is
							// then unused, so the step id and single-step flag are kept in fields.
							if (mIsquery) {
								String strPleaseWait = getResources()
										.getString(R.string.please_wait);
								String strQuery = getResources().getString(
										R.string.querying);
								// Cancelling the progress dialog stops the delivery query.
								mProgressDialog = ProgressDialog.show(this,
										strPleaseWait, strQuery);
								mProgressDialog.setCancelable(true);
								mProgressDialog
										.setOnCancelListener(new DialogInterface.OnCancelListener() {
											@Override
											public void onCancel(
													DialogInterface dialog) {
												CarDeliveryQueryProtocol
														.getInstance()
														.stopDeliveryQuery();
											}
										});
								mIsSingleStep = isSingleStep;
								mStepId = stepInfo.getId();
								UpOrderQueryProtocol mUpOrderQueryProtocol = new UpOrderQueryProtocol();
								mUpOrderQueryProtocol.setShopId(mShopId);
								CarDeliveryQueryProtocol
										.getInstance()
										.startDeliveryQuery(
												0,
												mUpOrderQueryProtocol,
												new QueryOrderInformer());
							} else {
								intent.putExtra("ShopId", mShopId);
								intent.putExtra("SchemeId",
										mVisitSchemeInfo.getSchemeId());
								intent.putExtra("StepId", stepInfo.getId());
								intent.putExtra("IsSingleStep", isSingleStep);
								intent.setClass(this,
										CarDeliveryActivity.class);
								startActivity(intent);
							}

						} else if (type.equals("Car_Account")) {
							intent.putExtra("ShopId", mShopId);
							intent.putExtra("SchemeId",
									mVisitSchemeInfo.getSchemeId());
							intent.putExtra("StepId", stepInfo.getId());
							intent.putExtra("IsSingleStep", isSingleStep);
							intent.setClass(this, CarAccountActivity.class);
							startActivity(intent);
						} else if (type.equals("CouponActive")) {
							intent.putExtra("ShopId", mShopId);
							intent.setClass(this, CouponAssignActivity.class);
							startActivity(intent);
						} else if (type
								.equals("DefinedUseMaterial")
								|| type.equals("DefinedCheckMaterial")) {
							// 巡查时不执行使用物料步骤
							if (type.equals("DefinedUseMaterial")
									&& mIsCheckVisit == 1) {
								new WarningView()
										.toast(this, "巡查人员无需执行该步骤");
								return;
							}
							intent.putExtra("ShopId", mShopId);
							intent.putExtra("SchemeId",
									mVisitSchemeInfo.getSchemeId());
							intent.putExtra("StepId", stepInfo.getId());
							intent.putExtra("RightCode", mRightCode);
							intent.putExtra("RelatedVisitId", mRelatedVisitId);
							// The model name tells the shared material list which data set to
							// show.
							if (type.equals("DefinedUseMaterial")) {
								intent.putExtra("ModelName", "materialcases");
							} else {
								intent.putExtra("ModelName", "materialdetails");
							}
							intent.setClass(this,
									DefinedShopMaterialListActivity.class);
							startActivity(intent);
						} else if (type.equals("ExpandList")) {
							intent.putExtra("ShopId", mShopId);
							intent.putExtra("SchemeId",
									mVisitSchemeInfo.getSchemeId());
							intent.putExtra("StepId", stepInfo.getId());
							intent.putExtra("Title", stepInfo.getName());
							// The collectItem args list chooses the screen: an empty or missing
							// list opens the plain register screen. A missing key makes optString
							// return "", which JSONArray rejects, so colsJson stays null.
							JSONArray colsJson = null;
							try {
								JSONObject obj = new JSONObject(fieldarrays
										.get(0).getArgs());
								// 获取采集项列表
								colsJson = new JSONArray(
										obj.optString("collectItem"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if(colsJson == null || colsJson.length() == 0){
								intent.setClass(this, ExpandListRegisterActivity.class);
							}else{
								intent.setClass(this,
										ExpandListGroupActivity.class);
							}
							startActivity(intent);
						} else if (type.equals("ShopScore")) {
							// 标识已完成的步骤
							VisitSchemeDB.getInstance().updateVisitStatus(
									PrefsSys.getVisitId(), stepInfo.getId(), 1);
							intent.putExtra("ShopId", mShopId);
							intent.putExtra("MarkId", fieldarrays.get(0)
									.getMarkId());
							intent.putExtra("Title", stepInfo.getName());
							intent.putExtra("Field", fieldarrays.get(0)
									.getArgs());
							intent.putExtra("StepId", stepInfo.getId());
							intent.setClass(this, ShopGradeActivity.class);
							startActivity(intent);
						} else if (type.equals("ShopMemo")) {
							// 标识已完成的步骤
							VisitSchemeDB.getInstance().updateVisitStatus(
									PrefsSys.getVisitId(), stepInfo.getId(), 1);
							intent.putExtra("ShopId", mShopId);
							intent.putExtra("Title", stepInfo.getName());
							intent.setClass(this, VisitShopMemoListActivity.class);
							startActivity(intent);
						} else if (type.equals("GMFoodSafe")) {
							intent.putExtra("Title", stepInfo.getName());
							intent.putExtra("StepId", stepInfo.getId());
							intent.setClass(this, FoodSafeActivity.class);
							startActivity(intent);
						}else if (type.equals("GMProfitISP")) {
							intent.putExtra("Title", stepInfo.getName());
							intent.putExtra("StepId", stepInfo.getId());
							intent.setClass(this, ShopISPActivity.class);
							startActivity(intent);
						}else if(type.equals("EquitmentManage")){
							intent.putExtra("ShopId", mShopId);
							intent.putExtra("StepId", stepInfo.getId());
							intent.putExtra("Title", stepInfo.getName());
							intent.setClass(this, GMDeviceMaintainActivity.class);
							startActivity(intent);
						}else if(type.equals("FleeingGoods")){
							intent.putExtra("ShopId",mShopId);
							intent.putExtra("SchemeId",mVisitSchemeInfo.getSchemeId());
							intent.putExtra("StepId", stepInfo.getId());
							intent.putExtra("IsSingleStep", isSingleStep);
							intent.setClass(this, FleeingGoodsActivity.class);
							startActivity(intent);
						}else if(type.equals("FranchiserOutAndTarget")){
							intent.putExtra("ShopId", mShopId);
							intent.putExtra("SchemeId",mVisitSchemeInfo.getSchemeId());
							intent.putExtra("StepId", stepInfo.getId());
							intent.putExtra("IsSingleStep", isSingleStep);
							intent.setClass(this, OutAndTargetGroupActivity.class);
							startActivity(intent);
						}else if(type.equals("FranchiserCommunicate")){
							intent.putExtra("ShopId", mShopId);
							intent.putExtra("SchemeId",mVisitSchemeInfo.getSchemeId());
							intent.putExtra("StepId", stepInfo.getId());
							intent.putExtra("IsSingleStep", isSingleStep);
							intent.setClass(this, FranchiserCommunicateGroupActivity.class);
							startActivity(intent);
						}else if (type.equals("FranchiserCheckStock")) {
							mIsFromStock = true;
							mIsDoneStock = true;
							intent.putExtra("ShopId", mShopId);
							intent.putExtra("Type", 0);
							intent.putExtra("SchemeId",
									mVisitSchemeInfo.getSchemeId());
							intent.putExtra("StepId", stepInfo.getId());
							intent.putExtra("IsSingleStep", isSingleStep);
							intent.setClass(this, CheckStoreGroupActivity.class);
							startActivity(intent);
						}else if(type.equals("CommodityExpandList")){
							intent.putExtra("ShopId",mShopId);
							intent.putExtra("SchemeId",mVisitSchemeInfo.getSchemeId());
							intent.putExtra("StepId", stepInfo.getId());
							intent.putExtra("Title", stepInfo.getName());
							intent.setClass(this, DefinedCommodityListActivity.class);
							startActivity(intent);
						}else if (type.equals("WebView")) {
							// With no url in the args a toast asks the user to check the template;
							// either way the step is marked done.
							String url = null;
							try {
								JSONObject obj = new JSONObject(fieldarrays.get(0).getArgs());
								url = obj.optString("url");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if (TextUtils.isEmpty(url)) {
								new WarningView().toast(this, stepInfo.getName()+"步骤解析错误, 请查看配置模板");
							} else {
								intent.putExtra("Title", stepInfo.getName());
								intent.putExtra("Url", url);
								intent.setClass(this, CommonWebViewActivity.class);
								startActivity(intent);
							}
							// 标识已完成的步骤
							VisitSchemeDB.getInstance().updateVisitStatus(
									PrefsSys.getVisitId(), stepInfo.getId(), 1);
						}else if(type.equals("ActivityTarget_JP")){
							intent.putExtra("ShopId", mShopId);
							intent.putExtra("SchemeId", mVisitSchemeInfo.getSchemeId());
							intent.putExtra("Title", stepInfo.getName());
							intent.putExtra("StepId", stepInfo.getId());
							// The whole first field definition goes as the Field extra, along with
							// echo and inspection context.
							intent.putExtra("Field", fieldarrays.get(0));
							intent.putExtra("RelatedVisitId", mRelatedVisitId);
							intent.putExtra("IsCheckVisit", mIsCheckVisit);
							intent.putExtra("bDisabled", bDisabled);
							intent.setClass(this, EventTargetActivity.class);
							startActivity(intent);
						}else if(type.equals("DisplayPolicy_JP")){
							// An inspection opens display audit registration; other visits open
							// the display manager tabs.
							if(mIsCheckVisit == 1){
								intent.setClass(this,AuditDisplayRegisterActivity.class);
							}else{
								intent.setClass(this, DisplayManagerTabActivity.class);
							}
							intent.putExtra("ShopId",mShopId);
							startActivity(intent);
						}else {
							intent.putExtra("ShopId", mShopId);
							intent.putExtra("SchemeId",
									mVisitSchemeInfo.getSchemeId());
							intent.putExtra("StepId", stepInfo.getId());
							// A single-tab step is shown as tab 0, with the inspection and
							// view-only flags passed on.
							intent.putExtra("TabId", 0);
							intent.putExtra("IsSingleTab", true);
							intent.putExtra("IsSingleStep", isSingleStep);
							intent.putExtra("bDisabled", bDisabled);
							intent.putExtra("IsCheckVisit", mIsCheckVisit);
							intent.setClass(this,
									VisitSelfDefineActivity.class);
							startActivity(intent);
						}
					}
				} else {
					// A step with no fields is marked done after a toast, so it never blocks
					// ordering or ending.
					new WarningView().toast(this, "该步骤未找到控件，可跳过");
					// 做已完成标识
					VisitSchemeDB.getInstance().updateVisitStatus(
							PrefsSys.getVisitId(), stepInfo.getId(), 1);
				}
			}
		}
	}

	/**
	 * 判断该步骤下是否存在子步骤
	 * 
	 * @param stepId
	 * @return
	 */
	private boolean isExistChildStep(int stepId) {
		for (int i = 0; i < mAllStepInfo.size(); i++) {
			if (mAllStepInfo.get(i).getPId() == stepId)
				return true;
		}
		return false;
	}

	private void openCancelVisitDialog() {
		// On confirm, visit rows and photos stored under the current visit id are deleted, and an
		// inspection also deletes this shop's display audit rows. The PrefsSys visit id is not
		// cleared here.
		DialogView dv = new DialogView(this, new DialogView.ConfirmListener() {
			@Override
			public void onClick() {
				String visitId = PrefsSys.getVisitId();
				VisitedShopDB.getInstance().clearDataByVisitId(visitId);
				PhotoMsgDB.getInstance().clearDataByVisitId(visitId);
				// 巡查时删除该门店的陈列审核数据
				if (mIsCheckVisit == 1) {
					DBUtils.getInstance().DeleteDataByCondition("table_display_audit", "shopId", mShopId);
				}
				finish();
			}
		}, "是否取消拜访, 确定将会删除已录入的数据!");
		dv.show();
		dv.setConfirmBtnText("是");
		dv.setCancelBtnText("否");
	}

	private YXOnClickListener overVisitListener = new YXOnClickListener() {
		@Override
		public void onNewClick(View v) {
			// Passes the row count, so every row on the current level must be marked done before
			// the visit can end; unlike row taps, this check does not depend on IsStepSeq.
			if (!judgeStepIsHaveContent(mVisitStepInfo.size()))
				return;
			if (isMustPrompt()) {
				openQueryEndVisitDialog();
			}
		}
	};

	private void openQueryEndVisitDialog() {
		// The visit id is parsed as a "yyyy-MM-dd HH:mm:ss" timestamp and taken as the start time.
		// For example, 754 seconds shows 12分34秒; a parse failure leaves 0, showing 0分0秒.
		String visitId = PrefsSys.getVisitId();
		String curTime = GpsUtils.getDateTime();
		long visitTimeLength = 0;
		try {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			visitTimeLength = (df.parse(curTime).getTime() - df.parse(visitId)
					.getTime()) / 1000;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		StringBuffer sb = new StringBuffer();
		sb.append("您已经拜访了");
		sb.append(visitTimeLength / 60);
		sb.append("分");
		sb.append(visitTimeLength % 60);
		sb.append("秒，");
		sb.append(getResources().getString(R.string.visit_query_endvisit));
		sb.append(SystemCodeDB.getInstance().getVisitTag());
		String hint = sb.toString();
		DialogView dv = new DialogView(this, new DialogView.ConfirmListener() {
			@Override
			public void onClick() {
				overVisit();
			}
		}, hint);
		dv.show();
	}

	private void overVisit() {
		// The flag makes the save run only once, even when both onResume's one-row end and the
		// dialog end are triggered.
		if (!mIsFinish) {
			mIsFinish = true;
			WorklogManage.saveWorklog(4, mUpDefinedVisitProtocol.getShopId(),
					"visit endtime:" + GpsUtils.getDateTime(), 1);
			// Out time and out position are taken when the visit is ended.
			mUpDefinedVisitProtocol.setOutTime(GpsUtils.getDateTime());
			mUpDefinedVisitProtocol.setOutPos(Position.getPosJSONObject()
					.toString());

			// 保存拜访数据到数据库
			VisitSchemeDB.getInstance().saveVisitDataFieldTable(
					PrefsSys.getVisitId(), mAllStepInfo,
					mVisitSchemeInfo.getSchemeId(), mShopId);

			mUpDefinedVisitProtocol.setIsPass(0);

			// HasOrder is 3 when this visit has at least one order for the shop, otherwise 2.
			int num = AdviceOrderDB.getInstance().getOrderNum(mShopId,
					PrefsSys.getVisitId(), 0);
			if (num > 0) {
				// 本次拜访有订单
				mUpDefinedVisitProtocol.setHasOrder(3);
			} else {
				mUpDefinedVisitProtocol.setHasOrder(2);
			}

			// A negative shop id is replaced, through ShopDB, by the new id mapped to the
			// temporary id before the record is saved.
			if (mUpDefinedVisitProtocol.getShopId() < 0) {
				// 若有临时Id的话，获得新的shopId
				mUpDefinedVisitProtocol.setShopId(ShopDB.getInstance()
						.getNewShopIdByTempId(mShopId));
			}
			VisitedShopDB.getInstance().saveVisitData(mUpDefinedVisitProtocol);

			// 启动服务处理本次拜访数据
			if (mUpDefinedVisitProtocol.getShopId() > 0) {
				Intent serviceIntent = new Intent();
				serviceIntent.putExtra("VisitId",
						mUpDefinedVisitProtocol.getVisitId());
				serviceIntent.setClass(this, VisitService.class);
				startService(serviceIntent);
			}

			// An inspection marks its check as finished; a normal visit stores the shop's last
			// visit with the top department name, the user and the visit's in time.
			if (mIsCheckVisit == 1) {
				InspectCheckShopDB.getInstance().updateCheckFinishState(
						mShopId, mRelatedVisitId, 1);
			} else {
				FormMyShopLastVisit item = new FormMyShopLastVisit();
				// 获得最上层部门名称
				item.setDepartName(TotalGroupInfoDB.getInstance()
						.getTopGroupName(PrefsSys.getGroupId()));
				item.setShopId(mShopId);
				item.setVisitPersonId(PrefsSys.getUserId());
				item.setVisitTime(mUpDefinedVisitProtocol
						.getInTime());
				// 保存最后拜访时间到数据库
				MyShopLastVisitDB.getInstance().saveLastVisitItem(item);
			}

			// 拜访结束时处理本次拜访的照片
			VisitedShopDB.getInstance().operVisitPhoto(PrefsSys.getVisitId());

			// Cleared only after every use of the visit id above.
			PrefsSys.setVisitId("");

			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// Climbs one level. Example: root, then step 5, then child step 9 (parent 5) leaves
		// mLastParentId at 5. Back loads level 5 and sets mLastParentId to step 5's parent, 0. The
		// next back loads level 0, where getStepInfoById(0) is null, and loadData resets
		// mLastParentId to -1.
		if (mLastParentId != -1) {
			int pId = mLastParentId;
			VisitStepInfo parentInfo = getStepInfoById(pId);
			mLastParentId = (parentInfo != null) ? parentInfo.getPId() : 0;
			loadData(pId);
		} else {
			// At the root, a view-only visit just closes; otherwise the cancel dialog offers to
			// delete the visit's data.
			if( bDisabled )
				finish();
			else
				openCancelVisitDialog();
		}
	}

	/**
	 * 结束拜访时,判断必填步骤是否已执行
	 * 
	 * @return
	 */
	private boolean isMustPrompt() {
		// Only steps with an ExecClaim other than 0 are checked. result is reset to true at the
		// start of each field, so a step fails only through the field that breaks the loop or
		// through the last field checked. Types not listed are skipped with continue.
		boolean result = true;
		String fieldName = "";
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < mAllStepInfo.size(); i++) {
			VisitStepInfo info = mAllStepInfo.get(i);
			// 只检查有执行要求的步骤
			if (info.getExecClaim() != 0) {
				int stepExecCount = 0;
				ArrayList<VisitFieldInfo> fieldDefInfos = VisitSchemeDB
						.getInstance().getFieldArrayData(
								mVisitSchemeInfo.getSchemeId(),
								info.getId(), 0);
				for (int j = 0; j < fieldDefInfos.size(); j++) {
					result = true;
					boolean isCurStepExected = false;
					VisitFieldInfo defInfo = fieldDefInfos.get(j);
					if (defInfo.getType().equals("Photo")) {
						PicSumInfo picsum = new PicSumInfo();
						picsum.setEventFlag(mShopId);
						picsum.setPicType(PhotoType.VISIT_COMMON.ordinal());
						picsum.setStepId(info.getId());
						picsum.setVisitId(PrefsSys.getVisitId());
						// Photos are filtered by mark id only when the step has more than one
						// field; a one-field step matches any common visit photo of that step.
						if (fieldDefInfos.size() > 1) {
							picsum.setOtherItem(defInfo.getMarkId());
						}
						String[] photoids = PhotoMsgDB.getInstance()
								.getMatchVisitSelfDefinePhotoIds(picsum);
						if (photoids != null && photoids.length > 0) {
							isCurStepExected = true;
							stepExecCount++;
						}
						// With a positive ExecClaim, a step fails at its last field when none of
						// its photo fields has a photo.
						if (j == fieldDefInfos.size() - 1
								&& info.getExecClaim() > 0) {
							if(stepExecCount == 0)
								result = false;
						}
					} else if (defInfo.getType().equals("CheckBox")
							|| defInfo.getType().equals("Time")
							|| defInfo.getType().equals("Date")
							|| defInfo.getType().equals("DateTime")
							|| defInfo.getType().equals("Email")
							|| defInfo.getType().equals("MultiLine")
							|| defInfo.getType().equals("Number")
							|| defInfo.getType().equals("Telephone")
							|| defInfo.getType().equals("TextBox")
							|| defInfo.getType().equals("ComboBox")
							|| defInfo.getType().equals("RadioBox")
							|| defInfo.getType().equals("UCControl")
							|| defInfo.getType().equals("Channel")
							|| defInfo.getType().equals("District")
							|| defInfo.getType().equals("LightList")) {
						// Input fields count as executed when a field record exists for their mark
						// id under the current visit id.
						if (DBUtils
								.getInstance()
								.isExistby2Str(
										"table_work_visitfieldrec",
										"markid",
										defInfo.getMarkId(),
										"visitid",
										PrefsSys.getVisitId()))
							isCurStepExected = true;
					} else {
						// 其它类型的控件不做必填判断
						continue;
					}
					if (defInfo.getIsMust() == 1) {
						if (!isCurStepExected) {
							fieldName = defInfo.getName();
							result = false;
							break;
						}
					}
				}
			}
			// The message lists the step, the failing field and then the ancestor steps in front,
			// for example "A-B-Field 等选项为必填项". It is shown as a long toast, and checking stops at
			// the first failing step.
			if (!result) {
				sb.append(info.getName());
				if (fieldName.length() > 0) {
					sb.append("-");
					sb.append(fieldName);
				}
				sb.append(" 等选项为必填项");
				while (info.getPId() > 0) {
					info = getStepInfoById(info.getPId());
					if (info == null)
						break;
					sb.insert(0, "-");
					sb.insert(0, info.getName());
				}
				Toast.makeText(this, sb.toString(), Toast.LENGTH_LONG).show();
				break;
			}
		}
		return result ? true : result;
	}

	/**
	 * Linear search by id; returns null when no step matches, as for parent id 0.
	 */
	private VisitStepInfo getStepInfoById(int stepId) {
		for (int i = 0; i < mAllStepInfo.size(); i++) {
			if (mAllStepInfo.get(i).getId() == stepId) {
				return mAllStepInfo.get(i);
			}
		}
		return null;
	}

	/**
	 * 判断排在该步骤前面的步骤是否已经执行,是否强制按顺序执行
	 * 
	 * @param index
	 * @return
	 */
	private boolean judgeStepIsHaveContent(int index) {
		int i;
		boolean result = true;
		VisitRecStatusInfo info = VisitSchemeDB.getInstance()
				.getVisitRecStatusInfo(PrefsSys.getVisitId());
		if (info != null) {
			// 判断是否有排在该步骤前面的步骤没进行
			for (i = 0; i < index; i++) {
				boolean isfinish = false;
				for (int j = 0; j < info.getStepIDList().size(); j++) {
					int id1 = mVisitStepInfo.get(i).getId();
					int id2 = 0;
					if (info.getStepIDList().size() > j)
						id2 = info.getStepIDList().get(j);
					if (id1 == id2) {
						if (info.getFlagList().get(j) == 1) {
							isfinish = true;
							break;
						}
					}
				}
				if (!isfinish) {
					break;
				}
			}

			if ((i < index)) {
				String hintStr = mVisitStepInfo.get(i).getName();
				new WarningView().toast(this, "请先执行:" + hintStr);
				result = false;
			}
		}
		return result;
	}

	/**
	 * 处理提交功能
	 * 
	 * @param args
	 * @param ids
	 */
	private boolean saveProc(String args, String ids) {
		// Reads "proc" from the submit-control args; without it nothing is written and false is
		// returned.
		boolean z = false;
		ContentValues cv = new ContentValues();
		String proc = null;
		try {
			proc = new JSONObject(args).optString("proc");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (!TextUtils.isEmpty(proc)) {
			cv.put("visitid", PrefsSys.getVisitId());
			cv.put("stepid", mStepId);
			cv.put("proc", proc);
			// The id list is stored inside single quotes; for example, "p1;p2" is stored as
			// "'p1;p2'".
			cv.put("value", "'" + ids + "'");
			String whereClause = "visitid =? and stepid =? and proc =? ";
			String[] whereArgs = { PrefsSys.getVisitId(),
					Integer.toString(mStepId), proc };
			// Update or insert keyed by visit, step and proc, so resubmitting one step keeps a
			// single row.
			if (DBUtils.getInstance().isExistbyCondition(
					"table_work_visitprocrec", whereClause, whereArgs)) {
				DBUtils.getInstance().updateTable("table_work_visitprocrec", cv, whereClause, whereArgs);
			} else {
				DBUtils.getInstance().AddData(cv, "table_work_visitprocrec");
			}
			z = true;
		}
		return z;
	}

	/**
	 * 提取提交控件的参数
	 * 
	 * @param fieldaAry
	 * @return
	 */
	private String getSubmitControl(ArrayList<VisitFieldInfo> fieldaAry) {
		String args = null;
		for (int i = 0; i < fieldaAry.size(); i++) {
			if (fieldaAry.get(i).getType().equals("SubmitControl")) {
				args = fieldaAry.get(i).getArgs();
				break;
			}
		}
		return args;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 拍照界面
		if (null != data && requestCode == TAKE_PHOTO) {
			int valueType = 0;
			// 清除该步骤的相关数据
			DBUtils.getInstance().DeleteDataByCondition(
					"table_work_visitfieldrec", "stepid", mStepId,
					"visitid", PrefsSys.getVisitId());
			DBUtils.getInstance().DeleteDataByCondition(
					"table_work_visitprocrec", "stepid", mStepId,
					"visitid", PrefsSys.getVisitId());

			PicSumInfo picSumInfo = (PicSumInfo) data.getSerializableExtra("PicSum");

			String[] photoids = PhotoMsgDB.getInstance().getMatchVisitSelfDefinePhotoIds(picSumInfo);
			if ( photoids == null || photoids.length == 0 ) 
				return ;

			// Photo ids are joined with ";" and stored as {"photoId": ids} under the step's first
			// field. valueType becomes 1 when a submit control exists, whatever saveProc returns.
			String ids = GpsUtils.arrayToString(photoids, ";");
			ArrayList<VisitFieldInfo> fieldAry = VisitSchemeDB.getInstance()
					.getFieldArrayData(mVisitSchemeInfo.getSchemeId(), mStepId, 0);

			// 处理提交功能
			String args = getSubmitControl(fieldAry);
			if (!TextUtils.isEmpty(args)) {
				saveProc(args, ids);
				valueType = 1;
			}

			// 把拜访记录自定义字段的内容保存到数据库
			ContentValues cv = new ContentValues();
			cv.put("visitid", PrefsSys.getVisitId());
			cv.put("stepid", mStepId);
			cv.put("markid", fieldAry.get(0).getMarkId());
			cv.put("type", fieldAry.get(0).getType());
			cv.put("valuetype", valueType);
			JSONObject obj = new JSONObject();
			try {
				obj.put("photoId", ids);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			cv.put("value", obj.toString());
			DBUtils.getInstance().AddData(cv, "table_work_visitfieldrec");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves only flags, the pending step and the navigation position; everything else is
		// rebuilt from the intent in onCreate.
		outState.putBoolean("mIsFinish", mIsFinish);
		outState.putBoolean("mIsquery", mIsquery);
		outState.putInt("mStepId", mStepId);
		outState.putBoolean("mIsDoneStock", mIsDoneStock);
		outState.putBoolean("mIsFromStock", mIsFromStock);
		outState.putBoolean("mHasEnterMaterial", mHasEnterMaterial);
		outState.putBoolean("mIsFirst", mIsFirst);
		outState.putBoolean("mIsSingleStep", mIsSingleStep);
		outState.putInt("mLastParentId", mLastParentId);
		outState.putInt("mParentId", mParentId);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Runs after onCreate and before onResume, so the onResume reload uses the restored
		// mParentId.
		mIsFinish = savedInstanceState.getBoolean("mIsFinish");
		mIsquery = savedInstanceState.getBoolean("mIsquery");
		mStepId = savedInstanceState.getInt("mStepId");
		mIsDoneStock = savedInstanceState.getBoolean("mIsDoneStock");
		mIsFromStock = savedInstanceState.getBoolean("mIsFromStock");
		mHasEnterMaterial = savedInstanceState.getBoolean("mHasEnterMaterial");
		mIsFirst = savedInstanceState.getBoolean("mIsFirst");
		mIsSingleStep = savedInstanceState.getBoolean("mIsSingleStep");
		mLastParentId = savedInstanceState.getInt("mLastParentId");
		mParentId = savedInstanceState.getInt("mParentId");
	}

	/**
	 * 菜单栏弹出监听
	 */
	private YXOnClickListener otherListener = new YXOnClickListener() {
		@Override
		public void onNewClick(View v) {
			// The first click only builds the popup with the anchor view; later clicks switch
			// between dismissing it and showing it as a drop-down.
			if (mPopupwindow == null) {
				mPopupwindow = new YXPopupWindow(VisitStepActivity.this,
						listListener, v, listStr);
			} else if (mPopupwindow.isShowing()) {
				mPopupwindow.dismiss();
			} else {
				mPopupwindow.showAsDropDown(v);
			}
		}
	};

	/**
	 * 菜单项监听
	 */
	private YXPopupWindow.ResultListener listListener = new YXPopupWindow.ResultListener() {
		@Override
		public void onResultChanged(int index) {
			Intent intent = new Intent();
			// Index 0 opens shop detail; index 1 opens returns (Type 1); any other index opens
			// exchanges (Type 2).
			if (index == 0) {
				// 门店详情
				intent.putExtra("ShopId", mShopId);
				intent.putExtra("IsCurShop", false);
				intent.putExtra("RightCode", mRightCode);
				intent.setClass(VisitStepActivity.this,
						ShopDetailActivity.class);
				startActivity(intent);
			} else if (index == 1) {
				// 退货
				intent.putExtra("ShopId", mShopId);
				intent.putExtra("IsVisitStep", true);
				intent.putExtra("Type", 1);
				intent.setClass(VisitStepActivity.this,
						BackChangeCommodityGroupActivity.class);
				startActivity(intent);
			} else {
				// 换货
				intent.putExtra("ShopId", mShopId);
				intent.putExtra("IsVisitStep", true);
				intent.putExtra("Type", 2);
				intent.setClass(VisitStepActivity.this,
						BackChangeCommodityGroupActivity.class);
				startActivity(intent);
			}
		}
	};

	/**
	 * 门店详情监听
	 */
	private YXOnClickListener shopDetailListener = new YXOnClickListener() {
		@Override
		public void onNewClick(View v) {
			Intent intent = new Intent();
			intent.putExtra("ShopId", mShopId);
			intent.putExtra("IsCurShop", false);
			intent.putExtra("RightCode", mRightCode);
			intent.setClass(VisitStepActivity.this, ShopDetailActivity.class);
			startActivity(intent);
		}
	};

	/**
	 * 预警监听
	 */
	private YXOnClickListener warnListener = new YXOnClickListener() {
		@Override
		public void onNewClick(View v) {
			// Finds the first listed row named after the StockOrder module (index 1) or the
			// CheckStock module (index 2); with neither, the click does nothing.
			int index = 0;
			String moduleStockOrder = VisitSchemeDB.getInstance()
					.getSelfVisitModuleName(mVisitSchemeInfo.getSchemeId(),
							"StockOrder");
			String moduleCheckStock = VisitSchemeDB.getInstance()
					.getSelfVisitModuleName(mVisitSchemeInfo.getSchemeId(),
							"CheckStock");
			for (int i = 0; i < mVisitStepInfo.size(); i++) {
				if (mVisitStepInfo.get(i).getName().equals(moduleStockOrder)) {
					index = 1;
					break;
				} else if (mVisitStepInfo.get(i).getName()
						.equals(moduleCheckStock)) {
					index = 2;
					break;
				}
			}
			String msg = getResources().getString(
					R.string.visit_visitstepactivity_please_execute_first);
			// Until a stock step has been opened, a toast names the other stock module to run
			// first. After that, the shelf-life screen opens only when CheckStoreDB has
			// commodities for the shop; otherwise a no-warning toast is shown.
			if (index == 2) {
				if (!mIsDoneStock) {
					new WarningView().toast(VisitStepActivity.this, msg
							+ moduleStockOrder);
				} else {
					if (CheckStoreDB.getInstance().getInfo(mShopId) == null
							|| CheckStoreDB.getInstance().getInfo(mShopId).mCommodityName
									.size() == 0) {
						new WarningView()
								.toast(VisitStepActivity.this,
										R.string.visit_storagelifewarningactivity_no_storagelifewarning_hint);
					} else {
						Intent intent = new Intent();
						intent.putExtra("ShopId", mShopId);
						intent.setClass(VisitStepActivity.this,
								StorageLifeWarningActivity.class);
						startActivity(intent);
					}
				}
			} else if (index == 1) {
				if (!mIsDoneStock) {
					new WarningView()
							.toast(VisitStepActivity.this,
									msg + moduleCheckStock);
				} else {
					if (CheckStoreDB.getInstance().getInfo(mShopId) == null
							|| CheckStoreDB.getInstance().getInfo(mShopId).mCommodityName
									.size() == 0) {
						new WarningView()
								.toast(VisitStepActivity.this,
										R.string.visit_storagelifewarningactivity_no_storagelifewarning_hint);
					} else {
						Intent intent = new Intent();
						intent.putExtra("ShopId", mShopId);
						intent.setClass(VisitStepActivity.this,
								StorageLifeWarningActivity.class);
						startActivity(intent);
					}
				}
			}
		}
	};

	private YXOnClickListener returnListener = new YXOnClickListener() {
		@Override
		public void onNewClick(View v) {
			// The title's back button acts exactly like the system back key.
			onBackPressed();
		}
	};

	/**
	 * 车销送货单查询结果回调
	 */
	private class QueryOrderInformer implements Informer {
		@Override
		public void informer(int result, AppType obj) throws IOException {
			// Closes the dialog opened in didSelectRowAtIndexPath. Result 1 with at least one
			// order turns off further queries and opens the delivery screen using the saved step
			// id and single-step flag; an empty list shows the query-fail toast, and any other
			// result is passed to WarningView.
			mProgressDialog.cancel();
			if (result == 1) {
				DnDeliverQueryInfoArray mQueryOrderResult = (DnDeliverQueryInfoArray) obj;
				if (mQueryOrderResult != null
						&& mQueryOrderResult.getArrayList().size() > 0) {
					mIsquery = false;
					Intent intent = new Intent();
					intent.putExtra("ShopId", mShopId);
					intent.putExtra("SchemeId", mVisitSchemeInfo.getSchemeId());
					intent.putExtra("StepId", mStepId);
					intent.putExtra("IsSingleStep", mIsSingleStep);
					intent.setClass(VisitStepActivity.this,
							CarDeliveryActivity.class);
					startActivity(intent);
				} else {
					new WarningView()
							.toast(VisitStepActivity.this,
									getResources()
											.getString(
													R.string.ordermanage_ordermanageactivity_query_fail));
				}
			} else {
				new WarningView().toast(VisitStepActivity.this, result, null);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilds the current level so finish marks reflect work done in child screens.
		loadData(mParentId);
		// When the level has a single row, coming back from any screen after the first resume ends
		// the visit automatically.
		if (mVisitStepInfo.size() == 1 && !mIsFirst) {
			overVisit();
		}

		mIsFirst = false;
		// After returning from a stock step, a hint is shown if the shop has commodities in
		// CheckStoreDB; the flag is then cleared so the hint appears only once.
		if (mIsFromStock
				&& CheckStoreDB.getInstance().getInfo(mShopId) != null
				&& CheckStoreDB.getInstance().getInfo(mShopId).mCommodityName
						.size() > 0) {
			new WarningView()
					.toast(this,
							R.string.visit_storagelifewarningactivity_have_storagelifewarning_hint);
		}
		mIsFromStock = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Releases the inspection echo manager created in setVisitedRecord.
		if (mInspectVisitedManage != null) {
			mInspectVisitedManage.Release();
			mInspectVisitedManage = null;
		}
	}
}
