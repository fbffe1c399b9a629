/*
 * Shows one day's payment query results grouped by shop, with grand totals for discounts and
 * collected money. onCreate reads the date and the result list from the launching Intent. It then
 * collects the distinct shop IDs into idList in the order each is first seen, and builds the list
 * view and its adapter. onResume recomputes the grand totals and refreshes the rows, and each row
 * sums its own shop's records on every getView call. Tapping a row opens PaymentBillListActivity
 * with the same date, that row's shop ID and the full result list.
 */
package com.zenvotec.crm.paymentmanage;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import com.zenvotec.crm.basicinfo.ShopDB;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.views.UniversalUIActivity;
import com.zenvotec.crm.views.YXOnClickListener;
import com.zenvotec.crm.visit.carsale.DnDeliveryQueryProtocol;
import com.zenvotec.framework.utils.GpsUtils;

import java.util.ArrayList;
import java.util.List;

public class PaymentQueryResultActivity extends UniversalUIActivity {
	private ListView mListView;				//listview
	private EditText mNeedEdit;				//优惠合计editview
	private EditText mRealEdit;				//收款合计editview
	
	private PaymentListlAdapter adapter;	
	private String paymentDate = "";										//收款日期
	private List<DnDeliveryQueryProtocol> mQueryResultList = new ArrayList<DnDeliveryQueryProtocol>();
	
	/**
	 * List position i maps to idList.get(i); the adapter, the per-row sums and the click handler
	 * all rely on this shared order.
	 */
	private ArrayList<Integer> idList = new ArrayList<Integer>();			//门店ID列表
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		paymentDate = getIntent().getStringExtra("paymentDate");
		// The extra is required: a null list would make the grouping loop below throw on size().
		mQueryResultList =(List<DnDeliveryQueryProtocol>) getIntent().getSerializableExtra("QueryResult");
		
