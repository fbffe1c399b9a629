/*
 * Screen for the fleeing-goods check step of a visit: the user types or scans a barcode, ticks
 * whether the goods are fleeing, adds a remark and photos, then saves. The shop and step ids come
 * from the launching intent and the visit id from PrefsSys. Together with the barcode they key
 * both the saved FleeingGoodsInfo and the photos, so photos link to a record only if the barcode
 * is the same when photographing and when saving. Each save upserts through FleeingGoodsDb, sets
 * the step's visit status to 1 in VisitSchemeDB and reloads the list of this visit's records.
 */
package com.zenvotec.crm.visit.managercheck;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.photomanage.MultiPhotoActivity;
import com.zenvotec.crm.photomanage.PhotoMsgDB;
import com.zenvotec.crm.photomanage.PhotoType;
import com.zenvotec.crm.photomanage.PicSumInfo;
import com.zenvotec.crm.views.UniversalUIActivity;
import com.zenvotec.crm.views.WarningView;
import com.zenvotec.crm.views.YXOnClickListener;
import com.zenvotec.crm.visit.VisitSchemeDB;
import com.zenvotec.framework.camera.CaptureActivity;
import com.zenvotec.framework.preferences.PrefsSys;
import com.zenvotec.framework.utils.GpsUtils;

import java.util.ArrayList;

/**
 * 窜货检查步骤：扫描或输入商品条码，登记是否窜货、备注及照片
 */
public class FleeingGoodsActivity extends UniversalUIActivity {
	/**
	 * Request code for the scanner launch. onActivityResult takes a barcode back only when the
	 * result carries this code.
	 */
	private static final int REQUEST_SCANCODE = 0x1F4;
	private int mShopId;
	private int mStepId;
	private EditText mBarcodeEdit;
	private CheckBox mFleeingCheck;
	private EditText mRemarkEdit;
	private ArrayList<String> mRows = new ArrayList<String>();
	private ArrayAdapter<String> mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Missing extras fall back to 0. The shop id is stored with each record, and the step id
		// keys the photos and the step status.
		mShopId = getIntent().getIntExtra("ShopId", 0);
		mStepId = getIntent().getIntExtra("StepId", 0);
		initLayoutAndTitle(R.layout.fleeing_goods_layout, "窜货检查", "", new YXOnClickListener() {
			@Override
			public void onNewClick(View v) {
				finish();
			}
		}, null);
		mBarcodeEdit = (EditText) findViewById(R.id.edit_barcode);
		mFleeingCheck = (CheckBox) findViewById(R.id.check_fleeing);
		mRemarkEdit = (EditText) findViewById(R.id.edit_remark);
		// The adapter is backed by mRows itself, so refresh must change that list in place rather
		// than replace it.
		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mRows);
		((ListView) findViewById(R.id.listview)).setAdapter(mAdapter);
		// In order, the buttons are: scan, which opens CaptureActivity for a result; take photo,
		// which opens MultiPhotoActivity for the typed barcode; and save, which calls save().
		initBottomButton(0, null, R.string.scan, new YXOnClickListener() {
			@Override
			public void onNewClick(View v) {
				Intent intent = new Intent(FleeingGoodsActivity.this, CaptureActivity.class);
				intent.putExtra("Title", true);
				startActivityForResult(intent, REQUEST_SCANCODE);
			}
		}, R.string.take_photo, new YXOnClickListener() {
			@Override
			public void onNewClick(View v) {
				String barcode = mBarcodeEdit.getText().toString().trim();
				// Photos are keyed by barcode, so without one there is nothing to attach them to.
				// save() makes the same check.
				if (barcode.length() == 0) {
					new WarningView().toast(FleeingGoodsActivity.this, "请先输入条码");
					return;
				}
				Intent intent = new Intent(FleeingGoodsActivity.this, MultiPhotoActivity.class);
				intent.putExtra("Title", barcode);
				// Allows at most four photos per barcode. The PicSum tells the photo screen which
				// visit, step, barcode and photo type to file them under.
				intent.putExtra("MaxNum", 4);
				intent.putExtra("PicSum", getPicSum(barcode));
				startActivity(intent);
			}
		}, R.string.save, new YXOnClickListener() {
			@Override
			public void onNewClick(View v) {
				save();
			}
		}, 0, null);
		refresh();
	}

	/**
	 * Builds the photo key from the current visit, this step, the barcode and the FLEEING_GOODS
	 * type. save() rebuilds the same key to find photos taken earlier, so both uses must stay in
	 * step.
	 */
	private PicSumInfo getPicSum(String barcode) {
		PicSumInfo picSum = new PicSumInfo();
		picSum.setVisitId(PrefsSys.getVisitId());
		picSum.setStepId(mStepId);
		picSum.setOtherItem(barcode);
		picSum.setPicType(PhotoType.FLEEING_GOODS.ordinal());
		return picSum;
	}

	private void save() {
		String barcode = mBarcodeEdit.getText().toString().trim();
		if (barcode.length() == 0) {
			new WarningView().toast(this, "请先输入条码");
			return;
		}
		FleeingGoodsInfo info = new FleeingGoodsInfo();
		info.setVisitId(PrefsSys.getVisitId());
		info.setShopId(mShopId);
		info.setBarcode(barcode);
		info.setIsFleeing(mFleeingCheck.isChecked() ? 1 : 0);
		info.setRemark(mRemarkEdit.getText().toString().trim());
		// Looks up the ids of photos already stored under this barcode's key and joins them into
		// one ';'-separated string for the record.
		info.setPhotoIds(GpsUtils.arrayToString(PhotoMsgDB.getInstance().getMatchVisitSelfDefinePhotoIds(getPicSum(barcode)), ";"));
		// This is an upsert: saving the same barcode again in this visit overwrites the earlier
		// record instead of adding a row.
		FleeingGoodsDb.getInstance().saveFleeingGoods(info);
		// Sets this step's status to 1 after every save. Saving a second barcode just sets it
		// again.
		VisitSchemeDB.getInstance().updateVisitStatus(PrefsSys.getVisitId(), mStepId, 1);
		// Clears the form for the next barcode. The list is then reloaded so the new or
		// overwritten row shows.
		mBarcodeEdit.setText("");
		mRemarkEdit.setText("");
		mFleeingCheck.setChecked(false);
		refresh();
	}

	private void refresh() {
		// Rebuilds the rows from the database for the current visit rather than appending, so an
		// overwritten barcode appears once. Each row shows the barcode, a fleeing or normal label
		// chosen by isfleeing == 1, then the remark.
		mRows.clear();
		for (FleeingGoodsInfo info : FleeingGoodsDb.getInstance().getFleeingGoodsList(PrefsSys.getVisitId())) {
			mRows.add(info.getBarcode() + (info.getIsFleeing() == 1 ? "  窜货" : "  正常") + "  " + info.getRemark());
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Checks only the request code and that data is present, not the result code. The returned
		// scancode extra replaces whatever barcode was typed.
		if (requestCode == REQUEST_SCANCODE && data != null) {
			mBarcodeEdit.setText(data.getStringExtra("scancode"));
		}
	}
}
