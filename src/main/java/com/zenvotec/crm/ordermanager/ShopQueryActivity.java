/*
 * Shows the shops stored locally and narrows them as a name key is typed. It keeps two lists:
 * mAllShops as loaded, and mShowShops as the adapter's current view of it. Tapping a row records
 * its position in mSelectIndex and redraws, which reveals only that row's button bar; each new key
 * clears the selection because positions change. The call button opens the order page only when
 * FranchiserDB allows the shop to order and otherwise shows a toast. The detail button opens the
 * shop's detail page either way.
 */
package com.zenvotec.crm.ordermanager;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvotec.crm.basicinfo.FormShop;
import com.zenvotec.crm.basicinfo.FranchiserDB;
import com.zenvotec.crm.basicinfo.ShopDB;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.views.UniversalUIActivity;
import com.zenvotec.crm.views.WarningView;
import com.zenvotec.crm.views.YXOnClickListener;
import com.zenvotec.crm.visit.CheckStoreGroupActivity;
import com.zenvotec.crm.visit.ShopDetailActivity;

import java.util.ArrayList;

/**
 * 我的终端: the "my terminals" page of OrderManageShopQueryTabActivity. Lists the local shops,
 * filtered by the name typed in the key box; a shop's button opens CheckStoreGroupActivity to take
 * a phone order (Type 3) or, with "renturn", a sales return (Type 2), as the online search page
 * does.
 */
public class ShopQueryActivity extends UniversalUIActivity {
	/**
	 * Read from the "renturn" extra and passed on under the same key.
	 */
	private boolean isReturn;
	private ArrayList<FormShop> mAllShops = new ArrayList<FormShop>();
	private ArrayList<FormShop> mShowShops = new ArrayList<FormShop>();
	private ShopAdapter mAdapter;
	/**
	 * -1 means no row is expanded; otherwise the value is an index into mShowShops, not mAllShops.
	 */
	private int mSelectIndex = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isReturn = getIntent().getBooleanExtra("renturn", false);
		// Defaults to true; when it is false, the title text is left empty.
		boolean bShowTitle = getIntent().getBooleanExtra("ShowTitle", true);
		initLayoutAndTitle(R.layout.common_listview3_activity, bShowTitle ? "选择门店" : "", "",
				new YXOnClickListener() {
					@Override
					public void onNewClick(View v) {
						finish();
					}
				}, null);

		mAllShops = ShopDB.getInstance().getAllShopInfo();
		// Starts as a full copy, so every shop is listed before any key is typed.
		mShowShops.addAll(mAllShops);

		ListView listView = (ListView) findViewById(R.id.listview);
		mAdapter = new ShopAdapter();
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only the tapped row shows its button bar.
				mSelectIndex = position;
				mAdapter.notifyDataSetChanged();
			}
		});

		final EditText edit = (EditText) findViewById(R.id.edit_key);
		final Button btnClear = (Button) findViewById(R.id.button_clearedit);
		edit.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				// contains("") is true, so clearing the key restores every shop with a non-null
				// name; shops with a null name stay out after any edit, although the first list
				// shows them.
				String key = s.toString().trim();
				btnClear.setVisibility(key.length() == 0 ? View.GONE : View.VISIBLE);
				mShowShops.clear();
				for (FormShop shop : mAllShops) {
					if (shop.getCustomerName() != null && shop.getCustomerName().contains(key)) {
						mShowShops.add(shop);
					}
				}
				// Cleared because the old position would point at a different shop in the filtered
				// list.
				mSelectIndex = -1;
				mAdapter.notifyDataSetChanged();
			}
		});
		btnClear.setOnClickListener(new YXOnClickListener() {
			public void onNewClick(View v) {
				// Setting empty text fires afterTextChanged, which restores the list and hides
				// this button.
				edit.setText("");
			}
		});
	}

	private class ShopAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mShowShops.size();
		}

		@Override
		public Object getItem(int position) {
			return mShowShops.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position serves as the id, since shops are looked up by position in mShowShops.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so everything below, including listeners and visibility, is set
			// on every call to avoid showing a previous shop's state.
			if (convertView == null) {
				convertView = LayoutInflater.from(ShopQueryActivity.this).inflate(
						R.layout.order_manage_shop_online_adapter_layout, null);
			}
			// final, so that the click listeners below capture this row's shop.
			final FormShop shop = mShowShops.get(position);
			((TextView) convertView.findViewById(R.id.shop_name_tv)).setText(shop.getCustomerName());
			((TextView) convertView.findViewById(R.id.shop_address_tv)).setText(shop.getCustomerAddress());
			// This page shows no shop type.
			convertView.findViewById(R.id.shop_type_tv).setVisibility(View.GONE);
			Button callBtn = (Button) convertView.findViewById(R.id.call_btn);
			callBtn.setText(isReturn ? R.string.sales_return : R.string.ordermanage_shopinquiryactivity_have_call_order);
			callBtn.setOnClickListener(new YXOnClickListener() {
				@Override
				public void onNewClick(View v) {
					// Only shops that pass isCanOrder open the order page; the others get a toast
					// and no navigation.
					if (FranchiserDB.getInstance().isCanOrder(shop.getId())) {
						Intent intent = new Intent();
						intent.putExtra("Type", isReturn ? 2 : 3);
						intent.putExtra("ShopId", shop.getId());
						intent.putExtra("renturn", isReturn);
						intent.setClass(ShopQueryActivity.this, CheckStoreGroupActivity.class);
						startActivity(intent);
					} else {
						new WarningView().toast(ShopQueryActivity.this, getResources().getString(R.string.ordermanage_shopinquiryactivity_cannot_find_agency_to_order));
					}
				}
			});
			convertView.findViewById(R.id.shop_detail_btn).setOnClickListener(new YXOnClickListener() {
				@Override
				public void onNewClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("ShopId", shop.getId());
					intent.setClass(ShopQueryActivity.this, ShopDetailActivity.class);
					startActivity(intent);
				}
			});
			// Both the divider and the button bar follow the selection, so with mSelectIndex at -1
			// every row is collapsed.
			int visibility = (mSelectIndex == position) ? View.VISIBLE : View.GONE;
			convertView.findViewById(R.id.line_tv).setVisibility(visibility);
			((LinearLayout) convertView.findViewById(R.id.bottom_layout)).setVisibility(visibility);
			return convertView;
		}
	}
}
