/*
 * Shows two read-only rows, the program version and the protocol version from Version, in the
 * table view inherited from BaseActivity.
 */
package com.zenvotec.crm.tools;

import android.os.Bundle;
import android.view.View;

import com.zenvotec.crm.common.Version;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.views.BaseActivity;
import com.zenvotec.crm.views.BaseData;
import com.zenvotec.crm.views.YXOnClickListener;

import java.util.LinkedList;

//历史版本：程序版本与协议版本
public class HistoryVersionsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initLayoutAndTitle("历史版本", "", new YXOnClickListener() {
			@Override
			public void onNewClick(View v) {
				HistoryVersionsActivity.this.finish();
			}
		}, null);
		// mDatas is filled before this activity becomes the scroll view's data source, so the
		// first draw already has both rows.
		loadData();
		mScrollView.setDataSource(this);
		mScrollView.setDelegate(this);
	}

	private void loadData() {
		LinkedList<BaseData> section = new LinkedList<BaseData>();
		section.add(new BaseData(getResources().getString(R.string.tools_vermsgactivity_ver_software), Version.GPS_CRM_VERINFO, 0, R.layout.base_text_left_item));
		section.add(new BaseData(getResources().getString(R.string.tools_vermsgactivity_ver_protocol), Version.GPS_CRM_PROTOCAL_VERINFO, 0, R.layout.base_text_left_item));
		// Both rows go into one section. loadData runs only from onCreate, so the values are not
		// refreshed later.
		mDatas.add(section);
	}
}
