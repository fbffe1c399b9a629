/*
 * Fills in and submits a custom form. onCreate loads the form scheme for the right code, notes the
 * open time and position, and builds one control per field in scheme order. Submit checks required
 * fields by index against the scheme, saves each value under the open-time visit id, stores a
 * visit record of type ZDYBD and starts VisitService with that id to upload it. mCtrlList must
 * stay index-aligned with the scheme's field list.
 */
package com.zenvotec.crm.visit.definescheme;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.zenvotec.crm.basicinfo.FormShop;
import com.zenvotec.crm.basicinfo.ShopDB;
import com.zenvotec.crm.common.Config;
import com.zenvotec.crm.common.Position;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.views.UniversalUIActivity;
import com.zenvotec.crm.views.WarningView;
import com.zenvotec.crm.views.YXDateView;
import com.zenvotec.crm.views.YXOnClickListener;
import com.zenvotec.crm.views.diycontrol.DIYCompositeModuleCtrl;
import com.zenvotec.crm.views.diycontrol.DIYCtrlData;
import com.zenvotec.crm.views.diycontrol.DIYFieldInfo;
import com.zenvotec.crm.views.diycontrol.DIYLinearLayout;
import com.zenvotec.crm.visit.VisitService;
import com.zenvotec.crm.visit.VisitedShopDB;
import com.zenvotec.crm.visit.VisitedShopInfo;
import com.zenvotec.framework.utils.GpsUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 自定义表单填写：按功能权限取表单方案，逐个字段生成控件；提交时校验必填项，
 * 字段值存入table_work_schemedata，生成一条自定义表单类型的拜访记录交给VisitService上传
 */
