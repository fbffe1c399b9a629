/*
 * Lists the shop's fees for the fee-photo step and opens the multi-photo screen for the fee that
 * is tapped. The photo limit comes from the "count" argument of the step's first field. onResume
 * rebuilds every row from the photo counts in PhotoMsgDB, so coming back from the photo screen
 * refreshes the list. Once every fee has at least one photo, the step's status is set to 1 for the
 * current visit.
 */
package com.zenvotec.crm.visit;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zenvotec.crm.basicinfo.FormShopFee;
import com.zenvotec.crm.basicinfo.ShopFeeDB;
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
 * 费用拍照步骤：门店的各项费用分别拍照
 */
public class ShopFeeListActivity extends UniversalUIActivity {
	private int mStepId;
	/**
	 * Stays 1 when the step has no fields or its arguments fail to parse. A missing or zero count
	 * also becomes 1 through Math.max.
	 */
	private int mMaxNum = 1;
	private ArrayList<FormShopFee> mFees;
	/**
	 * The adapter holds this same list, so it has to be changed in place and followed by
	 * notifyDataSetChanged, never replaced with a new list.
	 */
	private ArrayList<String> mRows = new ArrayList<String>();
	private ArrayAdapter<String> mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int shopId = getIntent().getIntExtra("ShopId", 0);
		int schemeId = getIntent().getIntExtra("SchemeId", 0);
		mStepId = getIntent().getIntExtra("StepId", 0);
		ArrayList<VisitFieldInfo> fields = VisitSchemeDB.getInstance().getFieldArrayData(schemeId, mStepId, 0);
		if (fields.size() > 0) {
			try {
				mMaxNum = Math.max(1, new JSONObject(fields.get(0).getArgs()).optInt("count"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		mFees = ShopFeeDB.getInstance().getInfo(shopId);
		initLayoutAndTitle(R.layout.common_listview_activity, VisitSchemeDB.getInstance().getStepData(schemeId, mStepId)
				.getName(), "", new YXOnClickListener() {
			@Override
			public void onNewClick(View v) {
				finish();
			}
		}, null);
		// The placeholder view is shown only when the shop has no fees.
		findViewById(R.id.linearlayout_smile).setVisibility(mFees.size() == 0 ? View.VISIBLE : View.GONE);
		ListView listView = (ListView) findViewById(R.id.listview);
		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mRows);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position can index mFees directly because mRows is built from mFees in the same
				// order.
				Intent intent = new Intent(ShopFeeListActivity.this, MultiPhotoActivity.class);
				intent.putExtra("Title", mFees.get(position).getName());
				intent.putExtra("MaxNum", mMaxNum);
				intent.putExtra("PicSum", getPicSum(mFees.get(position).getId()));
				startActivity(intent);
			}
		});
	}

	/**
	 * The same key (visit, step, fee id and the FEE photo type) is built when launching the photo
	 * screen and when counting in onResume, so both see the same photos.
	 */
	private PicSumInfo getPicSum(int feeId) {
		PicSumInfo picSum = new PicSumInfo();
		picSum.setVisitId(PrefsSys.getVisitId());
		picSum.setStepId(mStepId);
		picSum.setObjId(feeId);
		picSum.setPicType(PhotoType.FEE.ordinal());
		return picSum;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs right after onCreate, so this is where the list is first filled.
		mRows.clear();
		int done = 0;
		for (FormShopFee fee : mFees) {
			// A null result counts as zero photos.
			String[] ids = PhotoMsgDB.getInstance().getMatchPhotoIds(getPicSum(fee.getId()));
			int num = ids == null ? 0 : ids.length;
			if (num > 0) {
				done++;
			}
			mRows.add(fee.getName() + "  " + fee.getMoney() + "元\n" + (fee.getDemand() == null ? "" : fee.getDemand())
					+ "  已拍" + num + "张");
		}
		mAdapter.notifyDataSetChanged();
		// When the shop has no fees, done and the size are both 0, so the step is set to 1 on the
		// first resume.
		if (done == mFees.size()) {
			VisitSchemeDB.getInstance().updateVisitStatus(PrefsSys.getVisitId(), mStepId, 1);
		}
	}
}
