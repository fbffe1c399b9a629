/*
 * Lets the user skip a shop visit by giving a reason. onCreate shows a single reason field and a
 * save button. saveJump builds a VisitedShopInfo marked as passed, stores it through VisitedShopDB
 * and starts VisitService with that visit's id. The shop id, right code and shop name come from
 * the launching Intent.
 */
package com.zenvotec.crm.visit;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.zenvotec.crm.common.Config;
import com.zenvotec.crm.common.Position;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.views.UniversalUIActivity;
import com.zenvotec.crm.views.WarningView;
import com.zenvotec.crm.views.YXOnClickListener;
import com.zenvotec.framework.preferences.PrefsSys;
import com.zenvotec.framework.utils.GpsUtils;

/**
 * 跳过拜访：填写跳过理由，记为该门店今天已跳跃并上传
 */
public class JumpVisitActivity extends UniversalUIActivity {
	private int mShopId;
	private String mRightCode;
	private EditText mReasonEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mShopId = getIntent().getIntExtra("ShopId", 0);
		mRightCode = getIntent().getStringExtra("RightCode");
		mReasonEdit = new EditText(this);
		mReasonEdit.setHint("跳过理由");
		initLayoutAndTitle(mReasonEdit, getIntent().getStringExtra("ShopName"), "", new YXOnClickListener() {
			@Override
			public void onNewClick(View v) {
				finish();
			}
		}, null);
		initBottomButton(0, null, 0, null, 0, null, R.string.save, new YXOnClickListener() {
			@Override
			public void onNewClick(View v) {
				saveJump();
			}
		}, 0, null);
	}

	private void saveJump() {
		String reason = mReasonEdit.getText().toString().trim();
		// An empty or whitespace-only reason stops here with a toast, so nothing is stored.
		if (reason.length() == 0) {
			new WarningView().toast(this, "请填写跳过理由");
			return;
		}
		PrefsSys.setVisitType(Config.VisitType.MDBF.ordinal());
		VisitedShopInfo info = new VisitedShopInfo();
		VisitSchemeInfo scheme = VisitSchemeDB.getInstance().getSelfVisitModuleData(mRightCode);
		// When no scheme matches the right code, the visit is stored with scheme id 0.
		info.setSchemeId(scheme == null ? 0 : scheme.getSchemeId());
		info.setRightCode(mRightCode);
		info.setShopName(getIntent().getStringExtra("ShopName"));
		info.setIsRouteVisit(1);
		// Called before the pass fields are set. getVisitId is read from info further down, and
		// none of the setters in this method assign it.
		VisitedShopDB.getInstance().setStartVisitData(mShopId, info);
		info.setIsPass(1);
		info.setPassReason(reason);
		info.setHasOrder(0);
		info.setOutTime(GpsUtils.getDateTime());
		info.setOutPos(Position.getPosJSONObject().toString());
		VisitedShopDB.getInstance().saveVisitData(info);
		Intent intent = new Intent(this, VisitService.class);
		intent.putExtra("VisitId", info.getVisitId());
		startService(intent);
		finish();
	}
}
