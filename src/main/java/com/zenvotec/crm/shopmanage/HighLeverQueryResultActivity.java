/*
 * Lists the shops found by an advanced search and opens the right screen for the one tapped. The
 * shops come either as a serialized extra from an online search or, when that extra is missing,
 * from a local ShopDB query built from the Selection and Args extras. Each tap is routed by three
 * things: temp-visit mode, whether the right code is self-defined, and whether the shop exists
 * locally. Together they choose the scheme screen, the detail screen or the edit screen.
 */
package com.zenvotec.crm.shopmanage;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvotec.crm.basicinfo.FormShop;
import com.zenvotec.crm.basicinfo.ShopDB;
import com.zenvotec.crm.common.Constant;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.views.UniversalUIActivity;
import com.zenvotec.crm.views.WarningView;
import com.zenvotec.crm.views.YXOnClickListener;
import com.zenvotec.crm.visit.ShopDetailActivity;
import com.zenvotec.crm.visit.definescheme.DefineSchemeActivity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 门店高级查询结果：在线查询的门店("HighLeverQueryResult")或按条件("Selection"、"Args")查询的本地门店
 */
public class HighLeverQueryResultActivity extends UniversalUIActivity {
	private ArrayList<FormShop> mShopArrays;
	private boolean mIsTempVisit;
	private String mRightCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mIsTempVisit = getIntent().getBooleanExtra("IsTempVisit", false);
		mRightCode = getIntent().getStringExtra("RightCode");
		// Casts the Serializable extra. Null means no online result was passed, so the local query
		// is used instead.
		mShopArrays = (ArrayList<FormShop>) getIntent().getSerializableExtra("HighLeverQueryResult");
		if (mShopArrays == null) {
			mShopArrays = ShopDB.getInstance().getShopFitCondition(getIntent().getStringExtra("Selection"),
					getIntent().getStringArrayExtra("Args"));
		}
		initLayoutAndTitle(R.layout.common_listview_activity, getResources().getString(R.string.high_level_search),
				"", new YXOnClickListener() {
					@Override
					public void onNewClick(View v) {
						finish();
					}
				}, null);
		new WarningView().toast(this, "已加载门店 " + mShopArrays.size() + "家");

		ListView listView = (ListView) findViewById(R.id.listview);
		listView.setAdapter(new ShopAdapter());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				FormShop shop = mShopArrays.get(position);
				int status = shop.getStatus();
				// Shops with status 1 or 2 are never opened; any other status goes on to routing.
				if (status == 1 || status == 2) {
					new WarningView().toast(HighLeverQueryResultActivity.this, "该门店处于删除待审核状态");
					return;
				}
				// 本地没有的门店为在线门店，只能查看详情
				boolean isMyShop = ShopDB.getInstance().isHasShopFitCondition("id=?",
						new String[] { Integer.toString(shop.getId()) });
				Intent intent = new Intent();
				intent.putExtra("ShopId", shop.getId());
				intent.putExtra("form_shop", (Serializable) shop);
				intent.putExtra("IsTempVisit", mIsTempVisit);
				intent.putExtra("RightCode", mRightCode);
				intent.putExtra("isOnLine", !isMyShop);
				intent.putExtra("isMyShop", isMyShop);
				// Example: a local shop outside temp-visit mode opens OperShopGroupActivity with
				// IsModify true. In temp-visit mode, any shop opens DefineSchemeActivity with
				// isSecondIn if the right code is self-defined, and ShopDetailActivity otherwise.
				// A shop not found locally, outside temp-visit mode, opens ShopDetailActivity.
				if (mIsTempVisit) {
					if (Constant.isSelfDefineRightStr(mRightCode)) {
						intent.putExtra("isSecondIn", true);
						intent.setClass(HighLeverQueryResultActivity.this, DefineSchemeActivity.class);
					} else {
						intent.setClass(HighLeverQueryResultActivity.this, ShopDetailActivity.class);
					}
				} else if (isMyShop) {
					intent.putExtra("IsModify", true);
					intent.setClass(HighLeverQueryResultActivity.this, OperShopGroupActivity.class);
				} else {
					intent.setClass(HighLeverQueryResultActivity.this, ShopDetailActivity.class);
				}
				startActivity(intent);
			}
		});
	}

	private class ShopAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mShopArrays.size();
		}

		@Override
		public Object getItem(int position) {
			return mShopArrays.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(HighLeverQueryResultActivity.this).inflate(
						R.layout.common_2_line_listview_item, parent, false);
			}
			FormShop shop = mShopArrays.get(position);
			((TextView) convertView.findViewById(R.id.text_two_line_item_1)).setText(shop.getCustomerName());
			((TextView) convertView.findViewById(R.id.text_two_line_item_5)).setText(shop.getCustomerAddress());
			((TextView) convertView.findViewById(R.id.text_two_line_item_3)).setText("");
			return convertView;
		}
	}
}
