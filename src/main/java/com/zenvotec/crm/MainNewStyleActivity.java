/*
 * Same single-page main screen as MainActivity, only inflating a different layout.
 */
package com.zenvotec.crm;

import com.zenvotec.crm.jp.R;

/**
 * 主界面(界面风格2)：所有功能图标在一页，新风格的标题与背景
 */
public class MainNewStyleActivity extends MainActivity {

	@Override
	protected int getLayoutId() {
		return R.layout.main_newstyle_activity;
	}
}
