package com.zenvotec.crm.tools;

import android.os.Bundle;
import android.view.View;

import com.zenvotec.crm.common.Constant;
import com.zenvotec.crm.common.Version;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.views.BaseActivity;
import com.zenvotec.crm.views.BaseData;
import com.zenvotec.crm.views.YXOnClickListener;
import com.zenvotec.framework.hardware.HardWare;
import com.zenvotec.framework.preferences.PrefsSys;
import com.zenvotec.framework.utils.StreamUtil;

import java.io.File;
import java.io.FileInputStream;
import java.util.LinkedList;

public class VerMsgActivity extends BaseActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initLayoutAndTitle(getResources().getString(R.string.tools_vermsgactivity_ver_msg), "",new YXOnClickListener() {

			@Override
			public void onNewClick(View v) {
				finish();
			}
		}, null);
		
		// loadData fills mDatas before the scroll view is wired to this activity.
		loadData();
		mScrollView.setDataSource(this);
		mScrollView.setDelegate(this);
	}
	
	private void loadData() {
		// Stays empty when neither map version file exists, no external card path is found, or
		// reading throws. In those cases the map row shows an empty value.
		String mapver = "";
		try {
			File file = new File(Constant.MAP_DIR + "mapver.dat");
			FileInputStream fin = null;
			if (file.exists()) {
				fin = new FileInputStream(Constant.MAP_DIR + "mapver.dat");
				if (fin != null) {
					mapver = StreamUtil.inputStreamToString(fin);
				}
			} else {
				// Falls back to a fixed path on the external SD card only when the file is absent
				// under Constant.MAP_DIR.
				String extSDPath = HardWare.getExtSDCardPath();
				if (extSDPath != null) {
					fin = new FileInputStream(extSDPath + "/yx_gps/mapver.dat");
					if (fin != null) {
						mapver = StreamUtil.inputStreamToString(fin);
					}
				}
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		String verinfo = "JingPai V2.6.4";
		String proVerinfo = "8.01";
		
		// When the login URL lacks "mobile", the software version row gets the suffix from the
		// tools_vermsgactivity_test_net string.
		if (!PrefsSys.getLoginUrl().contains("mobile")) {
			verinfo += getResources().getString(R.string.tools_vermsgactivity_test_net);
		}
		
		LinkedList<BaseData> obj2 = new LinkedList<BaseData>();
		obj2.add(new BaseData(getResources().getString(R.string.tools_vermsgactivity_ver_software),verinfo, 0, R.layout.base_text_left_item));
		obj2.add(new BaseData(getResources().getString(R.string.tools_vermsgactivity_ver_flat), Version.getFlatVersionString(), 0, R.layout.base_text_left_item));
		obj2.add(new BaseData(getResources().getString(R.string.tools_vermsgactivity_ver_protocol),proVerinfo, 0, R.layout.base_text_left_item));
		// Newlines read from the file are stripped so the map version shows on a single row.
		obj2.add(new BaseData(getResources().getString(R.string.tools_vermsgactivity_ver_map), mapver.replace("\n", ""), 0, R.layout.base_text_left_item));
		obj2.add(new BaseData(getResources().getString(R.string.tools_vermsgactivity_copyright), getResources().getString(R.string.tools_vermsgactivity_zenvotec), 0, R.layout.base_text_left_item));
		obj2.add(new BaseData(getResources().getString(R.string.tools_vermsgactivity_company_net), "www.company.example", 0, R.layout.base_text_left_item));
		mDatas.add(obj2);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
