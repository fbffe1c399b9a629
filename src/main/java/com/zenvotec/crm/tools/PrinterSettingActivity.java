/*
 * Shows a two-row settings table. The first row gives the Bluetooth printer connection state and
 * opens BluetoothSettingActivity. The second gives the number of copies, chosen from 1 to 3 in a
 * single-choice dialog and saved in PrefsSys.
 */
package com.zenvotec.crm.tools;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.views.BaseActivity;
import com.zenvotec.crm.views.BaseData;
import com.zenvotec.crm.views.YXIndexPath;
import com.zenvotec.crm.views.YXOnClickListener;
import com.zenvotec.framework.bluetooth.BluetoothManager;
import com.zenvotec.framework.bluetooth.BluetoothSettingActivity;
import com.zenvotec.framework.preferences.PrefsSys;

import java.util.LinkedList;

//打印设置：连接蓝牙打印机、每次打印的份数
public class PrinterSettingActivity extends BaseActivity {
	private static final String[] PRINT_NUMS = {"1", "2", "3"};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initLayoutAndTitle(getResources().getString(R.string.tools_toolsactivity_print_setting), "", new YXOnClickListener() {
			@Override
			public void onNewClick(View v) {
				PrinterSettingActivity.this.finish();
			}
		}, null);
		mScrollView.setDataSource(this);
		mScrollView.setDelegate(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilding the rows here refreshes the connection state after returning from
		// BluetoothSettingActivity.
		loadData();
		mScrollView.refresh();
	}

	private void loadData() {
		// Cleared first because loadData runs on every resume and after each choice; without it,
		// sections would pile up.
		mDatas.clear();
		LinkedList<BaseData> section = new LinkedList<BaseData>();
		section.add(new BaseData("蓝牙打印机", BluetoothManager.isBluetoothConnected() ? "已连接" : "未连接",
				R.drawable.imageview_arrow, R.layout.base_text_bg_change_item));
		// A stored count below 1 is shown as 1.
		section.add(new BaseData("打印份数", Integer.toString(Math.max(1, PrefsSys.getPrintingNum())),
				R.drawable.imageview_arrow, R.layout.base_text_bg_change_item));
		mDatas.add(section);
	}

	@Override
	public void didSelectRowAtIndexPath(YXIndexPath indexPath) {
		if (indexPath.getRow() == 0) {
			startActivity(new Intent(this, BluetoothSettingActivity.class));
		} else {
			new AlertDialog.Builder(this).setTitle("打印份数")
				.setSingleChoiceItems(PRINT_NUMS, Math.max(1, PrefsSys.getPrintingNum()) - 1, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						PrefsSys.setPrintingNum(which + 1);
						dialog.dismiss();
						loadData();
						mScrollView.refresh();
					}
				}).show();
		}
	}
}