		// paymentDate must be non-null and split into at least three hyphen-separated parts, or
		// date[2] throws; for example "a-b-c" gives the title prefix "a/b/c".
		String[] date = paymentDate.split("-");
		String titleStr = date[0] + "/" + date[1] + "/" + date[2] + "收款查询";
		initLayoutAndTitle(R.layout.visit_collect_carsale_vetivcal_activity, titleStr,
				null,
				new YXOnClickListener() {
					@Override
					public void onNewClick(View v) {
						finish();
					}
				}, 
				null);
		//将查询结果集中的数据按门店进行分类
		for(int i=0;i<mQueryResultList.size();i++){
			 int id = mQueryResultList.get(i).getShopId();
			 int j,size=idList.size();
			 for(j=0;j<size;j++){
				 // idList.get(j) unboxes to int here, so this compares shop ID values rather than
				 // Integer identity.
				 if(id == idList.get(j))
					 break;
			 }
			 // j reaches size only when no match was found, which keeps idList free of duplicates;
			 // for shop IDs 5, 3, 5 it ends as [5, 3].
			 if(j>=size){
				 idList.add(id);
			 }
		}
		// The views must exist before resetAdapter attaches the adapter, and onResume later needs
		// both the edit fields and the adapter to be set.
		initControlView();
		resetAdapter();
	}
	
	//初始化控件
	private void initControlView() {
		mListView = (ListView)findViewById(R.id.listview);
		mListView.setOnItemClickListener(itemClickListener);
		((TextView)findViewById(R.id.text_need)).setText("优惠合计:");
		mNeedEdit = (EditText)findViewById(R.id.edit_need_money);
		((TextView)findViewById(R.id.text_real)).setText("收款合计:");
		mRealEdit = (EditText)findViewById(R.id.edit_real_money);
		TextView line_visit1 = (TextView)findViewById(R.id.line_visit1);
		
		TableRow row_discount = (TableRow)findViewById(R.id.row_discount);
		TableRow row_prestore = (TableRow)findViewById(R.id.row_prestore);
		
		line_visit1.setVisibility(View.GONE);
		row_prestore.setVisibility(View.GONE);
		row_discount.setVisibility(View.GONE);
		// Both totals are display-only; onResume fills them in.
		mNeedEdit.setEnabled(false);
		mRealEdit.setEnabled(false);
	}
	
	private void resetAdapter(){
		adapter = new PaymentListlAdapter();
		mListView.setAdapter(adapter);
	}
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// position indexes idList directly, matching what the adapter's getItem returns for
			// the same row.
			int shopId = idList.get(position);		
			Intent intent = new Intent();
			intent.putExtra("paymentDate", paymentDate);
			intent.putExtra("ShopId", shopId);
			// The raw cast requires the deserialized list to be an ArrayList at runtime.
			intent.putParcelableArrayListExtra("QueryResult",(ArrayList) mQueryResultList);
			intent.setClass(PaymentQueryResultActivity.this, PaymentBillListActivity.class);
			startActivity(intent);
		}
	};
	@Override
	protected void onResume() {
		super.onResume();
		String mStrTotalMoney = "",mStrDiscountMoney = "";
		// With no records, both fields are cleared to empty strings instead of showing 0.00.
		if(mQueryResultList!=null && mQueryResultList.size()>0){
			float totalMoney = 0f,discountMoney = 0f;
			for(int i=0;i<mQueryResultList.size();i++){
				int type = mQueryResultList.get(i).getType();
				// 类型4、5为退款，从合计中扣除
				if(type==4 || type==5){
					// For a record paid "100" with type 1 and one paid "30" with type 4,
					// totalMoney ends at 70 and shows as "70.00".
					totalMoney -= GpsUtils.strToFloat(mQueryResultList.get(i).getCurrentPaid());
					discountMoney -= GpsUtils.strToFloat(mQueryResultList.get(i).getCurrentDiscount());
				}else{
					totalMoney += GpsUtils.strToFloat(mQueryResultList.get(i).getCurrentPaid());
					discountMoney += GpsUtils.strToFloat(mQueryResultList.get(i).getCurrentDiscount());
				}
			}
			// %.2f formats with the default locale, so the decimal separator follows the device
			// setting.
			mStrTotalMoney = String.format("%.2f", totalMoney);
			mStrDiscountMoney = String.format("%.2f", discountMoney);
		}
		mNeedEdit.setText(mStrDiscountMoney);
		mRealEdit.setText(mStrTotalMoney);
		// Rows recompute their per-shop sums from mQueryResultList in getView, so this redraws
		// them with current values.
		adapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(this.adapter != null)
			adapter = null;
		if(mQueryResultList != null)
			mQueryResultList = null;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
	//财务收款界面 适配器
	private class PaymentListlAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// The row count is the number of distinct shops, not the number of records.
			return idList.size();
		}
		@Override
		public Object getItem(int position) {
			return idList.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			
			if (convertView == null) {
				// With a null root, the item layout's own layout_ attributes are not applied as
				// parent layout params.
				convertView = LayoutInflater.from(PaymentQueryResultActivity.this).inflate(R.layout.common_2_line_round_listview_item, null);
				holder = new ViewHolder();
				
				// View lookups happen only when a row is first inflated; recycled rows reuse the
				// holder stored in the tag.
				holder.shopName = (TextView) convertView.findViewById(R.id.text_two_line_item_1);
				
				((TextView)convertView.findViewById(R.id.text_two_line_item_5)).setVisibility(View.INVISIBLE);
				((TextView)convertView.findViewById(R.id.text_two_line_item_6)).setVisibility(View.INVISIBLE);
				holder.discountMoney = (TextView)convertView.findViewById(R.id.text_two_line_item_7);
				holder.totalMoney = (TextView)convertView.findViewById(R.id.text_two_line_item_8);

				holder.totalMoney.setVisibility(View.VISIBLE);
				holder.discountMoney.setVisibility(View.VISIBLE);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			int id = idList.get(position);
			// The shop name comes from ShopDB by ID, not from the query records.
			String shopName = ShopDB.getInstance().getShopName(id);
			holder.shopName.setText(shopName);
			float discMon=0,payMon=0;
			// This is the same signed sum as onResume, limited to records whose shop ID matches
			// this row, and it scans the whole list for each row drawn.
			if(mQueryResultList!=null && mQueryResultList.size()>0){
				for(int i=0;i<mQueryResultList.size();i++){
					if(id == mQueryResultList.get(i).getShopId()){
						int type = mQueryResultList.get(i).getType();
						if(type==4 || type==5){
							payMon-=GpsUtils.strToFloat(mQueryResultList.get(i).getCurrentPaid());
							discMon-=GpsUtils.strToFloat(mQueryResultList.get(i).getCurrentDiscount());
						}else{
							payMon+=GpsUtils.strToFloat(mQueryResultList.get(i).getCurrentPaid());
							discMon+=GpsUtils.strToFloat(mQueryResultList.get(i).getCurrentDiscount());
						}
					}
				}
			}
			holder.discountMoney.setText("优惠:"+ String.format("%.2f", discMon));
			holder.totalMoney.setText("收款:"+ String.format("%.2f", payMon));
			return convertView;
		}
		
		class ViewHolder {
			TextView shopName;
			TextView discountMoney;
			TextView totalMoney;
		}
	}
}
