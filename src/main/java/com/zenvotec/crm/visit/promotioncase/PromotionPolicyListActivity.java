/*
 * Lists the promotion policies set for one shop and shows, for each one, whether it has already
 * been calculated, can be calculated now, or has no match. Tapping a policy opens a detail screen
 * for it. onCreate reads the shop and order type, loads the list and gives every policy a no-match
 * entry. onResume then rebuilds two maps keyed by policy ID: one holds status and multiple, the
 * other holds the commodity orders each policy uses. The adapter and the click listener only read
 * these maps.
 */
package com.zenvotec.crm.visit.promotioncase;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvotec.crm.basicinfo.FormPromotionCase;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.views.UniversalUIActivity;
import com.zenvotec.framework.preferences.PrefsSys;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class PromotionPolicyListActivity extends UniversalUIActivity {
	private int mType;// 订单类型
	private int mShopId;// 门店ID

	private ArrayList<FormPromotionCase> mPromotionCaseList = new ArrayList<FormPromotionCase>();

	/**
	 * Indexed by the policy mode minus one, so mode 1 shows the first label and mode 3 shows the
	 * last.
	 */
	private String[] PROMOTIONCASEMODE = { "成套搭赠", "买满赠送", "坎级赠送" };
	/**
	 * Indexed directly by the status value 0, 1 or 2 stored under EXECUTE_STATUS.
	 */
	private String[] POLICYSATISFYSTATUS = { "可促销计算", "已促销计算", "无匹配" };

	private PromotionPolicyAdapter mAdapter;
	private ListView mListView;
	private LinearLayout mSmileLayout;

	/**
	 * 执行状态标志：值为0:可促销计算 值为1:已促销计算 值为2:无匹配
	 */
	private static final String EXECUTE_STATUS = "status";
	/**
	 * 政策倍数标志：单个政策的可匹配倍数
	 */
	private static final String EXECUTE_MULTIPLE = "multiple";
	/**
	 * 用于存储每个政策的可匹配倍数：key=政策ID value：status:执行状态，multiple:可匹配总倍数
	 */
	private Map<Integer, ContentValues> mPolicySatisfyArray = new HashMap<Integer, ContentValues>();
	/**
	 * 用于存储每个政策使用的商品订单：key=政策ID value=使用的商品订单
	 */
	@SuppressLint("UseSparseArrays")
	private Map<Integer, Map<Integer, ContentValues>> mUsedOrderArray = new HashMap<Integer, Map<Integer, ContentValues>>();
	
	/**
	 * The list position is the index into mPromotionCaseList. The lookups rely on setAdapter
	 * having put an entry for every listed policy. The used-order map goes into a nested Bundle
	 * under the same key.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			int policyId = mPromotionCaseList.get(position).getId();
			int multiple = mPolicySatisfyArray.get(policyId).getAsInteger(EXECUTE_MULTIPLE);
			int status = mPolicySatisfyArray.get(policyId).getAsInteger(EXECUTE_STATUS);
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			intent.putExtra("ShopId", mShopId);
			intent.putExtra("PolicyId", policyId);
			intent.putExtra("Multiple", multiple);
			intent.putExtra("Status", status);
			intent.putExtra("type", mType);
			bundle.putSerializable("usedorder", (Serializable) mUsedOrderArray.get(policyId));
			intent.putExtra("usedorder", bundle);
			intent.setClass(PromotionPolicyListActivity.this, PromotionPolicyDetailActivity.class);
			startActivity(intent);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initLayoutAndTitle(R.layout.common_listview2_activity, R.string.visit_promotionpolicydetailactivity_policy, 0,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						PromotionPolicyListActivity.this.finish();
					}
				}, null);

		// Both values default to 0 when the intent lacks them. The shop ID selects the policies,
		// and the type selects which order data is read.
		mShopId = this.getIntent().getIntExtra("ShopId", 0);
		mType = getIntent().getIntExtra("type", 0);

		mSmileLayout = (LinearLayout) findViewById(R.id.linearlayout_smile);

		mListView = (ListView) findViewById(R.id.listview);
		mListView.setOnItemClickListener(itemClickListener);
		// initData must run before setAdapter, because setAdapter seeds the status map from the
		// loaded list.
		initData();
		setAdapter();
	}
	

	private void initData() {
		// Clearing first keeps a repeated call from appending duplicates to the list that
		// getFixedPolicyList fills.
		mPromotionCaseList.clear();
		PromotionCalculateUtils.getFixedPolicyList(mPromotionCaseList, mShopId);
	}

	private void setAdapter() {
		// The smile layout is the empty view: it is hidden when at least one policy exists.
		if (mPromotionCaseList != null && mPromotionCaseList.size() != 0) {
			mSmileLayout.setVisibility(View.GONE);
		} else {
			mSmileLayout.setVisibility(View.VISIBLE);
		}

		// Each policy starts at status 2 with multiple 0, so rows and clicks find an entry before
		// onResume computes real values.
		for (int i = 0; i < mPromotionCaseList.size(); i++) {
			ContentValues cv = new ContentValues();
			cv.put(EXECUTE_STATUS, 2);
			cv.put(EXECUTE_MULTIPLE, 0);
			mPolicySatisfyArray.put(mPromotionCaseList.get(i).getId(), cv);
		}
		mAdapter = new PromotionPolicyAdapter();
		mListView.setAdapter(mAdapter);
	}

	/**
	 * The order matters. clearData resets every policy to no match, then getExecutedSum marks
	 * saved results as status 1. calcCanExecuteSum only recalculates policies that are not at
	 * status 1.
	 */
	private void resetAdapter() {
		// 清空Adapter数据
		clearData();
		// 开始更新数据
		getExecutedSum();
		calcCanExecuteSum();
		mAdapter.notifyDataSetChanged();

	}

	private void clearData() {
		// Dropping the old used-order maps stops entries from an earlier resume from surviving.
		mUsedOrderArray.clear();
		for (int i = 0; i < mPromotionCaseList.size(); i++) {
			ContentValues cv = new ContentValues();
			cv.put(EXECUTE_STATUS, 2);
			cv.put(EXECUTE_MULTIPLE, 0);
			mPolicySatisfyArray.put(mPromotionCaseList.get(i).getId(), cv);
		}
	}

	/**
	 * Each saved policy-to-multiple pair for this shop and type becomes status 1. For example, a
	 * saved entry 12 → 2 gives policy 12 status 1 and multiple 2, and its saved commodity orders
	 * become its used orders. The stored count is written only when at least one pair exists.
	 */
	private void getExecutedSum() {
		Map<Integer, Integer> policyMultiple = PromotionCalculatedDB.getInstance().getExecutedPolicyIds(mShopId, mType);
		if (policyMultiple != null && policyMultiple.size() != 0) {
			Map<Integer, ContentValues> usedOrder;
			for (Integer key : policyMultiple.keySet()) {
				int multiple = policyMultiple.get(key);
				int policyId = key.intValue();
				usedOrder = PromotionCalculatedDB.getInstance().getCommodityData(policyId, mType);
				mUsedOrderArray.put(policyId, usedOrder);
				ContentValues cv = new ContentValues();
				cv.put(EXECUTE_STATUS, 1);
				cv.put(EXECUTE_MULTIPLE, multiple);
				mPolicySatisfyArray.put(policyId, cv);
			}
			PrefsSys.setLocalPromotionCaseCount(policyMultiple.size());
		} else {
			return;
		}
	}

	/**
	 * Each policy not at status 1 is run against the shared remaining-order map, with a fresh
	 * used-order map that promotionPolicyCalculate fills. A multiple above 0 gives status 0 with
	 * that multiple; anything else gives status 2 with multiple 0. The used-order map is stored in
	 * both cases.
	 */
	private void calcCanExecuteSum() {
		// 所有的未参与计算的元匹配表单
		Map<Integer, ContentValues> remainedOrder = PromotionCalculatedDB.getInstance().getRemainedCommodityOrder(mType);
		// 遍历全部的政策获取可执行倍数和剩余数量
		int status;
		int multiple;
		int policyId;
		for (Object key : mPolicySatisfyArray.keySet()) {
			status = mPolicySatisfyArray.get(key).getAsInteger(EXECUTE_STATUS);
			policyId = ((Integer) key).intValue();
			if (status != 1) {
				Map<Integer, ContentValues> usedOrder =new HashMap<Integer, ContentValues>();
				multiple = PromotionCalculateUtils.promotionPolicyCalculate(remainedOrder,usedOrder, policyId);
				ContentValues cvStatus = new ContentValues();
				if (multiple > 0) { // 有可执行的倍数
					cvStatus.put(EXECUTE_STATUS, 0);
					cvStatus.put(EXECUTE_MULTIPLE, multiple);
					mPolicySatisfyArray.put(policyId, cvStatus);
					mUsedOrderArray.put(policyId, usedOrder);
				} else { // 没有可执行的倍数
					cvStatus.put(EXECUTE_STATUS, 2);
					cvStatus.put(EXECUTE_MULTIPLE, 0);
					mPolicySatisfyArray.put(policyId, cvStatus);
					mUsedOrderArray.put(policyId, usedOrder);
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs after onCreate. Statuses are therefore computed on first display and
		// again whenever the user comes back from the detail screen.
		if (mPromotionCaseList != null && mPromotionCaseList.size() != 0) {
			resetAdapter();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	private class PromotionPolicyAdapter extends BaseAdapter {

		class ViewHolder {
			TextView tx1;
			TextView tx2;
			TextView tx3;
			TextView tx4;
			TextView tx5;
		}
		
		@Override
		public int getCount() {
			return mPromotionCaseList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows are recycled through the ViewHolder kept as the view tag.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(PromotionPolicyListActivity.this).inflate(
						R.layout.common_2_line_round_listview_item, null);
				holder = new ViewHolder();
				holder.tx1 = (TextView) convertView.findViewById(R.id.text_two_line_item_1);
				holder.tx2 = (TextView) convertView.findViewById(R.id.text_two_line_item_2);
				holder.tx3 = (TextView) convertView.findViewById(R.id.text_two_line_item_5);
				holder.tx4 = (TextView) convertView.findViewById(R.id.text_two_line_item_6);
				holder.tx5 = (TextView) convertView.findViewById(R.id.text_two_line_item_8);
				holder.tx5.setVisibility(View.VISIBLE);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tx1.setText(getResources().getText(R.string.visit_promotionpolicydetailactivity_policytitle));
			holder.tx2.setText(mPromotionCaseList.get(position).getTitle());
			holder.tx3.setText(getResources().getText(R.string.visit_promotionpolicydetailactivity_policytype));
			// getMode must return 1 to 3 to stay inside PROMOTIONCASEMODE.
			holder.tx4.setText(PROMOTIONCASEMODE[mPromotionCaseList.get(position).getMode() - 1]);
			int status = mPolicySatisfyArray.get(mPromotionCaseList.get(position).getId()).getAsInteger(EXECUTE_STATUS);
			holder.tx5.setText(POLICYSATISFYSTATUS[status]);
			holder.tx5.setTextColor(getResources().getColor(R.color.orange));
			return convertView;
		}
		
	}

}
