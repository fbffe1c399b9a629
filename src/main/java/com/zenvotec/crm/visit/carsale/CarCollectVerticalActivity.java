/*
 * Vertical summary page for one car-sale type (0 order, 1 sale, 2 return, 3 advance order).
 * refreshList lists the current entries with units and subtotals, shows the amount due as
 * read-only, and fills the received amount from the saved money record or else the total. The
 * confirm button stores "total;received" in VisitOtherDB under the money type that matches this
 * page's type. setStatus and refreshList are public so the page can be refreshed when the user
 * returns to it.
 */
package com.zenvotec.crm.visit.carsale;

import android.content.ContentValues;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import com.zenvotec.crm.basicinfo.CommodityDB;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.views.UniversalUIActivity;
import com.zenvotec.crm.views.WarningView;
import com.zenvotec.crm.views.YXOnClickListener;
import com.zenvotec.crm.visit.AdviceOrderDB;
import com.zenvotec.crm.visit.BackCommodityDB;
import com.zenvotec.crm.visit.VisitOtherDB;
import com.zenvotec.framework.preferences.PrefsSys;

import java.util.ArrayList;
import java.util.List;

/**
 * 车销汇总页：Type 0订单、1销售、2退货、3预订单。列出本次录入的商品与应收金额，录入实收后确认
 */
public class CarCollectVerticalActivity extends UniversalUIActivity {
	private int mType;
	private List<ContentValues> mStockInfo = new ArrayList<ContentValues>();
	private ArrayList<String> mRows = new ArrayList<String>();
	private ArrayAdapter<String> mAdapter;
	/**
	 * Holds the total string returned by the last fillCheckStoreDate call, and saveMoney uses it
	 * as the amount due.
	 */
	private String mTotal = "0";
	private TextView mNeedText;
	private EditText mNeedEdit;
	private EditText mRealEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mType = getIntent().getIntExtra("Type", 0);
		View view = LayoutInflater.from(this).inflate(R.layout.visit_collect_carsale_vetivcal_activity, null);
		initLayoutNoTitle(view);
		((TableRow) findViewById(R.id.row_discount)).setVisibility(View.GONE);
		((TableRow) findViewById(R.id.row_prestore)).setVisibility(View.GONE);
		mNeedText = (TextView) findViewById(R.id.text_need);
		mNeedEdit = (EditText) findViewById(R.id.edit_need_money);
		// The amount due is shown but cannot be edited; only the received amount is entered.
		mNeedEdit.setEnabled(false);
		((TextView) findViewById(R.id.text_real)).setText("实收金额：");
		mRealEdit = (EditText) findViewById(R.id.edit_real_money);
		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mRows);
		((ListView) findViewById(R.id.listview)).setAdapter(mAdapter);
		initBottomButton(0, null, 0, null, 0, null, R.string.visit_sure, new YXOnClickListener() {
			@Override
			public void onNewClick(View v) {
				saveMoney();
			}
		}, 0, null);
		refreshList();
	}

	/**
	 * Maps the page type to a VisitOtherDB record: 1 sale, 2 return, 3 advance order, and 0 or any
	 * other value the order money record.
	 */
	private int getMoneyType() {
		if (mType == 1) {
			return VisitOtherDB.VisitOtherType.SALEMONEYSTR.ordinal();
		} else if (mType == 2) {
			return VisitOtherDB.VisitOtherType.RETURNMONEYSTR.ordinal();
		} else if (mType == 3) {
			return VisitOtherDB.VisitOtherType.ADVANCEORDERSTR.ordinal();
		}
		return VisitOtherDB.VisitOtherType.ORDERMONEYSTR.ordinal();
	}

	/** 重新读取本次录入的商品及金额 */
	public void refreshList() {
		mRows.clear();
		if (mType == 2) {
			mTotal = BackCommodityDB.getInstance().fillCheckStoreDate(mStockInfo);
		} else {
			// Type 3 reads order type 2, the type AddCarAdvanceOrderActivity writes; Types 0 and 1
			// pass through unchanged.
			mTotal = AdviceOrderDB.getInstance().fillCheckStoreDate(mStockInfo, mType == 3 ? 2 : mType);
		}
		for (ContentValues cv : mStockInfo) {
			int commodityId = cv.getAsInteger("commodityid");
			String[] name = CommodityDB.getInstance().getCommodityNameScale(commodityId);
			String[] units = CommodityDB.getInstance().getUnitsByCommodityID(commodityId);
			String big = cv.getAsString("bignum");
			String small = cv.getAsString("smallnum");
			StringBuilder sb = new StringBuilder(name[0] + name[1]).append("  ");
			// A quantity is shown only when it is non-empty, and the small quantity also needs a
			// second unit; for example, big "2" and small "" show only "2" with the first unit.
			if (big != null && big.length() > 0) {
				sb.append(big).append(units[0]);
			}
			if (small != null && small.length() > 0 && units.length > 1) {
				sb.append(small).append(units[1]);
			}
			sb.append("  ").append(AdviceOrderDB.getInstance().getTotalPrice(big, small, cv.getAsString("bigprice"),
					cv.getAsString("smallprice"))).append("元");
			mRows.add(sb.toString());
		}
		mAdapter.notifyDataSetChanged();
		mNeedText.setText("应收金额：");
		mNeedEdit.setText(mTotal);
		ArrayList<String> money = VisitOtherDB.getInstance().getMoneyInfo(PrefsSys.getVisitId(), getMoneyType(), null);
		// Index 1 of the saved money record is the received amount written by saveMoney; with no
		// saved record the field defaults to the current total.
		mRealEdit.setText(money.size() > 1 ? money.get(1) : mTotal);
	}

	/** 回到页面时刷新 */
	public void setStatus() {
		refreshList();
	}

	private void saveMoney() {
		String real = mRealEdit.getText().toString().trim();
		// An empty received amount is rejected with a toast and nothing is stored.
		if (real.length() == 0) {
			new WarningView().toast(this, "请输入实收金额");
			return;
		}
		// With a total of "100" and a received amount of "90", orders and advance orders store
		// "100;90", while sales and returns store "100;90;90;".
		String money = mTotal + ";" + real;
		if (mType == 1 || mType == 2) {
			money += ";" + real + ";";
		}
		// Written with step id 0 and no key, so each money type has one record per visit, and
		// confirming again replaces it.
		VisitOtherDB.getInstance().setOtherSingleContent(PrefsSys.getVisitId(), getMoneyType(), money, 0, null);
		new WarningView().toast(this, "金额已确认");
	}
}