public class DefineSchemeActivity extends UniversalUIActivity {
	/**
	 * Field i gets layout id BASEID + 2i and item id BASEID + 2i + 1. Field 0 gets 1000 and 1001,
	 * field 3 gets 1006 and 1007, so no two fields share an id.
	 */
	private static final int BASEID = 1000;
	private String mRightCode;
	private int mShopId;
	private boolean mIsTempVisit;
	private FormSchemeInfo mSchemeInfo;
	/**
	 * Entry i belongs to scheme field i; submit reads both lists by the same index.
	 */
	private ArrayList<DIYCompositeModuleCtrl> mCtrlList = new ArrayList<DIYCompositeModuleCtrl>();
	/**
	 * A date-time string taken when the form opens. It is both the visit id and the in time, and
	 * it keys the saved field values.
	 */
	private String mVisitId;
	private String mInPos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		mRightCode = intent.getStringExtra("RightCode");
		mShopId = intent.getIntExtra("ShopId", 0);
		mIsTempVisit = intent.getBooleanExtra("IsTempVisit", false);
		// Null when the right code is empty or no scheme matches it.
		mSchemeInfo = FormSchemeDB.getInstance().getDefineSchemeDataByRightCode(mRightCode);
		String title = intent.getStringExtra("Title");
		// The Title extra wins; the scheme name is used only when the extra is empty.
		if (TextUtils.isEmpty(title) && mSchemeInfo != null) {
			title = mSchemeInfo.getName();
		}
		initLayoutAndTitle(R.layout.common_selfdefineactivity, title, "", new YXOnClickListener() {
			@Override
			public void onNewClick(View v) {
				finish();
			}
		}, null);
		// finish() does not end onCreate, so the return is needed to keep createView from running
		// with a null scheme.
		if (mSchemeInfo == null) {
			new WarningView().toast(this, R.string.mainactivity_unable_formscheme);
			finish();
			return;
		}
		initBottomButton(0, null, 0, null, 0, null, R.string.submit, new YXOnClickListener() {
			@Override
			public void onNewClick(View v) {
				submit();
			}
		}, 0, null);
		// 打开表单的时间和位置作为本次填写的开始
		mVisitId = GpsUtils.getDateTime();
		mInPos = Position.getPosJSONObject().toString();
		createView();
	}

	private void createView() {
		ScrollView sv = (ScrollView) findViewById(R.id.sv_view);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		for (int i = 0; i < mSchemeInfo.getFields().size(); i++) {
			SchemeFieldInfo field = mSchemeInfo.getFields().get(i);
			// A null type becomes "", so the equals checks below cannot throw.
			String type = field.getType() == null ? "" : field.getType();
			DIYCompositeModuleCtrl idInfo = new DIYCompositeModuleCtrl();
			idInfo.setMarkID(field.getMarkId());
			idInfo.setType(type);
			idInfo.setArg(field.getArgs());
			idInfo.setLayoutID(BASEID + i * 2);
			idInfo.setItemID(BASEID + i * 2 + 1);
			DIYFieldInfo itemInfo = new DIYFieldInfo();
			itemInfo.setMarkID(field.getMarkId());
			itemInfo.setType(type);
			itemInfo.setArgs(field.getArgs());
			itemInfo.setSchemeID(mSchemeInfo.getSchemeId());
			// 必填项名称前加"*"
			itemInfo.setName(field.getIsMust() == 1 ? "*" + field.getName() : field.getName());
			int orientation = (type.equals("MultiLine") || type.equals("CheckBox")) ? 1 : 0;
			DIYLinearLayout diyLayout = new DIYLinearLayout(this, orientation);
			diyLayout.setLayoutID(idInfo.getLayoutID());
			// The control can be null. It is still stored, and isValueField then skips it at
			// submit.
			final DIYCtrlData ctrl = diyLayout.createCtrl(itemInfo, idInfo, null);
			idInfo.setObj(ctrl);
			// Tapping a Date row opens a date picker that starts at today's date.
			if (ctrl != null && type.equals("Date")) {
				diyLayout.getDIYLinearLayout().setOnClickListener(new YXOnClickListener() {
					@Override
					public void onNewClick(View v) {
						int[] date = GpsUtils.getDateBytes(GpsUtils.getDate());
						new YXDateView(DefineSchemeActivity.this, new YXDateView.DateListener() {
							@Override
							public void onDateChange(int year, int month, int day) {
								// Month 3 and day 7 become "03" and "07" in the year-month-day
								// text.
								DecimalFormat df = new DecimalFormat("00");
								ctrl.setText(year + "-" + df.format(month) + "-" + df.format(day));
							}
						}, date[0], date[1] - 1, date[2]);
					}
				});
			}
			// Added even when the control is null, so the indexes stay aligned with the fields.
			mCtrlList.add(idInfo);
			layout.addView(diyLayout.getDIYLinearLayout());
		}
		sv.addView(layout);
	}

	/**
	 * Only fields that have a control and are not of type "Lable" or "Line" hold a value to check
	 * and save.
	 */
	private boolean isValueField(DIYCompositeModuleCtrl info) {
		return info.getObj() != null && !info.getType().equals("Lable") && !info.getType().equals("Line");
	}

	private void submit() {
		// Stops at the first required field left empty and names it in a toast; nothing is saved.
		for (int i = 0; i < mCtrlList.size(); i++) {
			DIYCompositeModuleCtrl info = mCtrlList.get(i);
			if (isValueField(info) && mSchemeInfo.getFields().get(i).getIsMust() == 1
					&& TextUtils.isEmpty(info.getObj().getText().trim())) {
				new WarningView().toast(this, "请填写" + mSchemeInfo.getFields().get(i).getName());
				return;
			}
		}
		// Save happens only after every required field has passed, so a failed check leaves no
		// partial data.
		for (DIYCompositeModuleCtrl info : mCtrlList) {
			if (isValueField(info)) {
				FormSchemeDB.getInstance().saveSchemeData(mVisitId, info.getMarkID(), info.getType(),
						info.getObj().getText());
			}
		}
		VisitedShopInfo visit = new VisitedShopInfo();
		visit.setVisitId(mVisitId);
		// The in time is the open-time visit id; the out time and out position below are taken at
		// submit.
		visit.setInTime(mVisitId);
		visit.setInPos(mInPos);
		visit.setOutTime(GpsUtils.getDateTime());
		visit.setOutPos(Position.getPosJSONObject().toString());
		visit.setShopId(mShopId);
		// Shop id 0 means no shop, and the shop name is left unset.
		if (mShopId != 0) {
			// 在线查询到的门店随Intent带来，本地门店从门店表取
			FormShop shop = (FormShop) getIntent().getSerializableExtra("form_shop");
			visit.setShopName((shop != null ? shop : ShopDB.getInstance().getShopDetailInfo(mShopId)).getCustomerName());
		}
		visit.setSchemeId(mSchemeInfo.getSchemeId());
		visit.setRightCode(mRightCode);
		visit.setVisitType(Config.VisitType.ZDYBD.ordinal());
		visit.setIsTempVisit(mIsTempVisit ? 1 : 0);
		// VisitService gets only the VisitId, so the visit record and its field values must be
		// stored before it starts.
		VisitedShopDB.getInstance().saveVisitData(visit);

		Intent serviceIntent = new Intent();
		serviceIntent.putExtra("VisitId", mVisitId);
		serviceIntent.setClass(this, VisitService.class);
		startService(serviceIntent);
		new WarningView().toast(this, R.string.submit_success);
		finish();
	}
}
