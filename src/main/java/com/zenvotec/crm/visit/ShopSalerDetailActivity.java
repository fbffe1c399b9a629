/*
 * Shows one promoter's details and edits the work record for that promoter during this visit. The
 * record is stored as JSON array text through ShopSalerRecordDB. Only the value of the array's
 * first element is loaded into the box. Saving replaces the whole record with a one-element array
 * holding the field's markId and the typed text, and empty input is refused with a toast.
 */
package com.zenvotec.crm.visit;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvotec.crm.basicinfo.FormShopSaler;
import com.zenvotec.crm.basicinfo.UserCodeDB;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.views.UniversalUIActivity;
import com.zenvotec.crm.views.WarningView;
import com.zenvotec.crm.views.YXOnClickListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 促销员详情：显示促销员信息，录入本次拜访对该促销员的工作记录
 */
public class ShopSalerDetailActivity extends UniversalUIActivity {
	private FormShopSaler mShopSaler;
	/**
	 * Can be null; markId is then saved as an empty string.
	 */
	private VisitFieldInfo mVisitFieldInfo;
	private EditText mRecordEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both objects come from the launching Intent. mShopSaler is used without a null check, so
		// the caller must always supply it.
		mShopSaler = (FormShopSaler) getIntent().getSerializableExtra("FormShopSaler");
		mVisitFieldInfo = (VisitFieldInfo) getIntent().getSerializableExtra("VisitFieldInfo");
		initLayoutAndTitle(R.layout.shop_saler_detail_activity, mShopSaler.getName(), "", new YXOnClickListener() {
			@Override
			public void onNewClick(View v) {
				finish();
			}
		}, null);
		((TextView) findViewById(R.id.text_type)).setText(UserCodeDB.getInstance().getUserCodeNameById("SalerType",
				mShopSaler.getType()));
		((TextView) findViewById(R.id.text_mobile)).setText(mShopSaler.getMobile());
		((TextView) findViewById(R.id.text_worktime)).setText(mShopSaler.getWorkTime());
		((TextView) findViewById(R.id.text_remark)).setText(mShopSaler.getRemark());
		mRecordEdit = (EditText) findViewById(R.id.edit_record);
		String record = ShopSalerRecordDB.getInstance().getSalerWork(mShopSaler.getId());
		// null means there is no record for this visit yet. Text that is not a valid JSON array
		// leaves the box empty.
		if (record != null) {
			try {
				JSONArray array = new JSONArray(record);
				if (array.length() > 0) {
					mRecordEdit.setText(array.getJSONObject(0).optString("value"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		initBottomButton(0, null, 0, null, 0, null, R.string.save, new YXOnClickListener() {
			@Override
			public void onNewClick(View v) {
				save();
			}
		}, 0, null);
	}

	private void save() {
		String value = mRecordEdit.getText().toString().trim();
		if (value.length() == 0) {
			new WarningView().toast(this, "请输入工作记录");
			return;
		}
		// Example: the text "display checked" with markId "m1" saves
		// [{"markId":"m1","value":"display checked"}]. Any other elements in the earlier array are
		// dropped.
		JSONArray array = new JSONArray();
		try {
			JSONObject obj = new JSONObject();
			obj.put("markId", mVisitFieldInfo == null ? "" : mVisitFieldInfo.getMarkId());
			obj.put("value", value);
			array.put(obj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ShopSalerRecordDB.getInstance().saveSalerWork(mShopSaler.getId(), array.toString());
		new WarningView().toast(this, "工作记录已保存");
		finish();
	}
}
