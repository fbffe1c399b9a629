/*
 * Lists the saved routes and opens PickRouteShopActivity to create a route or edit its shops. When
 * started with IsBindDirectly the list acts as a picker instead: a tap stores the route in the
 * calendar table for the current work date, returns RESULT_OK and closes. Routes are reloaded from
 * RouteDB on every resume, so changes saved in the pick screen show on return.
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
import android.widget.ListView;
import android.widget.TextView;

import com.zenvotec.crm.basicinfo.CalendarDB;
import com.zenvotec.crm.basicinfo.FormRoute;
import com.zenvotec.crm.basicinfo.RouteDB;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.views.UniversalUIActivity;
import com.zenvotec.crm.views.WarningView;
import com.zenvotec.crm.views.YXOnClickListener;
import com.zenvotec.framework.db.DBUtils;
import com.zenvotec.framework.utils.GpsUtils;

import java.util.ArrayList;

/**
 * 线路管理：列出线路，点击线路编辑其门店，"新增"建立新线路；
 * 从拜访主界面进入("IsBindDirectly")时，点击线路即把它设为当天拜访的线路
 */
public class RouteManageListActivity extends UniversalUIActivity {
	/**
	 * Empty until the first onResume, which runs after onCreate and does the initial load.
	 */
	private ArrayList<FormRoute> mRoutes = new ArrayList<FormRoute>();
	private BaseAdapter mAdapter;
	private boolean mIsBindDirectly;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mIsBindDirectly = getIntent().getBooleanExtra("IsBindDirectly", false);
		initLayoutAndTitle(R.layout.common_listview_activity, "线路管理", getResources().getString(R.string.add_new),
				new YXOnClickListener() {
					@Override
					public void onNewClick(View v) {
						finish();
					}
				}, new YXOnClickListener() {
					@Override
					public void onNewClick(View v) {
						// A new route goes out with id -1, no shops, empty code and name and the
						// modify flag off, which makes saveRoute insert a row.
						openRoute(-1, "", "", "", false);
					}
				});
		ListView listView = (ListView) findViewById(R.id.listview);
		mAdapter = new RouteAdapter();
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				FormRoute route = mRoutes.get(position);
				if (mIsBindDirectly) {
					bindToday(route);
				} else {
					// Editing passes the route's stored id, shop string, code and name with the
					// modify flag on.
					openRoute(route.getId(), route.getShopIds(), route.getCode(), route.getName(), true);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The list object is replaced, not refilled; the adapter reads mRoutes directly, so
		// notifying is enough.
		mRoutes = RouteDB.getInstance().getAllRouteInfo();
		mAdapter.notifyDataSetChanged();
	}

	private void openRoute(int routeId, String shopIds, String code, String name, boolean isModify) {
		Intent intent = new Intent(this, PickRouteShopActivity.class);
		intent.putExtra("mShopIds", shopIds);
		intent.putExtra("mRouteId", routeId);
		intent.putExtra("RouteCode", code);
		intent.putExtra("RouteName", name);
		intent.putExtra("mIsModifyRouteFlag", isModify);
		startActivity(intent);
	}

	/**
	 * 把线路设为当天(工作日)的拜访线路
	 */
	private void bindToday(FormRoute route) {
		String date = GpsUtils.getWorkDate();
		ContentValues cv = new ContentValues();
		cv.put("id", route.getId());
		cv.put("date", date);
		// A nonzero route id for the date means a calendar row exists and is updated in place;
		// otherwise a new row is inserted.
		if (CalendarDB.getInstance().getRouteIdByDate(date) != 0) {
			// Rows are matched on their first ten date characters, so a longer work date is cut to
			// its first ten characters before matching.
			DBUtils.getInstance().updateTable("table_basic_calendar", cv, "substr(date,1,10)=?",
					new String[] { date.length() > 10 ? date.substring(0, 10) : date });
		} else {
			DBUtils.getInstance().AddData(cv, "table_basic_calendar");
		}
		new WarningView().toast(this, "今天拜访线路：" + route.getName());
		// RESULT_OK tells the caller that today's route was set.
		setResult(RESULT_OK);
		finish();
	}

	private class RouteAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mRoutes.size();
		}

		@Override
		public Object getItem(int position) {
			return mRoutes.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(RouteManageListActivity.this).inflate(
						R.layout.common_2_line_listview_item, parent, false);
			}
			FormRoute route = mRoutes.get(position);
			// The shop count is the number of ";"-separated ids, or 0 when the string splits to
			// null.
			String[] shopIds = GpsUtils.yxStringSplit(route.getShopIds(), ';');
			((TextView) convertView.findViewById(R.id.text_two_line_item_1)).setText(route.getName());
			((TextView) convertView.findViewById(R.id.text_two_line_item_5)).setText(route.getCode());
			((TextView) convertView.findViewById(R.id.text_two_line_item_3)).setText(
					(shopIds == null ? 0 : shopIds.length) + "家");
			return convertView;
		}
	}
}
