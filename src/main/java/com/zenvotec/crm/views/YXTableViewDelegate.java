/*
 * Callbacks that YXTableView uses for row taps and for per-section header and footer views; a null
 * header or footer adds nothing.
 */
package com.zenvotec.crm.views;

import android.view.View;

/**
 * YXTableView 的回调：行点击与分组的头尾视图
 */
public interface YXTableViewDelegate {
	void didSelectRowAtIndexPath(YXIndexPath indexpath);

	View viewForHeaderInSection(int section);

	View viewForFooterInSection(int section);
}
