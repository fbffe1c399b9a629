/*
 * Shows the rollcall results passed under "rollcallQuery" in a four-column table: name, time,
 * status and result text. It opens BDMapDrawPointActivity with parallel longitude, latitude and
 * name arrays. The title-bar map button sends every person's point, and tapping a cell in column 0
 * sends only that row's point. onCreate calls initData, initView and initTableData in that order
 * because building the table needs both the result list and the empty mTableData.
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

public class RollcallDetailActivity extends UniversalUIActivity{
	private TableView				mTableView;					//显示列表
	private ArrayList<ArrayList<String>>	mTableData;					//table数据
	private View					mBottomView;				//汇总数据
	private ArrayList<DnRollcallProtocol>		mRollcallInfos;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initLayoutAndTitle(R.layout.visit_collect_horizontal_activity, getResources().getString(R.string.rollcall_str), "地图", 
				new YXOnClickListener() {
					@Override
					public void onNewClick(View v) { 
						finish();
					} 
				}, new YXOnClickListener() {
					@Override
					public void onNewClick(View v) {
						// Index i in the three arrays refers to the same person; an empty result
						// list gives zero-length arrays.
						int i;
						int lonarray[];
						int latarray[];
						String namearray[];
						lonarray = new int[mRollcallInfos.size()];
						latarray = new int[mRollcallInfos.size()];
						namearray = new String[mRollcallInfos.size()];
						for(i = 0; i < mRollcallInfos.size(); i ++){
							lonarray[i] = mRollcallInfos.get(i).getX();
							latarray[i] = mRollcallInfos.get(i).getY();
							namearray[i] = mRollcallInfos.get(i).getName();
						}
						Intent intent = new Intent ();
						intent.putExtra("POILon", lonarray);
						intent.putExtra("POILat", latarray);
						intent.putExtra("POIName", namearray);
						intent.putExtra("MapType", 0);
						intent.putExtra("Title", "实时点名");
						intent.setClass(RollcallDetailActivity.this, BDMapDrawPointActivity.class);
						startActivity(intent);
					}
				});
		
		initData();
		initView();
		initTableData();
	}
	

	private void initView(){
		mTableView			= (TableView)			findViewById(R.id.table_collect);
		mBottomView			= findViewById(R.id.linearlayout_total);
		mBottomView.setVisibility(View.GONE);
		mTableData = new ArrayList<ArrayList<String>>();
	}
	private void initData(){
		mRollcallInfos = (ArrayList<DnRollcallProtocol>) getIntent().getExtras().get("rollcallQuery");
	}
	private void initTableData(){
		// The four widths always add up to 5 * width. For a 720-pixel screen, width is 144, giving
		// 144, 146, 144 and 286, which sum to 720.
		int width= HardWare.getScreenHorizWidth() / 5;
		int[] columnwidth = {width, width+2, width, 5 * width - width*3 -2};
		String item = getResources().getString(R.string.rollcall_name_str), data1 = getResources().getString(R.string.rollcall_time_str), 
		data2 = getResources().getString(R.string.rollcall_status_str), data3 = getResources().getString(R.string.rollcall_result_str);
		String[] title = new String[]{item, data1, data2, data3};
		mTableView.setColumeWidth(columnwidth);
		mTableView.setTitle(title);
		// Rows must be set before buildListView draws the table.
		addTableData();
		mTableView.setClickColume(0, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// addTableData adds rows in the order of mRollcallInfos, so the table row index
				// selects the matching person.
				int row = mTableView.getPositionItem(v);
				int lonarray[];
				int latarray[];
				String namearray[];
				lonarray = new int[1];
				latarray = new int[1];
				namearray = new String[1];
				lonarray[0] = mRollcallInfos.get(row).getX();
				latarray[0] = mRollcallInfos.get(row).getY();
				namearray[0] = mRollcallInfos.get(row).getName();
				Intent intent = new Intent ();
				intent.putExtra("POILon", lonarray);
				intent.putExtra("POILat", latarray);
				intent.putExtra("POIName", namearray);
				intent.putExtra("MapType", 0);
				intent.putExtra("Title", "实时点名");
				intent.setClass(RollcallDetailActivity.this, BDMapDrawPointActivity.class);
				startActivity(intent);
			}
		});
		mTableView.buildListView();
	}
	private void addTableData(){
		// Clearing keeps a rebuild from duplicating rows.
		mTableData.clear();
		for(DnRollcallProtocol rollcallInfo : mRollcallInfos){
			ArrayList<String> dataArray=new ArrayList<String>(); 
			dataArray.add(rollcallInfo.getName());
			dataArray.add(rollcallInfo.getTime());
			dataArray.add(rollcallInfo.getStatus());
			dataArray.add(rollcallInfo.getPoi());
			mTableData.add(dataArray);
		}
		mTableView.setDatasArray(mTableData);
	}
	
}
