/*
 * Shows a visit track, passed in the starting intent as a list of DnTrackQuery points, as a
 * three-column table of time, locating status and position description, and opens the Baidu map
 * screen for those points. onCreate reads the list first, then sets the layout and title buttons,
 * then the views, and finally fills the table. Both the title-bar map button and a tap in the
 * first table column copy every point into parallel longitude, latitude and name arrays. The
 * column tap also sends the tapped point on its own.
 */
package com.zenvotec.crm.declaresign;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.views.TableView;
import com.zenvotec.crm.views.UniversalUIActivity;
import com.zenvotec.crm.views.YXOnClickListener;
import com.zenvotec.framework.hardware.HardWare;
import com.zenvotec.map.baidu.BDMapDrawPointActivity;

import java.util.ArrayList;

/**
 * 走访轨迹Activity
 */
public class VistTrajectoryDetailActivity extends UniversalUIActivity {
	/**
	 * Taken from the first point's name and used as a prefix of the title, so it stays empty when
	 * the list is null or empty.
	 */
	private String mTitleStr = "";	// 店名称

	private ArrayList<DnTrackQuery> mTrackQueryInfos;// 轨迹列表数据
	private TableView mTableView;
	private View mBottomView;

	// 表格展示
	private ArrayList<ArrayList<String>> mTableData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before initLayoutAndTitle, because the title text is built from mTitleStr at
		// that call.
		initData();
		initLayoutAndTitle(R.layout.visit_collect_horizontal_activity, mTitleStr
				+ "走访轨迹",
				"地图", new YXOnClickListener() {

					@Override
					public void onNewClick(View v) {
						finish();
					}
				}, new YXOnClickListener() {@Override
					public void onNewClick(View v) {
						Intent intent = new Intent();
						// The three arrays are filled from the same index i, so entry i of POILon,
						// POILat and POIName always describes the same track point.
						int[] lonarray = new int[mTrackQueryInfos.size()]; // 经度
						int[] latarray = new int[mTrackQueryInfos.size()]; // 纬度
						String[] namearray = new String[mTrackQueryInfos.size()]; // terminal名称
						for (int i = 0; i < mTrackQueryInfos.size(); i++) { 
						lonarray[i] = mTrackQueryInfos.get(i).getX();
						latarray[i] = mTrackQueryInfos.get(i).getY();
						namearray[i] = mTrackQueryInfos.get(i).getName();
						}
						intent.putExtra("POILon", lonarray);
						intent.putExtra("POILat", latarray);
						intent.putExtra("POIName", namearray);
						// MapType 1 sends only the full track; the table click sends MapType 2
						// together with the Single* extras.
						intent.putExtra("MapType", 1);
						intent.putExtra("Title", mTitleStr + "走访轨迹");
					    intent.setClass(VistTrajectoryDetailActivity.this,BDMapDrawPointActivity.class);
						startActivity(intent);
					}
				});
		// initView has to come before initTableData, which uses mTableView and mTableData created
		// here.
		initView();
		initTableData();
	}

	private void initData() {
		// The list arrives under the extra key DnTrackQuery and is cast to
		// ArrayList<DnTrackQuery>.
		mTrackQueryInfos = (ArrayList<DnTrackQuery>) getIntent().getExtras().get("DnTrackQuery");
		if (mTrackQueryInfos != null && mTrackQueryInfos.size() > 0) {
			mTitleStr = mTrackQueryInfos.get(0).getName();
		}
	}

	private void initView() {
		mTableView = (TableView) findViewById(R.id.table_collect);
		mBottomView = findViewById(R.id.linearlayout_total);
		mBottomView.setVisibility(View.GONE);
		mTableData = new ArrayList<ArrayList<String>>();
	}

	/**
	 * @功能: 初始化表格数据
	 */
	private void initTableData() {
		// Each of the first two columns gets a third of the screen width minus 20, and the
		// description column a third plus 40. For example, a width of 900 gives 280, 280 and 340,
		// which adds back up to 900.
		int[] columnwidth = { HardWare.getScreenHorizWidth() / 3 - 20,
				HardWare.getScreenHorizWidth() / 3 - 20,
				HardWare.getScreenHorizWidth() / 3 + 40 };
		String[] title = { "时刻",
				"定位状态",
				"位置描述" };
		mTableView.setColumeWidth(columnwidth);
		mTableView.setTitle(title);
		addTableData();
		mTableView.setClickColume(0, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The row index matches the index into mTrackQueryInfos because addTableData adds
				// one row per point in list order.
				final int position = mTableView.getPositionItem(v);
				int[] lonarray = new int[mTrackQueryInfos.size()]; // 经度
				int[] latarray = new int[mTrackQueryInfos.size()]; // 纬度
				String[] namearray = new String[mTrackQueryInfos.size()]; // terminal名称
				for (int i = 0; i<mTrackQueryInfos.size(); i++) {
					lonarray[i] = mTrackQueryInfos.get(i).getX();
					latarray[i] = mTrackQueryInfos.get(i).getY();
					namearray[i] = mTrackQueryInfos.get(i).getName();
				}
				int singleLon = mTrackQueryInfos.get(position).getX(); // 经度
				int singleLat = mTrackQueryInfos.get(position).getY(); // 纬度
				String singleName = mTrackQueryInfos.get(position).getName(); // 名称
				Intent intent = new Intent();
				intent.putExtra("POILon", lonarray);
				intent.putExtra("POILat", latarray);
				intent.putExtra("POIName", namearray);
				intent.putExtra("SingleLat", singleLat);
				intent.putExtra("SingleLon", singleLon);
				intent.putExtra("SingleName", singleName);
				// The tapped point goes out in the Single* extras alongside the full track, with
				// MapType 2.
				intent.putExtra("MapType", 2);
				intent.putExtra("Title", mTitleStr + "走访轨迹");
				intent.setClass(VistTrajectoryDetailActivity.this,BDMapDrawPointActivity.class);
				startActivity(intent);
			}
		});
		mTableView.buildListView();
	}

	/**
	 * @功能: 添加表格内容
	 */
	private void addTableData() {
		// Clearing first keeps a repeated call from appending a second copy of every row.
		mTableData.clear();
		for (DnTrackQuery info : mTrackQueryInfos) {
			ArrayList<String> dataArray = new ArrayList<String>();
			dataArray.add(info.getTime());
			dataArray.add(info.getStatus());
			dataArray.add(info.getPoi());
			mTableData.add(dataArray);
		}
		mTableView.setDatasArray(mTableData);
	}

}
