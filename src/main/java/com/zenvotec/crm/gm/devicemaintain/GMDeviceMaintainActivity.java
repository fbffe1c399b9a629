/*
 * Lists every device of a shop from table_basic_device, each with a fault checkbox, a reason field
 * and a photo button. Each device is prefilled from any table_work_devicemaintain row already
 * saved for the current visit. Saving replaces each device's row for the visit, passes status 1
 * for the step to VisitSchemeDB and closes the screen. mDevices, mErrorChecks and mReasonEdits are
 * filled in one loop, so index i refers to the same device in all three.
 */
package com.zenvotec.crm.gm.devicemaintain;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.photomanage.MultiPhotoActivity;
import com.zenvotec.crm.photomanage.PhotoType;
import com.zenvotec.crm.photomanage.PicSumInfo;
import com.zenvotec.crm.views.UniversalUIActivity;
import com.zenvotec.crm.views.YXOnClickListener;
import com.zenvotec.crm.visit.VisitSchemeDB;
import com.zenvotec.framework.db.DBUtils;
import com.zenvotec.framework.preferences.PrefsSys;

import java.util.ArrayList;

/**
 * 设备维护(报修)：门店各设备登记是否故障、故障原因并拍照
 */
public class GMDeviceMaintainActivity extends UniversalUIActivity {
	private int mShopId;
	private int mStepId;
	private ArrayList<ContentValues> mDevices = new ArrayList<ContentValues>();
	private ArrayList<CheckBox> mErrorChecks = new ArrayList<CheckBox>();
	private ArrayList<EditText> mReasonEdits = new ArrayList<EditText>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mShopId = getIntent().getIntExtra("ShopId", 0);
		// The step id is stored with each record, attached to photos and used for the status
		// update.
		mStepId = getIntent().getIntExtra("StepId", 0);
		Cursor cur = DBUtils.getInstance().QueryBySQL(
				"select deviceid, devicename, propertycode from table_basic_device where shopid = ?",
				new String[] { String.valueOf(mShopId) });
		if (cur != null && cur.moveToFirst()) {
			do {
				ContentValues cv = new ContentValues();
				cv.put("deviceid", cur.getInt(0));
				// The display name is the device name, a space and the property code; a null code
				// leaves only the trailing space.
				cv.put("name", cur.getString(1) + " " + (cur.getString(2) == null ? "" : cur.getString(2)));
				mDevices.add(cv);
			} while (cur.moveToNext());
		}
		if (cur != null) {
			cur.close();
		}
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		for (final ContentValues device : mDevices) {
			CheckBox error = new CheckBox(this);
			error.setText(device.getAsString("name") + "  故障");
			layout.addView(error);
			EditText reason = new EditText(this);
			reason.setHint("故障原因");
			layout.addView(reason);
			// One query per device for prefill; with no saved row the checkbox stays unchecked and
			// the reason stays empty.
			Cursor saved = DBUtils.getInstance().QueryBySQL(
					"select ismaintain, reason from table_work_devicemaintain where visitid = ? and deviceid = ?",
					new String[] { PrefsSys.getVisitId(), String.valueOf(device.getAsInteger("deviceid")) });
			if (saved != null && saved.moveToFirst()) {
				// ismaintain 1 means the fault box was checked, matching what save writes.
				error.setChecked(saved.getInt(0) == 1);
				reason.setText(saved.getString(1));
			}
			if (saved != null) {
				saved.close();
			}
			Button photo = new Button(this);
			photo.setText("拍照");
			photo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Photos are keyed by visit, shop (as event flag), step and device id, so each
					// device keeps its own photo set.
					PicSumInfo picSum = new PicSumInfo();
					picSum.setVisitId(PrefsSys.getVisitId());
					picSum.setEventFlag(mShopId);
					picSum.setStepId(mStepId);
					picSum.setObjId(device.getAsInteger("deviceid"));
					picSum.setPicType(PhotoType.LIKENESS.ordinal());
					Intent intent = new Intent(GMDeviceMaintainActivity.this, MultiPhotoActivity.class);
					intent.putExtra("Title", device.getAsString("name"));
					intent.putExtra("MaxNum", 4);
					intent.putExtra("PicSum", picSum);
					startActivity(intent);
				}
			});
			layout.addView(photo);
			mErrorChecks.add(error);
			mReasonEdits.add(reason);
		}
		ScrollView scroll = new ScrollView(this);
		scroll.addView(layout);
		String title = getIntent().getStringExtra("Title");
		// The Title extra wins; ShopName is used only when Title is absent.
		initLayoutAndTitle(scroll, title == null ? getIntent().getStringExtra("ShopName") : title, "",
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

	private void save() {
		for (int i = 0; i < mDevices.size(); i++) {
			int deviceId = mDevices.get(i).getAsInteger("deviceid");
			// Deleting before inserting makes a second save replace the device's record instead of
			// duplicating it.
			DBUtils.getInstance().delete("table_work_devicemaintain", "visitid = ? and deviceid = ?",
					new String[] { PrefsSys.getVisitId(), String.valueOf(deviceId) });
			ContentValues cv = new ContentValues();
			cv.put("deviceid", deviceId);
			cv.put("visitid", PrefsSys.getVisitId());
			cv.put("visitstepid", mStepId);
			cv.put("shopid", mShopId);
			// ischoose is always 1; every listed device is written, whether or not it is faulty.
			cv.put("ischoose", 1);
			cv.put("reason", mReasonEdits.get(i).getText().toString().trim());
			cv.put("ismaintain", mErrorChecks.get(i).isChecked() ? 1 : 0);
			DBUtils.getInstance().AddData(cv, "table_work_devicemaintain");
		}
		// Runs only after every device row is written, then the screen closes.
		VisitSchemeDB.getInstance().updateVisitStatus(PrefsSys.getVisitId(), mStepId, 1);
		finish();
	}
}
