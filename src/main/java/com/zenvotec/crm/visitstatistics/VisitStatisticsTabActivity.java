/*
 * Tab screen that embeds three child activities, for terminal, target and sales statistics, in the
 * three content layouts of common_tab_page3. initActivity sets the title bar with a back action,
 * the three tab titles, the views and the page listener. addActivityView starts all three children
 * at once through the LocalActivityManager and adds each one's decor view to its layout at full
 * size.
 */
package com.zenvotec.crm.visitstatistics;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.LinearLayout;

import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.views.CommonTabActivity;

import java.util.ArrayList;

public class VisitStatisticsTabActivity extends CommonTabActivity implements
		CommonTabActivity.PageChangeListener {
	private LinearLayout mOtherlayout1;
	private LinearLayout mOtherlayout2;
	private LinearLayout mOtherlayout3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActivity();
	}

	private void initActivity() {
		// The back action in the title bar closes the whole tab screen, including the embedded
		// children.
		initLayoutAndTitle(R.layout.common_tab_page3,"拜访统计","",
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						VisitStatisticsTabActivity.this.finish();
					}
				}, null);

		// Title order must match the order of linearlayout_other_1 to 3 filled in addActivityView:
		// terminal, target, then sales.
		ArrayList<String> titleArray = new ArrayList<String>();
		titleArray
				.add(getResources()
						.getString(
								R.string.visitstatistics_visitstatisticstabactivity_terminalstatistics));
		titleArray
				.add(getResources()
						.getString(
								R.string.visitstatistics_visitstatisticstabactivity_targetstatistics));
		titleArray
				.add(getResources()
						.getString(
								R.string.visitstatistics_visitstatisticstabactivity_salestatistics));
		
		setTitleArray(titleArray);

		initView();

		addActivityView();

		setPageChangedListener(this);
	}

	@Override
	public void addActivityView() {
		mOtherlayout1 = (LinearLayout) findViewById(R.id.linearlayout_other_1);
		Intent intent1 = new Intent(this, VisitStatisticsActivity.class);
		// Each child is started under its own id string ("terminal", "target", "sale"), and its
		// decor view is then attached to fill its container.
		Window _subActivity1 = getLocalActivityManager().startActivity(
				"terminal", intent1);
		mOtherlayout1.addView(_subActivity1.getDecorView(), LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);

		mOtherlayout2 = (LinearLayout) findViewById(R.id.linearlayout_other_2);
		Intent intent2 = new Intent(this, VisitPersonTargetStatQueryActivity.class);
		Window _subActivity2 = getLocalActivityManager().startActivity(
				"target", intent2);
		mOtherlayout2.addView(_subActivity2.getDecorView(), LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);

		mOtherlayout3 = (LinearLayout) findViewById(R.id.linearlayout_other_3);
		Intent intent3 = new Intent(this, VisitSalesStatQueryActivity.class);
		Window _subActivity3 = getLocalActivityManager().startActivity(
				"sale", intent3);
		mOtherlayout3.addView(_subActivity3.getDecorView(), LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
	}

	/**
	 * Nothing is done on a page change; all three children are already started in addActivityView.
	 */
	@Override
	public void pageChanged(int page) {
		
	}
}
