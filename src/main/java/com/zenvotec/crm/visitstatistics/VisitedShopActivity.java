/*
 * Shows a read-only list of visited shops passed in by the caller as a serializable list under the
 * intent extra "shopData". onCreate reads the list, sets up the title bar with a back action,
 * binds a ShopListAdapter to the list view, and calls resetAdapter. resetAdapter shows the smile
 * layout as a placeholder whenever the list is null or empty and otherwise hides it, then tells
 * the adapter to redraw. Each row shows four labelled fields of a VisitInfo: shop name, address,
 * visit start time and remark. The adapter reads mShopDataList directly, so replacing that list
 * must be followed by resetAdapter.
 */
package com.zenvotec.crm.visitstatistics;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.visitstatistics.DnVisitStateQueryByChannelProtocol.VisitInfo;
import com.zenvotec.crm.views.UniversalUIActivity;
import com.zenvotec.crm.views.YXOnClickListener;

import java.util.ArrayList;

public class VisitedShopActivity extends UniversalUIActivity {
   
	private LinearLayout mSmileLayout;
	private ListView mListView;
	private ShopListAdapter mAdapter;
	private ArrayList<VisitInfo> mShopDataList = new ArrayList<VisitInfo>();
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This replaces the empty initial list; getSerializableExtra returns null when the extra
		// is absent, which is why getCount and resetAdapter check for null.
		mShopDataList = (ArrayList<VisitInfo>) this.getIntent().getSerializableExtra("shopData");
        initLayoutAndTitle(R.layout.common_listview_activity, "已拜访门店", "",
                new YXOnClickListener() {
            /**
             * 事件处理.
             *
             */
            @Override
            public void onNewClick(View v) {
                finish();
            }
        }, null);
		
		// 笑脸布局
		mSmileLayout = (LinearLayout) findViewById(R.id.linearlayout_smile);
		// The adapter is attached before resetAdapter so that notifyDataSetChanged reaches the
		// list view.
		mListView = (ListView) findViewById(R.id.listview);
		mAdapter = new ShopListAdapter();
		mListView.setAdapter(mAdapter);
		resetAdapter();
	}
	
	/**
	 * The placeholder and the list state are kept in step here: the smile layout is visible
	 * exactly when there is no data to show.
	 */
	public void resetAdapter() {
		if (mShopDataList != null && mShopDataList.size() != 0) {
			mSmileLayout.setVisibility(View.GONE);
		} else {
			mSmileLayout.setVisibility(View.VISIBLE);
		}
		mAdapter.notifyDataSetChanged();
	}
	private class ShopListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// A null list counts as zero rows, so the list view stays empty instead of reading
			// mShopDataList.
			return mShopDataList == null ? 0 : mShopDataList.size();
		}

		@Override
		public Object getItem(int position) {
			return mShopDataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row reuses the TextViews cached in its tag, so findViewById runs only
			// once per inflated row.
			if (convertView == null) {
				convertView = LayoutInflater.from(VisitedShopActivity.this).inflate(
						R.layout.common_4_line_round_listview_item, parent, false);
				holder = new ViewHolder();
				holder.tx1 = (TextView) convertView.findViewById(R.id.text_four_line_item_1);
				holder.tx2 = (TextView) convertView.findViewById(R.id.text_four_line_item_2);
				// The third and fourth fields go to the item_9 and item_11 views of the four-line
				// layout, not to item_3 and item_4.
				holder.tx3 = (TextView) convertView.findViewById(R.id.text_four_line_item_9);
				holder.tx4 = (TextView) convertView.findViewById(R.id.text_four_line_item_11);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Every field is written on each call, so a recycled row never keeps text from the
			// shop it showed before.
			holder.tx1.setText("门店名称:" + mShopDataList.get(position).getShopName());
			holder.tx2.setText("门店地址：" + mShopDataList.get(position).getShopAddress());
			holder.tx3.setText("拜访时间：" + mShopDataList.get(position).getStartTime());
			holder.tx4.setText("拜访备忘:" + mShopDataList.get(position).getRemark());
			return convertView;
		}

		class ViewHolder {
			TextView tx1;
			TextView tx2;
			TextView tx3;
			TextView tx4;
		}
	}
}
