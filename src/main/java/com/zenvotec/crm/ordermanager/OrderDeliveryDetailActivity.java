/*
 * Screen that shows the order detail layout under the order-detail title, with a title-bar click
 * listener that closes the activity; it loads no order data itself.
 */
package com.zenvotec.crm.ordermanager;

import android.os.Bundle;
import android.view.View;

import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.views.UniversalUIActivity;

public class OrderDeliveryDetailActivity extends UniversalUIActivity {
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initLayoutAndTitle(R.layout.order_detail_activity, R.string.ordermanage_orderdetailactivity_orderdetail, 0, new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}

		}, null);
	}

}
