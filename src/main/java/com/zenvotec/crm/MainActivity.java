/*
 * Single-page main screen that reuses the grouped tab screen but forces one unnamed group and no
 * ranking page. The tab count is therefore 1, so the tab bar is hidden and every icon sits on one
 * MainFragment.
 */
package com.zenvotec.crm;

import com.zenvotec.crm.jp.R;

import java.util.ArrayList;

/**
 * 主界面(界面风格1)：登录没有返回菜单分组时，所有功能图标在一页
 */
public class MainActivity extends MainTabActivity {

	@Override
	protected int getLayoutId() {
		return R.layout.main_activity_homegridview;
	}

	@Override
	protected boolean hasRankingTab() {
		return false;
	}

	@Override
	protected ArrayList<String> getMenuGroups() {
		ArrayList<String> groups = new ArrayList<String>();
		groups.add("");
		return groups;
	}
}
