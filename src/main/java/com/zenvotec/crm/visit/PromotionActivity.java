/*
 * Runs a promotion step with one list row per promotion form from the PromoPloy code list, each
 * opening MultiPhotoActivity for that form. A sales-amount field is shown as the list header.
 * onCreate reads the photo limit from the step's first field, loads the saved amount from
 * VisitOtherDB under PROMOTIONMONEY, and wires the save button and row taps. onResume recounts
 * photos per form so the rows refresh after returning from MultiPhotoActivity.
 */
package com.zenvotec.crm.visit;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.zenvotec.crm.basicinfo.FormUserCode;
import com.zenvotec.crm.basicinfo.UserCodeDB;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.photomanage.MultiPhotoActivity;
import com.zenvotec.crm.photomanage.PhotoMsgDB;
import com.zenvotec.crm.photomanage.PhotoType;
import com.zenvotec.crm.photomanage.PicSumInfo;
import com.zenvotec.crm.views.UniversalUIActivity;
import com.zenvotec.crm.views.YXOnClickListener;
import com.zenvotec.framework.preferences.PrefsSys;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 促销步骤：按促销形式(下拉代码PromoPloy)分别拍照，并填本次促销销售额
 */
public class PromotionActivity extends UniversalUIActivity {
	private int mStepId;
	/**
	 * Default photo limit per form, replaced only by a positive "count" in the JSON arguments of
	 * the step's field.
	 */
	private int mMaxNum = 4;
	private ArrayList<FormUserCode> mTypes = new ArrayList<FormUserCode>();
	private ArrayList<String> mRows = new ArrayList<String>();
	private ArrayAdapter<String> mAdapter;
	private EditText mMoneyEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int schemeId = getIntent().getIntExtra("SchemeId", 0);
		mStepId = getIntent().getIntExtra("StepId", 0);
		VisitStepInfo step = VisitSchemeDB.getInstance().getStepData(schemeId, mStepId);
		ArrayList<VisitFieldInfo> fields = VisitSchemeDB.getInstance().getFieldArrayData(schemeId, mStepId, 0);
		if (fields.size() > 0) {
			try {
				JSONObject args = new JSONObject(fields.get(0).getArgs());
				if (args.optInt("count") > 0) {
					mMaxNum = args.optInt("count");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Unlike the photo limit, the form list does not depend on the step's fields, so it is
		// loaded even when the JSON fails to parse.
		mTypes = UserCodeDB.getInstance().getUserCode("PromoPloy");
		initLayoutAndTitle(R.layout.common_listview_activity, step.getName(), "", new YXOnClickListener() {
			@Override
			public void onNewClick(View v) {
				finish();
			}
		}, null);
		findViewById(R.id.linearlayout_smile).setVisibility(mTypes.size() == 0 ? View.VISIBLE : View.GONE);
		ListView listView = (ListView) findViewById(R.id.listview);
		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mRows);
		listView.setAdapter(mAdapter);
		mMoneyEdit = new EditText(this);
		mMoneyEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		mMoneyEdit.setHint("促销销售额(元)");
		mMoneyEdit.setText(VisitOtherDB.getInstance().getVisitOtherContent(PrefsSys.getVisitId(),
				VisitOtherDB.VisitOtherType.PROMOTIONMONEY.ordinal(), mStepId));
		// Added as a header, so it takes adapter position 0 and the row listener below must
		// subtract one.
		listView.addHeaderView(mMoneyEdit);
		initBottomButton(0, null, 0, null, 0, null, R.string.save, new YXOnClickListener() {
			@Override
			public void onNewClick(View v) {
				// Stores the trimmed text as entered, even an empty string, and marks the step
				// done whether or not any photo was taken.
				VisitOtherDB.getInstance().setVisitOtherContent(PrefsSys.getVisitId(),
						VisitOtherDB.VisitOtherType.PROMOTIONMONEY.ordinal(), mStepId, mMoneyEdit.getText().toString().trim());
				VisitSchemeDB.getInstance().updateVisitStatus(PrefsSys.getVisitId(), mStepId, 1);
				finish();
			}
		}, 0, null);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 第0行是促销销售额
				position -= 1;
				// Tapping the header gives -1 and is ignored; row 3 maps to mTypes index 2.
				if (position < 0) {
					return;
				}
				Intent intent = new Intent(PromotionActivity.this, MultiPhotoActivity.class);
				intent.putExtra("Title", mTypes.get(position).getName());
				intent.putExtra("MaxNum", mMaxNum);
				intent.putExtra("PicSum", getPicSum(mTypes.get(position).getId()));
				startActivity(intent);
			}
		});
	}

	private PicSumInfo getPicSum(int codeId) {
		PicSumInfo picSum = new PicSumInfo();
		picSum.setVisitId(PrefsSys.getVisitId());
		picSum.setStepId(mStepId);
		picSum.setObjId(codeId);
		// The photo type is part of the key given both to MultiPhotoActivity and to the photo
		// count lookup in onResume, so both use the same four values.
		picSum.setPicType(PhotoType.PROMOTION.ordinal());
		return picSum;
	}

	@Override
	protected void onResume() {
		super.onResume();
		mRows.clear();
		boolean hasPhoto = false;
		for (FormUserCode type : mTypes) {
			String[] ids = PhotoMsgDB.getInstance().getMatchPhotoIds(getPicSum(type.getId()));
			int num = ids == null ? 0 : ids.length;
			hasPhoto |= num > 0;
			mRows.add(type.getName() + "  已拍" + num + "张");
		}
		mAdapter.notifyDataSetChanged();
		// A photo for any form also marks the step done, even if save is never pressed.
		if (hasPhoto) {
			VisitSchemeDB.getInstance().updateVisitStatus(PrefsSys.getVisitId(), mStepId, 1);
		}
	}
}
