/*
 * Captures the shop barcode for a visit step, either typed into the field or scanned through
 * CaptureActivity. It stores the code with PrefsSys.setShopBarcode before marking the step done.
 * The field starts with the barcode already held in PrefsSys.
 */
package com.zenvotec.crm.visit;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.views.UniversalUIActivity;
import com.zenvotec.crm.views.WarningView;
import com.zenvotec.crm.views.YXOnClickListener;
import com.zenvotec.framework.camera.CaptureActivity;
import com.zenvotec.framework.preferences.PrefsSys;

/**
 * 门店条码步骤：扫描或输入门店条码，记为本次拜访的门店条码
 */
public class ShopBarcodeScanActivity extends UniversalUIActivity {
	private static final int REQUEST_SCANCODE = 0x1F4;
	private int mStepId;
	private EditText mCodeEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mStepId = getIntent().getIntExtra("StepId", 0);
		mCodeEdit = new EditText(this);
		mCodeEdit.setHint("门店条码");
		mCodeEdit.setText(PrefsSys.getShopBarcode());
		initLayoutAndTitle(mCodeEdit, "门店条码", "", new YXOnClickListener() {
			@Override
			public void onNewClick(View v) {
				finish();
			}
		}, null);
		initBottomButton(0, null, 0, null, R.string.scan, new YXOnClickListener() {
			@Override
			public void onNewClick(View v) {
				Intent intent = new Intent(ShopBarcodeScanActivity.this, CaptureActivity.class);
				intent.putExtra("Title", true);
				startActivityForResult(intent, REQUEST_SCANCODE);
			}
		}, R.string.save, new YXOnClickListener() {
			@Override
			public void onNewClick(View v) {
				save(mCodeEdit.getText().toString().trim());
			}
		}, 0, null);
	}

	private void save(String code) {
		// The save button and a returning scan both pass through this check, so an empty field or
		// a scan without a code shows scan_fail and leaves the step open.
		if (code == null || code.length() == 0) {
			new WarningView().toast(this, R.string.scan_fail);
			return;
		}
		PrefsSys.setShopBarcode(code);
		VisitSchemeDB.getInstance().updateVisitStatus(PrefsSys.getVisitId(), mStepId, 1);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_SCANCODE) {
			// A returned scan is saved at once without filling the text field; missing data or a
			// missing scancode extra gives null and only a toast.
			save(data == null ? null : data.getStringExtra("scancode"));
		}
	}
}
