/*
 * Lets the user take display photos for a visit step, one list row per display type with its photo
 * count. onCreate reads the arguments of the step's first field to get the type list and the photo
 * limit. A row tap opens MultiPhotoActivity for that type with a PicSumInfo keyed by visit, step,
 * type id and the DISPLAY photo type. onResume rebuilds the rows from the photo table so counts
 * refresh after returning, and marks the step done once any type has a photo.
 */
package com.zenvotec.crm.visit;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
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
 * 陈列拍照步骤：按步骤参数uc指定的陈列类型(下拉代码)分别拍照
 */
public class PhotoDisplayActivity extends UniversalUIActivity {
	private int mStepId;
	/**
	 * Default photo limit per type, kept when the field has no positive "count".
	 */
	private int mMaxNum = 4;
	private ArrayList<FormUserCode> mTypes = new ArrayList<FormUserCode>();
	private ArrayList<String> mRows = new ArrayList<String>();
	private ArrayAdapter<String> mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int schemeId = getIntent().getIntExtra("SchemeId", 0);
		mStepId = getIntent().getIntExtra("StepId", 0);
		VisitStepInfo step = VisitSchemeDB.getInstance().getStepData(schemeId, mStepId);
		ArrayList<VisitFieldInfo> fields = VisitSchemeDB.getInstance().getFieldArrayData(schemeId, mStepId, 0);
		if (fields.size() > 0) {
			try {
				// On invalid JSON the defaults stay: no types, so the linearlayout_smile view is
				// shown, and a limit of 4.
				JSONObject args = new JSONObject(fields.get(0).getArgs());
				mTypes = UserCodeDB.getInstance().getUserCode(args.optString("uc"));
				// optInt gives 0 for a missing key, so {"count":6} sets the limit to 6 while no
				// count keeps 4.
				if (args.optInt("count") > 0) {
					mMaxNum = args.optInt("count");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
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
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(PhotoDisplayActivity.this, MultiPhotoActivity.class);
				// The list has no header, so the tapped position indexes mTypes directly; mRows is
				// built in the same order.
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
		picSum.setPicType(PhotoType.DISPLAY.ordinal());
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
			// Once any type has a photo the step is marked done; this screen only ever sets that
			// status and never resets it.
			hasPhoto |= num > 0;
			mRows.add(type.getName() + "  已拍" + num + "张");
		}
		mAdapter.notifyDataSetChanged();
		if (hasPhoto) {
			VisitSchemeDB.getInstance().updateVisitStatus(PrefsSys.getVisitId(), mStepId, 1);
		}
	}
}
