/*
 * Shows the visit-route map from BDMapDrawPointActivity. When IsShowTempVisit is set, it adds one
 * bottom button that opens either the temporary-visit shop list or the online search page,
 * depending on ShopSource, and passes the caller's RightCode along.
 */
package com.zenvotec.crm.visit;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zenvotec.crm.views.YXOnClickListener;
import com.zenvotec.map.baidu.BDMapDrawPointActivity;

/**
 * 拜访路线地图：在地图上标出门店，当天可临时拜访时底部给出临时拜访(搜索)按钮
 */
public class BDMapActivity extends BDMapDrawPointActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without IsShowTempVisit no bottom button is set up and the map is shown as the parent
		// builds it.
		if (getIntent().getBooleanExtra("IsShowTempVisit", false)) {
			final int shopSource = getIntent().getIntExtra("ShopSource", 0);
			String btnName = shopSource == 1 ? "临时拜访" : "在线搜索";
			initBottomButton("", null, "", null, "", null, btnName, new YXOnClickListener() {
				@Override
				public void onNewClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("RightCode", getIntent().getStringExtra("RightCode"));
					// ShopSource 1 goes to TempVisitQueryShopListActivity with TabPage set. Any
					// other value, including a missing extra (0), goes to the online search tab
					// titled 在线搜索.
					if (shopSource == 1) {
						intent.putExtra("TabPage", true);
						intent.setClass(BDMapActivity.this, TempVisitQueryShopListActivity.class);
					} else {
						intent.putExtra("Title", "在线搜索");
						intent.setClass(BDMapActivity.this, TempVistQueryShopTabActivity.class);
					}
					startActivity(intent);
				}
			}, "", null);
		}
	}
}
