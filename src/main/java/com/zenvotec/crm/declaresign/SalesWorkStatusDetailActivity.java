/*
 * Shows a read-only list of shop names and work statuses that the previous screen passes in under
 * the "WorkStatusQuery" extra. The title is the "salesName" extra followed by a fixed resource
 * string. When the list is null or empty, a placeholder layout is shown and the list view is
 * hidden. The inner adapter turns each entry into one row.
 */
package com.zenvotec.crm.declaresign;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.views.UniversalUIActivity;
import com.zenvotec.crm.views.YXOnClickListener;

import java.util.ArrayList;

public class SalesWorkStatusDetailActivity extends UniversalUIActivity {
	private ListView mListView;
	private salesManStatusAdapter mStatusAdapter;
	private ArrayList<SalesWorkStatusQueryInfo> mQueryResultInfos;
	private String mTitleStr = ""; // 标题
	private LinearLayout mSmileLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// initData must run first: it assigns mTitleStr from the intent, and the next step appends
		// the fixed title to that value, so calling it later would throw the appended text away.
		initData();
		// 初始化布局
		mTitleStr += getResources().getString(R.string.sales_man_status);
		initLayoutAndTitle(R.layout.common_listview_activity, mTitleStr, "",
				new YXOnClickListener() {
					@Override
					public void onNewClick(View v) {
						finish();
					}
				}, null);
		mListView = (ListView) findViewById(R.id.listview);
		mSmileLayout = (LinearLayout) findViewById(R.id.linearlayout_smile);
		mListView.setClickable(false);
		mStatusAdapter = new salesManStatusAdapter();
		mListView.setAdapter(mStatusAdapter);
		// Runs after the adapter is attached, so exactly one of the list and the placeholder ends
		// up visible for the loaded data.
		setSmileLayoutVisible();
	}

	/** 初始化数据 */
	private void initData() {
		// 获得上一个列表带过来的信息。
		mQueryResultInfos = (ArrayList<SalesWorkStatusQueryInfo>) getIntent()
				.getExtras().getSerializable("WorkStatusQuery");
		mTitleStr = getIntent().getStringExtra("salesName");
	}

	/**
	 * 根据查询结果是否为空,显示或者关闭笑脸
	 */
	private void setSmileLayoutVisible() {
		// Both null and zero size count as empty, so a missing extra and an empty query result
		// give the same placeholder screen.
		if (mQueryResultInfos == null || mQueryResultInfos.size() == 0) {
			mSmileLayout.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		} else {
			mListView.setVisibility(View.VISIBLE);
			mSmileLayout.setVisibility(View.GONE);

		}

	}

	/** 业代的adapter */
	private class salesManStatusAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mQueryResultInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return mQueryResultInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so code that needs a row's identity must use its position,
			// not getItemId.
			return 0;
		}

		@Override
		public View getView(int pos, View v, ViewGroup parent) {
			SalesWorkStatusQueryInfo salesManInfo = (SalesWorkStatusQueryInfo) getItem(pos);
			ViewHolder holder = null;
			// A null convertView means a new row: it is inflated once and its TextViews are cached
			// in a ViewHolder tag, so recycled rows skip findViewById.
			if (v == null) {
				v = LayoutInflater.from(SalesWorkStatusDetailActivity.this)
						.inflate(R.layout.common_1_line_listview_item, null);

				holder = new ViewHolder();
				holder.leftText = (TextView) v
						.findViewById(R.id.text_one_line_item_1);
				holder.leftText2 = (TextView) v
						.findViewById(R.id.text_one_line_item_2);
				holder.rightText = (TextView) v
						.findViewById(R.id.text_one_line_item_3);
				v.setTag(holder);
			} else {
				holder = (ViewHolder)v.getTag();
			}
			// Visibility and text are set on every bind, not only at inflate time, so a recycled
			// row never keeps the values of the entry it showed before.
			holder.rightText.setVisibility(View.VISIBLE);
			holder.leftText2.setVisibility(View.GONE);
			holder.leftText.setText(salesManInfo.getShopName());
			holder.rightText.setText(salesManInfo.getWorkStatus());

			return v;
		}

		class ViewHolder {
			TextView leftText;
			TextView leftText2;
			TextView rightText;
		}
	}

}
