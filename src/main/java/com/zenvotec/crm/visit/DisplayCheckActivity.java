/*
 * Shows one check step as a scrolling list built in code, with a label, a pass/fail radio group
 * and a photo button for every row of table_basic_display_check. Results saved for the current
 * visit preselect the radios. The photo button opens MultiPhotoActivity with a PicSumInfo that
 * ties the photos to visit, step and item. Saving rewrites all of this visit's rows in
 * table_work_display_check, storing each result with its matching photo ids, then marks the step
 * done and closes.
 */
package com.zenvotec.crm.visit;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.photomanage.MultiPhotoActivity;
import com.zenvotec.crm.photomanage.PhotoMsgDB;
import com.zenvotec.crm.photomanage.PhotoType;
import com.zenvotec.crm.photomanage.PicSumInfo;
import com.zenvotec.crm.views.UniversalUIActivity;
import com.zenvotec.crm.views.YXOnClickListener;
import com.zenvotec.framework.db.DBUtils;
import com.zenvotec.framework.preferences.PrefsSys;
import com.zenvotec.framework.utils.GpsUtils;

import java.util.ArrayList;

/**
 * 陈列检查步骤：各检查项判合格或不合格并拍照
 */
public class DisplayCheckActivity extends UniversalUIActivity {
	private int mShopId;
	private int mStepId;
	private ArrayList<ContentValues> mItems = new ArrayList<ContentValues>();
	/**
	 * Filled in step with mItems, so position i of each list belongs to the same item; save relies
	 * on this.
	 */
	private ArrayList<RadioGroup> mResults = new ArrayList<RadioGroup>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mShopId = getIntent().getIntExtra("ShopId", 0);
		int schemeId = getIntent().getIntExtra("SchemeId", 0);
		mStepId = getIntent().getIntExtra("StepId", 0);
		Cursor cur = DBUtils.getInstance().QueryBySQL("select id, item, photo_num from table_basic_display_check", null);
		if (cur != null && cur.moveToFirst()) {
			do {
				ContentValues cv = new ContentValues();
				cv.put("id", cur.getInt(0));
				cv.put("item", cur.getString(1));
				cv.put("photo_num", cur.getInt(2));
				mItems.add(cv);
			} while (cur.moveToNext());
		}
		if (cur != null) {
			cur.close();
		}
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		for (final ContentValues item : mItems) {
			TextView label = new TextView(this);
			label.setText(item.getAsString("item"));
			layout.addView(label);
			RadioGroup group = new RadioGroup(this);
			group.setOrientation(RadioGroup.HORIZONTAL);
			RadioButton yes = new RadioButton(this);
			yes.setText("合格");
			// Radio ids come from the item position: item i gets 2i+1 for pass and 2i+2 for fail,
			// so the third item (i = 2) uses 5 and 6. save decodes results with the same formula,
			// so both places must change together.
			yes.setId(mResults.size() * 2 + 1);
			RadioButton no = new RadioButton(this);
			no.setText("不合格");
			no.setId(mResults.size() * 2 + 2);
			group.addView(yes);
			group.addView(no);
			int result = getResult(item.getAsInteger("id"));
			// No saved result (-1) leaves the group unchecked; any stored value other than 1
			// checks fail.
			if (result >= 0) {
				group.check(result == 1 ? yes.getId() : no.getId());
			}
			layout.addView(group);
			mResults.add(group);
			Button photo = new Button(this);
			photo.setText("拍照");
			photo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(DisplayCheckActivity.this, MultiPhotoActivity.class);
					intent.putExtra("Title", item.getAsString("item"));
					// At least one photo is allowed, even when photo_num is 0 or negative.
					intent.putExtra("MaxNum", Math.max(1, item.getAsInteger("photo_num")));
					intent.putExtra("PicSum", getPicSum(item.getAsInteger("id")));
					startActivity(intent);
				}
			});
			layout.addView(photo);
		}
		ScrollView scroll = new ScrollView(this);
		scroll.addView(layout);
		initLayoutAndTitle(scroll, VisitSchemeDB.getInstance().getStepData(schemeId, mStepId).getName(), "",
				new YXOnClickListener() {
					@Override
					public void onNewClick(View v) {
						finish();
					}
				}, null);
		initBottomButton(0, null, 0, null, 0, null, R.string.save, new YXOnClickListener() {
			@Override
			public void onNewClick(View v) {
				save();
			}
		}, 0, null);
	}

	/**
	 * The same visit, step, item and picture type are used both to open the camera and to collect
	 * photo ids in save, so getMatchPhotoIds finds the photos taken for each item.
	 */
	private PicSumInfo getPicSum(int itemId) {
		PicSumInfo picSum = new PicSumInfo();
		picSum.setVisitId(PrefsSys.getVisitId());
		picSum.setStepId(mStepId);
		picSum.setObjId(itemId);
		picSum.setPicType(PhotoType.DISPLAY_CHECK.ordinal());
		return picSum;
	}

	/** 本次拜访某检查项的结果：1合格，0不合格，-1未检查 */
	private int getResult(int itemId) {
		// Stays -1 when the visit has no row for this item.
		int result = -1;
		Cursor cur = DBUtils.getInstance().QueryBySQL(
				"select result from table_work_display_check where visitid = ? and item_id = ?", new String[] {
						PrefsSys.getVisitId(), String.valueOf(itemId) });
		if (cur != null && cur.moveToFirst()) {
			result = cur.getInt(0);
		}
		if (cur != null) {
			cur.close();
		}
		return result;
	}

	private void save() {
		// All of this visit's rows are deleted, then one row is re-added per item, including
		// unanswered items with result -1.
		DBUtils.getInstance().delete("table_work_display_check", "visitid = ?", new String[] { PrefsSys.getVisitId() });
		for (int i = 0; i < mItems.size(); i++) {
			ContentValues item = mItems.get(i);
			int checked = mResults.get(i).getCheckedRadioButtonId();
			ContentValues cv = new ContentValues();
			cv.put("visitid", PrefsSys.getVisitId());
			cv.put("shopid", mShopId);
			cv.put("item_index", i);
			cv.put("item_id", item.getAsInteger("id"));
			// For item i = 1, checked id 3 stores 1, id 4 stores 0, and no selection (-1) stores
			// -1.
			cv.put("result", checked == i * 2 + 1 ? 1 : (checked == i * 2 + 2 ? 0 : -1));
			cv.put("item", item.getAsString("item"));
			// The item's photo ids are stored as one string built by arrayToString with ";".
			cv.put("photoId", GpsUtils.arrayToString(PhotoMsgDB.getInstance().getMatchPhotoIds(getPicSum(item.getAsInteger("id"))), ";"));
			DBUtils.getInstance().AddData(cv, "table_work_display_check");
		}
		// The step status is set to 1 for this visit only after all rows are written.
		VisitSchemeDB.getInstance().updateVisitStatus(PrefsSys.getVisitId(), mStepId, 1);
		finish();
	}
}
