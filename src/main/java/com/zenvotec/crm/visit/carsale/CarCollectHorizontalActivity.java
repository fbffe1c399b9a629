/*
 * Shows a landscape table summarising one car-sale type for the current entries, with name,
 * quantities, unit prices and a subtotal for each commodity, plus the overall total. Rows come
 * from BackCommodityDB for returns and from AdviceOrderDB for the other types. Every exit returns
 * RESULT_OK with a portrait extra so the caller knows whether to switch back to portrait.
 */
package com.zenvotec.crm.visit.carsale;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenvotec.crm.basicinfo.CommodityDB;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.views.TableView;
import com.zenvotec.crm.views.UniversalUIActivity;
import com.zenvotec.crm.views.YXOnClickListener;
import com.zenvotec.crm.visit.AdviceOrderDB;
import com.zenvotec.crm.visit.BackCommodityDB;

import java.util.ArrayList;
import java.util.List;

/**
 * 车销横屏汇总：Type 0订单、1销售、2退货、3预订单的表格。返回时portrait为0，切回竖屏时为1
 */
public class CarCollectHorizontalActivity extends UniversalUIActivity {
	private int mType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mType = getIntent().getIntExtra("Type", 0);
		initLayoutAndTitle(R.layout.visit_collect_carsale_horizontal_activity, getResources().getString(R.string.visit_sum),
				getResources().getString(R.string.screen_portrait), new YXOnClickListener() {
					@Override
					public void onNewClick(View v) {
						setResultData(0);
					}
				}, new YXOnClickListener() {
					@Override
					public void onNewClick(View v) {
						setResultData(1);
					}
				});
		List<ContentValues> list = new ArrayList<ContentValues>();
		String total;
		// Type 2 reads the return table. The other types read the order table, where Type 3
		// becomes order type 2 and Types 0 and 1 pass through, matching the entry screens.
		if (mType == 2) {
			total = BackCommodityDB.getInstance().fillCheckStoreDate(list);
		} else {
			total = AdviceOrderDB.getInstance().fillCheckStoreDate(list, mType == 3 ? 2 : mType);
		}
		ArrayList<ArrayList<String>> data = new ArrayList<ArrayList<String>>();
		for (ContentValues cv : list) {
			int commodityId = cv.getAsInteger("commodityid");
			String[] name = CommodityDB.getInstance().getCommodityNameScale(commodityId);
			ArrayList<String> row = new ArrayList<String>();
			// The display name joins the first two strings returned by getCommodityNameScale with
			// no separator.
			row.add(name[0] + name[1]);
			row.add(cv.getAsString("bignum") + "/" + cv.getAsString("smallnum"));
			row.add(cv.getAsString("bigprice") + "/" + cv.getAsString("smallprice"));
			// The subtotal comes from AdviceOrderDB.getTotalPrice using the same four strings
			// shown in the quantity and price columns.
			row.add(AdviceOrderDB.getInstance().getTotalPrice(cv.getAsString("bignum"), cv.getAsString("smallnum"),
					cv.getAsString("bigprice"), cv.getAsString("smallprice")));
			data.add(row);
		}
		TableView table = (TableView) findViewById(R.id.table_collect);
		int width = getResources().getDisplayMetrics().widthPixels;
		// One third plus three times two ninths fills the width; a 900-pixel screen gives columns
		// of 300, 200, 200 and 200 pixels, rounded down by integer division.
		table.setColumeWidth(new int[] { width / 3, width * 2 / 9, width * 2 / 9, width * 2 / 9 });
		table.setTitle(new String[] { "产品名称", "数量", "单价", "小计" });
		table.setDatasArray(data);
		table.buildListView();
		((TextView) findViewById(R.id.text_total_num)).setText(total);
	}

	private void setResultData(int isPortrait) {
		Intent intent = new Intent();
		// 0 is sent by the left title button and the back key, and 1 by the right title button
		// labelled for portrait.
		intent.putExtra("portrait", isPortrait);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onBackPressed() {
		setResultData(0);
	}
}
