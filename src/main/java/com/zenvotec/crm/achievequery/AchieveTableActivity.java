/*
 * Shows the achievement list passed by AchieveQueryActivity as a table whose columns depend on the
 * passed right code. onCreate reads the extras first, then lays out the screen and hides the
 * totals bar, and only then sets widths and titles, fills the rows and builds the list. With the
 * code "M_GM_YJCX" the table has two fixed columns; otherwise it has three columns titled from the
 * first list element.
 */
package com.zenvotec.crm.achievequery;

import android.os.Bundle;
import android.view.View;

import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.views.TableView;
import com.zenvotec.crm.views.UniversalUIActivity;
import com.zenvotec.crm.views.YXOnClickListener;
import com.zenvotec.framework.hardware.HardWare;

import java.util.ArrayList;
import java.util.List;

/**
 * 业绩表展示
 */
public class AchieveTableActivity extends UniversalUIActivity {
	/**表格控件*/
	private TableView mTableView;
	/**底部总计布局*/
	private View mBottomView;
	
	/**源数据*/
	private List<DnAchieveQueryProtocol> mSourceData;
	/**TableView显示的数据*/
	private ArrayList<ArrayList<String>> mTableData; 
	/**权限代码*/
	private String mRight;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initPara();
		initLayoutAndTitle(R.layout.visit_collect_horizontal_activity, //表格界面
				getResources().getString(R.string.achievequery_activity_achievetable),//业绩表
				"", 
				new YXOnClickListener() {
					
					@Override
					public void onNewClick(View v) {
						finish();
					}
				}, 
				null);
		initControlView();
		initTableData();
	}


	/** 初始化参数*/
	private void initPara() {
		mSourceData = (List<DnAchieveQueryProtocol>)getIntent().
			getSerializableExtra("AchievementList");
		mRight = getIntent().getStringExtra("RightCode");
		// A missing code becomes an empty string so the equals checks can run; it then selects the
		// three-column layout.
		if (mRight == null) {
			mRight = "";
		}
	}
	
	/**
	 * 初始化控件
	 */
	private void initControlView() {
		mTableView = (TableView) findViewById(R.id.table_collect);
		mBottomView = findViewById(R.id.linearlayout_total);
		mBottomView.setVisibility(View.GONE);
		mTableData = new ArrayList<ArrayList<String>>();
	}
	
	/**
	 * 初始化TableView界面
	 */
	private void initTableData() {
		// These empty arrays remain for a null or empty list, so the table is still built, with no
		// columns, titles or rows.
		int[] columnwidth = new int[0];
		String[] title = new String[0];
		if (mSourceData != null && mSourceData.size() > 0) {
			if (mRight.equals("M_GM_YJCX")) { //客户经理
				columnwidth = new int[] {
					HardWare.getScreenWidth() / 3,
					HardWare.getScreenHorizWidth() * 2 / 3
				};
				title = new String[] {
					"项目", "数值"	
				};
			} else { //业代
				DnAchieveQueryProtocol itemData = mSourceData.get(0);
				// The last column takes what is left after two thirds, so the widths sum to the
				// screen width: 1000 gives 333, 333 and 334.
				columnwidth = new int[] {
					HardWare.getScreenHorizWidth()/3, 
					HardWare.getScreenHorizWidth()/3,
					HardWare.getScreenHorizWidth() - HardWare.getScreenHorizWidth()/3*2
				};
				// Here the first element serves as the header, supplying the three column titles.
				String item = itemData.getItem();
				String data1 = itemData.getData1();
				String data2 = itemData.getData2();
				title = new String[] {
					item, data1, data2	
				};
			}
		} 
		mTableView.setColumeWidth(columnwidth);
		mTableView.setTitle(title);
		addTableData();
		mTableView.buildListView();
	}
	
	/** 添加TAbleView数据 */
	private void addTableData() {
		mTableData.clear();
		int size = mSourceData == null ? 0 : mSourceData.size();
		// Rows start at index 1 in both layouts, so a single element yields no rows; each row has
		// as many cells as the layout has columns.
		if (mSourceData != null && size > 1) {
			for (int i = 1 ; i < size; i++) {
				ArrayList<String> dataArray = new ArrayList<String>();
				DnAchieveQueryProtocol itemData = mSourceData.get(i);
				dataArray.add(itemData.getItem());
				if (mRight.equals("M_GM_YJCX")) { //权限
					dataArray.add(itemData.getValue()); //客户经理
				} else {	//业代	
					dataArray.add(itemData.getData1());
					dataArray.add(itemData.getData2());
				}
				mTableData.add(dataArray);
			}	
		}
		mTableView.setDatasArray(mTableData);
	}
	
}
