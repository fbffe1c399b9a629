/*
 * Edits the shop list of one route. The selection arrives as a ";"-joined id string and is held as
 * Integer ids in mSelectIds. Shop rows come from a high-level search result when one is passed,
 * otherwise from every locally stored shop. Tapping a row toggles its id and redraws the ticks,
 * the search button hands the current state to HighLevelQueryShopActivity and closes this screen,
 * and save writes the ids back to table_basic_route.
 */
package com.zenvotec.crm.routemanage;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvotec.crm.basicinfo.FormShop;
import com.zenvotec.crm.basicinfo.ShopDB;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.shopmanage.HighLevelQueryShopActivity;
import com.zenvotec.crm.views.UniversalUIActivity;
import com.zenvotec.crm.views.WarningView;
import com.zenvotec.crm.views.YXOnClickListener;
import com.zenvotec.framework.db.DBUtils;
import com.zenvotec.framework.utils.GpsUtils;

import java.util.ArrayList;

/**
 * 选择线路的门店：列出我的门店(或高级查询的结果"mCurShopArrays")，点击选中或取消，保存到线路中
 */
public class PickRouteShopActivity extends UniversalUIActivity {
	private ArrayList<FormShop> mShopArrays;
	private ArrayList<Integer> mSelectIds = new ArrayList<Integer>();
	private int mRouteId;
	private String mCode;
	private String mName;
	private boolean mIsModifyRouteFlag;
	private BaseAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// -1 marks a route not yet saved; saveRoute uses this id, the modify flag and the table to
		// choose between update and insert.
		mRouteId = intent.getIntExtra("mRouteId", -1);
		mCode = intent.getStringExtra("RouteCode");
		mName = intent.getStringExtra("RouteName");
		mIsModifyRouteFlag = intent.getBooleanExtra("mIsModifyRouteFlag", false);
		String[] ids = GpsUtils.yxStringSplit(intent.getStringExtra("mShopIds"), ';');
		if (ids != null) {
			for (String id : ids) {
				// Ids that strToInt turns into 0 are skipped.
				if (GpsUtils.strToInt(id) != 0) {
					mSelectIds.add(GpsUtils.strToInt(id));
				}
			}
		}
		mShopArrays = (ArrayList<FormShop>) intent.getSerializableExtra("mCurShopArrays");
		// The passed array is used only when this screen was reopened from a high-level search and
		// the array is present; otherwise all shops are shown.
		if (!intent.getBooleanExtra("mIsRouteShopHighLevelSearch", false) || mShopArrays == null) {
			mShopArrays = ShopDB.getInstance().getAllShopInfo();
		}

		initLayoutAndTitle(R.layout.common_listview_activity, mName == null || mName.length() == 0 ? "新增线路"
				: mName, getResources().getString(R.string.high_level_search), new YXOnClickListener() {
			@Override
			public void onNewClick(View v) {
				finish();
			}
		}, new YXOnClickListener() {
			@Override
			public void onNewClick(View v) {
				Intent intent = new Intent(PickRouteShopActivity.this, HighLevelQueryShopActivity.class);
				intent.putExtra("mIsRouteShopHighLevelSearch", true);
				intent.putExtra("mShopIds", getShopIds());
				intent.putExtra("mRouteId", mRouteId);
				intent.putExtra("RouteCode", mCode);
				intent.putExtra("RouteName", mName);
				intent.putExtra("mIsModifyRouteFlag", mIsModifyRouteFlag);
				// The current selection and route fields go with the search, and this instance
				// finishes without saving, so the selection survives only through the mShopIds
				// extra.
				startActivity(intent);
				finish();
			}
		});
		initBottomButton(0, null, 0, null, 0, null, R.string.save, new YXOnClickListener() {
			@Override
			public void onNewClick(View v) {
				saveRoute();
			}
		}, 0, null);

		ListView listView = (ListView) findViewById(R.id.listview);
		mAdapter = new ShopAdapter();
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Integer shopId = mShopArrays.get(position).getId();
				// shopId is an Integer, so remove(Object) deletes by value rather than by index;
				// when nothing was removed the id was unselected and is added.
				if (!mSelectIds.remove(shopId)) {
					mSelectIds.add(shopId);
				}
				mAdapter.notifyDataSetChanged();
			}
		});
	}

	private String getShopIds() {
		// Joins the selected ids with ";", the same form that onCreate splits from mShopIds.
		return GpsUtils.arrayToString(GpsUtils.getIntegerArraybyArraylist(mSelectIds), ";");
	}

	/**
	 * 保存线路的门店，新线路取一个未用的负数id
	 */
	private void saveRoute() {
		ContentValues cv = new ContentValues();
		cv.put("shopids", getShopIds());
		// An existing row is updated when the id is positive, or nonzero while modifying, so a
		// locally created negative id is updated as well; a missing row falls through to
		// insertion.
		if ((mRouteId > 0 || (mIsModifyRouteFlag && mRouteId != 0))
				&& DBUtils.getInstance().isExistbyId("table_basic_route", "id", mRouteId)) {
			DBUtils.getInstance().updateTable("table_basic_route", cv, "id", mRouteId);
		} else {
			int id = -1;
			// Searches downward from -1 for a free id: with -1 and -2 taken, the route gets -3.
			while (DBUtils.getInstance().isExistbyId("table_basic_route", "id", id)) {
				id--;
			}
			cv.put("id", id);
			cv.put("name", (mName == null || mName.length() == 0) ? "新增线路" : mName);
			cv.put("code", mCode);
			DBUtils.getInstance().AddData(cv, "table_basic_route");
		}
		new WarningView().toast(this, "线路已保存，共" + mSelectIds.size() + "家门店");
		finish();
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
				convertView = LayoutInflater.from(PickRouteShopActivity.this).inflate(
						R.layout.common_second_select_listview_item, parent, false);
			}
			FormShop shop = mShopArrays.get(position);
			((TextView) convertView.findViewById(R.id.text_commodityname)).setText(shop.getCustomerName());
			((ImageView) convertView.findViewById(R.id.image_is_select)).setImageResource(mSelectIds.contains(shop
					.getId()) ? R.drawable.imageview_multi_sel : R.drawable.imageview_multi_unsel);
			return convertView;
		}
	}
}
