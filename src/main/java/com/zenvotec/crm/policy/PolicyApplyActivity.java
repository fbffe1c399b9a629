/*
 * Shows the details of one material case for one shop and, depending on the OperType extra, either
 * opens the put-in list or collects an application and submits it. onCreate runs initPara,
 * initTitle and loadData in that order: initPara parses the case's defined JSON into the string
 * fields, initTitle reads mOperType and mEndDate to decide the right-hand action, and loadData
 * builds the rows from those fields. In apply mode cellForRowAtIndexPath swaps some rows for
 * checkbox lists, and submitPolicy later reads those checkboxes back by view ID. ApplyInformer
 * takes the server answer, starts the photo upload and rewrites the local shop records for this
 * case.
 */
package com.zenvotec.crm.policy;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvotec.crm.basicinfo.DefinedMaterialCaseDB;
import com.zenvotec.crm.basicinfo.DefinedShopMaterialDB;
import com.zenvotec.crm.basicinfo.FormDefinedMaterialCase;
import com.zenvotec.crm.basicinfo.FormDefinedShopMaterial;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.photomanage.MultiPhotoActivity;
import com.zenvotec.crm.photomanage.PhotoMsgDB;
import com.zenvotec.crm.photomanage.PhotoType;
import com.zenvotec.crm.photomanage.PhotoUtil;
import com.zenvotec.crm.photomanage.PicSumInfo;
import com.zenvotec.crm.photomanage.UploadPhotoService;
import com.zenvotec.crm.views.BaseActivity;
import com.zenvotec.crm.views.BaseData;
import com.zenvotec.crm.views.WarningView;
import com.zenvotec.crm.views.YXIndexPath;
import com.zenvotec.framework.common.AppType;
import com.zenvotec.framework.common.Informer;
import com.zenvotec.framework.utils.GpsUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PolicyApplyActivity extends BaseActivity {

	// 点数方案表，相关信息
	private FormDefinedMaterialCase mFormDefinedMaterialCase;
	// 终端的ID
	private int mShopId;
	// 方案id
	private int mCaseId;

	// 0表示默认的，1表示申请提交的，
	private int mOperType;

	/**
	 * Request code for MultiPhotoActivity; onActivityResult rebuilds the rows whenever this code
	 * comes back.
	 */
	private static final int TAKE_PHOTO = 1;

	private String mDays;

	private String mName;

	private String mApplyNo;

	private String mProjectCode;

	private String mProjectName;

	private String mDemand;

	private String mMaterialType;

	// 活动方案开始时间
	private String mBeginDate;

	// 活动方案的结束时间
	private String mEndDate;

	// 品项列表
	private ArrayList<String> mCommodityList = new ArrayList<String>();

	// 品项的基础控件ID
	private static final int BASE_CTRL_ID = 100;

	/**
	 * Held so ApplyInformer can dismiss it and the cancel listener can stop the request.
	 */
	private Dialog mProgressDialog;

	/**
	 * Photo IDs shown by loadData in apply mode (far, then near); onDestroy passes each to
	 * removeId2LockList.
	 */
	private ArrayList<String> mPhotoIdList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The calls below must keep this order: initTitle needs mOperType and mEndDate from
		// initPara, and loadData reads mFormDefinedMaterialCase; the scroll view is bound only
		// after mDatas is filled.
		super.onCreate(savedInstanceState);

		initPara();
		initTitle();
		loadData();
		mScrollView.setDataSource(this);
		mScrollView.setDelegate(this);
	}

	private void initPara() {
		mCaseId = getIntent().getIntExtra("CaseId", 0);

		mShopId = getIntent().getIntExtra("ShopId", 0);

		mOperType = getIntent().getIntExtra("OperType", 0);

		mFormDefinedMaterialCase = DefinedMaterialCaseDB.getInstance().getMaterialCase(mCaseId);

		// The defined text is a JSON array of {markId, value} objects; an unparsable or empty text
		// leaves array null and takes the warning branch below.
		String str = mFormDefinedMaterialCase.getDefined();
		JSONArray array = null;
		if (!TextUtils.isEmpty(str)) {
			try {
				array = new JSONArray(str);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		if ((array != null) && (array.length() != 0)) {
			// 方案名称
			mName = getValue("name", array);

			// 方案开始时间
			mBeginDate = getValue("beginDate", array);
			// Compares the dates as strings and moves a begin date in the past up to today, so the
			// shown and submitted start is never earlier than today.
			if (GpsUtils.getDate().compareTo(mBeginDate) > 0) {
				mBeginDate = GpsUtils.getDate();
			}

			// 方案结束时间
			mEndDate = getValue("endDate", array);

			// 方案执行时间
			mDays = getValue("days", array);

			// 物料类型
			mMaterialType = getValue("materialType", array);

			// 方案要求
			mDemand = getValue("demand", array);

			// 项目编码
			mProjectCode = getValue("projectCode", array);

			// 项目名称
			mProjectName = getValue("projectName", array);

			// 流程申请编号
			mApplyNo = getValue("applyNo", array);

			// 品项
			String sku = getValue("sku", array);
			getCommodityList(sku);

			if (!TextUtils.isEmpty(mMaterialType)) {
				// Index 0 is the main material type and indexes 1 and up are the secondary types
				// offered as checkboxes, e.g. "POP^Poster^Banner" gives three entries.
				mTypeArray = GpsUtils.stringToArray(mMaterialType, "\\^");
			}
		} else {
			WarningView warningView = new WarningView();
			warningView.toast(this, "活动方案基础信息异常");

			// Every string is reset to empty so loadData and the date checks work on "" instead of
			// null.
			mApplyNo = "";
			mProjectName = "";
			mProjectCode = "";
			mDemand = "";
			mMaterialType = "";
			mDays = "";
			mEndDate = "";
			mBeginDate = "";
			mName = "";
		}
	}

	private void initTitle() {
		String strTitle = "";
		View.OnClickListener listenerRight = new View.OnClickListener() {

			// In view mode a paused case (state 2) or an already approved put-in (status 1) stops
			// the user; otherwise the put-in list opens with the case's channel and franchiser
			// IDs. In apply mode the same button submits.
			public void onClick(View v) {
				if (mOperType == 0) {
					if (mFormDefinedMaterialCase.getState() == 2) {
						WarningView warningView = new WarningView();
						warningView.toast(PolicyApplyActivity.this, "该方案已暂停,无法执行申请操作");
					} else if (DefinedShopMaterialDB.getInstance().getMaterialPutShopStatus(mShopId, mCaseId) == 1) {
						WarningView warningView = new WarningView();
						warningView.toast(PolicyApplyActivity.this, "此方案的活动已审批通过,不可以重新进行申请操作");
					} else {
						Intent intent = new Intent();

						intent.putExtra("ChannelIds", mFormDefinedMaterialCase.getChannelIds());

						intent.putExtra("FranshierIds", mFormDefinedMaterialCase.getFranchiserIds());

						intent.putExtra("CaseId", mCaseId);
						intent.setClass(PolicyApplyActivity.this, PolicyPutInListActivity.class);
						startActivity(intent);
					}
				} else {
					submitPolicy();
				}
			}
		};

		if (mOperType == 1) {
			strTitle = getResources().getString(R.string.activity_scheme_apply);
		} else {
			// When today is not before the end date the case is expired: strTitle stays empty and
			// the right listener is dropped, so no right-hand action is passed.
			if (!GpsUtils.isStartDateBeforeEndDate(GpsUtils.getDate(), mEndDate)) {
				WarningView warningView = new WarningView();
				warningView.toast(this, "该方案已过期");
				listenerRight = null;
			} else {
				strTitle = getResources().getString(R.string.activity_scheme_putin);
			}
		}
		initLayoutAndTitle(getResources().getString(R.string.activity_scheme_detail), strTitle, new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		}, listenerRight);
	}

	private void loadData() {
		// Row positions matter: rows 0-8 are the fixed fields, so "类型" is row 6; apply mode adds
		// far photo at 9, near photo at 10 and an empty row 11 that cellForRowAtIndexPath replaces
		// with the commodity checkboxes.
		mDatas.clear();
		String strMode = "点数分配模式";
		// Put mode 2 and 3 get their own labels; any other value shows the allocation-mode label.
		if (mFormDefinedMaterialCase.getPutMode() == 2) {
			strMode = "点数上限模式";
		} else if (mFormDefinedMaterialCase.getPutMode() == 3) {
			strMode = "点数无限制模式";
		}
		String strApprove = "需手动审批";
		if (mFormDefinedMaterialCase.getApproveMode() == 1) {
			strApprove = "自动审批为通过";
		}

		LinkedList<BaseData> datas = new LinkedList<BaseData>();
		datas.add(new BaseData("项目编码", mProjectCode, 0, R.layout.base_text_item));
		datas.add(new BaseData("项目名称", mProjectName, 0, R.layout.base_text_item));
		datas.add(new BaseData("申请流程号", mApplyNo, 0, R.layout.base_text_item));
		datas.add(new BaseData("名称", mName, 0, R.layout.base_text_item));
		datas.add(new BaseData("执行时间", mBeginDate + "~" + mEndDate, 0, R.layout.base_text_item));
		datas.add(new BaseData("投放方式", strMode, 0, R.layout.base_text_item));
		datas.add(new BaseData("类型", getMaterialType(), 0, R.layout.base_text_item));
		datas.add(new BaseData("要求", mDemand, 0, R.layout.base_text_item));
		datas.add(new BaseData("是否需要审核", strApprove, 0, R.layout.base_text_item));

		// Cleared on each reload so the list holds only the two IDs of the current rows.
		mPhotoIdList.clear();
		if (mOperType == 0) {
			datas.add(new BaseData("品项" + getCommodityInfo(), "", 0, R.layout.base_text_item));
		} else {
			PicSumInfo picSumInfo = new PicSumInfo();
			picSumInfo.setEventFlag(mShopId);
			picSumInfo.setObjId(mFormDefinedMaterialCase.getCaseId());
			picSumInfo.setPicType(PhotoType.POLICY_APPLY_FAR.ordinal());
			String id = PhotoMsgDB.getInstance().getPhotoId(picSumInfo);
			mPhotoIdList.add(id);
			Bitmap bit = PhotoUtil.getInstance().getBitmap(id);
			// A missing or recycled bitmap shows the take-photo icon row instead of the photo.
			if ((bit == null) || bit.isRecycled()) {
				datas.add(new BaseData("远景", "", R.drawable.imageview_take_pic, R.layout.base_text_image_item));
			} else {
				datas.add(new BaseData("远景", "", bit, R.layout.base_self_photo_item));
			}

			picSumInfo.setPicType(PhotoType.POLICY_APPLY_NEAR.ordinal());
			id = PhotoMsgDB.getInstance().getPhotoId(picSumInfo);
			mPhotoIdList.add(id);
			bit = PhotoUtil.getInstance().getBitmap(id);
			if ((bit == null) || bit.isRecycled()) {
				datas.add(new BaseData("近景", "", R.drawable.imageview_take_pic, R.layout.base_text_image_item));
			} else {
				datas.add(new BaseData("近景", "", bit, R.layout.base_self_photo_item));
			}

			// Placeholder for row 11; its view is built in cellForRowAtIndexPath.
			datas.add(new BaseData());
		}

		mDatas.add(datas);
	}

	private String getMaterialType() {
		// Joins the main type to the secondary ones: ["POP","Poster"] gives "POP-Poster", while
		// three or more entries switch the separator to a line break and comma-join the rest, e.g.
		// "POP\nPoster,Banner".
		String type = "";
		String divid = "-";

		if (mTypeArray != null) {
			if (mTypeArray.length > 2) {
				divid = "\n";
			}

			if (mTypeArray.length > 0) {
				for (int i = 0; i < mTypeArray.length; i++) {
					if (i == 0) {
						type = mTypeArray[0] + divid;
						continue;
					}

					type += mTypeArray[i];
					if (i != (mTypeArray.length - 1)) {
						type += ",";
					}
				}
			}
		}

		return type;
	}

	/**
	 * Indexes of checked secondary types, counted within mTypeArray and so starting at 1; saved
	 * and restored across recreation.
	 */
	private ArrayList<Integer> mTypeSelected = new ArrayList<Integer>();
	/**
	 * Indexes into mCommodityList of checked commodities; saved and restored across recreation.
	 */
	private ArrayList<Integer> mSkuSelected = new ArrayList<Integer>();
	// 类型的基础控件ID
	private static final int TYPE_CTRL_ID = 200;
	private String[] mTypeArray = null;

	@Override
	public View cellForRowAtIndexPath(YXIndexPath path) {
		// Row 11 exists only in apply mode, so this branch never runs in view mode.
		if ((mOperType == 1) && (path.getSection() == 0) && (path.getRow() == 11)) {
			float margin_screen_horizon = getResources().getDimension(R.dimen.margin_content_horizontal);
			int screen_margin = GpsUtils.dip2px(margin_screen_horizon);

			float margin_small_dp = getResources().getDimension(R.dimen.margin_small);
			int padding = GpsUtils.dip2px(margin_small_dp);

			float textsize = getResources().getDimension(R.dimen.text_size_content);
			int size = (int) textsize;
			// The dimension is returned in pixels and is converted with px2dip before being passed
			// to setTextSize.
			int textsizeSp = GpsUtils.px2dip(size);

			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);

			AbsListView.LayoutParams param = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
			layout.setPadding(screen_margin, padding, screen_margin, padding);
			layout.setLayoutParams(param);

			TextView tv = new TextView(this);
			tv.setBackgroundColor(getResources().getColor(R.color.white));
			tv.setTextColor(getResources().getColor(R.color.text_color));
			tv.setTextSize(textsizeSp);
			tv.setGravity(Gravity.LEFT);
			tv.setText("品项");
			layout.addView(tv);

			for (int i = 0; i < mCommodityList.size(); i++) {
				CheckBox ctrl = new CheckBox(this);
				// The view ID encodes the list index, e.g. commodity 3 gets ID 103; the listener
				// and submitPolicy both subtract or add BASE_CTRL_ID to map back.
				ctrl.setId(i + BASE_CTRL_ID);
				ctrl.setTextColor(getResources().getColor(R.color.text_color));
				ctrl.setTextSize(textsizeSp);
				ctrl.setText(mCommodityList.get(i));

				// Restores checks saved in mSkuSelected; since setChecked runs before the listener
				// is attached, these initial states do not trigger it.
				for (int j = 0; j < mSkuSelected.size(); j++) {
					if (i == mSkuSelected.get(j)) {
						ctrl.setChecked(true);
					}
				}
				ctrl.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						int index = buttonView.getId();
						index -= BASE_CTRL_ID;

						if (isChecked == true) {
							if (!mSkuSelected.contains(index)) {
								mSkuSelected.add(index);
							}
						} else {
							// Cast to Integer so remove deletes the value rather than the element
							// at that position.
							mSkuSelected.remove((Integer) index);
						}
					}
				});
				layout.addView(ctrl);
			}

			return layout;
		} else if ((mOperType == 1) && (path.getSection() == 0) && (path.getRow() == 6) && (mTypeArray != null) && (mTypeArray.length > 2)) {
			float margin_screen_horizon = getResources().getDimension(R.dimen.margin_content_horizontal);
			int screen_margin = GpsUtils.dip2px(margin_screen_horizon);

			float margin_small_dp = getResources().getDimension(R.dimen.margin_small);
			int padding = GpsUtils.dip2px(margin_small_dp);

			float textsize = getResources().getDimension(R.dimen.text_size_content);
			int size = (int) textsize;
			int textsizeSp = GpsUtils.px2dip(size);

			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);

			AbsListView.LayoutParams param = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
			layout.setPadding(screen_margin, padding, screen_margin, padding);
			layout.setLayoutParams(param);

			TextView tv = new TextView(this);
			tv.setBackgroundColor(getResources().getColor(R.color.white));
			tv.setTextColor(getResources().getColor(R.color.text_color));
			tv.setTextSize(textsizeSp);
			tv.setGravity(Gravity.LEFT);
			tv.setText("类型");
			layout.addView(tv);

			TextView tvType = new TextView(this);
			tvType.setBackgroundColor(getResources().getColor(R.color.white));
			tvType.setTextColor(getResources().getColor(R.color.text_color));
			tvType.setTextSize(textsizeSp);
			tvType.setPadding(GpsUtils.px2dip(10.0F), GpsUtils.px2dip(10.0F), 0, 0);
			tvType.setText(mTypeArray[0]);
			layout.addView(tvType);

			// Existing put-in records for this shop and case; any secondary type already recorded
			// is shown checked.
			List<FormDefinedShopMaterial> typeLsit = DefinedShopMaterialDB.getInstance().getPutInRecord(mShopId, mCaseId);
			for (int i = 1; i < mTypeArray.length; i++) {
				CheckBox ctrl = new CheckBox(this);
				ctrl.setId(i + TYPE_CTRL_ID);
				ctrl.setTextColor(getResources().getColor(R.color.text_color));
				ctrl.setTextSize(textsizeSp);
				ctrl.setText(mTypeArray[i]);
				for (int j = 0; j < mTypeSelected.size(); j++) {
					if (i == mTypeSelected.get(j)) {
						ctrl.setChecked(true);
					}
				}

				for (int j = 0; j < typeLsit.size(); j++) {
					FormDefinedShopMaterial item = typeLsit.get(j);
					String type = item.getSecondMaterialType();
					if (mTypeArray[i].equals(type)) {
						ctrl.setChecked(true);
						// A record in state 1 whose exec state is below 3 locks its box: it stays
						// checked, cannot be toggled and uses the disabled check drawable.
						if ((item.getState() == 1) && (item.getExecState() < 3)) {
							ctrl.setClickable(false);
							ctrl.setButtonDrawable(R.drawable.btn_check_on_disable);
						}
					}
				}

				ctrl.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						int index = buttonView.getId();
						// Recovers the mTypeArray index, e.g. ID 202 gives index 2.
						index -= TYPE_CTRL_ID;

						if (isChecked == true) {
							if (!mTypeSelected.contains(index)) {
								mTypeSelected.add(index);
							}
						} else {
							mTypeSelected.remove((Integer) index);
						}
					}
				});
				layout.addView(ctrl);
			}

			return layout;
		} else {
			return super.cellForRowAtIndexPath(path);
		}
	}

	private String getValue(String markId, JSONArray mDefinedValues) {
		// Scans the array for the first object whose markId matches and returns its value; a
		// missing key returns "", and a non-object entry stops the scan and also returns "" for
		// keys after it. Example: [{"markId":"name","value":"A"}] with "name" gives "A".
		String value = "";
		int count = mDefinedValues.length();
		for (int i = 0; i < count; i++) {
			try {
				JSONObject obj = mDefinedValues.getJSONObject(i);
				String id = obj.optString("markId");
				if (markId.equals(id)) {
					value = obj.optString("value");

					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				break;
			}
		}

		return value;
	}

	private String getCommodityInfo() {
		// Each commodity goes on its own indented line appended to the "品项" label, e.g.
		// ["Tea","Milk"] gives "\n    Tea\n    Milk".
		if ((mCommodityList == null) || (mCommodityList.size() == 0)) {
			return "";
		} else {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < mCommodityList.size(); i++) {
				sb.append("\n    ");
				sb.append(mCommodityList.get(i));
			}
			return sb.toString();
		}
	}

	private void getCommodityList(String str) {
		// 品项
		if (TextUtils.isEmpty(str)) {
			// Empty text, an empty array or a parse error all leave mCommodityList as it was; it
			// is cleared only when a non-empty array replaces it.
			return;
		}
		try {
			JSONArray array = new JSONArray(str);
			if ((array == null) || (array.length() == 0)) {
				return;
			} else {
				mCommodityList.clear();

				for (int i = 0; i < array.length(); i++) {
					mCommodityList.add(array.optString(i));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void didSelectRowAtIndexPath(YXIndexPath indexPath) {
		super.didSelectRowAtIndexPath(indexPath);

		// Photo rows exist only in apply mode; row 9 is the far shot and row 10 the near shot,
		// matching the order built in loadData.
		if (mOperType != 0) {
			Intent intent = null;

			int row = indexPath.getRow();
			if (row == 9) {
				intent = new Intent();
				PicSumInfo picSumInfo = new PicSumInfo();
				picSumInfo.setEventFlag(mShopId);
				picSumInfo.setObjId(mFormDefinedMaterialCase.getCaseId());
				picSumInfo.setPicType(PhotoType.POLICY_APPLY_FAR.ordinal());
				intent.putExtra("PicSum", picSumInfo);

				intent.setClass(this, MultiPhotoActivity.class);
				startActivityForResult(intent, TAKE_PHOTO);
			} else if (row == 10) {
				intent = new Intent();
				PicSumInfo picSumInfo = new PicSumInfo();
				picSumInfo.setEventFlag(mShopId);
				picSumInfo.setObjId(mFormDefinedMaterialCase.getCaseId());
				picSumInfo.setPicType(PhotoType.POLICY_APPLY_NEAR.ordinal());
				intent.putExtra("PicSum", picSumInfo);

				intent.setClass(this, MultiPhotoActivity.class);
				startActivityForResult(intent, TAKE_PHOTO);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any result code reloads, so a cancelled capture also refreshes the rows; loadData also
		// rebuilds mPhotoIdList.
		if (requestCode == TAKE_PHOTO) {
			loadData();
			mScrollView.refresh();
		}
	}

	private void submitPolicy() {
		// Same clamp as in initPara, applied again because the page may stay open past midnight.
		String date = mBeginDate;
		if (!GpsUtils.isStartDateBeforeEndDate(GpsUtils.getDate(), mBeginDate)) {
			date = GpsUtils.getDate();
		}

		FormPolicyApply mFormPolicyApply = new FormPolicyApply();
		mFormPolicyApply.setCaseId(mFormDefinedMaterialCase.getCaseId());
		mFormPolicyApply.setShopId(mShopId);
		mFormPolicyApply.setStartDate(date);
		mFormPolicyApply.setEndDate(mEndDate);

		if ((mTypeArray != null) && (mTypeArray.length > 0)) {
			// 二级类型
			CheckBox ctrl = null;
			StringBuffer sbType = new StringBuffer();
			int selectCount = 0;
			// Secondary types start at index 1. With more than two entries only checked boxes
			// found in the view count; otherwise the type is added unconditionally.
			for (int i = 1; i < mTypeArray.length; i++) {
				if (mTypeArray.length > 2) {
					ctrl = (CheckBox) findViewById(i + TYPE_CTRL_ID);
					if (ctrl instanceof CheckBox) {
						if (ctrl.isChecked() == true) {
							sbType.append(mTypeArray[i]);
							sbType.append('^');
							selectCount++;
						}
					}
				} else {
					sbType.append(mTypeArray[i]);
					sbType.append('^');
				}
			}

			// Returns before the progress dialog opens, so nothing is sent when no secondary type
			// is ticked.
			if ((mTypeArray.length > 2) && (selectCount < 1)) {
				WarningView warningView = new WarningView();
				warningView.toast(this, "请勾选类型");
				return;
			}

			if (sbType.length() > 0) {
				mFormPolicyApply.setMaterialType(mTypeArray[0]);
				// Drops the trailing '^', e.g. "Poster^Banner^" becomes "Poster^Banner"; with a
				// one-entry mTypeArray nothing is appended and neither type field is set.
				mFormPolicyApply.setSecondMaterialType(sbType.substring(0, sbType.length() - 1));
			}
		}

		// 品项
		CheckBox ctrl = null;
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < mCommodityList.size(); i++) {
			// Reads the checkbox state straight from the view rather than from mSkuSelected, so
			// boxes not found are skipped and locked-checked states are included.
			ctrl = (CheckBox) findViewById(i + BASE_CTRL_ID);
			if (ctrl instanceof CheckBox) {
				if (ctrl.isChecked() == true) {
					sb.append(mCommodityList.get(i));
					sb.append(';');
				}
			}
		}

		if (sb.length() > 0) {
			// Joins checked commodities with ';' after removing the trailing separator, e.g.
			// "Tea;Milk".
			mFormPolicyApply.setSku(sb.substring(0, sb.length() - 1));
		}

		PicSumInfo picSumInfo = new PicSumInfo();
		picSumInfo.setEventFlag(mShopId);
		picSumInfo.setObjId(mFormDefinedMaterialCase.getCaseId());
		picSumInfo.setPicType(PhotoType.POLICY_APPLY_FAR.ordinal());
		String data;
		// Every stored photo matching this shop, case and far type is sent, joined with ';'; the
		// near type below follows the same pattern.
		String[] photoIds = PhotoMsgDB.getInstance().getMatchPhotoIds(picSumInfo);
		data = GpsUtils.arrayToString(photoIds, ";");
		mFormPolicyApply.setFarPhoto(data);

		picSumInfo.setPicType(PhotoType.POLICY_APPLY_NEAR.ordinal());
		photoIds = PhotoMsgDB.getInstance().getMatchPhotoIds(picSumInfo);
		data = GpsUtils.arrayToString(photoIds, ";");
		mFormPolicyApply.setNearPhoto(data);

		mProgressDialog = ProgressDialog.show(this, getResources().getString(R.string.please_wait), "正在提交方案投放申请...");
		// Cancelling the dialog stops the running request; ApplyInformer dismisses the dialog when
		// an answer arrives.
		mProgressDialog.setCancelable(true);
		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			public void onCancel(DialogInterface arg0) {
				UpPolicyApplyProtocol.getInstance().stopApply();
			}
		});

		UpPolicyApplyProtocol.getInstance().startPolicyApply(mFormPolicyApply, new ApplyInformer());
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Releases each photo ID collected by the last loadData.
		int size = mPhotoIdList.size();
		for (int i = 0; i < size; i++) {
			String id = mPhotoIdList.get(i);
			PhotoUtil.getInstance().removeId2LockList(id);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// Runs after onCreate, so these values overwrite what initPara read; the restored
		// selection lists drive the initial checkbox states in cellForRowAtIndexPath.
		mCaseId = savedInstanceState.getInt("mCaseId");
		mOperType = savedInstanceState.getInt("mOperType");
		mShopId = savedInstanceState.getInt("mShopId");
		mFormDefinedMaterialCase = (FormDefinedMaterialCase) savedInstanceState.getSerializable("mFormDefinedMaterialCase");
		mCommodityList = savedInstanceState.getStringArrayList("mCommodityList");
		mName = savedInstanceState.getString("mName");
		mBeginDate = savedInstanceState.getString("mBeginDate");
		mEndDate = savedInstanceState.getString("mEndDate");
		mDays = savedInstanceState.getString("mDays");
		// The type selection is stored under the key "Selected"; the key must match
		// onSaveInstanceState.
		mTypeSelected = savedInstanceState.getIntegerArrayList("Selected");
		mSkuSelected = savedInstanceState.getIntegerArrayList("SkuSelected");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Only these fields are saved; the rest, including mTypeArray, are rebuilt by initPara on
		// recreation.
		outState.putInt("mCaseId", mCaseId);
		outState.putInt("mOperType", mOperType);
		outState.putInt("mShopId", mShopId);
		outState.putSerializable("mFormDefinedMaterialCase", mFormDefinedMaterialCase);
		outState.putStringArrayList("mCommodityList", mCommodityList);
		outState.putString("mName", mName);
		outState.putString("mBeginDate", mBeginDate);
		outState.putString("mEndDate", mEndDate);
		outState.putString("mDays", mDays);
		outState.putIntegerArrayList("Selected", mTypeSelected);
		outState.putIntegerArrayList("SkuSelected", mSkuSelected);
	}

	/**
	 * Receives the apply result: result 1 carries a DnPolicyApplyProtocol whose ack selects the
	 * message, and any other result is passed to WarningView as a code.
	 */
	private class ApplyInformer implements Informer {

		public void informer(int result, AppType appType) throws IOException {
			// Dismissed first so every branch below ends with the dialog gone.
			if ((mProgressDialog != null) && mProgressDialog.isShowing()) {
				mProgressDialog.cancel();
				mProgressDialog = null;
			}

			if (result == 1) {
				DnPolicyApplyProtocol mResult = (DnPolicyApplyProtocol) appType;
				if (mResult != null) {
					int iReturn = mResult.getAck();
					if (iReturn == 1) {
						ArrayList<String> photo = new ArrayList<String>();

						PicSumInfo picSumInfo = new PicSumInfo();
						picSumInfo.setEventFlag(mShopId);
						picSumInfo.setObjId(mFormDefinedMaterialCase.getCaseId());

						picSumInfo.setPicType(PhotoType.POLICY_APPLY_FAR.ordinal());
						// Far and near photos are marked with status 1, then their unfinished IDs
						// are gathered and handed to UploadPhotoService.
						PhotoMsgDB.getInstance().setPhotoStatus(picSumInfo, 1);
						photo.addAll(PhotoMsgDB.getInstance().getUnFinishPhotoId(picSumInfo.getPicType(), picSumInfo.getEventFlag(), picSumInfo.getObjId()));

						picSumInfo.setPicType(PhotoType.POLICY_APPLY_NEAR.ordinal());
						PhotoMsgDB.getInstance().setPhotoStatus(picSumInfo, 1);
						photo.addAll(PhotoMsgDB.getInstance().getUnFinishPhotoId(picSumInfo.getPicType(), picSumInfo.getEventFlag(), picSumInfo.getObjId()));

						Intent intent = new Intent();
						intent.putExtra("PhotoIds", GpsUtils.getStringArraybyArraylist(photo));
						intent.setClass(PolicyApplyActivity.this, UploadPhotoService.class);
						startService(intent);

						// The earlier record count is read before the delete below; a count of 0
						// means this is the first put-in for the shop and case, which triggers
						// setMaterialCaseLevelPoint.
						int count = DefinedShopMaterialDB.getInstance().getMaterialPutCount(mShopId, mCaseId);
						DefinedShopMaterialDB.getInstance().delShopMaterailCase(mShopId, mCaseId);

						FormDefinedShopMaterial mFormDefinedShopMaterial = new FormDefinedShopMaterial();
						mFormDefinedShopMaterial.setCaseId(mCaseId);
						mFormDefinedShopMaterial.setShopId(mShopId);
						mFormDefinedShopMaterial.setName(mName);

						String date = mBeginDate;
						if (!GpsUtils.isStartDateBeforeEndDate(GpsUtils.getDate(), mBeginDate)) {
							date = GpsUtils.getDate();
						}

						mFormDefinedShopMaterial.setBeginDate(date);
						mFormDefinedShopMaterial.setEndDate(mEndDate);

						// 状态:0-手动审批;1-自动审批
						mFormDefinedShopMaterial.setState(mFormDefinedMaterialCase.getApproveMode());

						mFormDefinedShopMaterial.setApplyTime(GpsUtils.getDateTime());
						if ((mTypeArray != null) && (mTypeArray.length > 0)) {
							mFormDefinedShopMaterial.setMaterialType(mTypeArray[0]);
						}
						// The apply ID lists "type&id" pairs split by '|', and one record is saved
						// per pair, e.g. "Poster&12|Banner&13" saves Poster with ID 12 and Banner
						// with ID 13; pairs with fewer than two parts are skipped.
						String[] list = GpsUtils.yxStringSplit(mResult.getApplyId(), '|');
						if (list != null) {
							for (int i = 0; i < list.length; i++) {
								String[] temp = GpsUtils.yxStringSplit(list[i], '&');
								if ((temp != null) && (temp.length > 1)) {
									mFormDefinedShopMaterial.setSecondMaterialType(temp[0]);
									mFormDefinedShopMaterial.setId(GpsUtils.strToInt(temp[1]));

									DefinedShopMaterialDB.getInstance().saveShopMaterail(mFormDefinedShopMaterial);
								}
							}
						}

						if (count == 0) {
							DefinedMaterialCaseDB.getInstance().setMaterialCaseLevelPoint(mCaseId);
						}

						WarningView warningView = new WarningView();
						warningView.toast(PolicyApplyActivity.this, "方案投放申请提交成功");

						// The page closes only on success; other acks leave it open so the user
						// can change and resubmit.
						finish();
					} else if (iReturn == 2) {
						WarningView warningView = new WarningView();
						warningView.toast(PolicyApplyActivity.this, "该方案无剩余可分配点数");
					} else if (iReturn == 3) {
						WarningView warningView = new WarningView();
						warningView.toast(PolicyApplyActivity.this, "门店不在活动方案的有效范围内");
					} else {
						String msg = "方案投放申请失败";
						// Any other ack shows the server message when present, otherwise a generic
						// failure text.
						if (!TextUtils.isEmpty(mResult.getMsg())) {
							msg = mResult.getMsg();
						}
						WarningView warningView = new WarningView();
						warningView.toast(PolicyApplyActivity.this, msg);
					}
				} else {
					WarningView warningView = new WarningView();
					warningView.toast(PolicyApplyActivity.this, "方案投放申请失败");
				}
			} else {
				WarningView warningView = new WarningView();
				warningView.toast(PolicyApplyActivity.this, result, null);
			}
		}
	}
}
